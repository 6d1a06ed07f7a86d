// Stands in for an applet on a page of the native host stand-in (stubs/java/valnotia/ne/PageHost).
package valnotia.ne;

import java.applet.Applet;

import netscape.javascript.JSObject;

/**
 * A page's applet: one method a script calls, one that calls a script function of the page.
 */
public class PageApplet extends Applet
{
	public String greet( String sWho )
	{
		return "hello " + sWho + " from " + getParameter( "name" );
	}

	/**
	 * Calls the page's script function sFunction with sArg through the window of
	 * JSObject.getWindow and returns its result.
	 */
	public Object callPage( String sFunction, String sArg )
	{
		return JSObject.getWindow( this ).call( sFunction, new Object[] { sArg } );
	}
}
