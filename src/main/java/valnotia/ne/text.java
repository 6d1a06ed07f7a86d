/*
 * Native proxy for a text input: a writable default value, native focus, blur and select, and
 * blur, change, focus and select handlers, each as a code string and as a function object.
 * textarea extends it unchanged.
 */
package valnotia.ne;

public class text extends AbstractControl
{
	public native String getdefaultValue();
	public native void setdefaultValue( String defaultValue );
	public native void focus();
	public native void blur();
	public native void select();
	public native function getOnBlur_Fct();
	public native void setOnBlur_Fct( function Fct );
	public native function getOnChange_Fct();
	public native void setOnChange_Fct( function Fct );
	public native function getOnFocus_Fct();
	public native void setOnFocus_Fct( function Fct );
	public native function getOnSelect_Fct();
	public native void setOnSelect_Fct( function Fct );
	public native String getonblur();
	public native void setonblur( String onblur );
	public native String getonchange();
	public native void setonchange( String onchange );
	public native String getonfocus();
	public native void setonfocus( String onfocus );
	public native String getonselect();
	public native void setonselect( String onselect );
	public text( long _pData )
	{
		super( _pData );
	}
};
