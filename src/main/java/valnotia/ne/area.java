/*
 * AbstractLink subclass whose target and mouse-out and mouse-over handlers are read and written
 * through native methods, each handler either as a string or as a function object.
 */
package valnotia.ne;

public class
area extends AbstractLink {
    public area( long pCPtr ) { super( pCPtr ); }

    public native String gettarget();
    public native void settarget( final String pvalue );
    public native String getonmouseout();
    public native void setonmouseout( final String pvalue );
    public native String getonmouseover();
    public native void setonmouseover( final String pvalue );
    public native function getOnMouseOut_Fct();
    public native void setOnMouseOut_Fct(function pValue);
    public native function getOnMouseOver_Fct();
    public native void setOnMouseOver_Fct(function pValue);
}
