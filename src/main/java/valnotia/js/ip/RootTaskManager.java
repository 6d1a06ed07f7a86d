/*
 * Holds the per-environment interpreter state (compiler, resource, root object, class objects and
 * compiled modules) and turns script requests into RootTask objects. The get…Task methods build
 * tasks and chain each one onto pLastTask, and the start… methods insert those tasks into a task
 * manager. When a task runs, it calls back into compileAndRunImpl, runImpl, compileImpl or
 * invokeImpl, which bind module functions onto the root object and run code on the interpreter
 * pCIp. checkForIp creates pCIp lazily, and the method that created it clears it again in a
 * finally block. The public API methods wrap each single operation between scheduleSpecialTask and
 * releaseSpecialTask.
 */
package valnotia.js.ip;

import java.util.Enumeration;

import valnotia.js.base.GlobalResManager;
import valnotia.js.base.Identifier;
import valnotia.js.base.IdentifierPool;
import valnotia.js.base.JSException;
import valnotia.memory.AtomUnion;
import valnotia.memory.UnionAccess;
import valnotia.memory.Vector;
import valnotia.resource.Resource;
import valnotia.resource.ResourceLockException;
import valnotia.resource.Resourceable;
import valnotia.resource.Task;
import valnotia.resource.TaskThread;

public class RootTaskManager implements Resourceable, JavaCallee
{
    /**
     * Optional registry: once setRTMList has supplied a list, every manager constructed afterwards
     * appends itself in the constructor; while it is null, nothing is recorded.
     */
    static java.util.Vector aRTMList;
	public static void setRTMList( java.util.Vector aList )
	{
		aRTMList = aList;
	}

    /**
     * Pairs of manager and thread, one per running thread. It is scanned linearly by
     * getRootTaskManagerForThread, and an entry is removed by manager and thread.
     */
    static Vector aRunningRTMList = new Vector(3);

    /**
     * Interpreter that runImpl, invokeImpl and call run code on; it is null when no interpreter is
     * active, and checkForIp fills it.
     */
    Ip pCIp;

    BaseObj xRootObj;

    CompilerAccess pCompiler;
    /** Verwaltet alle Manger der BaseObjs, Binärcodes, Identifiers etc.
    */
    Resource xResource;
    // Alle bisher kompilierten Modules.
    Vector aModuleList = new Vector( 2 );

    /** Die statischen Objekte der Klassen.
    */
    private BaseClass aBaseClassObj; // Base Object
    private RTLBaseClass aRTLBaseClassObj;
    private BaseClass aUnoBaseClassObj;


    private CtorAccess pSrcFctCtor; // Der Contructor für Source Code functions.
    private BaseClass pSrcFctClass; // Die Klasse für Source Code functions.
	private BaseClass pArrayClass; // Die Klasse für Arrays.
	private CtorAccess pArrayCtor; // Der Contructor für Arrays.
    /**
     * Task chain ends: pFirstTask is set only by the first chained task, and each new chained task
     * gets the previous pLastTask as its last constructor argument.
     */
    RootTask pFirstTask, pLastTask;

    /**
     * Compared with the calling thread in both getInvokeTask overloads to decide whether an
     * executive task is left out of the chain.
     */
    Thread pLastThread;

    // help object for JScriptCollector
    private Object pJavaScriptObjHandle;
    private NumberObjFactory pNumberObjFactory;
    private StringObjFactory pStringObjFactory;

    public final BaseClass getBaseClass()
        { return aBaseClassObj; }

    public final RTLBaseClass getRTLBaseClass()
        { return aRTLBaseClassObj; }

    public final BaseClass getUnoBaseClass()
        { return aUnoBaseClassObj; }

    public final void setSourceFunctionCtor( CtorAccess pCtor )
        { pSrcFctCtor = pCtor; }

	public final CtorAccess getSourceFunctionCtor()
        { return pSrcFctCtor; }

