/*
 * AbstractControl subclass with a native click and onclick access as a string or a function
 * object.
 */
package valnotia.ne;

public class
button extends AbstractControl {
    public button( long pCPtr ) { super( pCPtr ); }

    public native void click();
    public native function getOnClick_Fct();
    public native void setOnClick_Fct(function pValue);
    public native String getonclick();
    public native void setonclick( final String pvalue );
};
