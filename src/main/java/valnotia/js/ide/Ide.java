/*
 * Drives the debugging IDE window for the script engine. Menu actions from the window become
 * Debugger commands on the active root task manager's root object, or compile and run tasks queued
 * on the global task manager. Most debugger callbacks do not touch the window; they wrap their
 * data in an IdeMsg and append it to a blocking queue. The IdeMsgLoop thread drains that queue,
 * applies each message to the window and then refreshes the variable browser. nIdeState gates
 * compiling and running, and several root task managers can be created and switched between, each
 * with its own root object.
 */
package valnotia.js.ide;

import java.awt.Point;

import valnotia.js.base.GlobalResManager;
import valnotia.js.comp.BaseNode;
import valnotia.js.comp.CodeGenerator;
import valnotia.js.ip.BaseObj;
import valnotia.js.ip.CodeBlock;
import valnotia.js.ip.DbgViewerHandler;
import valnotia.js.ip.Debugger;
import valnotia.js.ip.Ip;
import valnotia.js.ip.RootTaskManager;
import valnotia.js.ip.SourceFunction;
import valnotia.js.ip.TaskDoneHandler;
import valnotia.js.ne.RunTime;
import valnotia.memory.BlockingQueue;
import valnotia.memory.Vector;
import valnotia.resource.Task;

public class Ide implements TaskDoneHandler, DbgViewerHandler, Runnable
{
	/**
	 * Run and compile actions are accepted only in EDIT_STATE or RUN_STATE, and the message loop
	 * moves the state to BREAK_STATE or RUN_STATE when the debugger reports it.
	 */
	public static final int EDIT_STATE = 0;
	public static final int BREAK_STATE = 1;
	public static final int RUN_STATE = 2;
	public static final int COMPILE_STATE = 3;
	private int nIdeState;

	/**
	 * Message ids carried by IdeMsg and switched on in MessageLoop, so every value must be
	 * distinct. SHOW_LOCAL_VARS to SHOW_SPECIAL also serve as nBrowserMode values: one number both
	 * names an incoming variable dump and selects which cached dump the browser shows.
	 */
	private static final int SET_BREAK_STATE = 20;
	private static final int SET_RUN_STATE = 21;
	private static final int THREAD_INFO = 22;
	private static final int ENABLE_INPUT = 1;
	private static final int DISABLE_INPUT = 2;
	private static final int SHOW_STATUS = 3;
	private static final int SHOW_MESSAGE = 4;
	private static final int SHOW_CALLSTACK = 5;
	private static final int SHOW_EXPRSTACK = 6;
	static final int SHOW_LOCAL_VARS = 7;
	static final int SHOW_ACT_ROOT = 8;
	static final int SHOW_START_ROOT = 9;
	static final int SHOW_SPECIAL = 10;
	private static final int SHOW_WATCH = 11;
	private static final int MODULE_INFO = 12;
	private static final int FCN_INFO = 13;

	private Debugger pDebugger;

	private static boolean bStartIde = Debugger.iDbgMode!=0;

	private boolean bEnableSysExit = false;
	private boolean bStandAlone;
	private boolean bSourceChanged;
	private boolean bNeedCompile;
	private boolean bLineNumbersOn;
	/**
	 * Holds the source text while the line-numbered view is shown; it is restored and cleared when
	 * numbering is switched off.
	 */
	private String aOldSourceTemp;

	IdeWindow		aWin;

	private boolean			bDoLoop;
	private BlockingQueue	aMsgQueue;
	private Thread			aMsgThread;

	/**
	 * Root task managers in creation order; iRTMCount is incremented with each addElement, and
	 * SelectManager indexes into this vector.
	 */
	private Vector			aRTMVector;
	private int				iRTMCount;
	private RootTaskManager	aActRTM;

	private Vector 			aSourceVector;
	private Vector			aWatchVector;

