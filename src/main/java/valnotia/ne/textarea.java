/*
 * Reuses every member of text; only the type differs.
 */
package valnotia.ne;

public class textarea extends text
{
	public textarea( long _pData )
	{
		super( _pData );
	}
};
