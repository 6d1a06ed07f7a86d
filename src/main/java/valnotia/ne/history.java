/*
 * Native history access: navigation is by step count through go, or by a location string through
 * go_String.
 */
package valnotia.ne;

public class history extends JSbxObject
{
	public history( long _pData )
	{
		super( _pData );
	}
	public native int getlength();
	public native void back();
	public native void forward();
	public native void go( int delta );
	public native void go_String( String location );
};
