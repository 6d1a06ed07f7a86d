/*
 * Read-only native proxy for the navigator. It returns the identity strings, returns mimeTypes and
 * plugins as JSbxArrayObject, and answers two boolean checks. NetscapeHistoryList is a public
 * static array of property names.
 */
package valnotia.ne;

public class navigator extends JSbxObject
{
	public native String getappCodeName();
	public native String getappName();
	public native String getappVersion();
	public native String getuserAgent();
	public native JSbxArrayObject getmimeTypes();
	public native JSbxArrayObject getplugins();
	public native boolean javaEnabled();
	public native boolean taintEnabled();
	public static String[] NetscapeHistoryList =  { "userAgent", "appCodeName", "appVersion", "appName", "language", "plugins", "mimeTypes" };
	public navigator( long _pData )
	{
		super( _pData );
	}
};