	public final void setSourceFunctionClass( BaseClass pClass )
        { pSrcFctClass = pClass; }

	public void setArrayData( BaseClass pClass, CtorAccess pCtor )
	{
        pArrayClass = pClass;
		pArrayCtor = pCtor;
	}

	public final BaseClass getArrayClass()
        { return pArrayClass; }

	public final CtorAccess getArrayCtor()
        { return pArrayCtor; }

	public void setJavaScript( Object pVal )
		{ pJavaScriptObjHandle = pVal; }

	public final Object getJavaScript()
		{ return pJavaScriptObjHandle; }

	NumberObjFactory getNumberObjFactory()
        { return pNumberObjFactory; }
	public void setNumberObjFactory( NumberObjFactory pFact )
        { pNumberObjFactory = pFact; }

	StringObjFactory getStringObjFactory()
        { return pStringObjFactory; }
	public void setStringObjFactory( StringObjFactory pFact )
        { pStringObjFactory = pFact; }

	public RootTaskManager( Resource xRes, CompilerAccess aCompiler )
    {
        xResource = xRes;
        pCompiler = aCompiler;
		aBaseClassObj = new BaseClass( this, "[object Object]");
		aRTLBaseClassObj = new RTLBaseClass( this );
		aUnoBaseClassObj = new BaseClass( this, "[object Uno]" );

		// Registration happens only if setRTMList was called before this manager was built.
		if( aRTMList != null )
			aRTMList.addElement( this );
    }

    public Resource getResource()
        { return xResource; }

    /** Übergibt das Wurzelobjekt an den Ip, mit dem diese Funktion
        greifen kann.
    */
    public void setRootObj( BaseObj xObj )
        { xRootObj = xObj; }

    /** Löscht alle geladenen Module.
    */
    public final void clrModuleList()
        { aModuleList.removeAllElements(); }

    /** Gibe das Wurzelobjekt des Ip zurück,
        darüber können Daten in die Interpreted Scripte
        eingeschleust werden.
    */
    public BaseObj getRootObj()
        { return xRootObj; }

    /** Gibt den aktuellen Ip zurück
        (Null, wenn kein Ip läuft)
    */
    public final Ip getCurIp()
        { return pCIp; }

    /**
     * With bAsModuleObj false, the module is recorded and its functions become properties of the
     * root object, and null is returned. With true, the module is not recorded and the functions
     * go onto a new module object, which is returned.
     */
    public BaseObj insertModule( Module aModule, boolean bAsModuleObj )
    {
		if ( !bAsModuleObj )
	        aModuleList.addElement( aModule );

        return insertFunctionsImpl( aModule, IdentifierPool.aGlobalPool, bAsModuleObj );
    }

    /**
     * Records the module only if it has at least one source function, then binds every function
     * onto the root object, interning names in the given pool.
     */
    void insertFunctions( Module aModule, IdentifierPool aLocalPool )
    {
        Vector aFillVec = aModule.getSourceFunctionVector();
        if( aFillVec != null && aFillVec.size() > 0 )
            aModuleList.addElement( aModule );

        insertFunctionsImpl( aModule, aLocalPool, false );
    }