	/**
	 * Last statement and source range highlighted in the editor. They are kept across updateInfos
	 * calls that find no statement info, and resetTempData clears them when debugging stops.
	 */
	private BaseNode	pLastSrcNode;
	private int			iLastStartPos;
	private int			iLastStopPos;
	private String		sLastSource;

	private int			nBrowserMode = SHOW_LOCAL_VARS;
	private String		sLocalVars;
	private String		sActRootVars;
	private String		sStartRootVars;
	private String		sSpecialVars;

	public Ide()
	{
		// Defaults to no existing manager, System.exit allowed on close, and stand-alone mode.
		this( null, true, true );
	}

	public Ide( RootTaskManager pRTM, boolean bSysExit, boolean bStand )
	{
		// The debugger is installed globally through Ip.setDebugger; a failure here is only
		// printed, and construction continues.
		try
		{
			pDebugger = new Debugger();
			pDebugger.setDbgViewerHandler( this );
			Ip.setDebugger( pDebugger );
			RootTaskManager.setRTMList( new java.util.Vector(3) );
		}
		catch( Throwable e )
		{
			System.out.println( e );
			e.printStackTrace( System.out );
		}

		bEnableSysExit = bSysExit;
		bStandAlone = bStand;
		aActRTM = pRTM;
		bSourceChanged = false;
		bNeedCompile = false;
		bLineNumbersOn = false;
		nIdeState = EDIT_STATE;

		// The window must exist before getNewRTM runs, because getNewRTM updates the manager menu
		// through aWin; aRTMVector likewise has to be created first.
		aWin = new IdeWindow( this, bEnableSysExit );
		aWin.StartIDE( nIdeState );

		aRTMVector = new Vector(3);
		iRTMCount = 0;
		if( aActRTM == null )
			aActRTM = getNewRTM();

		sLastSource = "//<empty>";
		resetTempData();

		aSourceVector = new Vector(3);

		aMsgQueue = new BlockingQueue();
		aMsgThread = new Thread( this, "IdeMsgLoop" );
		// The message thread is started last, once every field it reads has been set.
		aMsgThread.start();
	}

	/**
	 * Forgets the cached highlighted statement and range; sLastSource is kept.
	 */
	private final void resetTempData()
	{
		pLastSrcNode = null;
		iLastStartPos = 0;
		iLastStopPos = 0;
	}

	/**
	 * Builds a root task manager with a debug-enabled code generator and the global resource,
	 * gives it a root BaseObj of its base class, and constructs a RunTime for that root. The
	 * manager is appended and the menu is updated with the new count and the last index selected;
	 * the third manager, for example, gives count 3 and index 2.
	 */
	private final RootTaskManager getNewRTM()
	{
		RootTaskManager	pRet;
		CodeGenerator	pGen = new CodeGenerator();
		pGen.setDbgFlag( true );
		pRet = new RootTaskManager( GlobalResManager.getGlobalResource(),
										pGen );

		BaseObj aRootObj = new BaseObj( pRet );
		aRootObj.setClass( pRet.getBaseClass() );
		pRet.setRootObj( aRootObj );

		new RunTime( aRootObj, pRet );
		aRTMVector.addElement( pRet );
		iRTMCount++;

		aWin.updateRTMMenu( iRTMCount, iRTMCount - 1 );
		return pRet;
	}

	public static boolean isIdeNeeded()
	{
		return bStartIde;
	}

	public final RootTaskManager getActRootTaskManager()
	{
		return aActRTM;
	}

	public final void setRootObj( BaseObj pObj )
	{
		aActRTM.setRootObj( pObj );
	}

	public final int getIdeState()
	{
		return nIdeState;
	}

	final void fileNewSource()
	{
		// The current editor text is kept in aSourceVector before the editor is cleared.
		aSourceVector.addElement( aWin.getSourceCode() );
		aWin.setSourceCode( "", false );
	}

	final void fileNewMgr()
	{
		// The new manager becomes active at once; older ones stay selectable through
		// SelectManager.
		aActRTM = getNewRTM();
	}

