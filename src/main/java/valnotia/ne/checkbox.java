/*
 * AbstractControl subclass with native checked and default-checked state, a value setter, click,
 * and onclick access either as a string or as a function object.
 */
package valnotia.ne;

public class
checkbox extends AbstractControl {
    public checkbox( long pCPtr ) { super( pCPtr ); }

    public native boolean getchecked();
    public native void setchecked( boolean pValue );
    public native boolean getdefaultChecked();
    public native void setdefaultChecked( boolean pValue );
    public native void setvalue( final String pValStrg );
    public native void click();
    public native function getOnClick_Fct();
    public native void setOnClick_Fct(function pValue);
    public native String getonclick();
    public native void setonclick( final String pvalue );
}
