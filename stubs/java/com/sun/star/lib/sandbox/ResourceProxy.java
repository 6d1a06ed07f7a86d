// Stand-in for the native host program's applet sandbox (com.sun.star.lib.sandbox), which no
// registry serves: a cache of resources by URL.
package com.sun.star.lib.sandbox;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Hashtable;

/**
 * A resource by URL: bytes stored by create, or fetched from the URL once by load.
 */
public class ResourceProxy
{
	private static Hashtable aCache = new Hashtable();

	private URL		aURL;
	private byte[]	pData;

	private ResourceProxy( URL aURL, byte[] pData )
	{
		this.aURL = aURL;
		this.pData = pData;
	}

	/**
	 * Stores the bytes under the URL, replacing what was there.
	 */
	public static synchronized ResourceProxy create( URL aURL, byte[] pData, Object aProtectionDomain )
	{
		ResourceProxy aProxy = new ResourceProxy( aURL, pData );
		aCache.put( aURL.toString(), aProxy );
		return aProxy;
	}

	/**
	 * The cached resource of the URL; a new one is read from the URL when first used.
	 */
	public static synchronized ResourceProxy load( URL aURL, Object aProtectionDomain )
	{
		ResourceProxy aProxy = ( ResourceProxy ) aCache.get( aURL.toString() );
		if( aProxy == null )
		{
			aProxy = new ResourceProxy( aURL, null );
			aCache.put( aURL.toString(), aProxy );
		}
		return aProxy;
	}

	synchronized byte[] getBytes() throws IOException
	{
		if( pData == null )
		{
			InputStream aIn = aURL.openStream();
			try
			{
				pData = aIn.readAllBytes();
			}
			finally
			{
				aIn.close();
			}
		}
		return pData;
	}

	public Object getContent() throws IOException
	{
		return getInputStream();
	}

	public InputStream getInputStream() throws IOException
	{
		return new ByteArrayInputStream( getBytes() );
	}
}