    /**
     * Wires each SourceFunction of the module to this manager (constructor, class, module,
     * prototype property, itself as RTL access and class data), then stores it under its interned
     * name, either on the root object or on a fresh module object.
     */
    private BaseObj insertFunctionsImpl( Module aModule, IdentifierPool aLocalPool, boolean bAsModuleObj )
    {
        IpRef      aSetRef = new IpRef();
        Enumeration aModEn = aModule.getSourceFunctionVector().elements();
        SourceFunction aCurSrcFct;
        Identifier     aFctNameIdent;
        // One union is reused for every function; setObject replaces its content on each pass
        // before it is stored.
        AtomUnion aUn = new AtomUnion();

		BaseObj aModuleObj = null;
		if ( bAsModuleObj )
		{
			aModuleObj = new BaseObj( this );
			aModuleObj.setClass( getBaseClass() );
		}
        while( aModEn.hasMoreElements() )
        {
            aCurSrcFct = (SourceFunction)aModEn.nextElement();
            aCurSrcFct.setRootMgr(this);
            aCurSrcFct.setCtor( pSrcFctCtor );
            aCurSrcFct.setModule(aModule);
            aCurSrcFct.setClass( pSrcFctClass );
            // "prototype" is read through the function itself (SourceFunction.getValue)
            aCurSrcFct.newRTLObjectProperty( Ip.aPrototypeId, null, 9, 9 );
            aCurSrcFct.setRTLAccess( aCurSrcFct );
            aCurSrcFct.setClassData(aCurSrcFct);
            aFctNameIdent = aLocalPool.addIdentifier(aCurSrcFct.getName());

            aUn.setObject( aCurSrcFct );

            if ( !bAsModuleObj )
            {
                // An existing property of that name is overwritten through its reference; a
                // JSException from setValue is dropped, so that function stays unbound and the
                // loop goes on with the next one.
                if( xRootObj.getRef( aSetRef, aFctNameIdent ) )
                {
                    try
                    {
                        xRootObj.setValue( aSetRef, aUn );
                    }
                    catch( JSException ex )
                    {}
                }
                else
                    xRootObj.newProperty( aFctNameIdent, aUn );
            }
			else
			{
                aModuleObj.newProperty( aFctNameIdent, aUn );
        		// Each function remembers the module object that holds it, so it can be found from
        		// the function later.
        		aCurSrcFct.setModuleBaseObj( aModuleObj );
			}
        }
		return aModuleObj;
    }

	/**
	 * Runs with a null scope and bFunction false, and goes to the global task manager rather than
	 * this resource's one.
	 */
	public synchronized void startCompileAndRunTask( String xSource,
                         String aModName, int nPrio,
						 TaskDoneHandler xTDH, int nTaskId )
	{
		Task aTask = getCompileAndRunTask( xSource,
						aModName, null, nPrio, xTDH, nTaskId, false, getDbgMode() );
		GlobalResManager.getGlobalTaskManager().insert( aTask );
	}

	/**
	 * Event variant: the module name is empty, and the given scope makes runImpl use
	 * runCodeBlockEvent.
	 */
	public synchronized void startCompileAndRunEventTask(
			String xSource, BaseObj pScope,
			int nPrio, TaskDoneHandler xTDH, int nTaskId, boolean bFunction )
	{
		Task aTask = getCompileAndRunTask( xSource,
						"", pScope, nPrio, xTDH, nTaskId, bFunction, getDbgMode() );
		GlobalResManager.getGlobalTaskManager().insert( aTask );
	}

    /**
     * Synchronous path: priority 4 (the bit getInvokeTask treats as executive), no handler, task
     * id 0, inserted into this resource's own task manager; the finally block marks the task ready
     * even when scheduleNotReady throws.
     */
    public RootTask compileAndRunSync( String xSource,
									   String aModName, BaseObj pScope,
									   boolean bFunction )
    {
		Task aTask = getCompileAndRunTask( xSource, aModName, pScope,
			4, null, 0, bFunction, getDbgMode() );
		getResource().getTaskManager().insert( aTask );

        try
        {
		    TaskThread.scheduleNotReady( aTask );
        }
        finally
        {
		    getResource().getTaskManager().ready( aTask );
        }
		return( (RootTask)aTask );
    }

    private int getDbgMode()
    {
        // A p-code step is passed on as the task's debug mode only when a debugger exists and
        // stops on each step. Otherwise the mode is 0.
        int nDbgMode = 0;
		if( Ip.getDebugger() != null &&
		    ( Debugger.iDbgMode == Debugger.ON_STEP ||
		      Debugger.iDbgMode == Debugger.ON_STEP_BUT_EVENTS ) )
            nDbgMode = Debugger.DBG_PCODE_STEP_INTO;
        return nDbgMode;
    }

