/*
 * Declares nothing beyond checkbox; the constructor only passes _pData up.
 */
package valnotia.ne;

public class radio extends checkbox
{
	public radio( long _pData )
	{
		super( _pData );
	}
};
