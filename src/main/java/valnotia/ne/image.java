/*
 * Proxy for an image, where every getter and setter is native. Size and spacing values come back
 * as strings rather than numbers, and getcomplete is the only boolean. Each of the abort, error
 * and load handlers can be read or set as a code string or, through the _Fct pairs, as a function
 * object.
 */
package valnotia.ne;

public class image extends JSbxObject
{
	public native String getborder();

	public native boolean getcomplete();

	public native String getheight();

	public native String gethspace();

	public native String getlowsrc();
	/**
	 * lowsrc and src are the only plain properties with setters; the others are read-only from
	 * Java.
	 */
	public native void setlowsrc( String lowsrc );

	public native String getname();

	public native String getprototype();

	public native String getsrc();
	public native void setsrc( String src );

	public native String getvspace();

	public native String getwidth();

	public native String getonabort();
	public native void setonabort( String onabort );

	public native String getonerror();
	public native void setonerror( String onerror );

	public native String getonload();
	public native void setonload( String onload );

	public native function getOnAbort_Fct();
	public native void setOnAbort_Fct( function Fct );

	public native function getOnError_Fct();
	public native void setOnError_Fct( function Fct );

	public native function getOnLoad_Fct();
	public native void setOnLoad_Fct( function Fct );

	public static String[] NetscapeHistoryList = { "name", "src", "lowsrc", "height", "width", "border", "vspace", "hspace", "complete", "name", "src", "lowsrc", "height", "width", "border", "vspace", "hspace", "complete" };
	public image( long _pData )
	{
		super( _pData );
	}
};
