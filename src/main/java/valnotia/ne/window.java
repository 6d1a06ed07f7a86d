/*
 * Extends frame with status text, location, navigator, history, and load, unload and error
 * handlers. The opener is the one property handled partly in Java. setopener stores an override in
 * ModifiedOpener, and getopener returns that override when it is a frame, otherwise the native
 * opener.
 */
package valnotia.ne;

public class window extends frame
{
	/**
	 * Null means no override, so getopener asks the native side.
	 */
	private Object ModifiedOpener;
	public native String getdefaultStatus();
	public native void setdefaultStatus( String defaultstatus );
	public native String getstatus();
	public native void setstatus( String status );
	public native location getlocation();
	public native navigator getnavigator();
	public native history gethistory();

	public frame getopener()
	{
		// A stored JSbxObject that is not a frame also falls through to native_getopener.
		if( ModifiedOpener != null && ModifiedOpener instanceof frame )
			return (frame)ModifiedOpener;
		else
			return native_getopener();
	}
	private native frame native_getopener();
	/**
	 * Null clears the override. A NeBaseObj whose getClassData is a JSbxObject replaces it. Any
	 * other value, including a NeBaseObj holding something else, leaves the current override
	 * unchanged.
	 */
	public void setopener( Object value )
	{
		if( value == null )
			ModifiedOpener = null;
		else if( value instanceof NeBaseObj )
		{
			Object data = ( (NeBaseObj)value ).getClassData();
			if( data instanceof JSbxObject )
			{
				ModifiedOpener = data;
			}
		}
	}
	public native void blur();
	public native void focus();
	public native void scroll( int x, int y );
	public native function getOnLoad_Fct();
	public native void setOnLoad_Fct( function Fct );
	public native function getOnUnLoad_Fct();
	public native void setOnUnLoad_Fct( function Fct );
	public native function getOnError_Fct();
	public native void setOnError_Fct( function Fct );
	public native String getonload();
	public native void setonload( String onload );
	public native String getonunload();
	public native void setonunload( String onunload );
	public native String getonerror();
	public native void setonerror( String onerror );
	public window( long _pData )
	{
		super( _pData );
	}
};
