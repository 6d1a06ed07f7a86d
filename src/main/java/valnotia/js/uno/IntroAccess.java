/*
 * Exposes an introspection handle whose class name, properties, methods and name or index access
 * flags all come from native methods. Finalize calls the native onFinalize only while the handle
 * is nonzero.
 */
package valnotia.js.uno;

/*
 * Ein UNO IntroAccess
 */
public class IntroAccess {

    private long pCppJavaOwner;


    public IntroAccess( long pC ) {
	pCppJavaOwner = pC;
    }


    protected void finalize() throws Throwable{
	if( pCppJavaOwner != 0 )
	    onFinalize();
	// Cleared after onFinalize so that a repeated finalize call does not run it twice.
	pCppJavaOwner = 0;
    }


    // ------------------------------------------------------------
    // VCallbacks
    // ------------------------------------------------------------
    public native void onFinalize();


    public native String getClassName();
    public native UnoProperty[] getProperties();
    public native UnoMethod[] getMethods();
    public native boolean isNameAccess();
    public native boolean isIndexAccess();
}
