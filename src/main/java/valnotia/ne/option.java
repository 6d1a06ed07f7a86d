/*
 * Native proxy for an option entry. Value, text, selected and defaultSelected have both getters
 * and setters, while index is read-only.
 */
package valnotia.ne;

public class option extends AbstractControl
{
	public native String getvalue();
	public native boolean getdefaultSelected();
	public native void setdefaultSelected( boolean defaultSelected );
	public native int getindex();
	public native boolean getselected();
	public native void setselected( boolean selected );
	public native String gettext();
	public native void settext( String text );
	public native void setvalue( String value );
	public option( long _pData )
	{
		super( _pData );
	}
};
