package valnotia.js.uno;

import java.util.Enumeration;
import java.util.StringTokenizer;

import valnotia.js.base.GlobalResManager;
import valnotia.js.base.Identifier;
import valnotia.js.base.IdentifierPool;
import valnotia.js.base.JSException;
import valnotia.js.base.ParserException;
import valnotia.js.comp.CodeGenerator;
import valnotia.js.ip.BaseNodeAccess;
import valnotia.js.ip.BaseObj;
import valnotia.js.ip.CodeBlock;
import valnotia.js.ip.DbgInfo;
import valnotia.js.ip.Debugger;
import valnotia.js.ip.Ip;
import valnotia.js.ip.IpRef;
import valnotia.js.ip.Module;
import valnotia.js.ip.NativeDbgListener;
import valnotia.js.ip.RootTask;
import valnotia.js.ip.RootTaskManager;
import valnotia.js.ip.SourceFunction;
import valnotia.js.ip.TaskDoneHandler;
import valnotia.js.ne.RunTime;
import valnotia.memory.AtomUnion;
import valnotia.memory.Vector;
import valnotia.resource.Task;
import valnotia.resource.TaskThread;

/**
 * <p> Klasse, die den JavaScript-Engine selber implementiert
 */

class Engine implements NativeDbgListener, TaskDoneHandler {

    private BaseObj		pRootObj;
    private RootTaskManager	pRTM;
    private CodeGenerator	pCG;
    private Vector		pModuleList;
    // boolean|class for Debugging
    private Debugger		pDebugger;
    private boolean		bInBreak;
    private NativeDbgListener	pDbgListener;
    /**
     * Starts true, so running() stays silent until a break or a task start has occurred.
     */
    private boolean		bLastCallRunning = true;


    /**
     * Konstruktor des JavaScript-Engine
     */

    public Engine( BaseObj pRoot ) {
	if( pRoot != null )
	    setRootObj( pRoot );
    }


    /**
     * Setzen des ROOT-IP-Objektes
     *
     * Ohne dieses kann der Engine nicht sinnvoll benutzt
     * werden. Man darf das ROOT-Objekt aber schnell
     * wechseln.
     */

    public final void setRootObj( BaseObj pNew ) {
	// Cleared first, so a null argument, or a failure in the calls below, leaves the engine
	// without a root instead of the previous one.
	pRootObj = null;
	if( pNew != null ) {
	    // getRootTaskManager must run first because it creates pRTM, which RunTime receives.
	    getRootTaskManager().setRootObj( pNew );
	    new RunTime( pNew, pRTM );
	    pRootObj = pNew;
	}
    }


    /**
     * Holt den TaskManager
     */

    public final RootTaskManager getRootTaskManager() {
	if( pRTM == null ) {
	    // Same debug flags as in compileImpl, so pCG is configured alike whichever method creates
	    // it first.
	    if( pCG == null ) {
		pCG = new CodeGenerator();
		pCG.setDbgFlag( true );
		pCG.setSingleLineIDEFlag( true );
	    }
	    pRTM = new RootTaskManager( 
			GlobalResManager.getGlobalResource(), pCG );
	}

	return pRTM;
    }


    // Findet das Modul mit gegebenem Name in pModuleList
    private final Module impFindModule( String pName ) {
	if( pModuleList == null ) {
	    return null;
	}

	Enumeration aEnum = pModuleList.elements();
	while( aEnum.hasMoreElements() ) {
	    Module pm = (Module)aEnum.nextElement();
	    if( pm.getName().equals( pName ) )
		return pm;
	}

	return null;
    }


    /**
     * Compilieren
     *
     * Diese Methode compiliert das gegebene Programm-Text
     * vor. Man kann immer extra compilieren. Es macht nur fuer
     * eine mehrmalige Ausfuehrung des gleichen Skriptes wirklich Sinn.
     */

