/*
 * Connects a native script host to the interpreter. Each instance owns a CodeGenerator with
 * debugging on and a RootTaskManager that points back to it, holds the root object and builds a
 * NativeRunTime over it, and starts compile-and-run tasks either asynchronously or synchronously.
 * As the task done handler it is told when tasks start, are registered and finish. Callback IDs
 * map to tasks in a static vector shared by all instances, and when a task finishes,
 * getRunningResult turns its outcome into a JSResult that is passed to the native DoCallback. A
 * per-instance class table maps Java classes to interpreter class descriptions and constructors
 * for JSbxObject.getJSNativeWrapperObj.
 */
package valnotia.ne;

import valnotia.js.base.GlobalResManager;
import valnotia.js.base.Identifier;
import valnotia.js.base.IdentifierPool;
import valnotia.js.base.JSException;
import valnotia.js.comp.CodeGenerator;
import valnotia.js.ide.Ide;
import valnotia.js.ide.JSCallbackHandler;
import valnotia.js.ip.BaseClass;
import valnotia.js.ip.BaseObj;
import valnotia.js.ip.CtorAccess;
import valnotia.js.ip.Debugger;
import valnotia.js.ip.Ip;
import valnotia.js.ip.IpRef;
import valnotia.js.ip.Module;
import valnotia.js.ip.RTLFunction;
import valnotia.js.ip.RootTask;
import valnotia.js.ip.RootTaskManager;
import valnotia.js.ip.TaskDoneHandler;
import valnotia.js.ne.RunTime;
import valnotia.memory.AtomUnion;
import valnotia.memory.UnionAccess;
import valnotia.memory.Vector;
import valnotia.resource.Task;

