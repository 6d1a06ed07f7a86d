/*
 * Runtime class for Boolean objects. Calling the constructor stores a Java Boolean as the object's
 * class data, and the default toString and valueOf read it back.
 */
package valnotia.js.ne;

import valnotia.js.base.JSException;
import valnotia.js.ip.BaseClass;
import valnotia.js.ip.BaseObj;
import valnotia.js.ip.CallJava;
import valnotia.js.ip.RTLFunction;
import valnotia.js.ip.RootTaskManager;
import valnotia.memory.UnionAccess;

/**
 * BooleanClass
 */
public class BooleanClass extends BaseClass
{
	public	static final	String NAME	= "Boolean";
	public static final int ID_BOOLEAN_CTOR = 288;

	public BooleanClass( RootTaskManager arootmgr )
	{
		super( arootmgr, NAME );

		this.iPropCount = getIdentArrayCount();
		return;
	}



	protected String getDefToString( BaseObj theObj )
	{
		// Expects the constructor path to have already stored a Boolean as class data. Any other
		// value fails the cast here.
		Boolean aBoole = (Boolean) theObj.getClassData();
		String aRet = aBoole.toString();
		return aRet;
	}

	protected void getDefValueOf( BaseObj theObj, UnionAccess ret )
	{
		Boolean aBoole = (Boolean) theObj.getClassData();
		ret.setBoolean( aBoole.booleanValue() );
		return;
	}




	public boolean call( RTLFunction afunc, BaseObj atarget, UnionAccess[] args,
						 int idx, int soll, UnionAccess ret )
	throws JSException
	{
		int		nId		= afunc.getId();
		// Starts false, so the constructor path reports unhandled. Other ids return the base class
		// result.
		boolean bHandledIt	= false;

		switch( nId )
		{
			case ID_BOOLEAN_CTOR:
			{
				atarget.setClass( this );
				boolean aValue = false;
				// With no argument the value is false. Otherwise the first argument is converted
				// in place to a boolean.
				if( soll > 0 )
				{
				   CallJava.convertTo( args[idx], 1 , null, args[idx] );
				   aValue = args[idx].getBoolean();
				}
				atarget.setClassData( new Boolean( aValue ) );
			}
			break;

			default:
				bHandledIt= super.call( afunc, atarget, args, idx, soll, ret );
		}
		return bHandledIt;
	}
}