    private final Module compileImpl( String pModuleName, String pStr ) {
	if( pCG == null ) {
	    pCG = new CodeGenerator();	
	    pCG.setDbgFlag( true );
	    pCG.setSingleLineIDEFlag( true );
	}

	// Parsen
	try {
	    Module pModule = pCG.genModule( pStr );
	    if( pModule != null ) pModule.setName( 
			        pModuleName != null ? 
				pModuleName :
				"" );
	    return pModule;
	} 
	// recover as good as we can
	catch( ParserException pe ) {
	    if( pDbgListener != null ) {
		int nError = pe.getError();
		int start_line, start_col;
		int end_line, end_col;
		start_line = start_col = end_line = end_col = 0;

		int	br_start = pe.getStartPos();
		int	br_end   = pe.getEndPos();
		// suche die Zeilen
		int[] linedata = Module.createLineStartArray( pStr );
		int nCount = linedata.length;
		boolean bFound_start = false;
		boolean bFound_end   = false;
		int ii;
		// Maps the character offsets br_start and br_end to a 1-based line and a 0-based column,
		// using the line start offsets. Example: starts {0, 10, 25} and br_start 12 give line 2,
		// column 2. An offset that no line start exceeds lies in the last line.
		for( ii = 0; ii <= nCount; ii++ ) {
		    if( !bFound_start && ( ii == nCount || linedata[ii] > br_start ) ) {
			start_line = ii-1+1;
			start_col  = br_start - linedata[ii-1];
			bFound_start = true;
		    }
		    if( !bFound_end && ( ii == nCount || linedata[ii] > br_end ) ) {
			end_line = ii-1+1;
			end_col  = br_end - linedata[ii-1];
			bFound_end = true;
		    }
		    if( bFound_start && bFound_end )
			break;
		}

		// Fehler an den Debug-Listener melden
		pDbgListener.breaking( pRootObj, pModuleName,
				       start_line, start_col, 
				       end_line, end_col,
				       "Exception by compile(), "
				         + pe.getMessage(),
				       nError,
				       "", "", pStr
				       );
	    }
	}
	return null;
    }


    /**
     * Compilieren
     *
     * Diese Methode compiliert das gegebene Programm-Text
     * vor. Man kann immer extra compilieren. Es macht nur fuer
     * eine mehrmalige Ausfuehrung des gleichen Skriptes wirklich Sinn.
     * zB. fuer die Bibliotheken
     */

    public final boolean compile( String pModuleName, String pStr ) {
	Module pModule = compileImpl( pModuleName, pStr );
	if( pModule == null )
	    return false;

	boolean bInsertBaseObj = true;

	BaseObj pModBaseObj = null;

	do {
	    // Test auf Bibliothekspfad
	    BaseObj pObj = evalLibPathImpl( pModuleName, true );
	    if( pObj != null && 
		pObj instanceof UnoLibItem )
	    {
		UnoLibItem pLibItem = (UnoLibItem)pObj;
		// 1. Module einfuegen
		pModBaseObj = insertModuleImpl( pModule, true );
		// 2. UnoObj am letzten Property einhaengen
		// Identifier bestimmen
		int nPos = pModuleName.lastIndexOf( '.' );
		String pName;
		if( nPos != -1 )
		    pName = pModuleName.substring( nPos + 1 );
		else
		    pName = pModuleName;
		pLibItem.insertModuleBaseObj( pModBaseObj, pName );

		bInsertBaseObj = false;
	    }

	} while( false );

	if( bInsertBaseObj )
	    pModBaseObj = insertModuleImpl( pModule, false );

	return true;
    }

    /**
     * Compilieren
     *
     * Diese Methode wird fuer den Bibliothekszugriff in UnoLibItem
     * gebraucht.
     */

    final BaseObj compileForLibAccess( String pName, String pContent ) {
	BaseObj pModBaseObj = null;
	// Modul compillieren
	Module pModule = compileImpl( pName, pContent );
	// ModBaseObj erzeugen
	if( pModule != null )
	    pModBaseObj = insertModuleImpl( pModule, true );

	return pModBaseObj;
    }

    /**
     * Einfuegen eines compilierten Moduls
     *
     * @param   bInsert	    Flag, ob Module in RootData einsortiert werden.
     *			    Bei Bibliothekenzugriff wird es gebraucht
     * @returns BaseObj des Moduls
     */

    private final BaseObj insertModuleImpl( Module pModule, boolean bInsert ) {
	BaseObj pModBaseObj = null;
	// Only modules inserted with bInsert true enter pModuleList, and only those are found by
	// setBreakPoint and clearAllBreakPoints. The newest module goes to index 0 and an older one of
	// the same name is dropped, so each name appears once.
	if( bInsert ) {
	    if( pModuleList == null ) {
		pModuleList = new Vector( 2 );
		pModuleList.addElement( pModule );
	    } else {
        	Module pOldModule = impFindModule( pModule.getName() );
		if( pOldModule != null ) {
		    pModuleList.removeElement( pOldModule );
		}
		pModuleList.insertElementAt( pModule, 0 );
	    }
	}

        // Creates pRTM if needed. After this call it is never null.
        getRootTaskManager();

        if( pRTM != null ) {
	    pModBaseObj = pRTM.insertModule( pModule, bInsert );
	}

	return pModBaseObj;
    }


