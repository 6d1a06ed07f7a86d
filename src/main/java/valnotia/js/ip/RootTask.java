/*
 * A unit of interpreter work for the task system. One set* method chooses compile,
 * compile-and-run, invoke or run and stores its inputs. run executes the work under an exclusive
 * lock on the manager's resource and records the result or the error. ready or terminate then
 * finishes through endTask, which clears the manager's queue if this is its last task, turns the
 * callback type into an error type on failure, and notifies the debugger and the done handler.
 */
package valnotia.js.ip;

import valnotia.js.base.JSException;
import valnotia.js.base.ParserException;
import valnotia.resource.ResourceLockException;
import valnotia.resource.Task;

public class RootTask extends Task
{
	static final int COMPILE_RUN = 1;
	static final int COMPILE = 2;
	static final int INVOKE = 3;
	static final int RUN = 4;
    /**
     * Holds one of the four constants above; it stays 0 until a set* method is called, and run
     * then does no work.
     */
    private int iTaskType;
    /**
     * Starts as the *_DONE kind chosen by the set* method; endTask replaces it with an error kind
     * when pError is set.
     */
    private int iCallbackTypeId;
    private int nCallbackID;
    private int iDbgMode;
	private RootTaskManager aMgr;
	private Module pMod;
	private Object pFct;
	private String pSource;
	private String sModuleName;
	private BaseObj pThisObj;
	private Object[] pParams;
    private TaskDoneHandler pDoneCallback;
    private boolean bReturnImplicit;
    private Throwable pError;
    private Object pRet;

	/**
	 * iType is passed to Task unchanged; this task's own kind comes only from the later set* call.
	 * A non-null pPrev is registered as the single previous task.
	 */
	RootTask( RootTaskManager aMgr, String sTaskName, int iType, Task pPrev )
	{
		super( sTaskName, null, iType );
		this.aMgr = aMgr;
		if( pPrev != null )
			setPreviousTasks( new Task[] { pPrev } );
    }

    public Throwable getTaskError()
    {
        return( pError );
    }

    public Object getReturn()
    {
        return( pRet );
    }

    public int getTypeId()
    {
        return( iCallbackTypeId );
    }

	void setCompileAndRun( String pSource,
		String sModuleName,
		BaseObj pThisObject,
		TaskDoneHandler pDoneCallback,
		int nCallbackID,
		boolean bReturnImplicit,
		int iDbgMode )
	{
		this.pSource = pSource;
		this.sModuleName = sModuleName;
		this.pThisObj = pThisObject;
        this.pDoneCallback = pDoneCallback;
        this.nCallbackID = nCallbackID;
        this.bReturnImplicit = bReturnImplicit;
        this.iDbgMode = iDbgMode;

        iTaskType = COMPILE_RUN;
        iCallbackTypeId = TaskDoneHandler.RUN_DONE;
	}

    void setCompile( String pSource, String sModuleName, TaskDoneHandler pDoneCallback )
    {
        this.pSource = pSource;
        this.sModuleName = sModuleName;
        this.pDoneCallback = pDoneCallback;

        iTaskType = COMPILE;
        iCallbackTypeId = TaskDoneHandler.COMPILE_DONE;
    }

    /**
     * In this form the function name travels in pSource and pFct is cleared, which is how run
     * tells it apart from the object form.
     */
    void setInvoke( String pFctName, BaseObj pThisObject, Object[] pParameter,
        TaskDoneHandler pDoneCallback, int nCallbackID )
    {
        pFct = null;
        pSource = pFctName;
        pThisObj = pThisObject;
        pParams = pParameter;
        this.pDoneCallback = pDoneCallback;
        this.nCallbackID = nCallbackID;

        iTaskType = INVOKE;
        iCallbackTypeId = TaskDoneHandler.INVOKE_DONE;
    }

    /**
     * In this form pSource is cleared, so run calls invokeImpl with the function object.
     */
    void setInvoke( Object pFctObj, BaseObj pThisObject, Object[] pParameter,
        TaskDoneHandler pDoneCallback, int nCallbackID )
    {
        pFct = pFctObj;
        pSource = null;
        pThisObj = pThisObject;
        pParams = pParameter;
        this.pDoneCallback = pDoneCallback;
        this.nCallbackID = nCallbackID;

        iTaskType = INVOKE;
        iCallbackTypeId = TaskDoneHandler.INVOKE_DONE;
    }

	void setRun( Module pModule, BaseObj pThisObject, Object[] pParams,
		TaskDoneHandler pDoneCallback, int nCallbackID )
	{
		pMod = pModule;
		pThisObj = pThisObject;
		this.pParams = pParams;
        this.pDoneCallback = pDoneCallback;
        this.nCallbackID = nCallbackID;

        iTaskType = RUN;
        iCallbackTypeId = TaskDoneHandler.RUN_DONE;
	}