	/**
	 * Returns null when there is no compiler; otherwise it chains a new task, gives it the
	 * compile-and-run arguments and registers it with the handler under nTaskId.
	 */
	public synchronized Task getCompileAndRunTask( String xSource,
                         String aModName, BaseObj pScope, int nPrio, 
						 TaskDoneHandler xTDH, int nTaskId,
						 boolean bFunction, int nDbgMode )
	{
        if( pCompiler != null )
        {
            // The constant 9 is ORed into the caller's priority for every task built here, e.g.
            // nPrio 4 gives 9 | 4 = 13.
            pLastTask = new RootTask( this, "CompileAndRun JavaScript",
                                      9 | nPrio, pLastTask );
            if( pFirstTask == null )
                pFirstTask = pLastTask;
            pLastTask.setCompileAndRun( xSource, aModName, pScope,
										xTDH, nTaskId, bFunction, nDbgMode );
			if( xTDH != null )
				xTDH.taskRegister( nTaskId, pLastTask );
            return pLastTask;
        }
		return null;
	}

    /**
     * Like getCompileAndRunTask, but the handler is handed to setCompile instead of being
     * registered here.
     */
    public synchronized Task getCompileTask( 
						String xSource, String aName, int nPrio,
						TaskDoneHandler xTDH )
    {
        if( pCompiler != null )
        {
            pLastTask = new RootTask( this, "Compile JavaScript",
                                      9 | nPrio, pLastTask );
            if( pFirstTask == null )
                pFirstTask = pLastTask;
            pLastTask.setCompile( xSource, aName, xTDH );
            return pLastTask;
        }
		return null;
    }

    /**
     * If the calling thread equals pLastThread and bit 4 of nPrio is set, the task is built with
     * no predecessor and pFirstTask and pLastTask stay unchanged; e.g. nPrio 6 takes that branch,
     * nPrio 3 does not. A null scope means the root object, and registration always uses id -1.
     */
    public synchronized RootTask getInvokeTask(
						Object aHandler, BaseObj xScope,
						Object[] pParams, int nPrio, TaskDoneHandler xTDH )
    {
        // Gleicher Thread und nPrio = executive: Task nicht in die Kette einhängen
        if( pLastThread == Thread.currentThread() && ( nPrio & 4 ) == 4 )
        {
            RootTask pNewTask = new RootTask( this, "Invoke JavaScript",
                                      9 | nPrio, null );
            pNewTask.setInvoke( aHandler, xScope == null? xRootObj : xScope,
						 pParams, xTDH, -1 );
			if( xTDH != null )
				xTDH.taskRegister( -1, pNewTask );
            return pNewTask;
        }

        pLastTask = new RootTask( this, "Invoke JavaScript",
                                  9 | nPrio, pLastTask );
        if( pFirstTask == null )
            pFirstTask = pLastTask;
        pLastTask.setInvoke( aHandler, xScope == null? xRootObj : xScope,
							 pParams, xTDH, -1 );
		if( xTDH != null )
			xTDH.taskRegister( -1, pLastTask );
        return pLastTask;
    }

    /**
     * Same two branches as the overload above, for a handler given by name.
     */
    public synchronized RootTask getInvokeTask(
						String aHandler, BaseObj xScope,
						Object[] pParams, int nPrio,
						TaskDoneHandler xTDH )
    {
        // Gleicher Thread und nPrio = executive: Task nicht in die Kette einhängen
        if( pLastThread == Thread.currentThread() && ( nPrio & 4 ) == 4 )
        {
            RootTask pNewTask = new RootTask( this, "Invoke JavaScript",
                                      9 | nPrio, null );
            pNewTask.setInvoke( aHandler, xScope == null? xRootObj : xScope,
						 pParams, xTDH, -1 );
			if( xTDH != null )
				xTDH.taskRegister( -1, pNewTask );
            return pNewTask;
        }

        pLastTask = new RootTask( this, "Invoke JavaScript",
                                  9 | nPrio, pLastTask );
        if( pFirstTask == null )
            pFirstTask = pLastTask;
        pLastTask.setInvoke( aHandler, xScope == null? xRootObj : xScope,
							 pParams, xTDH, -1 );
		if( xTDH != null )
			xTDH.taskRegister( -1, pLastTask );
        return pLastTask;
    }

