// Stand-in for the native host program's applet sandbox (com.sun.star.lib.sandbox), which no
// registry serves.
package com.sun.star.lib.sandbox;

/**
 * A resource access the sandbox refuses: a message key and the resource it concerns.
 */
public class SandboxSecurityException extends SecurityException
{
	public SandboxSecurityException( String sKey, String sArg )
	{
		super( sKey + ": " + sArg );
	}
}
