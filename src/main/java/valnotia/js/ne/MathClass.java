/*
 * Exposes a Math object to scripts. The constructor registers eighteen native functions and eight
 * numeric constants as properties of the object itself. call runs whichever function is invoked by
 * switching on its numeric id and mapping it onto java.lang.Math. Each function reads at most two
 * arguments as doubles and writes one double result into aReturn. Ids this class does not handle
 * are passed on to BaseClass.call.
 */
package valnotia.js.ne;

import valnotia.js.base.Identifier;
import valnotia.js.base.IdentifierPool;
import valnotia.js.base.JSException;
import valnotia.js.ip.BaseClass;
import valnotia.js.ip.BaseObj;
import valnotia.js.ip.RTLFunction;
import valnotia.js.ip.RootTaskManager;
import valnotia.memory.AtomUnion;
import valnotia.memory.UnionAccess;

/**
 * The instance is itself the script's Math object, as RunTime binds it. Its functions are reached
 * as its properties, not through a constructor call.
 */
public class MathClass extends BaseClass
{
	/**
	 * Function ids run consecutively from 257, so ID_ACOS is 258 and the last, ID_ATAN2, is 274.
	 * Each must stay distinct and differ from ID_MATH_CTOR, or two case labels in call would clash
	 * and the switch would not compile.
	 */
	private static final int ID_ABS	 =	257;
	private static final int ID_ACOS = 	ID_ABS+ 1;
	private static final int ID_ASIN = 	ID_ACOS+1;
	private static final int ID_ATAN = 	ID_ASIN+1;
	private static final int ID_CEIL = 	ID_ATAN+1;
	private static final int ID_COS	 = 	ID_CEIL+1;
	private static final int ID_EXP	 = 	ID_COS +1;
	private static final int ID_FLOOR = ID_EXP +1;
	private static final int ID_LOG	 =	ID_FLOOR+1;

	private static final int ID_MAX	 =	ID_LOG	+1;
	private static final int ID_MIN	 =	ID_MAX	+1;
	private static final int ID_POW	 =	ID_MIN	+1;
	private static final int ID_RANDOM= ID_POW	+1;
	private static final int ID_ROUND = ID_RANDOM+1;
	private static final int ID_SIN	 =	ID_ROUND+1;
	private static final int ID_SQRT = 	ID_SIN  +1;
	private static final int ID_TAN	 =	ID_SQRT +1;

	private static final int ID_ATAN2=	ID_TAN	+1;

	/**
	 * Public, unlike the function ids, and above all of them. call accepts it but computes
	 * nothing, so aReturn receives the initial 0.0.
	 */
	public static final int  ID_MATH_CTOR = 288;