	final void fileOpen()
	{
		aWin.loadFile();
	}

	final void fileSaveAs()
	{
		aWin.saveFileAs();
	}

	final void fileExit()
	{
		CloseAndExit();
	}

	final void BrowseActRoot()
	{
		nBrowserMode = SHOW_ACT_ROOT;
		updateBrowser();
	}

	final void BrowseStartRoot()
	{
		nBrowserMode = SHOW_START_ROOT;
		updateBrowser();
	}

	final void BrowseLocal()
	{
		nBrowserMode = SHOW_LOCAL_VARS;
		updateBrowser();
	}

	final void BrowseSpecial()
	{
		nBrowserMode = SHOW_SPECIAL;
		updateBrowser();
	}

	final void BrowseRemoveWatch( int nNr )
	{
		// nNr indexes aWatchVector as last sent to the debugger; after each change the whole
		// vector is passed again.
		aWatchVector.removeElementAt( nNr );
		pDebugger.doSetWatchVector( aWatchVector );
	}

	final void BrowseRemoveWatches()
	{
		// Dropping the vector passes null to the debugger; addWatch creates a new vector on the
		// next watch.
		aWatchVector = null;
		pDebugger.doSetWatchVector( aWatchVector );
	}

	final void ClearAllBreakPoints()
	{
		pDebugger.doClearAllBreakPoints();
	}

	final void evaluateExpression()
	{
		String	sExpr = aWin.getEditValue();
		// The mode is switched first, so the result, which arrives as a SHOW_SPECIAL message, is
		// what updateBrowser displays.
		nBrowserMode = SHOW_SPECIAL;
		pDebugger.doBrowseObj( sExpr );
	}

	final void setExpression()
	{
		String	sExpr = aWin.getEditValue();
		pDebugger.doSetVar( sExpr );
	}

	final void addWatch()
	{
		String	sExpr = aWin.getEditValue();

		if( aWatchVector == null )
			aWatchVector = new Vector(3);

		aWatchVector.addElement( sExpr );
		pDebugger.doSetWatchVector( aWatchVector );
	}

	final void showCallLevel()
	{
		String 	sNumber = aWin.getEditValue();
		int		nLevel = 0;

		try
		{
			// Parses a decimal level. Text that doesn't parse only shows a status message, and the
			// debugger is not called.
			nLevel = Integer.parseInt( sNumber );
			pDebugger.doChangeCallLevel( nLevel );
		}
		catch( NumberFormatException e )
		{
			aWin.ShowStatus( "Error: bad call level expression" );
		}
	}

	final void toggleBreakPoint()
	{
		String 	sNumber = aWin.getEditValue();
		int		nLine = 0;

		try
		{
			// The entry is a p-code address in hexadecimal, as the p-code view shows it: "1A" is 26.
			nLine = Integer.parseInt( sNumber, 16 );
			pDebugger.doToggleBreakPoint( nLine );
		}
		catch( NumberFormatException e )
		{
			aWin.ShowStatus( "Error: bad breakpoint expression" );
		}
	}

	final void test()
	{
		aWin.UpDateJavaEnv();
	}

	final void showAllThreads()
	{
		aWin.addToOutput( ThreadLister.listAllThreads() );
		System.out.println( Thread.currentThread() );
		System.out.println( "***** list of all threads *****" );
		System.out.println( ThreadLister.listAllThreads() );
		System.out.println( "*********** end ***************" );
		System.out.println();
	}

