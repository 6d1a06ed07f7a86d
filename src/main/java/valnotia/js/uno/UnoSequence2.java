/*
 * Turns a native sequence into a script array object: the constructor sets the array class and
 * constructor, fetches the data through getSequenceArray and fills elements according to the Java
 * array type it gets back. finalize calls onFinalize only while the owner handle is nonzero and
 * then zeroes it, so a repeated finalize makes no second native call.
 */
package valnotia.js.uno;

import valnotia.js.base.JSException;
import valnotia.js.ip.BaseObj;
import valnotia.js.ip.RootTaskManager;
import valnotia.memory.AtomUnion;

public class UnoSequence2 extends BaseObj
{
	// call to uno
	public native void onFinalize();

	// call to uno
	public native Object getSequenceArray( RootTaskManager rMgr );

	private long pCppJavaOwner;

	public UnoSequence2( long pCppJava, RootTaskManager rMgr )
	{
		super( rMgr );
		pCppJavaOwner = pCppJava;
		
		bQueryProperty = true;
		setClass( rMgr.getArrayClass() );
		setCtor( rMgr.getArrayCtor() );

		Object aSeq = getSequenceArray( rMgr );
		
		// Any array type other than Object[], double[] or boolean[] leaves the object without
		// elements.
		if( aSeq instanceof Object[] )
		{
			Object aArray[] = (Object[])aSeq;
			int nLen = aArray.length;
			AtomUnion aAccess = new AtomUnion();
			for( int i=0; i< nLen; i++ )
			{
				Object aObj = aArray[i];
				if( aObj == null )
					aAccess.setVoid();
				else
				{
					try
					{
						// One AtomUnion is reused for all elements; a failed conversion stores
						// void at index i.
						UnoObject2.objectToUnionAccess( aObj, aAccess );
					}
					catch( JSException rEx ){ aAccess.setVoid(); }
					newProperty( i, aAccess );
				}
			}
		}
		else if( aSeq instanceof double[] )
			{
				double aArray[] = (double[])aSeq;
				int nLen = aArray.length;
				int aTypeArr[] = new int[nLen];
				Object aObjArr[] = new Object[nLen];

				// Typ 8: double
				for( int i=0; i< nLen; i++ )
					aTypeArr[i] = 8;
				setIndexArray( nLen, aTypeArr, aArray, aObjArr );
			}
		else if( aSeq instanceof boolean[] )
			{
				boolean aArray[] = (boolean[])aSeq;
				int nLen = aArray.length;
				int aTypeArr[] = new int[nLen];
				double aDoubleArr[] = new double[nLen];
				Object aObjArr[] = new Object[nLen];
				final int nTarget = 1;	// Typ 1: boolean

				for( int i=0; i< nLen; i++ )
				{
					aTypeArr[i] = nTarget;
					// Booleans go into the numeric slot as 1 or 0 under type code 1, e.g.
					// {true,false} gives 1.0, 0.0.
					aDoubleArr[i] = (aArray[i] == true )? 1 : 0;
				}
				setIndexArray( nLen, aTypeArr, aDoubleArr, aObjArr );
			}
	}
	protected void finalize()
	{
		if( pCppJavaOwner != 0 )
			onFinalize();
		pCppJavaOwner = 0;
	}
}
