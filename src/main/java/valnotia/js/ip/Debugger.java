/*
 * Connects a running JavaScript interpreter to two kinds of debug front end: an IDE-style viewer
 * (DbgViewerHandler) and any number of NativeDbgListener objects. Interpreter threads enter
 * through breakCallback, which records each stopped thread as a JSThread, picks one as the active
 * thread and pushes its call stack, expression stack, variables, objects and watches to the front
 * ends. Control methods such as doStepContinue set a debug mode on one Ip and wake it with notify,
 * while doRunContinue and doFinishNow wake every recorded Ip. View requests from the IDE only set
 * flags and wake the active Ip, so the actual work runs on the interpreter thread in IpCallback.
 * The query methods whose names start with cpp, and getContext*, read the active thread's frames,
 * but only while bBreakState is true.
 */
package valnotia.js.ip;

import valnotia.js.base.Identifier;
import valnotia.js.base.IdentifierPool;
import valnotia.js.base.JSException;
import valnotia.js.base.ParserException;
import valnotia.memory.AtomUnion;
import valnotia.memory.UnionAccess;
import valnotia.memory.UnionAccessInfo;
import valnotia.memory.Vector;

public class Debugger 
{
	/**
	 * Bit flags, each a distinct power of two, so they can be combined with |. DBG_OFF is 0, so
	 * DBG_OFF|DBG_STEP_INTO is just 2, and adding DBG_IGNORE_BREAK gives 1026.
	 */
	public final static int DBG_OFF             =    0;
	public final static int DBG_STEP_INTO       =    2;
	public final static int DBG_STEP_OVER       =    4;
	public final static int DBG_STEP_OUT        =    8;
	public final static int DBG_PCODE_STEP_INTO =   16;
	public final static int DBG_PCODE_STEP_OVER =   32;
	public final static int DBG_BREAK_POINT     =   64;
	public final static int DBG_ERROR           =  128;
	public final static int DBG_BREAK_NOW       =  256;
	public final static int DBG_FINISH_NOW      =  512;
	public final static int DBG_IGNORE_BREAK    = 1024; 

	/**
	 * Whole-value mode codes for iDbgMode, set from the matching ModeStr_* text in updateDbgMode;
	 * they are not bit flags like the DBG_* group.
	 */
	public final static int ON_STEP             =    1;
	public final static int ON_ERROR            =    2;
	public final static int ON_STEP_BUT_EVENTS  =    3; 

	public final static String ModeStr_ON_STEP            = "onstep";
	public final static String ModeStr_ON_ERROR           = "onerror";
	public final static String ModeStr_ON_STEP_BUT_EVENTS = "onstepbutevents"; 

	
	/**
	 * Stays 0 when the "javascript.debug" property is absent or names none of the three mode
	 * strings.
	 */
	public static int iDbgMode;
	public static int nIdeFontSize = 10;

	/**
	 * Runs once at class load, so the property is read a single time; updateDbgMode can be called
	 * again later to re-apply a new value.
	 */
	static
	{
		updateDbgMode( System.getProperty( "javascript.debug" ) );
		aHelpIpRef = new IpRef();
	}

	/**
	 * Parses a value of the form "mode[;...FONTSIZE=n]". For "onError;fontsize=12", the tail is
	 * upper-cased to "FONTSIZE=12", so nIdeFontSize becomes 12, and "onError" matches
	 * ModeStr_ON_ERROR case-insensitively. A null value changes nothing.
	 */
	public static void updateDbgMode( String rSysValue )
	{
		if( rSysValue != null ) {
            int nPos = rSysValue.indexOf( ';' );

            if( nPos != -1 ) {
                // Everything after the first ';' is treated as options and is upper-cased, so the
                // FONTSIZE marker matches in any letter case. Only the text before the ';' is then
                // compared against the mode names.
                String aSub = rSysValue.substring( nPos + 1 ).toUpperCase();
                rSysValue = rSysValue.substring( 0, nPos );

                String aMarker = "FONTSIZE=";
                if( (nPos = aSub.indexOf( aMarker )) != -1 ) {
                    aSub = aSub.substring( nPos + aMarker.length() );

                    // The whole remainder after the marker must be an integer. "12" parses, but
                    // "12;X" or "big" throw, and nIdeFontSize then keeps its previous value (10
                    // unless changed).
                    try {
                        nIdeFontSize = Integer.parseInt( aSub );
                    }
                    catch( NumberFormatException e ) {
					}
                }
            }

			// An unrecognised mode string falls through all three tests and leaves iDbgMode
			// unchanged.
			if( rSysValue.equalsIgnoreCase( ModeStr_ON_ERROR ) ) {
				iDbgMode = ON_ERROR;
                return;
			}

			if( rSysValue.equalsIgnoreCase( ModeStr_ON_STEP ) ) {
				iDbgMode = ON_STEP;
                return;
			}

			if( rSysValue.equalsIgnoreCase( ModeStr_ON_STEP_BUT_EVENTS ) )
				iDbgMode = ON_STEP_BUT_EVENTS;
		}
	}

	private DbgViewerHandler aDbgViewer;
	/**
	 * Listeners are notified in insertion order. The do*Continue methods iterate over a clone of
	 * this vector, taken under the lock.
	 */
	private Vector           aNativeDbgListenerVector = new Vector( 3 );
	
	/**
	 * Holds one JSThread per interpreter thread that reached breakCallback during the current
	 * break. It is replaced by a new vector only when a new break starts, so between breaks it
	 * still holds the previous break's threads.
	 */
	private Vector           pThreadVector;
	/**
	 * The thread whose state the viewer shows and whose Ip the step and Signal* methods wake.
	 */
	private JSThread         pActiveThread;
	
	/**
	 * True from the first breakCallback of a break until doRunContinue or doFinishNow ends it.
	 * Most query and control methods do nothing while it is false.
	 */
	private boolean          bBreakState = false;
	/**
	 * Set by doStop. When there is no viewer, breakCallback resets it before notifying listeners
	 * and checks it afterwards, so a listener must call doStop during breaking() to keep the break
	 * active.
	 */
	private boolean          bStopCalled = false;

	/**
	 * The Ip most recently released by unBlock. When that same Ip calls breakCallback again, its
	 * stop is recorded on the existing active JSThread instead of adding a new one.
	 */
	private Ip               pAwakeIp;
	/**
	 * Set by doBreak to ask for a stop at the next possible position; breakCallback sets it on
	 * entering a break and the continue methods clear it.
	 */
	boolean                  bIpBreak    = false;
	/**
	 * Set by the Signal* methods to mark pending work for IpCallback, which clears it first.
	 */
	boolean                  bDoIpCallback = false;
	/**
	 * Watch expressions, each evaluated as text in getWatchInfo. The vector given to
	 * doSetWatchVector is stored by reference.
	 */
	private Vector           aWatchVector; // of type String
	private String           sBrowseObjName;
	private String           sSetExpr;
	
