/*
 * Exposes a frame's properties and actions to Java: the constructor passes its _pData value to
 * JSbxObject, and almost every accessor is a native method. Only getwindow and prompt have Java
 * bodies. getwindow forwards to getself, and prompt casts the result of the private native_prompt.
 * Event handlers come in two forms: code strings through getOnBlur and setOnBlur, and function
 * objects through the _Fct accessors. NetscapeHistoryList is a public static array of property
 * names.
 */
package valnotia.ne;

public class frame extends JSbxObject
{
	public native String getName();
	public void setName( String name )
	{
	}
	/**
	 * Public and mutable, so any code can change its entries; window inherits it, and
	 * window.NetscapeHistoryList reaches this same array.
	 */
	public static String[] NetscapeHistoryList = { "length", "frames", "parent", "top", "self", "name", "status", "defaultStatus", "opener", "document", "history", "location", "navigator" };

	public frame( long _pData )
	{
		super( _pData );
	}
	public native int getLength();
	public native JSbxArrayObject getframes();
	public native frame getparent();
	public native frame gettop();
	public native frame getself();
	/**
	 * Returns exactly what getself returns, so window and self resolve to the same object.
	 */
	public frame getwindow()
	{
		return getself();
	}
	public native document getdocument();
	public native void alert( String text );
	public native boolean confirm( String text );
	public String prompt( String text, String defstrg )
	{
		// native_prompt is declared to return Object, so the cast throws ClassCastException if it
		// yields anything other than a String or null.
		return (String)native_prompt( text, defstrg );
	}
	private native Object native_prompt( String text, String defstrg );
	public native void close();
	public native frame open( String url, String target , String feature );
	public native int setTimeout( String code, double msec );
	public native void clearTimeout( int timeoutID );
	public native String getOnBlur();
	public native void setOnBlur( String code );
	public native String getOnFocus();
	public native void setOnFocus( String code );
	public native void StopAllJavaScripts();

	public native function getOnBlur_Fct();
	public native void setOnBlur_Fct( function fct );
	public native function getOnFocus_Fct();
	public native void setOnFocus_Fct( function fct );
};
