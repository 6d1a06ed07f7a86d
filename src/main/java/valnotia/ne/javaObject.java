/*
 * Adds no members to JSbxObject; it only gives a _pData value its own Java type.
 */
package valnotia.ne;

public class javaObject extends JSbxObject
{
	public javaObject( long _pData )
	{
		super( _pData );
	}
};