	/**
	 * Static and shared by all instances; cppIsVariable passes it only to receive a lookup result
	 * that is then ignored.
	 */
	private static IpRef     aHelpIpRef;
	/**
	 * Function and code block chosen through doSelectFunction. updateDebugger also overwrites
	 * pActCodeBlock with the current frame's block, and breakpoint toggles apply to whichever
	 * block was set last.
	 */
	private SourceFunction   pActFunction;
	private CodeBlock        pActCodeBlock;
	/**
	 * Request flags read and cleared by IpCallback. Each is set by one Signal* method before the
	 * active Ip is woken.
	 */
	private boolean          bUpdateDebugger = false;
	private boolean          bSetExpr        = false;
	private boolean          bChangeCallLevel = false;
	/**
	 * Stored as the IDE level plus one, because getLocalVar subtracts one again.
	 */
	private int              iChangedCallLevel;
	private boolean          bShowFunction;
	
	// Konstruktor ...........................................................

	public Debugger()
	{
		// The user-object view starts by browsing "this" until doBrowseObj names another
		// expression.
		sBrowseObjName = "this";
		sSetExpr       = "";
		aWatchVector = null;
	}

	public void doStop()
	{
		// Only takes effect inside a listener's breaking() call when no viewer is set; see
		// bStopCalled.
		bStopCalled = true;
	}
	
	/** Sets an IDE style debugger viewer handler.
	 *
	 *  <p>To remove the IDE style debugger viewer handler, set it to null.</p>
	 */
	public void setDbgViewerHandler( DbgViewerHandler pDbgViewerHandler )
	{
		aDbgViewer = pDbgViewerHandler;
	}

	/** Adds a native debugger listener.
	 *
     *  <p>You can add more than one listener for debugging purpouses.</p>
	 */
	public void addNativeDbgListener( NativeDbgListener pNativeDbgListener )
	{
		aNativeDbgListenerVector.addElement( pNativeDbgListener );
	}

	/** Removes a native debugger listener.
	 *
	 *  @see #addNativeDbgListener
	 */
	public void removeNativeDbgListener( NativeDbgListener pNativeDbgListener )
	{
		aNativeDbgListenerVector.removeElement( pNativeDbgListener );
	}

	/**
	 * Reports the end of a compile or run task. Any interpreters still held in a break are
	 * released first via doRunContinue, then the viewer gets a message for the action and is
	 * switched back to run state.
	 */
	public void dbgTaskDoneCallback(
		BaseObj         pBaseObj,
		int             iAction,
		Object 		    pResult,
		int 			iTotalSourcePosition,
		Throwable       pException)
	{
		// The stack trace goes to System.out whether or not a viewer is attached.
		if( pException != null ) {
			pException.printStackTrace( System.out );
		}

		if(bBreakState)
			doRunContinue(pBaseObj);

		switch(iAction) {
			case TaskDoneHandler.COMPILE_DONE:
				if( aDbgViewer != null )
					aDbgViewer.showMessage( this, "compiling done" );
				break;
			
			case TaskDoneHandler.COMPILE_ERROR:
				if( aDbgViewer != null ) {
					aDbgViewer.showMessage( this, "ERROR in compiling" );
					String sTmp = "EXCEPTION: " + pException;
					aDbgViewer.showMessage( this, sTmp );
					aDbgViewer.showStatus( this, "Caught Exception" );
					
					// Only a ParserException carries a start and end position, so only then can
					// the viewer mark the failing range in the text passed as pResult.
					if( pException instanceof ParserException ) {
						ParserException pParserException = (ParserException)pException;
						aDbgViewer.showCompilerError(this,
							(String)pResult,
							pParserException.getStartPos(),
							pParserException.getEndPos());
					}
				}
				break;

			case TaskDoneHandler.RUN_DONE:
			{
				String sTmp;
				
				// Non-string results, including null, are reported as "<empty>" rather than
				// converted.
				if( pResult != null && pResult instanceof String )
					sTmp = (String)pResult;
				else
					sTmp = "<empty>";
					
				if( aDbgViewer != null )
					aDbgViewer.showMessage(
						this,
						"running done, returns:" + sTmp );
				break;
			}
			// ERROR and RUN_ERROR share one message; the exception details were already printed
			// above.
			case TaskDoneHandler.ERROR:
			case TaskDoneHandler.RUN_ERROR:
				if( aDbgViewer != null )
					aDbgViewer.showMessage( this, "running stopped with error" );
				break;
		}
		
		if( aDbgViewer != null )
			aDbgViewer.setRunState( this );
	}

	// === methods callable by the Interpreter

