/*
 * Extends JSbxArrayObject, so it is array-typed, and adds read-only native name, filename and
 * description strings.
 */
package valnotia.ne;

public class pluginsMember extends JSbxArrayObject
{
	public native String getname();
	public native String getfilename();
	public native String getdescription();
	public pluginsMember( long _pData )
	{
		super( _pData );
	}
};