    // Wertet schnell Librarypath aus
    // Es bleibt dabei unklar, ob man ein String in der Form "A.B.C" oder
    // ob man "B.C" sind und "A" erst wieder gesucht werden soll

    private BaseObj evalLibPathImpl( String pLibPath, boolean bGetParent ) {
	// Die Methode findet nur statt, wenn "." wirklich vorkommen
        StringTokenizer aTokens = new StringTokenizer( pLibPath, "." );
	// Sind wirklich "." da?
	int nCount = aTokens.countTokens();
	// Fewer than two segments return null. StringTokenizer skips empty segments, so "A..B" counts
	// as two and ".A" as one.
	if( nCount <= 1 )
	    return null;

	// Objekt finden		
	boolean bSuccess = true;
	AtomUnion aUnion = new AtomUnion();
	IpRef	pRef = new IpRef();
	// The walk starts at pRootObj, which must be set. "A.B.C" returns the value of "A.B" with
	// bGetParent, otherwise the value of "A.B.C".
	BaseObj pParent = null, pObj = pRootObj;
	for( int ii = 0; ii < nCount; ii++ )
	{
	    String pVal = aTokens.nextToken();
	    Identifier pName = IdentifierPool.aGlobalPool.
				    addIdentifier( pVal );
	    pParent = pObj;
	    // Resetting each round makes a failed getValue read as void, which ends the walk instead
	    // of reusing the previous segment's value.
	    aUnion.setVoid();
	    if( !pObj.getRef( pRef, pName ) )
	    {
		bSuccess = false;
		break;
	    }
	    try {
		pObj.getValue( pRef, aUnion );
	    }
	    catch( JSException e ) {}
	    Object pValObj = null;
	    int nType = aUnion.getType();
	    // 9: Objekt-Typ
	    if( nType == 9 )
		pValObj = aUnion.getObject();
	    pObj = ( pValObj instanceof BaseObj ) ? 
		(BaseObj)pValObj : null;
	    if( pObj == null )
	    {
		bSuccess = false;
		break;
	    }
	}
	
	BaseObj pRetObj = null;
	if( bSuccess )
	    pRetObj = bGetParent ? pParent : pObj;

	return pRetObj;
    }


    /**
     * Ausfuehren eines Methoden-Eventaufrufes
     * 
     * Diese Methode ruft eine Methode eines JavaScript-Objektes auf,
     * synchron oder asynchron.
     */

    public final Object callEventMethod( BaseObj pParent,
				   String pFuncName, 
				   Object pParams,
				   boolean bSync ) {
	Object pRet = null;
	RootTask pTask = null;
	// 4: synchron ausfuehren
	int nFlag = !bSync ? 
	    0 :
	    4;

	// pRTM must already exist; only setRootObj with a non-null root, a successful compile or
	// getRootTaskManager create it. pParams must be null or an Object[].
	pTask = pRTM.getInvokeTask(
		pFuncName, pParent, 
		(Object[])pParams, nFlag, this );
	pRTM.getResource().getTaskManager().insert( pTask );

	// Asynchronous calls return null at once. Only synchronous tasks are waited for and passed to
	// ready, and the finally does that even if waiting or getReturn throws.
	if( bSync ) {
	    try {
		TaskThread.scheduleNotReady( pTask );
		pRet = pTask.getReturn();
	    }
	    finally {
		pRTM.getResource().getTaskManager().ready( pTask );
	    }
	}

	return pRet;
    }

    /**
     * Ausfuehren eines Scriptes.
     *
     * Diese Methode fuehrt der Programm-Text sofort aus.
     * die Funktion ist synchron.
     *
     * @param   pParams	    die Uno-Objekte
     */

    public final Object run( String pStr, BaseObj pParent, Object pParams ) {
	// The module is compiled under the name "" and never enters pModuleList, so breakpoints cannot
	// be set in it by name.
	Module pModule = compileImpl( null, pStr );

	if( pModule == null )
	    return null;

	Object pRet;
	RootTask pTask = null;

	try {
	    pTask = pRTM.getRunTask( 
		pModule, pParent, (Object[])pParams, 4, this );

	    pRTM.getResource().getTaskManager().insert( pTask );

	    TaskThread.scheduleNotReady( pTask );
	    pRet = pTask.getReturn();
	} 
	finally {
	    pRTM.getResource().getTaskManager().ready( pTask );
	}


	return pRet;
    }