	public synchronized void breakCallback(
		int       iBreakFlags,
		BaseObj   pThis,
		Ip        pIp,
		CallItem  pCallItem,
		int       iByteArrPos,
		Throwable pThrowable
	)
	throws JSException
	{
		// Returns early unless a break is already active or some listener or viewer exists. In
		// that early case the interpreter is not recorded and its debug mode is left as it was.
		if(!bBreakState && (aNativeDbgListenerVector==null || aNativeDbgListenerVector.size()==0) && aDbgViewer==null)
			// kein Debugger ist interessiert
			return;
		
		// A DBG_BREAK_NOW request only counts while a break is in progress or asked for by
		// doBreak; otherwise it never starts a new break.
		if(!bBreakState && !bIpBreak && (iBreakFlags&DBG_BREAK_NOW)!=0)
			return;

		// Without a viewer, the break lasts only for the listener notifications unless a listener
		// calls doStop; see the check at the end of this method.
		boolean bResetStopCalled = false;
			
		if(aDbgViewer==null) { // without viewer we reset
			bResetStopCalled = true;
			bStopCalled = false;
		}
			
		// in welchem thread bin ich
		boolean bIpWakeUp = false;
		boolean bFirst    = false;
		JSThread pActiveThreadLocal = null;
		
		// The first stop of a break claims the break for this call. It creates a fresh thread list
		// and makes this thread the active one.
		if(!bBreakState) {
			if(aDbgViewer!=null)
				aDbgViewer.setBreakState( this );
			bBreakState = true;
			bIpBreak   = true;
			bFirst     = true;

			pThreadVector = new Vector(3);
			
			bIpWakeUp = true;
		}

		// This Ip was released by a step or Signal* request and has now stopped again. Its stop is
		// written onto the current active JSThread, so the thread list does not grow with each
		// step.
		if( pIp == pAwakeIp ) {
			pAwakeIp = null;
			pActiveThreadLocal = pActiveThread;
			pActiveThreadLocal.setData(iBreakFlags, pIp, pCallItem, iByteArrPos, pThrowable);
			bIpWakeUp = true;
		}
		else {
			// Any other thread that stops during an active break is appended to the list but does
			// not take the focus (bIpWakeUp stays false). In that case the viewer only gets an
			// updated thread list.
			pActiveThreadLocal = new JSThread(Thread.currentThread());
			pActiveThreadLocal.setData(iBreakFlags, pIp, pCallItem, iByteArrPos, pThrowable);
			pThreadVector.addElement(pActiveThreadLocal);
		}

		// Each do*Continue method sets a fresh mode before releasing the Ip, so the mode that led
		// to this stop is cleared here.
		pIp.setDbgMode(DBG_OFF);

		updateThreadsForIde();

		if( bIpWakeUp ) {
			pActiveThread = pActiveThreadLocal;
		
			if( aDbgViewer != null ) {
				String sTmp   = null;
				if( pThrowable != null ) {
					if(pThrowable instanceof JSException)
						sTmp = "ERROR in JavaScript";
					else
						sTmp = "INTERNAL ERROR in JavaScript system";

					// The pcode position is shown in hex; a position of 255, for example, appears
					// as "PCode-Pos 0xff".
					sTmp += " at PCode-Pos 0x" + Integer.toString( iByteArrPos, 16 );
					if( aDbgViewer != null )
						aDbgViewer.showMessage( this, sTmp );
					sTmp = "EXCEPTION: " + pThrowable;
					if( pThrowable instanceof JSException )
						sTmp += " (id=" + ((JSException)pThrowable).getError() + ")";
					if( aDbgViewer != null )
						aDbgViewer.showMessage( this, sTmp );
				}

				// Only a stop flagged exactly DBG_BREAK_NOW omits the "execution stopped" line.
				// Combined flags, such as DBG_BREAK_NOW with DBG_BREAK_POINT, still print it.
				if( iBreakFlags != DBG_BREAK_NOW ) {
					if( aDbgViewer != null ) {
						aDbgViewer.showMessage( this,
							"execution stopped" + getBreakFlagString(iBreakFlags) );
					}
				}

				updateDebugger( pActiveThread );
				
				aDbgViewer.setEnableInput( this, true );
			}

			// Listeners get one flattened report: the error text, the error id (or -1 when there
			// is no throwable), and the two message parts of a JSException.
			if(aNativeDbgListenerVector!=null) {
				int nSize = aNativeDbgListenerVector.size();
				if(nSize > 0 ) {
					String sErrorStream  = "";
					int    iMainError    = -1;
					String sFormatString = "";
					String sOperatorList = "";

					if(pThrowable != null) {
						String sTmp  = null;
						if(pThrowable instanceof JSException)
							sTmp = "ERROR in JavaScript";
						else
							sTmp = "INTERNAL ERROR in JavaScript system";

						sTmp = "EXCEPTION: " + pThrowable;
						if(pThrowable instanceof JSException) {
							JSException pJSException = (JSException)pThrowable;
							iMainError = pJSException.getError(); 
							sTmp += " (id=" + iMainError + ")";
							sErrorStream = sTmp + "\n";

							sFormatString = pJSException.getMsg1();
							sOperatorList = pJSException.getMsg2();
						}
						else {
							// A non-JSException throwable has no id of its own, so a fixed code is
							// reported in its place.
							iMainError = 2007;
							sErrorStream = sTmp + "\n";
						}
					}
					if(iBreakFlags != DBG_BREAK_NOW) {
						sErrorStream += "execution stopped" +
							getBreakFlagString(iBreakFlags);
					}

					// Level 0 fills the source-position fields of the active thread for its
					// current frame; they are read just below.
					pActiveThread.calcSourcePos((short) 0);

					for( int i = 0; i < nSize; i++ ) {
						((NativeDbgListener)aNativeDbgListenerVector.
						elementAt( i )).breaking(
							pThis,
							pActiveThread.FullFunctionName,
							pActiveThread.SourceCodeStartLine,
							pActiveThread.SourceCodeStartColumn,
							pActiveThread.SourceCodeEndLine,
							pActiveThread.SourceCodeEndColumn,
							sErrorStream, 
							iMainError,
							sFormatString,
							sOperatorList,
							"" );
					}
				}
			}
		}

		// All three must hold: there is no viewer, this call started the break, and no listener
		// called doStop. Then the break ends here, so the interpreter carries on after the
		// notifications.
		if(bResetStopCalled && bFirst && !bStopCalled) {
			bBreakState = false;
			bIpBreak   = false;
		}
	}

	/**
	 * Evaluates an expression in one frame of the active thread. Level 0 is the top (innermost)
	 * call item: with 3 frames, level 0 picks index 2 and level 2 picks index 0.
	 */
	public synchronized String cppDbgEval(
		String sValue,
		short  nLevel)
	{
		// "?" is the result for every failure: no break, no Ip, evaluation not allowed, a null
		// result, or an exception.
		String sRet = "?";
		if( !bBreakState || pActiveThread == null )
			return sRet;
		
		Ip pIp = pActiveThread.aCurIp;
		if(pIp==null)
			return sRet;
		CallItem pCallItem = pIp.getCallStack()[
			pIp.getCallStackSize()-nLevel-1
		];
		
		if(pIp.isEvalAllowed()) {
			try {
				AtomUnion aUnion = new AtomUnion();

				String sResult = pIp.dbgEval(sValue, pCallItem, aUnion);
				if(null!=sResult)
					sRet = sResult;
			} catch (Exception e) {
			}
		}
		
		return  sRet;
	}

	/**
	 * Returns one line per frame, innermost first, in the form "name( a = 1, b = x )". With 3
	 * frames, pRet[0] describes call stack index 2. Returns null outside a break or when the stack
	 * is empty.
	 */
	public synchronized String[] cppGetStackTrace()
	{
		if( !bBreakState || pActiveThread == null )
			return null;

		Ip   pIp = pActiveThread.aCurIp;
		CallItem[] pStack = pIp.getCallStack();
		AtomUnion  aUnion = new AtomUnion();

		String[] pRet  = null;
		int      nSize = pIp.getCallStackSize();

		if(nSize == 0)
			return null;

		pRet = new String[nSize];
		
		// i fills the result from the front while nPos walks the call stack from the top down.
		for(int i = 0, nPos = nSize-1; nPos >= 0; nPos--, i++) {
			String       sStack = "";
			CallItem     pItem  = pStack[nPos];
			SourceFunction pFcn = pItem.aFunction;
			FunctionInfo pFI = pFcn.getLocalVarAndParamInfos();
			
			sStack += pFcn.getName() + "( ";
			
			int      nParamCount = pFcn.getParamCount();
			int      nActParams  = pItem.iRealParamCount;
			
			// Uses the number of arguments actually passed, which can differ from the declared
			// parameter count. A passed argument with no declared name is shown as "?".
			for(int j = 0; j < nActParams; j++) {
				pIp.getStackValue( pItem.iParamBase+j+Ip.FIRST_FREE_PARAM, aUnion );
				
				String sVarName = pFI.getParamVarName( j+Ip.FIRST_FREE_PARAM );
				if( sVarName == null )
					sVarName = "?";
				sStack += "" + sVarName + " = " + 
					UnionAccessInfo.getInfo( aUnion );

				if( j != nActParams - 1 )
					sStack += ", ";
			}
			sStack += " )";
			
			pRet[i] = sStack;
		}
		
		return pRet;
	}

