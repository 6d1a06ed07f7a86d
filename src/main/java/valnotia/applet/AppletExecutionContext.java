package valnotia.applet;

import java.applet.Applet;

/**
 * The running context of one applet on a page; the host hands it to the page's applet object.
 */
public class AppletExecutionContext
{
	private Applet pApplet;

	/**
	 * The applet is kept as given; null is not checked.
	 */
	public AppletExecutionContext( Applet pApplet )
	{
		this.pApplet = pApplet;
	}

	public Applet getApplet()
	{
		return pApplet;
	}
}
