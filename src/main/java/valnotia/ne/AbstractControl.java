package valnotia.ne;

public class AbstractControl extends JSbxArrayObject 
{

	

	/********* N A M E D   P R O P E R T I E S *************************************/

	public AbstractControl(long nJSbxObject)
		{
		super(nJSbxObject);
		}


	/**
	 * GenObjWrp reads this public static field by reflection under this exact name; if it is
	 * renamed, the lookup fails silently.
	 */
	public static String[]      NetscapeHistoryList = { 
		"type", "name", "form", "value", "defaultValue", "length",
        "options", "selectedIndex", "checked", "defaultChecked" 
		};


	public native java.lang.String  getname();
	public native void              setname(java.lang.String value);


	public native java.lang.String  getvalue();
	public native void              setvalue(java.lang.String value);


	/**
	 * No settype exists, so script sees type as a read-only property.
	 */
	public native java.lang.String  gettype();


	public native JSbxObject        getform();


}
