package valnotia.applet;

import netscape.javascript.JSObject;

/**
 * An AppletContext that hands its page's window to an applet's JSObject.getWindow.
 */
public interface LiveConnectable
{
	/**
	 * The window of the page the applet runs on.
	 */
	JSObject getJavaScriptJSObjectWindow();
}
