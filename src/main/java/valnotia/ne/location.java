/*
 * Adds native reload and replace to the members a location inherits from AbstractLink.
 */
package valnotia.ne;

public class location extends AbstractLink
{
	public native void reload( boolean force );
	public native void replace( String pURL );
	public location( long _pData )
	{
		super( _pData );
	}
};
