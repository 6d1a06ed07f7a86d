/*
 * Global switch for Netscape compatibility, on by default; the version check answers true
 * regardless of it.
 */
package valnotia.js.base;

public class NetscapeHacks
{
	private static boolean bUseHacks = true;
	
	public final static void setNetscapeMode( boolean bFlag )
	{
		bUseHacks = bFlag;
	}
	public final static boolean useNetscapeHacks( )
	{
		return bUseHacks;
	}
	public final static boolean isJavaScript_1_2( )
	{
		return true;
	}
}