	final void ToggleLineNumbers()
	{
		// Prefixes every line with its index in #n# form. For "a\nb" the loop emits "#0#  a\n" and
		// moves iPos to 2, and the tail emits "#1#  b\n". A source that ends in a newline gets a
		// final "#n#  " line.
		if( !bLineNumbersOn )
		{
			aOldSourceTemp = aWin.getSourceCode();

			int		nLines = 0;
			int		iPos = 0;
			int		iAct = 0;
			String	sTemp = "";
			String	sTemp1;

			while( (iAct = aOldSourceTemp.indexOf( "\n", iPos ) ) != -1 )
			{
				sTemp1 = "#" + String.valueOf( nLines ) + "#";
				sTemp += sTemp1 + "  " + aOldSourceTemp.substring( iPos, iAct ) + "\n";
				iPos = iAct + 1;
				nLines++;
			}

			sTemp1 = "#" + String.valueOf( nLines )+ "#";
			sTemp = sTemp + sTemp1 + "  " + aOldSourceTemp.substring( iPos ) + "\n";
			aWin.setSourceCode( sTemp, true );
		}
		else
		{
			// Restores the text saved when numbering was switched on, so anything typed into the
			// numbered view is replaced.
			aWin.setSourceCode( aOldSourceTemp, false );
			aOldSourceTemp = null;
		}
		bLineNumbersOn = !bLineNumbersOn;
	}

	final	void	RunModule( boolean bDbg )
	{
		Task				pTask = null;
		if( nIdeState != EDIT_STATE && nIdeState != RUN_STATE )
			return;

		try
		{
			int	nFlags = 0;
			// The flag value 16 is set only for a debug run. The task is queued on the global task
			// manager, errors are only printed, and nIdeState is left unchanged.
			if( bDbg )
				nFlags |= 16;
			pTask = aActRTM.getCompileAndRunTask(
				aWin.getSourceCode(), "", null, 0, null, -1, false, nFlags );
			GlobalResManager.getGlobalTaskManager().insert( pTask );
		}
		catch( Throwable e )
		{
			System.out.println( "JAVASCRIPT-EXCEPTION: " + e );
			e.printStackTrace();
		}
	}

	final	void	CompileModule()
	{
		Task				pTask = null;
		if( nIdeState != EDIT_STATE && nIdeState != RUN_STATE )
			return;

		// The state stays COMPILE_STATE until the debugger reports the compile task done and sets
		// the run state again; taskDoneCallback here does nothing.
		nIdeState = COMPILE_STATE;
		try
		{
			pTask = aActRTM.getCompileTask(
								aWin.getSourceCode(), "", 0, this );
			GlobalResManager.getGlobalTaskManager().insert( pTask );
		}
		catch( Throwable e )
		{
			System.out.println( "JAVASCRIPT-EXCEPTION: " + e );
			e.printStackTrace();
		}
	}

	final void StopDbg()
	{
		// State and controls return to editing before the debugger is told to finish. The cached
		// statement is then cleared, so UpdateDebugger redraws the last source with a zero range.
		nIdeState = EDIT_STATE;
		aWin.setControlsForIdeState( nIdeState );
		pDebugger.doFinishNow( aActRTM.getRootObj() );
		resetTempData();
		UpdateDebugger();
		if( bStandAlone )
			aWin.setSourceCode( aWin.getSourceCode(), false );
	}

	final void DbgRun()
	{
		// Input stays disabled until the debugger posts ENABLE_INPUT, which the message loop turns
		// back into setEnableInput(true); each Dbg method below follows the same pattern.
		setEnableInput( false );
		pDebugger.doRunContinue( aActRTM.getRootObj());
	}

	final void DbgBreak()
	{
		setEnableInput( false );
		pDebugger.doBreak();
	}

	final void DbgStepOver()
	{
		setEnableInput( false );
		pDebugger.doStepOverContinue( aActRTM.getRootObj() );
	}

	final void DbgStepOut()
	{
		setEnableInput( false );
		pDebugger.doStepOutContinue( aActRTM.getRootObj() );
	}

	final void DbgStep()
	{
		setEnableInput( false );
		pDebugger.doStepContinue( aActRTM.getRootObj() );
	}

	final void DbgPCodeStep()
	{
		setEnableInput( false );
		pDebugger.doPCodeStepContinue( aActRTM.getRootObj() );
	}

	final void DbgPCodeStepOver()
	{
		setEnableInput( false );
		pDebugger.doPCodeStepOverContinue( aActRTM.getRootObj() );
	}

