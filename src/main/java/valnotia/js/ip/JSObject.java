/*
 * Adapts a BaseObj to the netscape.javascript.JSObject API by forwarding each operation to the
 * object's root manager. Results of getMember, getSlot, call and eval go through the same
 * conversion: a Double becomes a Float, a BaseObj becomes its JSObject, and other values pass
 * through unchanged. JSException and ResourceLockException are caught and discarded, so a failed
 * read returns null and a failed write or removal returns normally.
 */
package valnotia.js.ip;

import valnotia.js.base.JSException;
import valnotia.resource.ResourceLockException;

/**
 * Implementation of netscape.javascript.JSObject on top of a BaseObj.
 * Double results are returned as Float, BaseObj results as their JSObject.
 */

public class JSObject extends netscape.javascript.JSObject 
{
	private static Class aDoubleClass = Double.class;
	private BaseObj aBaseObject;

public Object getMember(String name) {
    Object member = null;
    try {
    	member = aBaseObject.getRootMgr().getMember(aBaseObject, name);
    	if (member != null) {
    		Class cls = member.getClass();
    		// Narrowing to float loses precision; for example, a Double of 2.5 becomes 2.5f, while
    		// values beyond the float range become infinity.
    		if (cls == aDoubleClass)
    			member = new Float(((Double)member).floatValue());
    		else if (member instanceof BaseObj)
    			member = ((BaseObj) member).getJSObject();
    	}
	} 
	catch (JSException e) {
	}
	catch (ResourceLockException e) {
    }
	return member;
}

public Object getSlot(int slot) 
{

    Object member = null;
    try {
    	// The slot number is passed on unchanged.
    	member = aBaseObject.getRootMgr().getSlot(aBaseObject, slot);
    	if (member != null) {
    		Class cls = member.getClass();
    		if (cls == aDoubleClass)
    			member = new Float(((Double)member).floatValue());
    		else if (member instanceof BaseObj)
    			member = ((BaseObj) member).getJSObject();
    	}
	} 
	catch (JSException e) {
	}
	catch (ResourceLockException e) {
    }
	return member;
}

public void setMember(String name, Object value) {
	try {
		// The value is passed as given, so a Float or JSObject is not converted back before the
		// write.
		aBaseObject.getRootMgr().setMember(aBaseObject, name, value);
	}
	catch (JSException e) {
	}
	catch (ResourceLockException e) {
	}
}

public void setSlot(int slot, Object value) {
	try {
		aBaseObject.getRootMgr().setSlot(aBaseObject, slot, value);
	}
	catch (JSException e) {
	}
	catch (ResourceLockException e) {
	}
}

public void removeMember(String name) {
	try {
		aBaseObject.getRootMgr().removeMember(aBaseObject, name);
	}
	catch (JSException e) {
	}
	catch (ResourceLockException e) {
	}
}

public Object call(String methodName, Object[] args) {
	Object member = null;
	try {
    	// The arguments go to the root manager unconverted, and only the result is converted.
    	member = aBaseObject.getRootMgr().call(aBaseObject, methodName, args);
    	if (member != null) {
    		Class cls = member.getClass();
    		if (cls == aDoubleClass)
    			member = new Float(((Double)member).floatValue());
    		else if (member instanceof BaseObj)
    			member = ((BaseObj) member).getJSObject();
    	}
	} 
	catch (JSException e) {
	}
	catch (ResourceLockException e) {
    }
	return member;
}

public Object eval(String s) {
	Object member = null;
	try {
    	member = aBaseObject.getRootMgr().eval(aBaseObject, s);
    	if (member != null) {
    		Class cls = member.getClass();
    		if (cls == aDoubleClass)
    			member = new Float(((Double)member).floatValue());
    		else if (member instanceof BaseObj)
    			member = ((BaseObj) member).getJSObject();
    	}
	} 
	catch (JSException e) {
	}
	catch (ResourceLockException e) {
    }
	return member;
}

public String toString() {
	String string = null;
	try {
		// Stays null when the root manager throws either caught exception.
		string = aBaseObject.getRootMgr().toString(aBaseObject);
	} 
	catch (JSException e) {
	}
	catch (ResourceLockException e) {
    }
	return string;
}

/**
 * Methods dereference baseObj without a check, so a null here surfaces as an uncaught
 * NullPointerException on the first call.
 */
public JSObject(BaseObj baseObj) {
	aBaseObject = baseObj;
}

public BaseObj getBaseObj() {
	return aBaseObject;
}
}
