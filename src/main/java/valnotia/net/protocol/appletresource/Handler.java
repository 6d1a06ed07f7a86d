package valnotia.net.protocol.appletresource;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

/**
 * URL handler of the appletresource: protocol, found through
 * -Djava.protocol.handler.pkgs=valnotia.net.protocol.
 */
public class Handler extends URLStreamHandler
{
	/**
	 * Each call gives a new connection for the URL.
	 */
	protected URLConnection openConnection( URL aURL ) throws IOException
	{
		return new AppletResourceConnection( aURL );
	}
}
