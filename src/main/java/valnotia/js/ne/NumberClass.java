/*
 * Backs the script Number type. Each Number object keeps its value as a java.lang.Double in its
 * class data, set either by the constructor case of call or by makeToNumberObj. toString, the
 * default string form and valueOf all read the value back from there. The constants MAX_VALUE
 * through POSITIVE_INFINITY are placed on the object passed to createStaticProps.
 */
package valnotia.js.ne;

import valnotia.js.base.IdentifierPool;
import valnotia.js.base.JSException;
import valnotia.js.ip.BaseClass;
import valnotia.js.ip.BaseObj;
import valnotia.js.ip.CallJava;
import valnotia.js.ip.CtorAccess;
import valnotia.js.ip.NumberObjFactory;
import valnotia.js.ip.RTLFunction;
import valnotia.js.ip.RootTaskManager;
import valnotia.memory.AtomUnion;
import valnotia.memory.UnionAccess;

	public class NumberClass extends BaseClass implements NumberObjFactory
	{
		public static final int  ID_NUMBER_CTOR = 288;

		public NumberClass( RootTaskManager rRoot )
		{
			super(rRoot, "Number" );

			iPropCount = getIdentArrayCount();
		}

		/**
		 * The number constants are properties of the Number constructor, as Date's parse and UTC.
		 */
		protected int createStaticProps( BaseObj o, RootTaskManager r )
		{
			// Returns the base count plus 5, one for each property added below, so adding or
			// removing a constant means changing that number too.
			int nCount = super.createStaticProps( o, r );
			AtomUnion aUnion2 = new AtomUnion(Double.MAX_VALUE);
			o.newRTLObjectProperty( 	IdentifierPool.aGlobalPool.addIdentifier("MAX_VALUE"), aUnion2, 8, 8 );
			aUnion2 = new AtomUnion(Double.MIN_VALUE);
			o.newRTLObjectProperty( 	IdentifierPool.aGlobalPool.addIdentifier("MIN_VALUE"), aUnion2, 8, 8 );
			aUnion2 = new AtomUnion(Double.NaN);
			o.newRTLObjectProperty( 	IdentifierPool.aGlobalPool.addIdentifier("NaN"), aUnion2, 8, 8 );
			aUnion2 = new AtomUnion(Double.NEGATIVE_INFINITY);
			o.newRTLObjectProperty( 	IdentifierPool.aGlobalPool.addIdentifier("NEGATIVE_INFINITY"),
						aUnion2, 8, 8 );
			aUnion2 = new AtomUnion(Double.POSITIVE_INFINITY);
			o.newRTLObjectProperty( 	IdentifierPool.aGlobalPool.addIdentifier("POSITIVE_INFINITY"),
						aUnion2, 8, 8 );
			return nCount + 5;
		}
		public boolean call( RTLFunction rFunc, BaseObj pThis, UnionAccess[] aArray, int nStart, int nArgs, UnionAccess aReturn  ) throws JSException
		{
			int nId = rFunc.getId();
			boolean bProcessed = true;
			switch( nId )
			{
				// Converts the first argument in place, so the caller's slot is overwritten with
				// the converted value; with no argument the value is 0.0. Returns false, as the
				// constructor cases of ObjectClass and OptionClass also do.
				case ID_NUMBER_CTOR:
					pThis.setClass( this );
					if( nArgs > 0 )
					{
						UnionAccess u = aArray[nStart];
						CallJava.convertTo( u, 8, null, u );
						double nVal = u.getDouble();
						pThis.setClassData( new Double( nVal )  );
					}
					else
						pThis.setClassData( new Double( 0.0 )  );

					bProcessed = false;
					break;
				// The radix is truncated to int and the number to long before Long.toString, so
				// 255.9 with radix 16 gives "ff". Long.toString falls back to radix 10 for a radix
				// outside 2 to 36. Without a radix the base class handles the call, its return
				// value is dropped and true is returned.
				case ID_TOSTRING: // toString( radix )
					if( nArgs > 0 )
					{
						UnionAccess u = aArray[nStart];
						CallJava.convertTo( u, 8, null, u );
						int nRadix = (int)u.getDouble();
						double nVal = ((Double)pThis.getClassData()).doubleValue();
						aReturn.setObject(Long.toString( (long)nVal, nRadix ));
					}
					else
						super.call( rFunc, pThis, aArray, nStart, nArgs, aReturn );

					break;
				default:
					return super.call( rFunc, pThis, aArray, nStart, nArgs, aReturn  );
			}
			return bProcessed;
		}
		/**
		 * Does nothing for null. Otherwise pNumberCtor must already have been set through
		 * setNumberCtor, or the object is given a null constructor.
		 */
		public void makeToNumberObj( BaseObj pThis, double nVal )
		{
			if( pThis == null ) return;
			pThis.setClassData( new Double(nVal) );
			pThis.setClass( this );
			pThis.setCtor(  pNumberCtor );
		}
		public void setNumberCtor( CtorAccess p )
		{
			pNumberCtor = p;
		}
		/**
		 * Both default methods cast the class data to Double, so they rely on it having been set
		 * by the constructor case or by makeToNumberObj.
		 */
		protected String getDefToString( BaseObj pThis )
		{
			Double dObj = (Double)pThis.getClassData();
			return CallJava.convertNumber( dObj );
		}
		protected void getDefValueOf( BaseObj pThis, UnionAccess uValue )
		{
			uValue.setDouble(((Double)pThis.getClassData()).doubleValue());
		}
		private CtorAccess pNumberCtor;
	}
