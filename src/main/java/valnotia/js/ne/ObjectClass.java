/*
 * Backs the script Object type: each object stores a string as its class data and returns that
 * string as its default string form.
 */
package valnotia.js.ne;

import valnotia.js.base.JSException;
import valnotia.js.ip.BaseClass;
import valnotia.js.ip.BaseObj;
import valnotia.js.ip.CallJava;
import valnotia.js.ip.RTLFunction;
import valnotia.js.ip.RootTaskManager;
import valnotia.memory.UnionAccess;

public class ObjectClass extends BaseClass
{
	public static final int  ID_OBJECT_CTOR = 288;

	public ObjectClass( RootTaskManager rRoot )
	{
		super(rRoot, "Object"   );
		iPropCount = getIdentArrayCount();
	}

	public boolean call( RTLFunction rFunc, BaseObj pThis, UnionAccess[] aArray, int nStart, int nArgs, UnionAccess aReturn ) throws JSException
	{
		int nId = rFunc.getId();
		switch( nId)
		{
		// The first argument is converted in place with code 10 and stored as a String, so new
		// Object(x) later prints as x converted. With no argument the stored text is "[object
		// Object]".
		case ID_OBJECT_CTOR:
			pThis.setClass(this );
			if( nArgs > 0 )
			{
				UnionAccess u = aArray[nStart];
				CallJava.convertTo( u, 10, null, u );
				pThis.setClassData( (String)u.getObject() );
			}
			else
				pThis.setClassData( "[object Object]" );
			return false;
		default:
			return super.call( rFunc, pThis, aArray, nStart, nArgs, aReturn );
		}
	}
	protected String getDefToString( BaseObj pThis )
	{
		return (String)pThis.getClassData();
	}
}