	/**
	 * Linear search for the first recorded thread whose task manager is pRTM. Returns null before
	 * the first break has created the list.
	 */
	private JSThread searchJSThreadForRTM(RootTaskManager pRTM) {
		if(pThreadVector==null)
			return null;

		int nSize = pThreadVector.size();
		for(int i=0; i<nSize; i++) {
			JSThread p = (JSThread)pThreadVector.elementAt(i);
			if( pRTM == p.aRTM )
				return p;
		}

		return null;
	}

	/**
	 * Each getContext* method recomputes the source position for the given level and then returns
	 * one field of it. When no recorded thread belongs to pRTM, this one returns null and the
	 * others return -1.
	 */
	public String getContextModuleName(RootTaskManager pRTM, short nLevel) {
		JSThread pJSThread = searchJSThreadForRTM(pRTM);
		if(pJSThread!=null) {
			pJSThread.calcSourcePos(nLevel);
			return pJSThread.ModuleName;
		}
		return null;
	}

	public int getContextStartLine(RootTaskManager pRTM, short nLevel) {
		JSThread pJSThread = searchJSThreadForRTM(pRTM);
		if(pJSThread!=null) {
			pJSThread.calcSourcePos(nLevel);
			return pJSThread.SourceCodeStartLine;
		}
		return -1;
	}

	public int getContextStartColumn(RootTaskManager pRTM, short nLevel) {
		JSThread pJSThread = searchJSThreadForRTM(pRTM);
		if(pJSThread!=null) {
			pJSThread.calcSourcePos(nLevel);
			return pJSThread.SourceCodeStartColumn;
		}
		return -1;
	}

	public int getContextEndLine(RootTaskManager pRTM, short nLevel) {
		JSThread pJSThread = searchJSThreadForRTM(pRTM);
		if(pJSThread!=null) {
			pJSThread.calcSourcePos(nLevel);
			return pJSThread.SourceCodeEndLine;
		}
		return -1;
	}

	public int getContextEndColumn(RootTaskManager pRTM, short nLevel) {
		JSThread pJSThread = searchJSThreadForRTM(pRTM);
		if(pJSThread!=null) {
			pJSThread.calcSourcePos(nLevel);
			return pJSThread.SourceCodeEndColumn;
		}
		return -1;
	}

	/**
	 * Lists names only: declared parameters first, then declared locals. With 2 parameters and 1
	 * local, the result has length 3 and the local sits at index 2. Level 0 is the innermost
	 * frame, as in cppDbgEval.
	 */
	public synchronized String[] cppGetLocalVariables(short nLevel)
	{
		if( !bBreakState || pActiveThread == null )
			return null;

		Ip   pIp = pActiveThread.aCurIp;
		CallItem pItem = pIp.getCallStack()[
			pIp.getCallStackSize()-nLevel-1
		];
		SourceFunction pFcn = pItem.aFunction;
		FunctionInfo pFI = pFcn.getLocalVarAndParamInfos();
		
		int nParamCount  = pFcn.getParamCount();
		int nDeclarCount = pFcn.getLocalVarCount();

		String[]  pRet = new String[nParamCount+nDeclarCount];
		
		// Parameter and local name slots start at FIRST_FREE_PARAM and FIRST_FREE_LOCAL, so slot
		// offsets are added to the plain indices.
		for(int i=0; i<nParamCount; i++)
			pRet[i] = pFI.getParamVarName( i+Ip.FIRST_FREE_PARAM );

		for(int i=0; i<nDeclarCount; i++)
			pRet[nParamCount+i] = pFI.getLocalVarName( i+Ip.FIRST_FREE_LOCAL );
			
		return pRet;
	}

		/**
		 * Same result as cppDbgEval for the same arguments.
		 */
		public synchronized String cppDumpVariable(
			String sValue,
			short  nLevel)
		{
			return cppDbgEval(sValue, nLevel);
		}

		public synchronized void cppSetVariable(
			String sValue,
			String setValue,
			short  nLevel)
		{
			if( !bBreakState || pActiveThread == null )
				return;
			
			Ip pIp = pActiveThread.aCurIp;
			if(pIp==null)
				return;
			CallItem pCallItem = pIp.getCallStack()[
				pIp.getCallStackSize()-nLevel-1
			];
			
			// The assignment is evaluated as one expression; for name "x" and value "5" the text
			// is "x=5". Failure is silent, and the result is not read back because no union is
			// passed.
			String sWhole = sValue + "=" + setValue;

			try {
				if(null==pIp.dbgEval(sWhole, pCallItem, null)) {
					/* error */ ;
				}
			} catch (Exception e) {
			}
			
			return;
		}

		/**
		 * Checks the local names of the frame first, then whether the root object of the active
		 * thread's task manager has a reference under that identifier.
		 */
		public synchronized boolean cppIsVariable(
			String sValue,
			short  nLevel)
		{
			if( !bBreakState || pActiveThread == null )
				return false;
			
			// aus den local vars suchen
			String[] pLocVars = cppGetLocalVariables( nLevel );
			
			// The comparison is exact and case-sensitive.
			for(int i = 0; i < pLocVars.length; i++)
				if(sValue.equals(pLocVars[i]))
					return true;

			// im root pool suchen
			Identifier aIdent = IdentifierPool.aGlobalPool.addIdentifier( sValue );
			// Only the boolean result is used; the reference written into aHelpIpRef is ignored.
			if( pActiveThread.aRTM.xRootObj.getRef( aHelpIpRef, aIdent ))
				return true;

			return false;
		}
	
	// === Control methods, callable by IDE ================================
	
	public final synchronized void doBreak()
	{
		// During a break, any pending step of the released Ip is cancelled. Otherwise the next
		// stop is requested through bIpBreak.
		if(bBreakState) {
			if(pAwakeIp != null) {
				pAwakeIp.setDbgMode(DBG_OFF);
			}
		}
		else {
			// we will break at the next possible position
			bIpBreak = true;
		}
		// the interpreter reads bIpBreak only while bEscape is set
		Ip.bEscape = true;
	}

	/**
	 * Calls running() on each listener in the given snapshot. The do* callers invoke it outside
	 * this object's monitor.
	 */
	private final void doFireRunning(
		BaseObj pBaseObj,
		Vector pNativeDbgListenerVector)
	{
		if(pNativeDbgListenerVector != null) {
			int nSize = pNativeDbgListenerVector.size();
			for( int i = 0; i < nSize; i++ ) {
				((NativeDbgListener)pNativeDbgListenerVector.elementAt( i )).running( pBaseObj );
			}
		}
	}

