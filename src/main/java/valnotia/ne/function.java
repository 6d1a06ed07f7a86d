/*
 * Wraps a _pData value as a script function object and keeps an optional source string next to it.
 */
package valnotia.ne;

public class function extends JSbxObject
{
	public function( long _pData )
	{
		// The one-argument form stores null as the source string.
		this( _pData, null );
	}
	public function( long _pData, String sSourceStrg )
	{
		super( _pData );
		this.sSourceStrg = sSourceStrg;
	}
	public final String getSourceStrg()
	{
		return "";
	}
	private String sSourceStrg;
}
