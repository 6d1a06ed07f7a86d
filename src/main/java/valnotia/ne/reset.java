/*
 * Declares nothing beyond button; the constructor only passes _pData up.
 */
package valnotia.ne;

public class reset extends button
{
	public reset( long _pData )
	{
		super( _pData );
	}
};
