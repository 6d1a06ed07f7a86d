/*
 * Adds only a static list of property names to JSbxObject; the accessors live on pluginsMember.
 */
package valnotia.ne;

public class plugin extends JSbxObject
{
	public static String[] NetscapeHistoryList =  { "name", "filename", "description", "length" };
	public plugin( long _pData )
	{
		super( _pData );
	}
};