	/**
	 * Each function is registered under an identifier from the global pool, and that identifier's
	 * string is passed as the function's name, so the property name and the function name cannot
	 * differ.
	 */
	public MathClass( RootTaskManager rRoot )
	{
		super( rRoot, "function Math() { [native code] }" );

		// aArgTypes holds one type code and twoArgTypes holds two, all set to 8. max, min, pow and
		// atan2 get the two-entry array, random gets none, and the other thirteen functions share
		// the one-entry array.
		final int uArgCount = 1;
		int[] aArgTypes = new int[uArgCount];
		aArgTypes[0] = 8;

		int[] twoArgTypes = new int[uArgCount+1];
		twoArgTypes[0] = 8;
		twoArgTypes[1] = 8;

		Identifier aAbsId = IdentifierPool.aGlobalPool.addIdentifier("abs");
		newRTLFunctionProperty( aAbsId, new RTLFunction( rRoot, ID_ABS, this, aArgTypes , aAbsId.getString() ) );
		Identifier aAcosId= IdentifierPool.aGlobalPool.addIdentifier("acos");
		newRTLFunctionProperty( aAcosId, new RTLFunction( rRoot, ID_ACOS,this, aArgTypes , aAcosId.getString()) );
		Identifier aAsinId= IdentifierPool.aGlobalPool.addIdentifier("asin");
		newRTLFunctionProperty( aAsinId, new RTLFunction( rRoot, ID_ASIN,this, aArgTypes , aAsinId.getString()) );
		Identifier aAtanId= IdentifierPool.aGlobalPool.addIdentifier("atan");
		newRTLFunctionProperty( aAtanId, new RTLFunction( rRoot, ID_ATAN,this, aArgTypes , aAtanId.getString()) );
		Identifier aCielId= IdentifierPool.aGlobalPool.addIdentifier("ceil");
		newRTLFunctionProperty( aCielId, new RTLFunction( rRoot, ID_CEIL,this, aArgTypes , aCielId.getString()) );
		Identifier aCosId= IdentifierPool.aGlobalPool.addIdentifier("cos");
		newRTLFunctionProperty( aCosId, new RTLFunction( rRoot, ID_COS,this, aArgTypes , aCosId.getString()) );
		Identifier aExpId= IdentifierPool.aGlobalPool.addIdentifier("exp");
		newRTLFunctionProperty( aExpId, new RTLFunction( rRoot, ID_EXP,this, aArgTypes , aExpId.getString()) );
		Identifier aFloorId= IdentifierPool.aGlobalPool.addIdentifier("floor");
		newRTLFunctionProperty( aFloorId, new RTLFunction( rRoot, ID_FLOOR,this, aArgTypes , aFloorId.getString()) );
		Identifier aLogId= IdentifierPool.aGlobalPool.addIdentifier("log");
		newRTLFunctionProperty( aLogId, new RTLFunction( rRoot, ID_LOG,this, aArgTypes , aLogId.getString()) );
		Identifier aMaxId= IdentifierPool.aGlobalPool.addIdentifier("max");
		newRTLFunctionProperty( aMaxId, new RTLFunction( rRoot, ID_MAX, this, twoArgTypes , aMaxId.getString() ) );
		Identifier aMinId= IdentifierPool.aGlobalPool.addIdentifier("min");
		newRTLFunctionProperty( aMinId, new RTLFunction( rRoot, ID_MIN, this, twoArgTypes , aMinId.getString() ) );
		Identifier aPowId= IdentifierPool.aGlobalPool.addIdentifier("pow");
		newRTLFunctionProperty( aPowId, new RTLFunction( rRoot, ID_POW, this, twoArgTypes , aPowId.getString() ) );
		Identifier aRandomId= IdentifierPool.aGlobalPool.addIdentifier("random");
		// random uses the constructor that takes no type array; in call its result ignores the
		// arguments.
		newRTLFunctionProperty( aRandomId, new RTLFunction( rRoot, ID_RANDOM,this,  aRandomId.getString() ) );
		Identifier aRoundId= IdentifierPool.aGlobalPool.addIdentifier("round");
		newRTLFunctionProperty( aRoundId, new RTLFunction( rRoot, ID_ROUND,this, aArgTypes , aRoundId.getString()) );
		Identifier aSinId= IdentifierPool.aGlobalPool.addIdentifier("sin");
		newRTLFunctionProperty( aSinId, new RTLFunction( rRoot, ID_SIN,this, aArgTypes , aSinId.getString()) );
		Identifier aSqrtId= IdentifierPool.aGlobalPool.addIdentifier("sqrt");
		newRTLFunctionProperty( aSqrtId, new RTLFunction( rRoot, ID_SQRT,this, aArgTypes , aSqrtId.getString()) );
		Identifier aTanId= IdentifierPool.aGlobalPool.addIdentifier("tan");
		newRTLFunctionProperty( aTanId, new RTLFunction( rRoot, ID_TAN,this, aArgTypes , aTanId.getString()) );
		Identifier aAtan2Id= IdentifierPool.aGlobalPool.addIdentifier("atan2");
		newRTLFunctionProperty( aAtan2Id, new RTLFunction( rRoot, ID_ATAN2,this, twoArgTypes , aAtan2Id.getString() ) );

		// E and PI come from java.lang.Math; the other six constants are double literals. A fresh
		// AtomUnion is made for each constant, so no two properties are handed the same union
		// object.
		AtomUnion aUnion2 = new AtomUnion(Math.E);
		newRTLObjectProperty( IdentifierPool.aGlobalPool.addIdentifier("E"), aUnion2, 8, 8 );
		aUnion2 = new AtomUnion(0.6931471805599453);
		newRTLObjectProperty( IdentifierPool.aGlobalPool.addIdentifier("LN2"), aUnion2, 8, 8 );
		aUnion2 = new AtomUnion(2.302585092994046);
		newRTLObjectProperty( IdentifierPool.aGlobalPool.addIdentifier("LN10"), aUnion2, 8, 8 );
		aUnion2 = new AtomUnion(1.4426950408889634);
		newRTLObjectProperty( IdentifierPool.aGlobalPool.addIdentifier("LOG2E"), aUnion2, 8, 8 );
		aUnion2 = new AtomUnion(0.4342944819032518);
		newRTLObjectProperty( IdentifierPool.aGlobalPool.addIdentifier("LOG10E"), aUnion2, 8, 8 );
		aUnion2 = new AtomUnion(Math.PI);
		newRTLObjectProperty( IdentifierPool.aGlobalPool.addIdentifier("PI"), aUnion2, 8, 8 );
		aUnion2= new AtomUnion(0.7071067811865476);
		newRTLObjectProperty( IdentifierPool.aGlobalPool.addIdentifier("SQRT1_2"), aUnion2, 8, 8 );
		aUnion2 = new AtomUnion(1.4142135623730951);
		newRTLObjectProperty( IdentifierPool.aGlobalPool.addIdentifier("SQRT2"), aUnion2, 8, 8 );
	}
	/**
	 * Stores a double in aReturn and returns true for every id handled here. For any other id it
	 * returns whatever BaseClass.call returns.
	 */
	public boolean call( RTLFunction rFunc, BaseObj pThis, UnionAccess[] aArray, int nStart, int nArgs, UnionAccess aReturn ) throws JSException
	{
		// nVal starts at 0.0, which is the value the constructor id ends up returning.
		double nVal = 0.0;
		double a,b;
		int    nId = rFunc.getId();

		// Only the first argument depends on nArgs. With no arguments a is 0.0, so abs() yields
		// 0.0 and cos() yields 1.0.
		if( nArgs > 0 )
			a = aArray[nStart].getDouble();
		else
			a = 0.0;

		switch( nId )
		{
		case ID_MATH_CTOR: break; // do nothing, we use the Math object directly
		case ID_ABS   : nVal = Math.abs  (a); break;
		case ID_ACOS  : nVal = Math.acos (a); break;

		case ID_ASIN  : nVal = Math.asin (a); break;
		case ID_ATAN  : nVal = Math.atan (a);break;
		case ID_CEIL  : nVal = Math.ceil (a);break;
		case ID_COS   : nVal = Math.cos  (a);break;
		case ID_EXP   : nVal = Math.exp  (a);break;
		case ID_FLOOR : nVal = Math.floor(a);break;
		case ID_LOG   : nVal = Math.log  (a);break;
		// The two-argument cases read the second operand from the slot after the first. For
		// example, max(3, 7) reads a = 3 and b = 7 and returns 7.0.
		case ID_MAX   : b = aArray[nStart+1].getDouble(); nVal = Math.max  ( a, b);break;
		case ID_MIN   : b = aArray[nStart+1].getDouble(); nVal = Math.min  ( a, b);break;
		case ID_POW   : b = aArray[nStart+1].getDouble(); nVal = Math.pow  ( a, b);break;
		// Math.random gives a value in [0, 1); the value read into a goes unused here.
		case ID_RANDOM: nVal = Math.random();break;
		// NaN and values from 2^52 on, which are whole already, stay as they are
		case ID_ROUND : nVal = Math.abs( a ) < 4503599627370496.0 ? Math.round( a ) : a;break;
		case ID_SIN   : nVal = Math.sin  (a);break;
		case ID_SQRT  : nVal = Math.sqrt (a);break;
		case ID_TAN   : nVal = Math.tan  (a);break;
		// atan2 takes y first: atan2(1, 0) gives about 1.5708, a quarter turn.
		case ID_ATAN2 : b = aArray[nStart+1].getDouble(); nVal = Math.atan2( a, b);break;

		// Unlisted ids go to BaseClass.call and return from there, skipping the setDouble below.
		default:
			return super.call( rFunc, pThis, aArray, nStart, nArgs, aReturn );
		}
		// Every handled case, the constructor id included, reaches this store.
		aReturn.setDouble(nVal);
		return true;
	}
}
