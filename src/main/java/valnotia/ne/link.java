/*
 * Adds a target plus click, mouse-over and mouse-out handlers to AbstractLink. Each handler is
 * exposed twice: as a code string and as a function object through the _Fct accessors.
 */
package valnotia.ne;

public class link extends AbstractLink
{
	public native String gettarget();
	public native void settarget( String target );
	public native String getonmouseout();
	public native void setonmouseout( String onmouseout );
	public native String getonmouseover();
	public native void setonmouseover( String onmouseover );
	public native String getonclick();
	public native void setonclick( String onclick );

	public native function getOnClick_Fct();
	public native void setOnClick_Fct( function Fct );
	public native function getOnMouseOver_Fct();
	public native void setOnMouseOver_Fct( function Fct );
	public native function getOnMouseOut_Fct();
	public native void setOnMouseOut_Fct( function Fct );

	public link( long _pData )
	{
		super( _pData );
	}
};
