/*
 * Password control with a writable default value, a value setter, and native focus, blur and
 * select.
 */
package valnotia.ne;

public class password extends AbstractControl
{
	public native String getdefaultValue();
	public native void setdefaultValue( String defaultValue );
	public native void setvalue( String value );
	public native void focus();
	public native void blur();
	public native void select();
	public password( long _pData )
	{
		super( _pData );
	}
};