    /**
     * Ausfuehren eines Skriptes.
     *
     * Diese Methode fuehrt den gegebenen Programm-Text
     * asynchron aus.
     */

    public final void runAsync( String pStr, 
				BaseObj pParent, Object pParams ) {
	Module pModule = compileImpl( null, pStr );

	if( pModule == null )
	    return;

	RootTask pTask = null;

	// Flag 0, unlike 4, is not synchronous. Nothing here waits for the task or hands it to ready.
	pTask = pRTM.getRunTask( 
		pModule, pParent, (Object[])pParams, 0, this );

	pRTM.getResource().getTaskManager().insert( pTask );
    }

    /**
     * Ausfuehren einer Funktion.
     *
     * Diese Methode ruft die angegebene Funktion in dem Modul auf.
     * die Funktion ist synchron.
     *
     * Ausfuehren einer Uno-Lib-Funktion
     *
     * @param   pParams	    die Uno-Objekte
     */

    public final Object invoke( String pName, Object pParams ) {
	Object pRet;
	RootTask pTask = null;
	// Test auf Bibliothekspfad
	BaseObj pObj = evalLibPathImpl( pName, false );
	// When the whole path resolves to an object, that object is invoked. Otherwise the last
	// segment is the function name, so "Lib.Mod.f" becomes "f" and "f" stays "f".
	String pFuncName = null;

	// Ging der Pfad
	if( pObj == null )
	{
	    // Funktionsname suchen
	    int nPos = pName.lastIndexOf( '.' );
	    if( nPos != -1 )
		pFuncName = pName.substring( nPos + 1 );
	    else
		pFuncName = pName;
	}
		
	try {

	    if( pFuncName != null )
		pTask = pRTM.getInvokeTask( 
			pFuncName, null, (Object[])pParams, 
			4, 
			this );
	    else
		pTask = pRTM.getInvokeTask( 
			pObj, null, (Object[])pParams, 
			4, 
			this );

	    pRTM.getResource().getTaskManager().insert( pTask );

	    TaskThread.scheduleNotReady( pTask );
	    pRet = pTask.getReturn();
	} 
	finally {
	    pRTM.getResource().getTaskManager().ready( pTask );
	}

	return pRet;
    }

    /**
     * Abbrechen.
     *
     * Diese Funktion bricht die laufende Funktion gerade ab.
     */

    public final void cancel() {
	// ein allgemeiner Abbruch
	if( pRTM != null ) {
	    // Terminating the first task also ends the tasks that depend on it.
	    Task pFirstTask = pRTM.getFirstTask();
	    if( pFirstTask != null ) {
		pRTM.getResource().getTaskManager().
		    terminateTaskAndDepTasks( pFirstTask );
	    }
	}
	// vielleicht im Debugging-Modus, sauber beenden
	bInBreak = false;
	// bInBreak is already cleared, so the debug queries return their defaults while the debugger
	// finishes.
	if( pDebugger != null )
	    pDebugger.doFinishNow( pRootObj );
    }



    /**
     * Methode, um einen Breakpoint zu setzen
     *
     * It returns the line number, the breakpoint is really set,
     * if it returns -1, the line could not be set,
     * because, no code for this line can be generated
     * which corresponds to the first statement of the line
     */

