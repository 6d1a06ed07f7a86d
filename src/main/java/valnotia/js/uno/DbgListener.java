/*
 * Hands debugger events (breaking, running, ready) to native methods and holds a native handle
 * given at construction. Finalization calls the native onFinalize, and only while that handle is
 * still nonzero.
 */
package valnotia.js.uno;

import valnotia.js.ip.BaseObj;
import valnotia.js.ip.NativeDbgListener;

public class DbgListener implements NativeDbgListener {

    /**
     * Stays nonzero until finalize runs, and finalize uses it to tell whether onFinalize is still
     * due.
     */
    private long pCppJavaOwner;  // C++ pointer is implicitely a friend


    public DbgListener( long pC ) {
	pCppJavaOwner = pC;
    }


    protected void finalize() {
	if( pCppJavaOwner != 0 )
	    onFinalize();
	// Zeroing the handle keeps any later finalize call from invoking onFinalize a second time.
	pCppJavaOwner = 0;
    }


    // ------------------------------------------------------------
    // VCallbacks
    // ------------------------------------------------------------
    public native void onFinalize();


    // ------------------------------------------------------------
    // Implementation of NativeDbgListener
    // ------------------------------------------------------------
    public native void breaking(	BaseObj pRoot,
					String pModuleName,
					int br_start_line,
					int br_start_col,
					int br_end_line,
					int br_end_col,
					String reason,
					int errorcode,
					String filename,
					String module_name,
					String function_name );

    public native void running(	BaseObj pRoot );

    public native void ready();

};
