// Stand-in for the native host program's applet sandbox (com.sun.star.lib.sandbox), which no
// registry serves: a class loader over the ResourceProxy cache.
package com.sun.star.lib.sandbox;

import java.io.IOException;
import java.net.URL;

/**
 * Loads classes first from its parent, else from the resource of base + name + ".class".
 */
public class ClassContextProxy extends ClassLoader
{
	private URL aBase;

	private ClassContextProxy( URL aBase )
	{
		super( ClassContextProxy.class.getClassLoader() );
		this.aBase = aBase;
	}

	public static ClassContextProxy create( URL aBase, Object aProtectionDomain, Object aThreadGroup )
	{
		return new ClassContextProxy( aBase );
	}

	protected Class findClass( String sName ) throws ClassNotFoundException
	{
		try
		{
			URL aURL = new URL( aBase, sName.replace( '.', '/' ) + ".class" );
			byte[] pData = ResourceProxy.load( aURL, null ).getBytes();
			return defineClass( sName, pData, 0, pData.length );
		}
		catch( IOException e )
		{
			throw new ClassNotFoundException( sName, e );
		}
	}
}