    private void endTask()
    {
        // If the last task in the queue is finished we reset the queue
        synchronized( aMgr )
        {
            // Only the last queued task resets the queue; when an earlier task finishes,
            // pFirstTask, pLastTask and pLastThread stay in place for the tasks after it.
            if( aMgr.pLastTask == this )
            {
                aMgr.pLastTask = null;
                aMgr.pFirstTask = null;
                aMgr.pLastThread = null;
            }
        }

        // Translate callback type id
        if( pError != null )
        {
            // For example, a ParserException in a RUN_DONE task (run or compile-and-run) is
            // reported as COMPILE_ERROR, and any other throwable as RUN_ERROR.
            switch( iCallbackTypeId )
            {
                case TaskDoneHandler.COMPILE_DONE:
                {
                    iCallbackTypeId = TaskDoneHandler.COMPILE_ERROR;
                    break;
                }
                case TaskDoneHandler.RUN_DONE:
                {
                    if( pError instanceof ParserException )
                        iCallbackTypeId = TaskDoneHandler.COMPILE_ERROR;
                    else
                        iCallbackTypeId = TaskDoneHandler.RUN_ERROR;
                    break;
                }
                case TaskDoneHandler.INVOKE_DONE:
                {
                    iCallbackTypeId = TaskDoneHandler.INVOKE_ERROR;
                    break;
                }
                default:
                {
                    iCallbackTypeId = TaskDoneHandler.ERROR;
                }
            }
        }

        // The debugger is told before the done handler, with the same values plus the manager's
        // root object.
        Debugger dbg = Ip.getDebugger();
        if(  dbg != null )
            dbg.dbgTaskDoneCallback( aMgr.getRootObj(), iCallbackTypeId, pRet, nCallbackID, pError );

        // Now notify the taskdone handler if any
        if( pDoneCallback != null )
            pDoneCallback.taskDoneCallback( iCallbackTypeId, pRet, nCallbackID, pError );
        // Clearing the handler means a second endTask call still reaches the debugger but not the
        // handler.
        pDoneCallback = null;
    }

    public void ready()
    {
        // Reports completion with whatever pRet and pError run left behind.
        endTask();
    }

    /**
     * Asks the running interpreter to stop through DBG_FINISH_NOW, then reports the task as
     * finished.
     */
    public void terminate()
    {
        // Set the stopflag for the current ip
        synchronized( aMgr )
        {
            Ip pActiveIp;
            // If no interpreter is running, only the reporting in endTask happens.
            if( (pActiveIp = aMgr.getCurIp()) != null )
                pActiveIp.setDbgMode( Debugger.DBG_FINISH_NOW );
        }

        endTask();
    }

	public void run() throws ResourceLockException
	{
		// Taking the lock first keeps tasks on the same manager from overlapping; pLastThread is
		// recorded only after the lock is held.
		getResources().lockExclusive( aMgr.xResource );
		changeToNotTransacted();

        // Save a reference to our thread
        if( aMgr.pLastTask == this )
            aMgr.pLastThread = Thread.currentThread();

        // The init callback runs after the lock is taken and before any work starts.
        if( pDoneCallback != null )
            pDoneCallback.taskInitCallback();

        try
        {
            // A task whose set* method was never called reaches the default case and finishes with
            // pRet and pError both null.
            switch( iTaskType )
            {
                case COMPILE:
                {
                    pRet = aMgr.compileImpl( pSource, sModuleName, this );
                    break;
                }
                case INVOKE:
                {
                    // A non-null pFct selects the object form; otherwise pSource holds the
                    // function name.
                    if( pFct != null )
                        pRet = aMgr.invokeImpl( pThisObj, pFct, pParams );
                    else
                        pRet = aMgr.invokeImpl( pThisObj, pSource, pParams );
                    break;
                }
                case RUN:
                {
					pRet = aMgr.runImpl( pMod, pThisObj, pParams, this, false, 0 );
                    break;
                }
                case COMPILE_RUN:
                {
                    // The manager is bound to the current thread only for compile and run, and is
                    // removed after an exception too.
                    RootTaskManager.addRootTaskManagerForThread( aMgr );
                    try
                    {
                        pRet = aMgr.compileAndRunImpl( pSource, sModuleName, pThisObj,
                            this, bReturnImplicit, iDbgMode );
                    }
                    finally
                    {
                        RootTaskManager.removeRootTaskManagerForThread( aMgr );
                    }
                    break;
                }
                default:
                    break;
            }
        }
        catch( JSException ex )
        {
            // Catch the jsexception
            pError = ex;

            // On a parser error the source is returned
            if( ex instanceof ParserException )
                pRet = pSource;

            // Exceptions are kept, not rethrown: run returns normally, and pError and pRet are
            // what ready later reports.
            System.out.println( "EXCEPTION: " + ex );
            ex.printStackTrace();
		}
        catch( Throwable ex )
        {
            // Catch whatever else occurred inside the ip
            pError = ex;
            // Catching Throwable also keeps Errors raised inside the interpreter for endTask to
            // report as an error.
            System.out.println( "INTERNAL ERROR: EXCEPTION: " + ex );
            ex.printStackTrace();
        }
	}
}