	final void SourceChanged()
	{
		bSourceChanged = true;
		bNeedCompile = true;
		aWin.ShowStatus( "source changed" );
	}

	final void CloseAndExit()
	{
		// Without sys exit enabled this does nothing, and the window stays open.
		if( bEnableSysExit )
		{
			aWin.aFrame.setVisible( false );
			aWin.aFrame.dispose();
			System.exit( 0 );
		}
	}

	final void UpdateDebugger()
	{
		pDebugger.doSelectThread( -1 );
		// Redraws the editor from the cached source and range, not from the current editor text.
		aWin.setSourceCode( sLastSource, iLastStartPos, iLastStopPos, true );
	}

	final void SelectManager( int nNr )
	{
		aActRTM = (RootTaskManager) aRTMVector.elementAt( nNr );
		aWin.updateRTMMenu( iRTMCount, nNr );
	}

	final void SelectThread( int nNr )
	{
		pDebugger.doSelectThread( nNr );
	}

	final void SelectModule( int nNr )
	{
		pDebugger.doSelectModule( nNr );
	}

	final void SelectFunction( int nNr )
	{
		pDebugger.doSelectFunction( nNr );
	}

	/**
	 * This private overload runs on the message thread and in the Dbg actions; the public
	 * setEnableInput below only queues a message.
	 */
	private final void setEnableInput( boolean b )
	{
		if( b )
			aWin.DebugActionFinished();
		else
			aWin.DebugActionStarted();
	}

	//////////////////////////////////////////////////////////////////////////
	//
	//		TaskDoneHandler Implementierung
	//
	//////////////////////////////////////////////////////////////////////////
	public void taskInitCallback()
	{
	}

	public void taskDoneCallback( int nTaskId, Object pResult,
						int nStatus, Throwable pException )
	{
	}

	public void taskRegister( int nTaskId, Task pTask )
	{

	}

	//////////////////////////////////////////////////////////////////////////
	//
	//		DbgViewerHandler Implementierung
	//
	//////////////////////////////////////////////////////////////////////////
	public void setBreakState( Debugger pCaller )
	{
		// Each callback that appends to aMsgQueue returns at once; the window changes only on the
		// IdeMsgLoop thread when that message is taken.
		aMsgQueue.append( new IdeMsg( pCaller, SET_BREAK_STATE ) );
	}


	public void setRunState( Debugger pCaller )
	{
		aMsgQueue.append( new IdeMsg( pCaller, SET_RUN_STATE ) );
	}

	public void updateThreadInfos( Debugger pCaller, Vector pNames,
										int nActThread )
	{
		aMsgQueue.append( new IdeMsg( pCaller, THREAD_INFO, pNames, nActThread ) );
	}

	public void setEnableInput( Debugger pCaller, boolean bEnable )
	{
		aMsgQueue.append( new IdeMsg( pCaller, bEnable ? ENABLE_INPUT : DISABLE_INPUT ) );
	}

