/*
 * Declares nothing beyond button; the constructor only passes _pData up.
 */
package valnotia.ne;

public class submit extends button
{
	public submit( long _pData )
	{
		super( _pData );
	}
};
