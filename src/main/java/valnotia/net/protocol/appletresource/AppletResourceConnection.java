/*
 * Connection that splits its URL's file part at the first /+/ into a base and a member, joins them
 * into one cached URL and fetches that resource through ResourceProxy. connect loads a proxy and
 * runs the static, class-synchronized getContent, which checks connect permission with any
 * installed SecurityManager and rejects String content. connect then stores the result in
 * resource. getContent and getInputStream call connect first whenever connected is false.
 */
package valnotia.net.protocol.appletresource;

import com.sun.star.lib.sandbox.ResourceProxy;
import com.sun.star.lib.sandbox.SandboxSecurityException;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import sun.net.www.URLConnection;

public class AppletResourceConnection extends URLConnection
{
	/**
	 * Static, so one switch governs every instance; while false, debug() and the catch in
	 * getContent print nothing.
	 */
	private static boolean debug=false;

	/**
	 * File part before the first /+/, without its leading slash.
	 */
	private String base;
	/**
	 * Content from the last connect; null when the proxy returned nothing or failed.
	 */
	private Object resource;
	/**
	 * File part after the first /+/.
	 */
	private String member;
	/**
	 * Built once in the constructor; connect and getInputStream both load from it.
	 */
	private URL cachedURL;

	protected AppletResourceConnection( URL url )
		throws MalformedURLException, IOException
	{
		super( url );

		debug( "AppletResourceConnection("+url+")" );

		String file = url.getFile();

		// After the leading slash is dropped, the first /+/ decides the split: a/+/b/+/c.gif gives
		// base a and member b/+/c.gif. With no marker, indexOf returns -1 and substring(0, -1)
		// throws StringIndexOutOfBoundsException.
		if( file.startsWith("/") ) file= file.substring(1);;

		//== We could have something like confman://some.template.site/foo/+/foo2/+/resource.gif
		//== So we have to properly parse this "URL String"
		base = file.substring( 0, file.indexOf("/+/") );
		member = file.substring( file.indexOf("/+/")+3 );
	
		// Base and member are joined with nothing between them, and the result must parse as a URL
		// with a protocol or the constructor throws MalformedURLException.
		cachedURL = new URL( base+member );
		debug( " base: " + base );
		debug( " member: " + member );
		debug( " cachedURL: " + cachedURL );
	}

	/* get the content of the specified object, but with security checks for
	 * applets.
	 */
	static public synchronized Object getContent(
		com.sun.star.lib.sandbox.ResourceProxy rproxy,
		URL url
	) {
		// check object's type and read content
		SecurityManager security = System.getSecurityManager();
		// With no SecurityManager installed the check is skipped; getPort gives -1 when the URL
		// names no port.
		if (security != null) {
			String host = url.getHost();
			int port = url.getPort();
			security.checkConnect(host, port);
		}

		Object resource = null;
		try {
			resource = rproxy.getContent();
			if (resource != null && resource instanceof String) {
				// a String content is refused as a class resource
				throw new com.sun.star.lib.sandbox.SandboxSecurityException(
					"getresource.noclassaccess",
					url.toString()
				);
			}
		}
		catch (IOException e) {
			// The IOException is swallowed and null is returned, which connect treats as an
			// invalid resource name.
			if( debug ) System.err.println("#### AppletResourceConnection.getContent - exception:" + e);
		}
		return resource;
	}

	public void connect() throws IOException
	{
		debug( "Looking for "+cachedURL+" in AppletResourceLoader" );

		com.sun.star.lib.sandbox.ResourceProxy proxy =
			com.sun.star.lib.sandbox.ResourceProxy.load(cachedURL, null );

		Object foo = AppletResourceConnection.getContent(
			proxy, cachedURL
		);

		if( foo==null )
		{
			debug( "Invalid resource name" );
			resource = null;
		}
		else
		{
			debug( "Found resource" );
			resource = foo;
		}
	}

	public Object getContent( ) throws IOException
	{
		if( connected==false ) connect();
		return resource;
	}
	public InputStream getInputStream() throws IOException
	{
		if( connected==false ) connect();
		// Content that is not a stream, including null, makes this load the proxy a second time
		// instead of reusing the result from connect.
		if( resource instanceof InputStream )
			return (InputStream)resource;
		else
		{
			return com.sun.star.lib.sandbox.ResourceProxy.load(cachedURL, null ).getInputStream();
		}
	}

	private void debug( String msg )
	{
		if( debug ) System.err.println( msg );
	}

}