    public final int setBreakPoint( String pModuleName, 
				    int nLine, boolean bSet ) {
	Module pModule = impFindModule( pModuleName );

	if( pModule == null )
	    return -1;

	int[] pLineStartArray = pModule.getLineStartArray();
	int nPos, nLineCount = pLineStartArray.length;
	// nLine arrives 1-based and becomes an index into the line start array here.
	if( --nLine < 0 || nLine >= nLineCount )
	    return -1;
	nPos = pLineStartArray[nLine];

	Enumeration	aSFArray = pModule.getSourceFunctionVector().elements();
	SourceFunction	pSFSearch, pSF = null;
	CodeBlock	pCB = null;
	Vector		pStartArray;

	while( aSFArray.hasMoreElements() ) {
	    pSFSearch = (SourceFunction)aSFArray.nextElement();
	    int nStart = pSFSearch.getStartInModuleSource();
	    int nEnd   = pSFSearch.getEndInModuleSource();

	    // A negative end offset counts as open-ended. The first function in vector order whose
	    // range holds the line start is taken.
	    if( nPos >= nStart &&
		(nEnd < 0 || nPos <= nEnd) ) {
		pSF = pSFSearch;
		break;
	    }
	}

	if( pSF == null )
	    return -1;

	try {
	    pCB = pSF.getCodeBlock();
	} catch( JSException e ) {
	    pCB = null;
	}

	if( pCB == null )
	    return -1;

	pStartArray = pCB.getStmtStartArray();
	if( pStartArray == null ) 
	    return -1;

	int nCount = pStartArray.size();

	for( int ii = 0; ii < nCount; ii++ ) {
	    DbgInfo pDI = (DbgInfo)pStartArray.elementAt( ii );
	    int nStatementStart = 
		((BaseNodeAccess)pDI.pStmtInfo).getSrcStartPos();
	    if( nStatementStart >= nPos ) {

		// From here nPos is a position in the code block, not a source offset. Setting and
		// clearing resolve a line the same way, so clearing a line removes what setting it placed.
		nPos = pDI.iStartPos;
		if( bSet )
		    pCB.setBreakPoint( nPos );  
		else
		    pCB.clearBreakPoint( nPos );

		// lines starting with 1
		++nLine;
		// Moves the reported line forward to the line that holds the chosen statement, so a
		// request on a line without code returns a later line. Example: starts {0, 10, 25, 40},
		// line 2 requested, statement at offset 27: the result is 3.
		while( nLine < nLineCount && 
		       nStatementStart >= 
		       pLineStartArray[nLine] ) {
		    ++nLine;
		}
		return nLine;
	    }
	}
	return -1;
    }


    /**
     * Clears all breakpoints from all codeblocks from the given module
     */
    public final void clearAllBreakPoints( String pModuleName ) {
	Module pModule = impFindModule( pModuleName );

	if( pModule == null )
	    return;

	Enumeration	aSFArray = pModule.getSourceFunctionVector().elements();
	SourceFunction	pSF = null;
	CodeBlock	pCB = null;

	while( aSFArray.hasMoreElements() )
	{
	    pSF = (SourceFunction)aSFArray.nextElement();
	    try {
		pCB = pSF.getCodeBlock();
	    } catch( JSException e ) {
		pCB = null;
	    }

	    if( pCB != null )
		pCB.clearAllBreakPoints();
	}
    }


    /*

    methods for debugging

    if bInBreak, all is fine, if not, then
    we must give some valid output
    
    */

    public final String eval( String pString1, short nFrame ) {
	String res = null;
	// Debug queries reach the debugger only while stopped at a break. Otherwise they return null,
	// -1 or false.
	if( bInBreak )
	    res = pDebugger.cppDbgEval( pString1, nFrame );

	return res;
    }


    /*

    give us an array, filled with all interesting data

    */

    public final Object getStackTrace() {
	Object res = null;
	if( bInBreak )
	    res = pDebugger.cppGetStackTrace();

	return res;
    }

    /*

    get context interesting locations

    */
    public String getContextModuleName( short nFrame ) {
	return ( bInBreak ?
	         pDebugger.getContextModuleName( getRootTaskManager(), nFrame ) : 
		 null );
    }
    public int getContextStartLine( short nFrame ) {
	return ( bInBreak ?
	         pDebugger.getContextStartLine( getRootTaskManager(), nFrame ) : 
		 -1 );
    }
    public int getContextStartColumn( short nFrame ) {
	return ( bInBreak ?
	         pDebugger.getContextStartColumn( getRootTaskManager(), nFrame ) : 
		 -1 );
    }
    public int getContextEndLine( short nFrame ) {
	return ( bInBreak ?
	         pDebugger.getContextEndLine( getRootTaskManager(), nFrame ) : 
		 -1 );
    }
    public int getContextEndColumn( short nFrame ) {
	return ( bInBreak ?
	         pDebugger.getContextEndColumn( getRootTaskManager(), nFrame ) : 
		 -1 );
    }


    /*
    return a vector of engine's variables
    (this vector is dependend to the currently
     running context)
    */
    public final Object getLocalVariables( short nFrame ) {
	Object variables = null;

	if( bInBreak )
	    variables = pDebugger.cppGetLocalVariables( nFrame );

	return variables;
    }