    /**
     * Always chained and needs no compiler; a null scope again falls back to the root object.
     */
    public synchronized RootTask getRunTask(
							Module pRefModule, BaseObj xScope,
							Object[] pParams, int nPrio, TaskDoneHandler xTDH )
    {
        pLastTask = new RootTask( this, "Run JavaScript",
                                  9 | nPrio, pLastTask );
        if( pFirstTask == null )
            pFirstTask = pLastTask;
        pLastTask.setRun( pRefModule, xScope == null? xRootObj : xScope,
						  pParams, xTDH, -1 );
		if( xTDH != null )
			xTDH.taskRegister( -1, pLastTask );
        return pLastTask;
    }

    /***********************
        RootTaskImpls
    ***********************/

	String compileAndRunImpl( String aSource, String aModName, 
					BaseObj pScope, RootTask pTask, boolean bFunction, int nDbgMode )
														throws JSException, Throwable
	{
		// Without a compiler the task fails with IpException 3005 before any parsing.
		if( pCompiler == null )
			throw new IpException( 3005 );
        Module aMod;

        try
        {
			aMod = pCompiler.genModule( aSource );
			aMod.setName( aModName );
        }
        catch( JSException xEx )
        {
        	// The module name is attached only when it is non-empty, but the source is always
        	// attached before the exception is rethrown, so runImpl is never reached for a module
        	// that fails to compile.
        	if ( aModName != null && aModName.length() > 0 )
        		xEx.setModuleInfo( aModName );
            xEx.setSourceCode( aSource );
			throw xEx;
        }

		return runImpl( aMod, pScope, null, pTask, bFunction, nDbgMode );
	}

    /**
     * Binds the module's functions onto the root object, gets an interpreter, and runs the main
     * code block unless the task is already terminated, in which case the result stays null. A
     * scope selects the event path, and its result "undefined" is turned into an empty string.
     */
    String runImpl( Module aMod, BaseObj pScope,
					Object[] pParams, RootTask pTask, boolean bFunction, int nDbgMode )
														throws JSException, Throwable
    {
        insertFunctions( aMod, IdentifierPool.aGlobalPool );

        CodeBlock aCodeBlockObj = aMod.getMainCodeBlock();
		String aResult = null;
        // Ip besorgen.
        boolean bIsCurIp = checkForIp();
        try
        {
			if( !pTask.isTerminated() )
			{
				pCIp.setDbgMode( nDbgMode );
                if( pScope != null )
                {
                    aResult = pCIp.runCodeBlockEvent( pScope, aCodeBlockObj, aMod, bFunction );
	                if( aResult != null && aResult.equals("undefined") )
		                aResult = "";
                }
				else
					aResult = pCIp.runCodeBlock( this, aCodeBlockObj, aMod );
			}
        }
        finally
        {
            // Only an interpreter created by this call is dropped; one that existed before stays
            // for the outer caller still using it.
            if( !bIsCurIp )
                pCIp = null;
        }
		return aResult;
    }

	/**
	 * Compiles and binds the module's functions like compileAndRunImpl, but returns the main code
	 * block without running it.
	 */
	Object compileImpl( String aSource, String aModName, RootTask pTask ) 
														throws JSException
	{
		if( pCompiler == null )
			throw new IpException( 3005 );
        Module aMod;
		aMod = pCompiler.genModule( aSource );
		aMod.setName( aModName );
        insertFunctions( aMod, IdentifierPool.aGlobalPool );
        return( aMod.getMainCodeBlock() );
	}