	/**
	 * Ends the break: it notifies listeners that execution runs again, then wakes every recorded
	 * Ip with DBG_OFF. Does nothing if no break is active.
	 */
	public final void doRunContinue(BaseObj pBaseObj)
	{
		if(bBreakState) {
			Vector pNativeDbgListenerVector = null;
			synchronized(this) {
				bIpBreak = false;
				if(pAwakeIp != null) {
					pAwakeIp.setDbgMode(DBG_OFF);
					pAwakeIp = null;
				}
		
				bBreakState = false;
				// State changes and the listener snapshot happen under the lock. The listeners are
				// then called without holding it, and the monitor is taken again to release the
				// interpreters.
				pNativeDbgListenerVector = (Vector)aNativeDbgListenerVector.clone(); 
			}
			// pNativeDbgListenerVector is never null here, because the clone is always taken
			// inside the bBreakState branch.
			doFireRunning(pBaseObj, pNativeDbgListenerVector);

			synchronized(this) {
				// Wakes every Ip recorded in the thread list, not only the active one.
				unBlockAll();
				if( aDbgViewer != null ) {
					aDbgViewer.setRunState( this );
					aDbgViewer.clrOutput();
				}
			}
		}
	}

	/**
	 * Runs only the active Ip for one pcode step; bBreakState stays true, so other recorded
	 * threads remain stopped. If the active thread has no Ip, the snapshot stays null, no
	 * running() is sent and nothing is woken.
	 */
	public final void doPCodeStepContinue(BaseObj pBaseObj)
	{
		Vector pNativeDbgListenerVector = null;
		synchronized(this) {
			if(!bBreakState || pActiveThread==null)
				return;
			
			if(pActiveThread.aCurIp!=null)
				pNativeDbgListenerVector = (Vector)aNativeDbgListenerVector.clone();
		}
		
		doFireRunning(pBaseObj, pNativeDbgListenerVector);

		synchronized(this) {
			Ip pIp = pActiveThread.aCurIp;
			if(pIp!=null) {
				// DBG_IGNORE_BREAK is combined with each step flag, in this method and the step
				// methods below.
				pIp.setDbgMode( DBG_OFF|
								DBG_PCODE_STEP_INTO |
								DBG_IGNORE_BREAK );
				// unBlock records this Ip as pAwakeIp, so its next breakCallback is counted as the
				// same active thread stopping again.
				unBlock(pIp);
			}
		}
	}

	public final void doPCodeStepOverContinue(BaseObj pBaseObj)
	{
		Vector pNativeDbgListenerVector = null;
		
		synchronized(this) {
			if(!bBreakState || pActiveThread==null)
				return;

			if(pActiveThread.aCurIp!=null)
				pNativeDbgListenerVector = (Vector)aNativeDbgListenerVector.clone();
		}
		
		doFireRunning(pBaseObj, pNativeDbgListenerVector);

		synchronized(this) {
			Ip pIp = pActiveThread.aCurIp;
			if(pIp!=null) {
				pIp.setDbgMode( DBG_OFF|
								DBG_PCODE_STEP_OVER |
								DBG_IGNORE_BREAK);
				unBlock(pIp);
			}
		}
	}

	public final void doStepContinue(BaseObj pBaseObj)
	{
		Vector pNativeDbgListenerVector = null;
		
		synchronized(this) {
			if(!bBreakState || pActiveThread==null)
				return;
			
			if(pActiveThread.aCurIp!=null)
				pNativeDbgListenerVector = (Vector)aNativeDbgListenerVector.clone();
		}
		
		doFireRunning(pBaseObj, pNativeDbgListenerVector);

		synchronized(this) {
			Ip pIp = pActiveThread.aCurIp;
			if(pIp!=null) {
				pIp.setDbgMode( DBG_OFF|
								DBG_STEP_INTO |
								DBG_IGNORE_BREAK);
				unBlock( pIp );
			}
		}
	}

	/**
	 * Same sequence as doStepContinue, but the released Ip receives DBG_STEP_OVER.
	 */
	public final void doStepOverContinue(BaseObj pBaseObj)
	{
		Vector pNativeDbgListenerVector = null;
		
		synchronized(this) {
			if(!bBreakState || pActiveThread==null)
				return;
			
			if(pActiveThread.aCurIp!=null)
				pNativeDbgListenerVector = (Vector)aNativeDbgListenerVector.clone();
		}
		
		doFireRunning(pBaseObj, pNativeDbgListenerVector);

		synchronized(this) {
			Ip pIp = pActiveThread.aCurIp;
			if(pIp!=null) {
				pIp.setDbgMode( DBG_OFF|
								DBG_STEP_OVER |
								DBG_IGNORE_BREAK);
				unBlock(pIp);
			}
		}
	}

	/**
	 * Same sequence as doStepContinue, but the released Ip receives DBG_STEP_OUT.
	 */
	public final void doStepOutContinue(BaseObj pBaseObj)
	{
		Vector pNativeDbgListenerVector = null;
		
		synchronized(this) {
			if(!bBreakState || pActiveThread==null)
				return;
			
			if(pActiveThread.aCurIp!=null)
				pNativeDbgListenerVector = (Vector)aNativeDbgListenerVector.clone();
		}
		
		doFireRunning(pBaseObj, pNativeDbgListenerVector);

		synchronized(this) {
			Ip pIp = pActiveThread.aCurIp;
			if(pIp!=null) {
				pIp.setDbgMode( DBG_OFF|
								DBG_STEP_OUT |
								DBG_IGNORE_BREAK);
				unBlock(pIp);
			}
		}
	}

	/**
	 * All waiting interpreters are switched to DBG_FINISH_NOW first; unBlockAll's DBG_OFF leaves
	 * that mode, as Ip.setDbgMode ignores changes while it is set.
	 */
	public final synchronized void doFinishNow(BaseObj pBaseObj)
	{
		if(bBreakState) {
			// Every recorded thread, not just the active one, is switched before anything is
			// woken.
			int nSize = pThreadVector.size();
			for(int i=0; i<nSize; i++)
				((JSThread)pThreadVector.elementAt(i)).aCurIp.
					setDbgMode(DBG_FINISH_NOW);

			bIpBreak = false;
			if(pAwakeIp != null) {
				pAwakeIp.setDbgMode(DBG_OFF);
				pAwakeIp = null;
			}
	
			bBreakState = false;
			unBlockAll();
			if( aDbgViewer != null ) {
				aDbgViewer.setRunState( this );
				aDbgViewer.clrOutput();
			}
		}
	}

	/**
	 * Takes effect at the next refresh: during a break, SignalBrowseIt wakes the active Ip so that
	 * IpCallback redraws the watches. Outside a break the vector is only stored.
	 */
	public final synchronized void doSetWatchVector( Vector pWatchVector )
	{
		aWatchVector = pWatchVector;
		SignalBrowseIt();
	}

	/**
	 * The name is evaluated as an expression when the user-object view is next refreshed, not when
	 * it is set.
	 */
	public final synchronized void doBrowseObj( String sValue )
	{
		sBrowseObjName = sValue;
		SignalBrowseIt();
	}
	
	/**
	 * The expression is evaluated on the interpreter thread in IpCallback. Outside a break it is
	 * only stored.
	 */
	public final synchronized void doSetVar( String sValue )
	{
		sSetExpr = sValue;
		SignalSetExpr();
	}
	