    public final String dumpVariable( String pVar, short nFrame ) {
	String retString = null;

	if( bInBreak )
	    retString = pDebugger.cppDumpVariable( pVar, nFrame );

	return retString;
    }
    public final void setVariable( String pVar, String pValue, short nFrame ) {
	if( bInBreak )
	    pDebugger.cppSetVariable( pVar, pValue, nFrame );
    }
    public final boolean isVariable( String pVar, short nFrame ) {
	boolean bRES = false;

	if( bInBreak )
	    bRES = pDebugger.cppIsVariable( pVar, nFrame );

	return bRES;
    }
    public final void stop() {
	// Unlike the step methods, stop leaves bInBreak unchanged.
	if( pDebugger != null )
	    pDebugger.doStop();
    }

    public final void stepOver() {
	// Cleared before resuming, so queries made during the run no longer reach the debugger.
	bInBreak = false;
	if( pDebugger != null )
	    pDebugger.doStepOverContinue( pRootObj );
    }

    public final void stepIn() {
	bInBreak = false;
	if( pDebugger != null )
	    pDebugger.doStepContinue( pRootObj );
    }

    public final void stepOut() {
	bInBreak = false;
	if( pDebugger != null )
	    pDebugger.doStepOutContinue( pRootObj );
    }

    public final void doContinue() {
	bInBreak = false;
	if( pDebugger != null )
	    pDebugger.doRunContinue( pRootObj );
    }

    public final void addDebuggingListener( DbgListener pNew ) {
	// The Debugger is taken from Ip and created there only if absent. The lock on the Ip class
	// object serializes this check-and-create among engines.
	if( pDebugger == null ) {
	    synchronized( Ip.class ) {
		pDebugger = Ip.getDebugger();

		if( pDebugger == null ) {
		    pDebugger = new Debugger();
		    Ip.setDebugger( pDebugger );
		}
	    }
	}
	// Only the first listener is kept, and later ones are ignored until removeDebuggingListener.
	// The engine registers itself, not pNew, so events pass the root filter in breaking and
	// running.
	if( pDbgListener == null ) {
	    pDbgListener = pNew;
	    pDebugger.addNativeDbgListener( this );
	}
    }


    public final void removeDebuggingListener() {
	if( pDbgListener != null ) {
	    pDbgListener = null;
	    pDebugger.removeNativeDbgListener( this );

	    // A script stopped at a break is resumed, since no listener is left to continue it.
	    // pDebugger is dropped, so the next addDebuggingListener fetches it from Ip again.
	    if( bInBreak )
		doContinue();

	    pDebugger = null;
	}
    }


    /**
     * Ruft den Listener, der vorher offen sein sollte
     */ 

    public final void breaking( BaseObj pRoot,
				String pModuleName,
				int br_start_line,
				int br_start_col,
				int br_end_line,
				int br_end_col,
				String reason,
				int errorcode,
				String filename,
				String module_name,
				String function_name ) {
	// The shared debugger reports breaks of every engine, and only those for this engine's root
	// are handled. Without a listener the script is resumed at once.
	if( pRoot == pRootObj ) {
	    // BreakPoint gefunden, wenn nicht schon was schief gelaufen
	    bLastCallRunning = false;
	    bInBreak = true;
	    if( pDbgListener != null )
		pDbgListener.breaking( pRootObj, pModuleName,
					br_start_line, br_start_col,
					br_end_line, br_end_col,
					reason,
					errorcode,
					filename,
					module_name,
					function_name );
	    else
		doContinue();
	}
    }


    public final void running( BaseObj pRoot ) {
	if( pRoot == pRootObj ) {
	    bInBreak = false;

	    // Running is reported only after a break or a task start, so repeated running events reach
	    // the listener once.
	    if( pDbgListener != null && !bLastCallRunning )
		pDbgListener.running( pRootObj );

	    bLastCallRunning = true;

	}
    }

    /**
     * Unlike breaking and running, ready is not filtered by root and always reaches the listener.
     */
    public final void ready() {
	bInBreak = false;

	if( pDbgListener != null )
	    pDbgListener.ready();

	bLastCallRunning = true;
    }

    // ------------------------------------------------------------
    // for TaskDoneHandler
    // ------------------------------------------------------------
    public void taskRegister( int nType, Task pTask ) {}

    public void taskInitCallback() {
	// Forces the running call below to reach the listener at every task start.
	bLastCallRunning = false;
	running( pRootObj );
    }

    public void taskDoneCallback( int nType, Object pReturnObj, int nLineNr, Throwable pErrObj ) {
	// Only task types 2 and 7 end in ready. Other types are ignored.
	switch( nType ) {
	    case RUN_DONE:
	    case INVOKE_DONE:
		ready();
		break;
	}
    }
}