	/**
	 * Unlike most callbacks, updateInfos and showCompilerError update the window directly on the
	 * calling thread.
	 */
	public void updateInfos( Debugger pCaller, SourceFunction pFunc,
							CodeBlock pBlock, int nActCall )
	{
		String		sTemp = "No Function";
		Point[]		pPos = new Point[1];
		int			x = 0, y = 0;
		Point		pRealPos;

		if( pBlock == null )
		{
			aWin.setPCodeSource( "", 0, 0 );
		}
		else
		{
			// dump returns the p-code text and stores in pPos[0] the highlight range for nActCall;
			// without a point the range stays 0 to 0.
			sTemp = pBlock.dump( nActCall, pPos );
			pRealPos = pPos[0];
			if( pRealPos != null )
			{
				x = pRealPos.x;
				y = pRealPos.y;
			}
			aWin.setPCodeSource( sTemp, x, y );

			// When the control does not hold the full dump, a slice of at most 30000 characters
			// starting 15000 before x is shown, with the selection shifted to match. For x 40000
			// in a 50000-character dump, iSub is 25000, iEnd is clamped from 55000 to 50000, and
			// the selection starts at 15000. With nActCall -1 the slice starts at 0.
			if( !sTemp.equals( aWin.getPCodeSource() ) )
			{
				System.err.println("*** IDE-ERROR: PCode passt nicht in das Control! Sch... Windows 95");
				int iLen = sTemp.length();
				pBlock.getWritePos();
				int		iSub = 0;

				if( nActCall != -1 )
				{
					iSub = x;
					iSub -= 15000;
					if( iSub < 0 ) iSub = 0;
				}

				int iEnd = iSub + 30000;
				if( iEnd > iLen ) iEnd = iLen;

				aWin.setPCodeSource( sTemp.substring( iSub, iEnd ), x - iSub, y - iSub );
			}

			// If the current call has no statement node, the previous node is kept, so the editor
			// stays on the last known statement.
			BaseNode ppNode = (BaseNode)pBlock.getStmtInfo( nActCall );
			if( ppNode != null )
				pLastSrcNode = ppNode;

			if( pLastSrcNode != null )
			{
				iLastStartPos = pLastSrcNode.getSrcStartPos();
				iLastStopPos = pLastSrcNode.getSrcEndPos();
				sLastSource = pBlock.getSourceCode();
			}
			aWin.setSourceCode( sLastSource, iLastStartPos, iLastStopPos, true );
		}

		if( pFunc != null )
			sTemp = pFunc.getName();
		else
			sTemp = "No Function";

		aWin.upDateIDE( sTemp, nActCall );
	}

	public void showCompilerError( Debugger pCaller, String sSource, int iStart, int iStop )
	{
		// Cached so that later UpdateDebugger calls highlight the error range again.
		sLastSource = sSource;
		iLastStartPos = iStart;
		iLastStopPos = iStop;
		aWin.setSourceCode( sLastSource, iLastStartPos, iLastStopPos, true );
	}

	public void showStatus( Debugger pCaller, String sMsg )
	{
		aMsgQueue.append( new IdeMsg( pCaller, SHOW_STATUS, sMsg ) );
	}

	public void showMessage( Debugger pCaller, String sMsg )
	{
		// A newline is added so each message ends its own line in the output.
		aMsgQueue.append( new IdeMsg( pCaller, SHOW_MESSAGE, sMsg + "\n" ) );
	}

	public void showCallStack( Debugger pCaller, String sStack )
	{
		aMsgQueue.append( new IdeMsg( pCaller, SHOW_CALLSTACK, sStack ) );
	}

	public void showExprStack( Debugger pCaller, String sStack )
	{
		aMsgQueue.append( new IdeMsg( pCaller, SHOW_EXPRSTACK, sStack ) );
	}

	public void showLocalVars( Debugger pCaller, String sVars )
	{
		aMsgQueue.append( new IdeMsg( pCaller, SHOW_LOCAL_VARS, sVars ) );
	}

	public void showActRootObj( Debugger pCaller, String sVars )
	{
		aMsgQueue.append( new IdeMsg( pCaller, SHOW_ACT_ROOT, sVars ) );
	}

	public void showStartRootObj( Debugger pCaller, String sVars )
	{
		aMsgQueue.append( new IdeMsg( pCaller, SHOW_START_ROOT, sVars ) );
	}

	public void showWatch( Debugger pCaller, String[] pWatch )
	{
		aMsgQueue.append( new IdeMsg( pCaller, SHOW_WATCH, pWatch ) );
	}

	public void showUserObj( Debugger pCaller, String sVars )
	{
		aMsgQueue.append( new IdeMsg( pCaller, SHOW_SPECIAL, sVars ) );
	}

	public void updateModuleInfos( Debugger pCaller, int nCount, int nActive )
	{
		aMsgQueue.append( new IdeMsg( pCaller, MODULE_INFO, nCount, nActive ) );
	}