	/**
	 * Valid levels are 0 to iMaxCallLevel-1. Level 0 is stored as 1, so getLocalVar reads call
	 * stack index 0, the same index shown by getCallStack.
	 */
	public final synchronized void doChangeCallLevel(int iNewLevel)
	{
		if(iNewLevel>=0 && iNewLevel<pActiveThread.iMaxCallLevel) {
			SignalChangeCallLevel(iNewLevel+1);
			aDbgViewer.showStatus( this, "showing call level " + iNewLevel );
		}
		else
			aDbgViewer.showStatus( this, "Error: bad call level " + iNewLevel );
	}

	/**
	 * Reads the module count of the active thread's task manager.
	 */
	public final int getNoOfModules()
	{
		return pActiveThread.aRTM.aModuleList.size();
	}

	/**
	 * Only acts after some Ip has been released by unBlock. A position of -1 keeps the current
	 * thread but still refreshes the viewer.
	 */
	public final synchronized void doSelectThread(int nMenuPos)
	{
		if(pAwakeIp != null) {
			if(nMenuPos != -1) {
				pActiveThread = (JSThread)pThreadVector.elementAt(nMenuPos);
			}
	
			// ---  updateDebugger trotzdem updaten ----
			updateDebugger(pActiveThread);
		}
	}

	public final synchronized void doSelectModule(int nMenuPos)
	{
	}

	/**
	 * Menu position 0, or a function whose code block cannot be obtained, falls back to the code
	 * block of call stack index 0. Positions follow the list built in updateInfosForIde.
	 */
	public final synchronized void doSelectFunction(int nMenuPos)
	{
		pActFunction = getFunctionFromMenuPos(nMenuPos);
		pActCodeBlock = null;
		if( pActFunction != null ) {
			try {
				pActCodeBlock = pActFunction.getCodeBlock();
			}
			catch( JSException aJSException ) {
			}
		}
		
		if( pActCodeBlock == null ) {
			Ip pIp = pActiveThread.aCurIp;
			if(pIp!=null)
				pActCodeBlock = pIp.getCallStack()[0].aCodeBlock;
		}

		SignalFunction();
	}

	/**
	 * Toggles the breakpoint on the line in pActCodeBlock, the block picked by doSelectFunction or
	 * by the last updateDebugger.
	 */
	public final synchronized void doToggleBreakPoint(int nLine)
	{
		if(pActCodeBlock.isBreakPoint( nLine )) {
			pActCodeBlock.clearBreakPoint( nLine );
			aDbgViewer.showStatus( this, "clearing breakpoint at " + nLine );
		}
		else {
			pActCodeBlock.setBreakPoint( nLine );
			aDbgViewer.showStatus( this, "setting breakpoint at " + nLine );
		}
		
		SignalBrowseIt();
	}

	/**
	 * Clears the breakpoints of the selected code block only, not of every module.
	 */
	public final synchronized void doClearAllBreakPoints()
	{
		if( pActCodeBlock != null )
			pActCodeBlock.clearAllBreakPoints();

		SignalBrowseIt();
	}

	// === Information methods =============================================

	private final String getCallStack( Ip pIp )
	{
		// Builds one line per frame, innermost first. Each line begins with the frame's stack
		// index and ends with "#params = n", where n is the argument count actually passed.
		CallItem[]	 pStack 		= pIp.getCallStack();
		int 		 nSizeCallStack = pIp.getCallStackSize();
		String     sRet 	    = "";

		AtomUnion aUnion = new AtomUnion();
		for(int i=nSizeCallStack-1;i>=0;i--) {
			FunctionInfo pFI = pStack[i].
				aFunction.getLocalVarAndParamInfos();
				sRet += "" + i + " " + pStack[i].aFunction.getName() + "( ";
			int nCount = pStack[i].aFunction.getParamCount();
				for(int j=0;j<pStack[i].iRealParamCount;j++) {
					pIp.getStackValue(pStack[i].iParamBase+j+Ip.FIRST_FREE_PARAM,
						aUnion);
					String sVarName = pFI.getParamVarName(j+Ip.FIRST_FREE_PARAM);
					if(sVarName==null)
						sVarName = "?";
					sRet += "" + sVarName + " = " +
						UnionAccessInfo.getInfo(aUnion);
					if(j!=pStack[i].iRealParamCount-1)
						sRet += ", ";
				}

				sRet += " ) #params = " + pStack[i].iRealParamCount + "\n";
		}
		return sRet;
	}
	
	/**
	 * Prints the expression stack from the top down, numbering entries from the base. With base 10
	 * and top 13, the first line shown is [2], read from stack slot 12.
	 */
	private final String getExprStack( Ip pIp )
	{
		int       nBase  = pIp.getExprStackBase(), 
			      nCount = pIp.getExprStackTop() - nBase;
              
		// An empty range gives the single text "<empty>" without the "[TOP]" header.
		if( nCount == 0 )
			return "<empty>";

		AtomUnion aUnion = new AtomUnion();

		String sRet = "[TOP]\n";
				  
		for(int i=nCount-1;i>=0;i--) {
			int nPos = i + nBase;
			String sTmp = "[" + i + "] = ";
			pIp.getStackValue( nPos, aUnion );            
			sTmp += UnionAccessInfo.getInfo(aUnion);
			sRet += sTmp + "\n";
		}

		return sRet;
	}
			
	/**
	 * Lists the local variables of call stack index nLevel-1. For nLevel 0 that index is -1, so
	 * only the header line is returned.
	 */
	private final String getLocalVar( Ip pIp, int nLevel )
	{
		CallItem[]  pStack 		   = pIp.getCallStack();
		int 		nSizeCallStack = pIp.getCallStackSize();

		// --- compute active call stack level to examine -----------------------
		
		int nActLevel = nLevel-1;

		// -----

		String sRet = "local variables for level " + nActLevel + "\n";

		AtomUnion aUnion = new AtomUnion();
		if(nActLevel>=0) {
			SourceFunction pFcn = pStack[nActLevel].aFunction;
			FunctionInfo pFI = pFcn.getLocalVarAndParamInfos();
			int iCount = pFcn.getLocalVarCount();

			for(int i=0;i<iCount;i++) {
				// Locals are read from the frame's local base plus the slot offset. Parameters are
				// not included here.
				pIp.getStackValue( pStack[nActLevel].iLocalBase+i+Ip.FIRST_FREE_LOCAL,
					aUnion );
				sRet += "" + pFI.getLocalVarName(i+Ip.FIRST_FREE_LOCAL) + " = " +
					UnionAccessInfo.getInfo(aUnion) + "\n";
			}
		}

		return sRet;
	}
			
