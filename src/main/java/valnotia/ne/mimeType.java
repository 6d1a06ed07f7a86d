/*
 * Read-only native proxy for a MIME type entry; enabledPlugin returns a pluginsMember, which links
 * this entry to the plugin side.
 */
package valnotia.ne;

public class mimeType extends JSbxObject
{
	public native String gettype();
	public native String getdescription();
	public native String getsuffixes();
	public native pluginsMember getenabledPlugin();
	public static String[] NetscapeHistoryList = {"type", "description", "suffixes", "enabledPlugin"};
	public mimeType( long _pData )
	{
		super( _pData );
	}
};