    /**
     * Each argument is converted to its JS form in place, the named method is called, and the
     * result union is converted back to a Java object; null params give a null array and a count
     * of 0.
     */
    public Object invokeImpl( Object aHandler, String aFkt, Object[] pParams ) throws JSException
    {
		Object pRetVal = null;
		int nParams = (pParams==null ? 0: pParams.length);
		UnionAccess[] pParamArr = 
				( pParams==null ? null : CallJava.toUnionAccess( pParams ) );
		for( int i = 0; i < nParams; i++ )
		{
			CallJava.convertToJS( pParamArr[i], pParamArr[i] );
		}
        // Ip besorgen.
        boolean bIsCurIp = checkForIp();
        try
        {
            AtomUnion aUn = new AtomUnion();
            pCIp.callMethod( this, aHandler, aFkt,
							pParamArr, 0, nParams, aUn );
			pRetVal = CallJava.toObject( aUn );
        }
        finally
        {
            if( !bIsCurIp )
                pCIp = null;
        }
	return pRetVal;
    }

    /**
     * Same conversions as the overload above, but the call goes through a class object and this
     * manager is not passed.
     */
    public Object invokeImpl( Object aHandler, Object aClass, Object[] pParams ) throws JSException
    {
		Object pRetVal = null;
		int nParams = (pParams==null ? 0: pParams.length);
		UnionAccess[] pParamArr = 
				( pParams==null ? null : CallJava.toUnionAccess( pParams ) );
		for( int i = 0; i < nParams; i++ )
		{
			CallJava.convertToJS( pParamArr[i], pParamArr[i] );
		}
        // Ip besorgen.
        boolean bIsCurIp = checkForIp();
        try
        {
            AtomUnion aUn = new AtomUnion();
            pCIp.callMethod( aHandler, aClass,
							pParamArr, 0, nParams, aUn );
			pRetVal = CallJava.toObject( aUn );
        }
        finally
        {
            if( !bIsCurIp )
                pCIp = null;
        }
	return pRetVal;
    }

    /************************************
        Offizielle (own thread) API
    ************************************/
    public final Task getFirstTask()
        { return pFirstTask; }
    
    /**
     * Delegates to the resource's task manager, which ends the task together with the tasks that
     * depend on it.
     */
    public final void stopTask( Task xTask )
    {
        xResource.getTaskManager().terminateTaskAndDepTasks( xTask );
    }

    /** 
	 * Konvertiert ein js-Object und gibt den string eines js-Rückgabewertes
	 * zurück.
	 */
    public String toString( BaseObj pScope )
	  throws JSException, ResourceLockException
	{
		String aRetStr = null;
		Task aTask = null;
        try
        {
			// If scheduling throws, aTask stays null and the finally block still calls
			// releaseSpecialTask with it.
			aTask = xResource.getTaskManager().scheduleSpecialTask( "javascript: toString()", xResource );

	        // A fresh interpreter per call, so pCIp is neither created nor cleared here.
	        Ip aIp = new Ip( IdentifierPool.aGlobalPool );
	        aIp.setCompilerAccess( pCompiler );
            AtomUnion   aRetUn = new AtomUnion();
			// When the script-level conversion reports false, the Java toString of the object is
			// used; a null converted value leaves the result null.
			if ( aIp.callJScriptToString( pScope, aRetUn ) )
			{
				Object pValue = CallJava.toObject( aRetUn );
				if( pValue != null )
					aRetStr = pValue.toString();
			}
			else
			{
				aRetStr = pScope.toString();
			}
        }
        finally
        {
			xResource.getTaskManager().releaseSpecialTask( aTask );
        }
		return aRetStr;
    }

