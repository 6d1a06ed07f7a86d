/*
 * Hidden control that adds only a native value setter to AbstractControl.
 */
package valnotia.ne;

public class hidden extends AbstractControl
{
	public hidden( long _pData )
	{
		super( _pData );
	}
	public native void setvalue( String value );
};
