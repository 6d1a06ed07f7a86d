/*
 * Exposes a native object, known only by a long handle, to the script interpreter.
 * getJSNativeWrapperObj builds one NeBaseObj for each instance on first use. It reuses the class
 * description for the object's runtime class from the owning JavaScript's class table, or
 * registers a new GenObjWrp there, and then assigns that class to the wrapper. setJavaScript must
 * be called before the wrapper, getAsJSObject or the run methods are used, because they all read
 * aMyJS. The run methods hand script code to the root task manager or to JavaScript.doExecuteSync,
 * with this object's wrapper as the script's root object.
 */
package valnotia.ne;

import valnotia.js.base.Identifier;
import valnotia.js.base.IdentifierPool;
import valnotia.js.ip.BaseClass;
import valnotia.js.ip.BaseObj;
import valnotia.js.ip.RootTaskManager;
import valnotia.memory.AtomUnion;

public class
JSbxObject {
    /**
     * Native handle passed to the constructor; ClearNativeHandle sets it to 0.
     */
    protected long pCppJSbxObject;
    JavaScript aMyJS;
    /**
     * Stays null until the first getJSNativeWrapperObj call, and is then returned to every later
     * caller.
     */
    protected BaseObj pNativeToJavaWrp;

    private Class	aWindowClass;

    public JSbxObject(long lCppJSbxObject) {
        aWindowClass = window.class;
        pCppJSbxObject = lCppJSbxObject;
        pNativeToJavaWrp = null;
    }
    public void setJavaScript(JavaScript aJS) {
        aMyJS = aJS;
    }

    public JavaScript getJavaScript() {
        return aMyJS;
    }

    public BaseObj getJSNativeWrapperObj() {
        if (pNativeToJavaWrp == null) {
            RootTaskManager pRootMgr;
            int iClassIndex;
            pRootMgr = aMyJS.getRootTaskManager();
            pNativeToJavaWrp = new NeBaseObj(pRootMgr, this);

            Class	aCurClass = getClass();
            // searchClass compares Class objects by reference, so each concrete subclass is
            // registered once per JavaScript instance, and later objects of that subclass share
            // its BaseClass and constructor.
            iClassIndex = aMyJS.searchClass(aCurClass);
            // Only array objects ask GenObjWrp for its extra property handling.
            boolean	bAddProps = this instanceof JSbxArrayObject;
            if( iClassIndex == -1 ) {
                BaseClass	pBaseClass = new GenObjWrp( pRootMgr, aCurClass, bAddProps );
                iClassIndex = aMyJS.addClass( aCurClass, pBaseClass );
            }

            aMyJS.assignClass( pNativeToJavaWrp, iClassIndex );

            // the window object exposes itself as "external"
            if( aCurClass == aWindowClass ) {
                AtomUnion	aAU = new AtomUnion();
                aAU.setObject( pNativeToJavaWrp );
                Identifier aId = IdentifierPool.aGlobalPool.addIdentifier( "external" );
                pNativeToJavaWrp.newRTLObjectProperty( aId, aAU, 8, 0 );
            }
        }

        return pNativeToJavaWrp;
    }

    public Object getAsJSObject() {
        return getJSNativeWrapperObj().getJSObject();
    }

    public void ClearNativeHandle() {
        pCppJSbxObject = 0;
    }

    public final long GetNativeHandle() {
        return pCppJSbxObject;
    }

    public final int GetNativeHandleInt() {
        // The cast keeps only the low 32 bits of the handle.
        return (int) pCppJSbxObject;
    }

    /**
     * Returns null when the calling thread has no root task manager.
     */
    public static JavaScript GetMyJavaScript() {
        RootTaskManager pRootMgr = RootTaskManager.getRootTaskManagerForThread();
        if (pRootMgr != null) {
            return (JavaScript) pRootMgr.getJavaScript();
        }
        return null;
    }

    public void onEvent(final String aString, JavaScript aJS) {
        // Always runs with callback ID 0 and without the kill flag.
        RunCodeWithMyThisAsync(aString, aJS, 0, false);
    }

    /**
     * The aJS argument is not used; the code runs through aMyJS, and the method returns 0 whatever
     * the task does.
     */
    public int RunCodeWithMyThisAsync(final String aCodeStr, JavaScript aJS, int CallbackID, boolean killAfterScriptTermination) {
        RootTaskManager pRootMgr = aMyJS.getRootTaskManager();
        pRootMgr.startCompileAndRunEventTask(aCodeStr, this.getJSNativeWrapperObj(), 0, aMyJS, CallbackID, killAfterScriptTermination);
        return 0;
    }

    /**
     * The outcome is written into pResult; the return value is always 0.
     */
    public int RunCodeWithMyThisSync(final String aCodeStr, JSResult pResult, boolean killAfterScriptTermination) {
        aMyJS.doExecuteSync(aCodeStr, "", this.getJSNativeWrapperObj(), pResult, killAfterScriptTermination);
        return 0;
    }

    protected native JSbxObject GetObject(final String aPropertyName);
    protected native JSbxObject GetObject_Index(int StrgID);
    protected native BaseObj GetBaseObject(final String aPropertyName);
}