    public Object valueOf( BaseObj pScope )
	  throws JSException, ResourceLockException
	{
		Object aRetVal = null;
		Task aTask = null;
        try
        {
			aTask = xResource.getTaskManager().scheduleSpecialTask( "javascript: valueOf()", xResource );

	        Ip aIp = new Ip( IdentifierPool.aGlobalPool );
	        aIp.setCompilerAccess( pCompiler );
            AtomUnion   aRetUn = new AtomUnion();
			// When the script-level conversion reports false, the scope object itself is returned.
			if ( aIp.callJScriptValueOf( pScope, aRetUn ) )
			{
				aRetVal = CallJava.toObject( aRetUn );
			}
			else
			{
				aRetVal = pScope;
			}
        }
        finally
        {
			xResource.getTaskManager().releaseSpecialTask( aTask );
        }
		return aRetVal;
    }

    /** retrieves a member of a valid js-object
     */
    public Object getMember( BaseObj pScope, String aMemberName )
	  throws JSException, ResourceLockException
	{
		Task aTask = null;
        try
        {
			aTask = xResource.getTaskManager().scheduleSpecialTask( "javascript: getMember()", xResource );
            AtomUnion   aRetUn = new AtomUnion();
            // Static interpreter access, so no interpreter instance is needed for the lookup.
            Ip.getMember( pScope, aMemberName, aRetUn );
			return CallJava.toObject( aRetUn );
        }
        finally
        {
			xResource.getTaskManager().releaseSpecialTask( aTask );
        }
    }

    /** retrieves a slot of a valid js-object
     */
    public Object getSlot( BaseObj pScope, int nSlot )
	  throws JSException, ResourceLockException
	{
		Task aTask = null;
        try
        {
			aTask = xResource.getTaskManager().scheduleSpecialTask( "javascript: getSlot()", xResource );
            AtomUnion   aRetUn = new AtomUnion();
            Ip.getSlot( pScope, nSlot, aRetUn );
			return CallJava.toObject( aRetUn );
        }
        finally
        {
			xResource.getTaskManager().releaseSpecialTask( aTask );
        }
    }

	public void setMember( BaseObj pScope, String aMemberName, Object pValue )
	  throws JSException, ResourceLockException
	{
		Task aTask = null;
        try
        {
			aTask = xResource.getTaskManager().scheduleSpecialTask( "javascript: setMember()", xResource );
            AtomUnion   aUn = new AtomUnion( pValue );
			// The value is wrapped and converted to its JS form in place before it is stored.
			CallJava.convertToJS( aUn, aUn );
			Ip.setMember( pScope, aMemberName, aUn );
        }
        finally
        {
			xResource.getTaskManager().releaseSpecialTask( aTask );
        }
	}

	public void setSlot( BaseObj pScope, int nSlot, Object pValue )
	  throws JSException, ResourceLockException
	{
		Task aTask = null;
        try
        {
			aTask = xResource.getTaskManager().scheduleSpecialTask( "javascript: setSlot()", xResource );
            AtomUnion   aUn = new AtomUnion( pValue );
			// Same in-place conversion as setMember, with a slot index instead of a name.
			CallJava.convertToJS( aUn, aUn );
			Ip.setSlot( pScope, nSlot, aUn );
        }
        finally
        {
			xResource.getTaskManager().releaseSpecialTask( aTask );
        }
	}

	public void removeMember( BaseObj pScope, String aMemberName )
	  throws JSException, ResourceLockException
	{
		Task aTask = null;
        try
        {
			aTask = xResource.getTaskManager().scheduleSpecialTask( "javascript: removeMember()", xResource );
	        // Runs inside its own special task like the other accessors, so the removal is
	        // bracketed by schedule and release.
	        Ip.removeMember( pScope, aMemberName );
        }
        finally
        {
			xResource.getTaskManager().releaseSpecialTask( aTask );
        }
	}