	/**
	 * Returns one "expr = value" entry per watch, or "<error>", "<exception>" or "<can not ask>"
	 * in place of the value. A null or empty watch list yields the single entry "no watch
	 * defined".
	 */
	private final String[] getWatchInfo(Ip pIp, CallItem pCallItem)
	{
		int nWatchNo = (aWatchVector!=null) ? aWatchVector.size() : 0;

		if(nWatchNo==0) {
			String[] pRet = { "no watch defined" };
			return pRet;
		}

		boolean bCanEval = pIp.isEvalAllowed();

		String[] pRet = new String[nWatchNo];
		
		AtomUnion aUnion = new AtomUnion();

		// A single AtomUnion is reused, and each result is turned into text before the next
		// evaluation overwrites it.
		for(int i=0;i<nWatchNo;i++) {
			String sValue = (String)aWatchVector.elementAt(i);
			pRet[i] = sValue + " = ";
			if(bCanEval) {
				try	{
					if(null!=pIp.dbgEval(sValue, pCallItem, aUnion)) {
						String sTmp = UnionAccessInfo.getInfo(aUnion);
						pRet[i] = pRet[i] + sTmp;
					}
					else { /* error */
						pRet[i] = pRet[i] + "<error>";
					}
				}
				catch( Exception e ) { 
					/* exception */
					pRet[i] = pRet[i] + "<exception>";
				}
			}
			else { /* can not ask */
				pRet[i] = pRet[i] + "<can not ask>";
			}
		}

		return pRet;
	}
	
	/**
	 * Lists the object's properties, skipping null names. Each name is evaluated on its own in the
	 * frame's scope rather than qualified by the object.
	 */
	private final String getObjectInfo( Ip pIp, BaseObj pOb, CallItem pCallItem )
	{
		String sRet = "Infos for Object: " + pOb + "\n";
		
		int nCount = pOb.getIdentArrayCount();
		boolean bCanEval = pIp.isEvalAllowed();

		AtomUnion aUnion = new AtomUnion();
		
		for(int i=0;i<nCount;i++) {
			String sIdent = pOb.getPropertyName(i);
			if(sIdent==null)
				continue;
				String sTmp = sIdent + " = ";
				if(bCanEval) {
					try	{
						if(null!=pIp.dbgEval(sIdent, pCallItem, aUnion)) {
							String sTmp2 = UnionAccessInfo.getInfo(aUnion);
							sTmp = sTmp + sTmp2;
						}
						else { /* error */
							sTmp = sTmp + "<error>";
						}
					}
					catch( Exception e ) { 
						/* exception */
						sTmp = sTmp + "<exception>";
					}
				}
				else { /* can not ask */
					sTmp = sTmp + "<can not ask>";
				}
			sRet = sRet + sTmp + "\n";
		}

		return sRet;
	}

	/**
	 * Evaluates the name first. If the value is an object, each property is listed by evaluating
	 * "name.property"; any other value is printed once after the header. A null evaluation result
	 * leaves the header with nothing after it.
	 */
	private final String getObjectInfo( Ip pIp, String sObjName, CallItem pCallItem )
	{
		String sRet = "Infos for Object: " + sObjName + " ";
		
		boolean bCanEval = pIp.isEvalAllowed();

		AtomUnion aUnion = new AtomUnion();
		
		BaseObj pOb = null;
		String sCanEvalResult = "";
		
		if(bCanEval) {
			try	{
				// When the result is an object, it is kept in pOb for the property listing below.
				// Any other value is turned into text here instead.
				if(null!=pIp.dbgEval(sObjName, pCallItem, aUnion)) {
					// Only for an object value are its properties listed,
					// each read by evaluating "name.property".
					if(aUnion.getType() == UnionAccess.OBJECT)
						pOb = (BaseObj)aUnion.getObject();
					else {
						String sTmp2 = UnionAccessInfo.getInfo(aUnion);
						sCanEvalResult = sCanEvalResult + sTmp2;
					}
				}
			}
			catch( Exception e ) { 
				/* exception */
				sRet = sRet + "<exception>";
			}
		}
		
		if(pOb!=null)
			sRet = sRet + "" + pOb + "\n";
		else
			sRet = sRet + sCanEvalResult + "\n";

		if(pOb!=null) {
			int nCount = pOb.getIdentArrayCount();
			for(int i=0;i<nCount;i++) {
				String sIdent = pOb.getPropertyName(i);
				if(sIdent==null)
					continue;
				String sTmp = sIdent + " = ";
				if(bCanEval) {
					try	{
						// Qualifying the property with sObjName re-evaluates the expression for
						// each property, so it should be free of side effects.
						if(null!=pIp.dbgEval(sObjName+"."+sIdent,
							pCallItem, aUnion)) {
							String sTmp2 = UnionAccessInfo.getInfo(aUnion);
							sTmp = sTmp + sTmp2;
						}
						else { /* error */
							sTmp = sTmp + "<error>";
						}
					}
					catch( Exception e ) { 
						/* exception */
						sTmp = sTmp + "<exception>";
					}
				}
				else { /* can not ask */
					sTmp = sTmp + "<can not ask>";
				}
				sRet = sRet + sTmp + "\n";
			}
		}

		return sRet;
	}

	/**
	 * Performs the view work requested by the Signal* methods and then clears every request flag.
	 * Several flags can be handled in one call.
	 */
	final void IpCallback()
	{
		bDoIpCallback = false;
		
		// Applied before the refresh below, so updateDebugger already shows the newly chosen call
		// level.
		if(bChangeCallLevel)
			pActiveThread.iCallLevel = iChangedCallLevel;
			
		if(bUpdateDebugger && aDbgViewer!=null)
			updateDebugger(pActiveThread);
			
		// The expression is evaluated in the active thread's current call item; its value is
		// discarded and the views are refreshed to show the effect.
		if(bSetExpr) {
			// set expr
			if(pActiveThread.aCurIp.isEvalAllowed())
				try	{
					pActiveThread.aCurIp.dbgEval(sSetExpr, pActiveThread.pCallItem, null);
				}
				catch( Exception e ) { 
					aDbgViewer.showStatus( this,
						"error evaluating: " + sSetExpr );
					e.printStackTrace();
				}
			else
				aDbgViewer.showStatus( this, "can not evaluate: " + sSetExpr );
			
			if( aDbgViewer != null )
				updateDebugger(pActiveThread);
		}

		// This runs after any refresh above, so the selected function's code is the last thing
		// shown in the source view.
		if(bShowFunction) {
			// "(main)" has no function, only the code block doSelectFunction falls back to
			if(pActCodeBlock!=null)
				aDbgViewer.updateInfos( this,
					pActFunction,
					pActCodeBlock,
					-1 );
		}

		// Cleared only at the end, so a request flag set while this method runs is also cleared.
		bUpdateDebugger = false;
		bSetExpr        = false;
		bChangeCallLevel = false;
		bShowFunction = false;
	}
	
	// === internals =======================================================

	private final void unBlock(Ip pIp)
	{
		// notify must be called while holding pIp's monitor. It wakes one thread waiting on that
		// Ip.
		synchronized(pIp) {
			pIp.notify();
			pAwakeIp = pIp;
		}

		if( aDbgViewer != null )
			aDbgViewer.clrOutput();
	}

	/**
	 * Every recorded Ip is set to DBG_OFF and notified under its own monitor. The caller must hold
	 * this object's lock, and pThreadVector must exist.
	 */
	private final void unBlockAll()
	{
		int nSize = pThreadVector.size();
		for(int i=0; i<nSize; i++) {
			JSThread pThread = (JSThread)pThreadVector.elementAt(i);
			Ip       pIp     = pThread.aCurIp;
			synchronized(pIp) {
				pIp.setDbgMode(DBG_OFF);
				pIp.notify();
			}
		}
	}