public class
JavaScript implements JSCallbackHandler, TaskDoneHandler {


    /**
     * Native handle; ClearNativeHandle sets it to 0.
     */
    private long pCppJSbxObject;
    private BaseObj pRootObj;
    private NativeRunTime pRunTime;
    private CodeGenerator aCG;
    private RootTaskManager aRootMgr;

    public RunTime getRuntime() {
        return pRunTime;
    }

    /**
     * Integer handle set by setSjJavaScriptObject; GetNativeHandleInt returns this rather than
     * pCppJSbxObject.
     */
    private int ipSjJavaScriptObject;
    private boolean bGlobalDebugFlag = false;
    static Debugger pDebugger;
    /**
     * Created by the first instance that needs an IDE and then kept for all instances.
     */
    private static Ide aIde;

    private static Vector aCallbackVector;
    /**
     * Thread recorded by taskInitCallback; StopAllPendingAndNoneRecursiveScripts compares it with
     * the caller's thread.
     */
    private Thread pLastThread;
    private static int iJSCount;

    /**
     * Three parallel tables with the same index: the key object, the interpreter class and its
     * constructor. Slots 0 to iClassCount-1 are in use, and expandClassTabArrays grows each table
     * by 10.
     */
    private Object[] aClassRepresentingObjectTab = new Object[10];
    private BaseClass[] aJSClassTab = new BaseClass[10];
    private CtorAccess[] aCtorTab = new CtorAccess[10];

    private int iClassCount;

    private static final String IDENT_FRAMES = "frames";


    public JavaScript( long lCppJSbxObject ) {


        pCppJSbxObject = lCppJSbxObject;

        aCG = new CodeGenerator();
        aCG.setDbgFlag(true);
        aRootMgr = new RootTaskManager( GlobalResManager.getGlobalResource(), aCG );
        aRootMgr.setJavaScript( this );
        // The callback table is shared by every instance, so only the first one creates it.
        if( aCallbackVector == null )
            aCallbackVector = new Vector( 3 );

        if( Ide.isIdeNeeded() ) {
            bGlobalDebugFlag = true;

            if( aIde == null )
                aIde = new Ide( aRootMgr, false, false );
        }
    }

    public final void setSjJavaScriptObject( int val ) {
        ipSjJavaScriptObject = val;

    }

    public final RootTaskManager getRootTaskManager() {
        return aRootMgr;
    }


    public void ClearNativeHandle() {
        pCppJSbxObject = 0;
    }

    public final int GetNativeHandleInt() {
        return ipSjJavaScriptObject;
    }

    public static JavaScript GetMyJavaScript() {
        RootTaskManager pRootMgr = RootTaskManager.getRootTaskManagerForThread();
        if( pRootMgr != null )
            return (JavaScript)pRootMgr.getJavaScript();
        else
            return null;
    }


        /**
         * An argument of any other type, null included, leaves the root and runtime unchanged.
         */
        public void SetRoot( Object pJSObj ) {
        if( pJSObj instanceof JSbxObject ) {
            implSetRoot( ((JSbxObject) pJSObj).getJSNativeWrapperObj() );
        } else if( pJSObj instanceof BaseObj ) {
            implSetRoot( (BaseObj) pJSObj );
        }
    }
        /**
         * Each call builds a fresh NativeRunTime bound to the new root.
         */
        public void implSetRoot( BaseObj pJSObj ) {

        pRootObj = pJSObj;
        aRootMgr.setRootObj( pRootObj );
        pRunTime = new NativeRunTime( this, pRootObj, aRootMgr );
    }


    /**
     * Always clears the module list first. For a non-null argument it also clears the dynamic
     * variables of the wrapper and of its document and frames objects, and removes the opener when
     * the underlying data is a window. A null argument does nothing more, because SetRoot(null)
     * ignores it.
     */
    public void ChangeAndClrRoot(Object pJSObj) {
        aRootMgr.clrModuleList();
        if (pJSObj != null)
        {
            BaseObj pBaseObj = null;
            Object pOrigData;
            if (pJSObj instanceof JSbxObject)
            {
                pBaseObj = ((JSbxObject)pJSObj).getJSNativeWrapperObj();
                // The data checked for a window is the JSbxObject itself, or for a plain BaseObj
                // the class data it carries.
                pOrigData = pJSObj;
            }
            else if (pJSObj instanceof BaseObj)
            {
                pBaseObj = (BaseObj)pJSObj;
                pOrigData = pBaseObj.getClassData();
            }
            else
            {
                pOrigData = null;
            }
            if (pBaseObj != null)
                implClrRootObject(pBaseObj);
            if( pOrigData != null && pOrigData instanceof window )
                ((window)pOrigData).setopener( null );
        }
        SetRoot(pJSObj);
    }

    private static final Identifier aFramesId = IdentifierPool.aGlobalPool.addIdentifier( IDENT_FRAMES );

    /**
     * A JSException from a property read is swallowed, so that property is simply not cleared. The
     * same IpRef is reused for the document lookup and the frames lookup.
     */
    private static void implClrRootObject( BaseObj pJSObj )
        {
            pJSObj.ClrAllDynVars();
            IpRef aRef = new IpRef();
            {
                AtomUnion aAU = new AtomUnion();
                if( pJSObj.getRef( aRef, Ip.aDocumentId ) ) {
                    try {
                        pJSObj.getValue (aRef, aAU);
                        if( aAU.getType() == UnionAccess.OBJECT ) {
                            Object pObj = aAU.getObject();
                            if( pObj instanceof BaseObj )
                                ((BaseObj)pObj).ClrAllDynVars();
                        }
                    } catch (JSException ex1) {
                    }
                } // end if
            }
            if( pJSObj.getRef( aRef, aFramesId ) ) {
                try {
                    AtomUnion aAU = new AtomUnion();
                    pJSObj.getValue (aRef, aAU);
                    if( aAU.getType() != UnionAccess.OBJECT )
                        return;
                    Object pObj = aAU.getObject();
                    if( ! (pObj instanceof BaseObj) )
                        return;
                    ((BaseObj)pObj).ClrAllDynVars();
                } catch (JSException ex1) {
                }
            } // end if
        }


    /**
     * Always returns the same placeholder text.
     */
    public String GetLastErrorString()
        {
            return "<unknown>";
        }


    /**
     * Does nothing when the manager has no first task. The first task is ended together with its
     * dependent tasks when recursive stopping is requested or the caller is not the thread that
     * last started a task. Otherwise only the dependent tasks are ended, so the script running on
     * this thread goes on.
     */
    public void StopAllPendingAndNoneRecursiveScripts(boolean bStopRecursive)
        {
            Task pTask;
            pTask = aRootMgr.getFirstTask();
            if (pTask != null)
            {
                if (bStopRecursive || pLastThread != Thread.currentThread())	// if different thread also recursive is stopped
                {
                    aRootMgr.getResource().getTaskManager().terminateTaskAndDepTasks(pTask);
                }
                else
                {
                    aRootMgr.getResource().getTaskManager().terminateDependendTasks(pTask);
                }
            }
        }


    public void DoStopJavaScriptEnvironment()
        {
        }


    /**
     * Returns true only when the ID is registered. The entry stays in the shared vector;
     * taskDoneCallback removes it.
     */
    public boolean StopThreadWithCallbackID(int nCallbackID)
        {
            Task	pTask;
            pTask = getTaskForCallbackID(nCallbackID);
            if (pTask != null)
            {
                aRootMgr.getResource().getTaskManager().terminateTaskAndDepTasks(pTask);
                return true;
            }
            return false;
        }


    /**
     * bSendCallbackLater is not used; the result comes back later through taskDoneCallback for
     * this callback ID.
     */
    public int CreateAndRunModuleAsync(String aModuleText, String aModName, int nCallbackID, boolean bSendCallbackLater)
        {
            aRootMgr.startCompileAndRunTask(aModuleText, aModName, 0, this, nCallbackID);
            return 0;
        }


    /**
     * OptionalDocumentData and bSendCallbackLater are not used, and the code runs under an empty
     * module name.
     */
    public int DoExecuteAsync(String aSourceLine, Object OptionalDocumentData, int nCallbackID, boolean bSendCallbackLater)
        {
            aRootMgr.startCompileAndRunTask(aSourceLine, "", 0, this, nCallbackID);
            return 0;
        }


    /**
     * Blocks until the task returns, then fills oRetStrgSyncData through getRunningResult. The
     * pRootObj parameter hides the field of the same name, so the given object, not the installed
     * root, is used for this run. The return value is always 0.
     */
    public int doExecuteSync (String aSourceLine, String aModName,
            BaseObj pRootObj, JSResult oRetStrgSyncData, boolean bKillAfterTermination)
        {
            RootTask pTask;
            pTask = aRootMgr.compileAndRunSync(aSourceLine, aModName, pRootObj, bKillAfterTermination);
            Throwable aTaskError = pTask.getTaskError();
            getRunningResult(pTask.getTypeId(), pTask.getReturn(), aTaskError, oRetStrgSyncData);
            return 0;
        }

    /**
     * Translates a finished task into a JSResult. A successful run reports its return value only
     * when it is a String, and otherwise an empty string. All three error kinds report an error
     * code, messages and position. Any other type ID leaves the result untouched.
     */
    private void getRunningResult(int nTypeId, Object pReturnObj, Throwable aTaskError, JSResult oRetStrgSyncData)
    {
        switch (nTypeId)
        {
            case RUN_DONE:
            {
                String strReturn = "";
                if (pReturnObj != null)
                {
                    if (pReturnObj instanceof String)
                    {
                        strReturn = (String)pReturnObj;
                    }
                }
                oRetStrgSyncData.setData(0, strReturn, 0, "", "", "", 0, 0);
            }
            break;
            case ERROR:
            case COMPILE_ERROR:
            case RUN_ERROR:
            {
                int nErrorId = -1;
                int nLineNo = -1;
                int nLineOffset = -1;
                String aMessageID = "";
                String aSourceName = "";
                String aFileName = "";
                String aReturnStr = "";


                // Stays -1 for every error kind.
                int nReturn = -1;
                if (aTaskError instanceof JSException)
                {
                    JSException aJSException = (JSException)aTaskError;
                    nErrorId = aJSException.getError();
                    aMessageID = aJSException.getMsg1();
                    aSourceName = aJSException.getMsg2();
                    Object pOwn = aJSException.getModuleInfo();
                    String aDebugText = aJSException.getSourceCode();
                    String aDebugInfo = null;
                    Module pModule = null;
                    if (pOwn != null)
                    {
                        if (pOwn instanceof Module)
                        {
                            pModule = (Module)pOwn;
                            aDebugInfo = pModule.getName();
                            // When the module name is null or not empty, the module's source
                            // replaces the source text taken from the exception.
                            if (aDebugInfo == null || aDebugInfo.length() > 0)
                            {
                                aDebugText = pModule.getSource();
                            }
                        }
                        else if (pOwn instanceof String)
                        {
                            aDebugInfo = (String)pOwn;
                        }
                    }
                    // Maps the error's character position to a line and column. With line starts
                    // {0, 10, 25} and position 17, the first start above 17 is at index 2, giving
                    // line 1 and column 7. If no start exceeds the position, it lies in the last
                    // line (a parser error's text ends with the failing token). An error without
                    // source text keeps line and column 0.
                    int nCurrentChar = aJSException.getStartPos();
                    int nLineStarts[];
                    {
                        nLineNo = 0;
                        nLineOffset = 0;
                        if (pModule == null)
                        {
                            //dont know anything at this point, create new linestart array
                            nLineStarts = Module.createLineStartArray(aDebugText);
                        }
                        else
                        {
                            nLineStarts = pModule.getLineStartArray();
                        }
                        // The null check covers a missing line-start array, which leaves line and
                        // column at 0. Running i up to the length lets the i == length case catch
                        // positions after the last line start.
                        for (int i = 0; nLineStarts != null && i <= nLineStarts.length; i++)
                        {
                            if (i == nLineStarts.length || nLineStarts[i] > nCurrentChar)
                            {
                                nLineNo = i - 1;
                                nLineOffset = nCurrentChar - nLineStarts[i - 1];
                                break;
                            }
                        }


                        // debug info has the form "<line offset>;<source>"
                        if( aDebugInfo != null && aDebugInfo.length() > 0 ) {
                            int		nPos = aDebugInfo.indexOf( ';' );
                            if( nPos != -1 ) {
                                aReturnStr = aDebugInfo.substring( nPos + 1 );
                                String	aNumStr = aDebugInfo.substring( 0, nPos );
                                int		nOffs = 0;
                                try {
                                    nOffs = Integer.parseInt( aNumStr );
                                }
                                catch ( NumberFormatException aEx ) {
                                }
                                nLineNo += nOffs;

                            }
                        }
                        else {
                            // Without debug info the returned string falls back to the module
                            // source, then to the exception's source text, then to "error: "
                            // followed by the error.
                            if( pModule != null ) {
                                aReturnStr = pModule.getSource();
                            }
                            else {
                                if( aDebugText != null && aDebugText.length() > 0 ) {
                                    aReturnStr = aDebugText;
                                }
                                else {
                                    aReturnStr = "error: " + aTaskError;
                                }
                            }
                        }
                    }
                }
                else
                {
                    // Errors that are not JSException carry only their text; error code, line and
                    // column stay -1.
                    aReturnStr = "error: " + aTaskError;
                }
                oRetStrgSyncData.setData(nReturn, aReturnStr, nErrorId, aMessageID, aSourceName, aFileName, nLineNo, nLineOffset);
            }
            break;
        }
    }

    /**
     * A callback ID of -1 means nothing was registered, so no result is built and nothing is sent.
     * Otherwise the result is built the same way as for synchronous runs, the ID is removed from
     * the shared vector before DoCallback, and the JSResult fields are passed in DoCallback's
     * parameter order.
     */
    public void taskDoneCallback(int nTypeId, Object pReturn, int nCallbackID, Throwable aTaskError)
        {
            if (nCallbackID == -1)
            {
                return;
            }
            JSResult oRetStrgSyncData = new JSResult();
            getRunningResult(nTypeId, pReturn, aTaskError, oRetStrgSyncData);
            int nErrorId = oRetStrgSyncData.mnErrCode;
            String strReturn = oRetStrgSyncData.msReturnStrg;
            int nLineNo = oRetStrgSyncData.mLine;
            int nLineOffset = oRetStrgSyncData.mColumn;
            int nMessageID = oRetStrgSyncData.mMessageID;
            String aVal1 = oRetStrgSyncData.mVal1;
            String aVal2 = oRetStrgSyncData.mVal2;
            String aSourceName = oRetStrgSyncData.msSourceStrg;

            removeCallbackID(nCallbackID);
            DoCallback(nErrorId, strReturn, nCallbackID, nMessageID, aVal1, aVal2, aSourceName, nLineNo, nLineOffset);
        }


    /**
     * The stored thread decides whether StopAllPendingAndNoneRecursiveScripts spares the running
     * script.
     */
    public void taskInitCallback()

        {
            //den aktuellen thread speichern um zu bemerken wenn ein anderer script pending stoppt!!
            pLastThread = Thread.currentThread();
        }


    /**
     * An ID of -1 is not registered, which matches the early return in taskDoneCallback.
     */
    public void taskRegister( final int nCallbackID, Task pTask )
        {
            if (nCallbackID != -1)
                addCallbackID(nCallbackID, pTask);
        }


    /**
     * Duplicate IDs are not checked; lookup and removal both act on the first matching entry.
     */
    final static void addCallbackID(int nCallbackID, Task pTask)
        {
            aCallbackVector.addElement( new CallbackInfo(nCallbackID, pTask) );
        }


    /**
     * Linear scan over the shared vector; returns the first task with that ID, or null.
     */
    private final static Task getTaskForCallbackID(int nCallbackID)
        {
            CallbackInfo	pInfo;
            int					nElemCount;
            int					i;

            nElemCount = aCallbackVector.size();

            for ( i = 0 ; i != nElemCount ; ++i )
            {
                pInfo = (CallbackInfo)aCallbackVector.elementAt( i );
                if (pInfo.nCallbackID == nCallbackID)
                    return pInfo.aTask;
            }

            //	die CallbackID ist ungueltig
            return null;
        }


    /**
     * Removes only the first entry with that ID; an ID that is not found leaves the vector
     * unchanged.
     */
    private final static void removeCallbackID(int nCallbackID)
        {
            CallbackInfo	pInfo;
            int					nElemCount;
            int					i;

            nElemCount = aCallbackVector.size();

            for ( i = 0 ; i != nElemCount ; ++i )
            {
                pInfo = (CallbackInfo)aCallbackVector.elementAt( i );
                if (pInfo.nCallbackID == nCallbackID)
                {
                    aCallbackVector.removeElement( pInfo );
                    return;
                }
            }
        }

    /**
     * Compares by reference, so only the same key object matches; returns -1 when it is absent.
     */
    public int searchClass( Object pNativeObject )
        {
            for( int i = 0 ; i < iClassCount ; i++ ) {
                if( pNativeObject == aClassRepresentingObjectTab[i] )
                    return i;
            }
            return -1;
        }

    /**
     * nClassIndex must come from searchClass or addClass; the class and constructor are both taken
     * from that slot.
     */
    public void assignClass( BaseObj pJSObject, int nClassIndex )
        {
            pJSObject.setClass( aJSClassTab[nClassIndex] );
            pJSObject.setCtor( aCtorTab[nClassIndex] );
        }

    /**
     * The count is increased before the size check. With tables of 10, the tenth class goes to
     * index 9, the count reaches 10, and the tables grow to 20. Each class gets an RTLFunction
     * prepared as its constructor.
     */
    public int addClass( Object pNativeObject, BaseClass pJSClass )
        {
            int	iNewInd = iClassCount++;

            if( iClassCount >= aClassRepresentingObjectTab.length )
                expandClassTabArrays();

            aClassRepresentingObjectTab[iNewInd] = pNativeObject;
            aJSClassTab[iNewInd] = pJSClass;
            RTLFunction	pFuncBase = new RTLFunction( aRootMgr, 0, pJSClass );
            pFuncBase.prepareAsCtor( pJSClass );
            aCtorTab[iNewInd] = pFuncBase;

            return iNewInd;
        }

    /**
     * Copies the old entries into tables 10 slots larger; all three tables grow together so the
     * indexes stay aligned.
     */
    private final void expandClassTabArrays()
        {
            int		nOldSize = aClassRepresentingObjectTab.length;
            Object[]	pTmpObjectTab;
            BaseClass[]		pTmpCppTab;
            CtorAccess[]		pTmpCtorTab;

            pTmpObjectTab = new Object[nOldSize + 10];
            System.arraycopy( aClassRepresentingObjectTab, 0, pTmpObjectTab, 0, nOldSize );
            aClassRepresentingObjectTab = pTmpObjectTab;

            pTmpCppTab = new BaseClass[nOldSize + 10];
            System.arraycopy( aJSClassTab, 0, pTmpCppTab, 0, nOldSize );
            aJSClassTab = pTmpCppTab;

            pTmpCtorTab = new CtorAccess[nOldSize + 10];
            System.arraycopy( aCtorTab, 0, pTmpCtorTab, 0, nOldSize );
            aCtorTab = pTmpCtorTab;

        }

    /**
     * Because it takes a single String rather than an array, the JVM does not use it as a program
     * entry point; it only loads the named native library through System.loadLibrary.
     */
    static public void main( String aLibName ) {

        System.loadLibrary(aLibName);
    }

    /**
     * NativeRunTime.createImage calls this and then wraps the returned image.
     */
    public native image CreateImage( int nWidth, int nHeight );
    public native void DoCallback( int nErrorId, final String aResultStr,
                    int CallbackID, int nMessageID, final String aFileName, final String aSourceName,
                    final String	aDebugInfo, int nLineNo, int nLineOffset );
}