	/**
	 * The special-task version of invokeImpl by name; the inner finally clears a freshly created
	 * pCIp before the outer one releases the task.
	 */
	public Object call( Object aHandler, String aFkt, Object[] pParams )
	  throws JSException, ResourceLockException
	{
		Task aTask = null;
        try
        {
			aTask = xResource.getTaskManager().scheduleSpecialTask( "javascript: call()", xResource );
			Object pRetVal = null;
			int nParams = (pParams==null ? 0: pParams.length);
			UnionAccess[] pParamArr = 
					( pParams==null ? null : CallJava.toUnionAccess( pParams ) );
			for( int i = 0; i < nParams; i++ )
			{
				CallJava.convertToJS( pParamArr[i], pParamArr[i] );
			}
	        // Ip besorgen.
	        boolean bIsCurIp = checkForIp();
	        try
	        {
	            AtomUnion aUn = new AtomUnion();
	            pCIp.callMethod( this, aHandler, aFkt,
								pParamArr, 0, nParams, aUn );
				pRetVal = CallJava.toObject( aUn );
	        }
	        finally
	        {
	            if( !bIsCurIp )
	                pCIp = null;
	        }
			return pRetVal;
		}
        finally
        {
			xResource.getTaskManager().releaseSpecialTask( aTask );
        }
	}

	public Object eval( BaseObj aHandler, String aStatement )
	  throws JSException, ResourceLockException
	{
		// Calls the handler's function named "eval", with the statement as its only argument.
		return call( aHandler, "eval", new Object[] { aStatement } );
	}


	public Object invoke( Object aHandler, String aFkt, Object[] pParams )
	{
		Object pRet = null;
		try
		{
			// Any Exception from call is discarded, so a failure and a null result both come back
			// as null.
			pRet = call( aHandler, aFkt, pParams );
		}
		catch( Exception xEx )
		{
		}
        return pRet;
	}

    public SourceFunction genAnonymousFunction( String xSource ) throws JSException
    {
		if( pCompiler != null )
		{
			// Only the root manager is set here; class, constructor and module are not wired as
			// insertFunctionsImpl does.
			SourceFunction pFunction = pCompiler.genAnonymousFunction( xSource );
	        pFunction.setRootMgr(this);
			return pFunction;
		}
        return null;
    }

    // Wird für alle Funktionen benötigt, die den Ip brauchen
    // aber nicht extra per Task Argument mitkommen.
    private final boolean checkForIp()
    {
        // True means an interpreter already existed and the caller must keep it; false means one
        // was just created, and the caller clears pCIp in its finally block.
        if( pCIp != null )
            return true;

        pCIp = new Ip( IdentifierPool.aGlobalPool );
        pCIp.setCompilerAccess( pCompiler );
        return false;
    }

    public static final synchronized RootTaskManager getRootTaskManagerForThread()
    {
        // Linear scan by thread identity; the first matching entry wins, and null means no manager
        // is running on this thread.
        Thread pThread = Thread.currentThread();
        int TLSCount = aRunningRTMList.size();
        for( int i = 0; i < TLSCount; i++ )
        {
            RTM_Thread_Item pCurItem = (RTM_Thread_Item)aRunningRTMList.elementAt( i );
            if( pCurItem.aThread == pThread )
                return pCurItem.aRTM;
        }
        return null;
    }

    static final void addRootTaskManagerForThread( RootTaskManager pRoot )
    {
        // Appends without checking for an existing pair, so nested registrations add duplicates
        // that are removed one at a time.
        aRunningRTMList.addElement( new RTM_Thread_Item( pRoot, Thread.currentThread() ) );
    }

    static final synchronized void removeRootTaskManagerForThread( RootTaskManager pRoot )
    {
        int TLSCount = aRunningRTMList.size();
        for( int i = 0; i < TLSCount; i++ )
        {
            RTM_Thread_Item pCurItem = (RTM_Thread_Item)aRunningRTMList.elementAt( i );
            // Removes only the first entry matching both this manager and the current thread; it
            // does nothing when there is no match.
            if( pCurItem.aRTM == pRoot && pCurItem.aThread == Thread.currentThread() )
            {
                aRunningRTMList.removeElementAt( i );
                break;
            }
        }
    }
}