	/**
	 * Each Signal* method acts only during a break. It sets its flags and then wakes the active
	 * Ip, which also becomes pAwakeIp.
	 */
	private final synchronized void SignalBrowseIt()
	{
		if(bBreakState) {
			bUpdateDebugger = true;
			bDoIpCallback = true;
			Ip pIp = pActiveThread.aCurIp;
			if(pIp!=null)
				unBlock(pIp);
		}
	}

	private final synchronized void SignalSetExpr()
	{
		if(bBreakState) {
			bSetExpr = true;
			bDoIpCallback = true;
			Ip pIp = pActiveThread.aCurIp;
			if(pIp!=null)
				unBlock(pIp);
		}
	}

	private final synchronized void SignalChangeCallLevel(int nLevel)
	{
		if(bBreakState) {
			bUpdateDebugger = true;
			bChangeCallLevel = true;
			// Already one higher than the IDE level; see doChangeCallLevel.
			iChangedCallLevel = nLevel;
			bDoIpCallback = true;
			Ip pIp = pActiveThread.aCurIp;
			if(pIp!=null)
				unBlock(pIp);
		}
	}

	private final synchronized void SignalFunction()
	{
		if(bBreakState) {
			bShowFunction = true;
			bDoIpCallback = true;
			Ip pIp = pActiveThread.aCurIp;
			if(pIp!=null)
				unBlock(pIp);
		}
	}

	/**
	 * Pushes every view of the thread to the viewer. The caller must ensure a viewer is set,
	 * because aDbgViewer is used without a null check.
	 */
	private final void updateDebugger(JSThread pThread)
	{
		Ip       pIp        = pThread.aCurIp;
		CallItem pCallItem  = pThread.pCallItem;
		int      iByteArPos = pThread.iByteArrPos;
		int      iCallLevel = pThread.iCallLevel;
		
		// Breakpoint toggles after this refresh act on the block of the frame that is shown.
		pActCodeBlock = pCallItem.aCodeBlock;

		aDbgViewer.updateInfos( this,
			pCallItem.aFunction,
			pActCodeBlock,
			iByteArPos );
			
		aDbgViewer.showCallStack(
			this,
			getCallStack(pIp));
		aDbgViewer.showExprStack(
			this,
			getExprStack(pIp));
		aDbgViewer.showLocalVars(
			this,
			getLocalVar(pIp,iCallLevel));

		aDbgViewer.showActRootObj(
			this,
			getObjectInfo(pIp, (BaseObj)pCallItem.pDbgThis, pCallItem));

		// When the frame's this-object is the root object, the second listing is replaced by a
		// short note instead of being repeated.
		BaseObj pRoot = pActiveThread.aRTM.getRootObj();

		if(pRoot != pCallItem.pDbgThis)
			aDbgViewer.showStartRootObj(
				this,
				getObjectInfo(pIp, pRoot, pCallItem));
		else
			aDbgViewer.showStartRootObj(
				this,
				"same as act root object");

		aDbgViewer.showUserObj(
			this,
			getObjectInfo(pIp, sBrowseObjName, pCallItem));

		aDbgViewer.showWatch(
			this,
			getWatchInfo(pIp, pCallItem));

		updateThreadsForIde();

		updateInfosForIde();
	}

	private final void updateThreadsForIde()
	{
		// The selected index is -1 when the active thread is not in the list.
		if( aDbgViewer != null )
			aDbgViewer.updateThreadInfos(this,
				pThreadVector,
				pThreadVector.indexOf(pActiveThread));
	}

	private final void updateInfosForIde()
	{
		// The module count is passed for both arguments.
		aDbgViewer.updateModuleInfos(this,
			getNoOfModules(),
			getNoOfModules());

		int nNoOfModules = pActiveThread.aRTM.aModuleList.size();

		Vector pTmp = new Vector(5);
		// Menu layout read back by getFunctionFromMenuPos: position 0 is "(main)", and then each
		// function of each module follows in module order.
		pTmp.addElement("(main)");
			
		for(int i=0; i<nNoOfModules; i++) {
			Module pModule = (Module) pActiveThread.aRTM.aModuleList.elementAt(i);
			
			Vector pSrcFcnVector = pModule.pSrcFcnVector;
			if( pSrcFcnVector != null ) {
				int nNoOfFcn = pSrcFcnVector.size();
				for(int j=0; j<nNoOfFcn; j++) {
					SourceFunction pSF =
						(SourceFunction)pSrcFcnVector.elementAt(j);

					pTmp.addElement("Mod." + i + " " + pSF.getName());
				}
			}
		}
		
		aDbgViewer.updateFcnInfos(this, pTmp);
	}

	/**
	 * Maps a menu position to a function by counting functions across modules. If module 0 has 2
	 * functions and module 1 has 1, position 3 is module 1's first function. Position 0 or a
	 * position past the end gives null.
	 */
	private final SourceFunction getFunctionFromMenuPos(int nMenuPos)
	{
		if(nMenuPos==0)
			return null;

		int nNoOfModules = pActiveThread.aRTM.aModuleList.size();
		int nActPos = 0;

		for(int i=0; i<nNoOfModules; i++) {
			Module pModule = (Module) pActiveThread.aRTM.aModuleList.elementAt(i);
			
			Vector pSrcFcnVector = pModule.pSrcFcnVector;
			if( pSrcFcnVector != null ) {
				int nNoOfFcn = pSrcFcnVector.size();
				for(int j=0; j<nNoOfFcn; j++) {
					if(nActPos==nMenuPos-1)
						return (SourceFunction)pSrcFcnVector.elementAt(j);
					nActPos++;
				}
			}
		}
		
		return null;
	}
	
	// === static ===

	public static final String getBreakFlagString(int iBreakFlags)
	{
		// Builds a suffix by appending one text per matching flag group, in a fixed order. For
		// DBG_STEP_INTO|DBG_BREAK_POINT (66) it returns ", statement step, breakpoint". Flags with
		// no text here, such as DBG_BREAK_NOW, and 0, give "".
		String sRet = "";
		if( (iBreakFlags & (Debugger.DBG_STEP_INTO | Debugger.DBG_STEP_OVER)) != 0 )
			sRet += ", statement step";
		if( (iBreakFlags & Debugger.DBG_STEP_OUT) != 0 )
			sRet += ", step out of function";
		if( (iBreakFlags & (Debugger.DBG_PCODE_STEP_INTO | Debugger.DBG_PCODE_STEP_OVER)) != 0 )
			sRet += ", pcode step";
		if( (iBreakFlags & Debugger.DBG_BREAK_POINT) != 0 )
			sRet += ", breakpoint";
		if( (iBreakFlags & Debugger.DBG_ERROR) != 0 )
			sRet += ", error occured";
		return sRet;
	}
}
