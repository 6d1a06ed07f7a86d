/*
 * Java face of a native object that holds a URL split into parts. Each part is read and written as
 * a string through a native get/set pair, working on the handle passed up to JSbxObject.
 */
package valnotia.ne;

public class AbstractLink extends JSbxObject 
{

	

	/********* N A M E D   P R O P E R T I E S *************************************/

	

	public AbstractLink(long nJSbxObject)
		{
		super(nJSbxObject);
		}


	/**
	 * GenObjWrp's constructor reads this array by name through reflection, so its name and its
	 * public static modifiers must stay as they are.
	 */
	public static String[]      NetscapeHistoryList = { 
		"href", "protocol", "host", "hostname", "port", "pathname",
        "hash", "search", "target" };


	/**
	 * When GenObjWrp wraps this class, each lowercase pair becomes one script property of the same
	 * name, and because both sides use String the property gets a string type.
	 */
	public native java.lang.String gethash();
	public native void             sethash(java.lang.String value);


	public native java.lang.String gethost();
	public native void             sethost(java.lang.String value);


	public native java.lang.String gethostname();
	public native void             sethostname(java.lang.String value);


	public native java.lang.String gethref();
	public native void             sethref(java.lang.String value);


	public native java.lang.String getpathname();
	public native void             setpathname(java.lang.String value);


	public native java.lang.String getport();
	public native void             setport(java.lang.String value);


	public native java.lang.String getprotocol();
	public native void             setprotocol(java.lang.String value);


	public native java.lang.String getsearch();
	public native void             setsearch(java.lang.String value);


}