	public void updateFcnInfos( Debugger pCaller, Vector aList )
	{
		aMsgQueue.append( new IdeMsg( pCaller, FCN_INFO, aList ) );
	}

	public void clrOutput()
	{
		aWin.clrOutput();
	}

	//////////////////////////////////////////////////////////////////////////
	//
	//		RUN() METHODE
	//
	//////////////////////////////////////////////////////////////////////////

	public void run()
	{
		// Any exception ends MessageLoop and the thread with it, after which queued messages are
		// no longer processed.
		try
		{
			MessageLoop();
		}
		catch( Throwable e )
		{
			System.out.println( "EXCEPTION in Ide.run(): " + e );
			e.printStackTrace( System.out );
		}
	}

	private final void MessageLoop() throws InterruptedException
	{
		bDoLoop = true;

		while( bDoLoop )
		{
			IdeMsg			pMsg = null;
			Vector			aFcn;

			pMsg = (IdeMsg)aMsgQueue.get();

			switch( pMsg.iMsgId )
			{
				case SET_BREAK_STATE:
					nIdeState = BREAK_STATE;
					aWin.setControlsForIdeState( nIdeState );
					// A break also brings the frame to the front.
					aWin.aFrame.toFront();
					break;
				case SET_RUN_STATE:
					nIdeState = RUN_STATE;
					aWin.setControlsForIdeState( nIdeState );
					break;
				case THREAD_INFO:
					aFcn = (Vector)pMsg.pObj;
					aWin.updateThreadMenu( aFcn, pMsg.iVal1 );
					break;
				case ENABLE_INPUT:
					setEnableInput( true );
					break;
				case DISABLE_INPUT:
					setEnableInput( false );
					break;
				case SHOW_STATUS:
					aWin.ShowStatus( (String)pMsg.pObj );
					break;
				case SHOW_MESSAGE:
					aWin.addToOutput( (String)pMsg.pObj );
					break;
				case SHOW_CALLSTACK:
					aWin.ShowCallStackString( (String)pMsg.pObj );
					break;
				case SHOW_EXPRSTACK:
					aWin.ShowExprStackString( (String)pMsg.pObj );
					break;
				// The variable dumps are only cached here; updateBrowser below shows the one that
				// matches nBrowserMode.
				case SHOW_LOCAL_VARS:
					sLocalVars = (String)pMsg.pObj;
					break;
				case SHOW_ACT_ROOT:
					sActRootVars = (String)pMsg.pObj;
					break;
				case SHOW_START_ROOT:
					sStartRootVars = (String)pMsg.pObj;
					break;
				case SHOW_SPECIAL:
					sSpecialVars = (String)pMsg.pObj;
					break;
				case SHOW_WATCH:
					aWin.ShowBrowserWatch( (String[])pMsg.pObj );
					break;
				case MODULE_INFO:
					aWin.updateModuleMenu( pMsg.iVal1, pMsg.iVal2 );
					break;
				case FCN_INFO:
					aFcn = (Vector)pMsg.pObj;
					aWin.updateFcnMenu( aFcn );
					break;
	    	}

			// Runs after every message, including ids that have no case.
			updateBrowser();
    	}
   	}

	private final void updateBrowser()
	{
    	String		sTemp = "";

		switch( nBrowserMode )
		{
			case Ide.SHOW_LOCAL_VARS:
				sTemp = sLocalVars;
				break;
			case Ide.SHOW_ACT_ROOT:
				sTemp = sActRootVars;
				break;
			case Ide.SHOW_START_ROOT:
				sTemp = sStartRootVars;
				break;
			case Ide.SHOW_SPECIAL:
				sTemp = sSpecialVars;
				break;
		}

    	// A null or empty dump leaves the pane showing whatever it showed before.
    	if( sTemp != null && sTemp.length() > 0 )
    		aWin.ShowBrowserInfo( sTemp, nBrowserMode );
	}
}
