/*
 * Backs the script Image constructor by handing object creation to the RunTime it was given. call
 * ignores which function was invoked: no arguments give createImage(0, 0), and two arguments are
 * truncated to int and passed on as they are.
 */
package valnotia.js.ne;

import valnotia.js.base.JSException;
import valnotia.js.ip.BaseClass;
import valnotia.js.ip.BaseObj;
import valnotia.js.ip.RTLFunction;
import valnotia.js.ip.RootTaskManager;
import valnotia.memory.UnionAccess;

public class ImageClass extends BaseClass {
	public static final int		ID_IMAGE_CTOR		= 0x120;
	RunTime aRunTime;

	public	ImageClass( RootTaskManager r, RunTime aRT )
	{
		super( r, "[object Image]" );
		aRunTime = aRT;
	}

	public boolean call( RTLFunction f, BaseObj o, UnionAccess a[], int nOff, int nSize,UnionAccess hReturn )
		throws JSException	{
		BaseObj obj = null;
		if ( nSize == 0 )
			obj = aRunTime.createImage( 0, 0 );
		else if ( nSize == 2 )
			obj = aRunTime.createImage( (int)a[nOff].getDouble(), (int)a[nOff + 1].getDouble() );
 		hReturn.setObject( obj );
		return true;
	}

}
