package valnotia.js.ip;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Vector;

import valnotia.js.base.JSException;
import valnotia.memory.AtomUnion;
import valnotia.memory.UnionAccess;
import valnotia.resource.ResourceLockException;

/**
 * Bridge between script values and Java (LiveConnect): converts values by the UnionAccess type
 * codes (0 void, 1 boolean .. 8 double, 9 object, 10 as String) after the interpreter's rules, and
 * reaches Java fields, methods, constructors and array elements by reflection. Its errors are
 * IpException 3006 to 3013.
 */
public class CallJava
{
	// primitive and boxed classes by type code 1..8
	private static final Class[] aPrimClasses = { null, Boolean.TYPE, Byte.TYPE, Character.TYPE,
		Short.TYPE, Integer.TYPE, Long.TYPE, Float.TYPE, Double.TYPE };
	/**
	 * Same order as aPrimClasses, indexed by type code; getCost compares parameters through these
	 * because arguments arrive boxed.
	 */
	private static final Class[] aBoxClasses = { null, Boolean.class, Byte.class, Character.class,
		Short.class, Integer.class, Long.class, Float.class, Double.class };

/**
 * Number as the script shows it: NaN, Infinity, -Infinity, whole numbers without ".0".
 */
public static String convertNumber( double d )
{
	// NaN casts to 0 and Infinity to Long.MAX_VALUE, and neither compares equal, so
	// Double.toString gives "NaN" and "Infinity". 3.0 gives "3", 2.5 gives "2.5", and -0.0 gives
	// "0". Whole values beyond long, such as 1e20, give "1.0E20".
	if( d == (long)d )
		return Long.toString( (long)d );
	return Double.toString( d );
}

public static void convertTo( UnionAccess aSrc, int nType, Class aClass, UnionAccess aDst )
	throws JSException
{
	// The throwing form.
	convertTo( aSrc, nType, aClass, aDst, true );
}

/**
 * Converts aSrc to type nType (10: a String object) into aDst, which may be aSrc itself; for 9
 * aClass, if given, is the wanted Java class. Void gives 0, false, "undefined" or null. With
 * bThrow false a failed conversion leaves aDst void instead of throwing.
 */
public static void convertTo( UnionAccess aSrc, int nType, Class aClass, UnionAccess aDst,
	boolean bThrow ) throws JSException
{
	try
	{
		switch( nType )
		{
			// Narrowing goes through int, so 300.0 as byte is 44, NaN is 0, and -1.0 as char is
			// 0xFFFF.
			case 1:		aDst.setBoolean( toBoolean( toObject( aSrc ) ) ); break;
			case 2:		aDst.setByte( (byte)toDouble( toObject( aSrc ) ) ); break;
			case 3:		aDst.setChar( (char)toDouble( toObject( aSrc ) ) ); break;
			case 4:		aDst.setShort( (short)toDouble( toObject( aSrc ) ) ); break;
			case 5:		aDst.setInt( (int)toDouble( toObject( aSrc ) ) ); break;
			case 6:		aDst.setLong( (long)toDouble( toObject( aSrc ) ) ); break;
			case 7:		aDst.setFloat( (float)toDouble( toObject( aSrc ) ) ); break;
			case 8:		aDst.setDouble( toDouble( toObject( aSrc ) ) ); break;
			case 9:		aDst.setObject( toJava( toObject( aSrc ), aClass ) ); break;
			// Checked before boxing because toObject also turns void into null, which toText would
			// render as Ip.STRING_NULL.
			case 10:	aDst.setObject( aSrc.getType() == 0 ? Ip.STRING_UNDEFINED
							: toText( toObject( aSrc ) ) ); break;
			default:	throw new IpException( 3006 );
		}
	}
	catch( IpException ex )
	{
		// Only IpException is softened; other JSExceptions pass through even with bThrow false.
		if( bThrow )
			throw ex;
		// No case writes aDst before its value is complete, so with aDst == aSrc the source is
		// read before it is overwritten.
		aDst.setVoid();
	}
}

/**
 * Java value to type nType: 1..8 give exactly their wrapper (never null), 9 the value as aClass,
 * 10 a String.
 */
public static Object convertTo( Object pValue, int nType, Class aClass ) throws JSException
{
	// One union serves as both source and destination.
	AtomUnion aUn = new AtomUnion();
	toUnionAccess( pValue, aUn );
	convertTo( aUn, nType, aClass, aUn );
	return toObject( aUn );
}

/**
 * Java value to script value: numbers and chars become double, Boolean boolean, a JSObject its
 * BaseObj; anything else stays an object.
 */
public static void convertToJS( UnionAccess aSrc, UnionAccess aDst )
{
	// Void is tested before boxing, so it stays void; an object null becomes object null.
	if( aSrc.getType() == 0 )
		aDst.setVoid();
	else
		setJS( toObject( aSrc ), aDst );
}

/**
 * The value boxed: void gives null, a double a Double, an object itself.
 */
public static Object toObject( UnionAccess aSrc )
{
	switch( aSrc.getType() )
	{
		case 1:		return Boolean.valueOf( aSrc.getBoolean() );
		case 2:		return Byte.valueOf( aSrc.getByte() );
		case 3:		return Character.valueOf( aSrc.getChar() );
		case 4:		return Short.valueOf( aSrc.getShort() );
		case 5:		return Integer.valueOf( aSrc.getInt() );
		case 6:		return Long.valueOf( aSrc.getLong() );
		case 7:		return Float.valueOf( aSrc.getFloat() );
		case 8:		return Double.valueOf( aSrc.getDouble() );
		case 9:
		// A String (code 10) is returned as the stored object.
		case 10:	return aSrc.getObject();
		default:	return null;
	}
}

/**
 * Each value as an object union, for convertToJS to follow.
 */
public static UnionAccess[] toUnionAccess( Object[] pValues )
{
	UnionAccess[] aRet = new UnionAccess[ pValues.length ];
	for( int i = 0; i < pValues.length; i++ )
		aRet[ i ] = new AtomUnion( pValues[ i ] );
	return aRet;
}

/**
 * Stores a wrapper as its primitive type, anything else as object.
 */
public static void toUnionAccess( Object pValue, UnionAccess aDst )
{
	// null goes in as object null; a String falls to default as well.
	switch( pValue == null ? 9 : getTypeCode( pValue.getClass() ) )
	{
		case 1:		aDst.setBoolean( ((Boolean)pValue).booleanValue() ); break;
		case 2:		aDst.setByte( ((Byte)pValue).byteValue() ); break;
		case 3:		aDst.setChar( ((Character)pValue).charValue() ); break;
		case 4:		aDst.setShort( ((Short)pValue).shortValue() ); break;
		case 5:		aDst.setInt( ((Integer)pValue).intValue() ); break;
		case 6:		aDst.setLong( ((Long)pValue).longValue() ); break;
		case 7:		aDst.setFloat( ((Float)pValue).floatValue() ); break;
		case 8:		aDst.setDouble( ((Double)pValue).doubleValue() ); break;
		default:	aDst.setObject( pValue );
	}
}

/**
 * The member pName of a Java object, of a Class its static members (and the Class object's own
 * methods): a Field, for methods a Method[] that invoke takes, for an array's length the length;
 * null when nothing matches.
 */
public static Object getRef( Object pObj, String pName ) throws JSException
{
	boolean bStatic = pObj instanceof Class;
	Class aClass = bStatic ? (Class)pObj : pObj.getClass();
	// An array's length is not a reflected field, so it is answered here for array instances only.
	if( aClass.isArray() && !bStatic && pName.equals( "length" ) )
		return Integer.valueOf( Array.getLength( pObj ) );
	try
	{
		try
		{
			Field aField = aClass.getField( pName );
			// An instance field reached through a Class does not count; lookup moves on to methods
			// of that name.
			if( !bStatic || Modifier.isStatic( aField.getModifiers() ) )
				return aField;
		}
		catch( NoSuchFieldException ex ) {}

		// a Class also has the methods of the Class object itself, so it converts to a string
		Vector aList = new Vector();
		addMethods( aList, aClass, pName, bStatic );
		if( bStatic )
			addMethods( aList, Class.class, pName, false );
		// A name that is neither field nor method gives null, not an error.
		if( aList.size() == 0 )
			return null;
		Method[] aRet = new Method[ aList.size() ];
		aList.copyInto( aRet );
		return aRet;
	}
	catch( SecurityException ex )
	{
		throw new IpException( 3013, ex );
	}
}

public static void get( Object pObj, Field aField, UnionAccess aRet ) throws JSException
{
	try
	{
		// For a static field pObj is ignored. Numbers and chars come back as double.
		setJS( aField.get( pObj ), aRet );
	}
	catch( IllegalAccessException ex )
	{
		throw new IpException( 3010, ex );
	}
	catch( IllegalArgumentException ex )
	{
		throw new IpException( 3011, ex );
	}
}

public static void get( Object pArray, int nIndex, UnionAccess aRet ) throws JSException
{
	try
	{
		setJS( Array.get( pArray, nIndex ), aRet );
	}
	catch( ArrayIndexOutOfBoundsException ex )
	{
		// A negative or too large index gives 3012.
		throw new IpException( 3012, ex );
	}
}

/**
 * Sets the field that getRef gave; the value is converted into a temporary, as aVal may be
 * read-only.
 */
public static void set( Object pObj, Object pField, UnionAccess aVal ) throws JSException
{
	// A Method[] or null from getRef cannot be assigned and gives 3010.
	if( !(pField instanceof Field) )
		throw new IpException( 3010 );
	Field aField = (Field)pField;
	try
	{
		// Converted by the field's type, so 3.7 stored into an int field becomes 3.
		aField.set( pObj, toJava( aVal, aField.getType() ) );
	}
	catch( IllegalAccessException ex )
	{
		throw new IpException( 3010, ex );
	}
	catch( IllegalArgumentException ex )
	{
		throw new IpException( 3011, ex );
	}
}

public static void set( Object pArray, int nIndex, UnionAccess aVal ) throws JSException
{
	try
	{
		Array.set( pArray, nIndex, toJava( aVal, pArray.getClass().getComponentType() ) );
	}
	catch( ArrayIndexOutOfBoundsException ex )
	{
		throw new IpException( 3012, ex );
	}
	catch( IllegalArgumentException ex )
	{
		throw new IpException( 3011, ex );
	}
}

/**
 * Calls a Method[] from getRef on pThis, or constructs when pFn is a Class, with the count
 * parameters from nStart; of the methods with that many parameters the one needing the least
 * conversion is taken. The result, void for a void method, goes to aRet.
 */
public static void invoke( Object pThis, Object pFn, UnionAccess[] aParams, int nStart,
	int nCount, UnionAccess aRet ) throws JSException
{
	Object[] aCands;
	try
	{
		// getConstructors gives the public constructors only. Anything that is neither a Class nor
		// a Method[] ends in 3001.
		aCands = (pFn instanceof Class) ? ((Class)pFn).getConstructors() : (Method[])pFn;
	}
	catch( SecurityException ex )
	{
		throw new IpException( 3013, ex );
	}
	catch( ClassCastException ex )
	{
		throw new IpException( 3001, String.valueOf( pFn ), "" );
	}

	Object aBest = null;
	Class[] aBestTypes = null;
	int nBestCost = Integer.MAX_VALUE;
	for( int i = 0; i < aCands.length; i++ )
	{
		Class[] aTypes = (aCands[ i ] instanceof Method) ? ((Method)aCands[ i ]).getParameterTypes()
			: ((Constructor)aCands[ i ]).getParameterTypes();
		// The parameter count must match exactly.
		if( aTypes.length != nCount )
			continue;
		int nCost = 0;
		// Stops at the first argument that cannot be converted.
		for( int j = 0; j < nCount && nCost >= 0; j++ )
		{
			int nOne = getCost( toObject( aParams[ nStart + j ] ), aTypes[ j ] );
			nCost = (nOne < 0) ? -1 : nCost + nOne;
		}
		// On a tie the earlier candidate wins, and getMethods has no fixed order. Example: a
		// Double argument costs 0 for double, 1 for Object, 2 for int and 3 for String, so double
		// is taken.
		if( nCost >= 0 && nCost < nBestCost )
		{
			aBest = aCands[ i ];
			aBestTypes = aTypes;
			nBestCost = nCost;
		}
	}
	if( aBest == null )
		throw new IpException( 3011 );

	// Only the chosen candidate's arguments are converted, and this may still fail, e.g. a
	// non-numeric string for an int gives 3007.
	Object[] aArgs = new Object[ nCount ];
	for( int j = 0; j < nCount; j++ )
		aArgs[ j ] = toJava( aParams[ nStart + j ], aBestTypes[ j ] );
	try
	{
		if( aBest instanceof Method )
		{
			Method aMethod = (Method)aBest;
			setJS( aMethod.invoke( pThis, aArgs ), aRet );
			// A void method's null result becomes void; a non-void method returning null gives
			// object null.
			if( aMethod.getReturnType() == Void.TYPE )
				aRet.setVoid();
		}
		else
			setJS( ((Constructor)aBest).newInstance( aArgs ), aRet );
	}
	catch( InvocationTargetException ex )
	{
		// Passes on the exception the Java code threw, not the reflection wrapper.
		throw new IpException( 3008, ex.getTargetException() );
	}
	catch( InstantiationException ex )
	{
		throw new IpException( 3009, ex );
	}
	catch( IllegalAccessException ex )
	{
		throw new IpException( 3010, ex );
	}
	catch( IllegalArgumentException ex )
	{
		throw new IpException( 3011, ex );
	}
}

//============================================================

// 1..8 for primitive and wrapper classes, 10 for String, else 9
private static int getTypeCode( Class aClass )
{
	for( int i = 1; i <= 8; i++ )
	{
		if( aClass == aPrimClasses[ i ] || aClass == aBoxClasses[ i ] )
			return i;
	}
	return (aClass == String.class) ? 10 : 9;
}

// adds the public methods named pName, only the static ones when bStatic
private static void addMethods( Vector aList, Class aClass, String pName, boolean bStatic )
{
	Method[] aMethods = aClass.getMethods();
	for( int i = 0; i < aMethods.length; i++ )
	{
		if( aMethods[ i ].getName().equals( pName )
			&& (!bStatic || Modifier.isStatic( aMethods[ i ].getModifiers() )) )
			aList.addElement( aMethods[ i ] );
	}
}

// script value as an argument of class aClass: same class 0, instance 1, converted 2, to String
// 3, not convertible -1
private static int getCost( Object pVal, Class aClass )
{
	// Primitive parameters are matched through their wrappers. null costs 0 for any parameter, and
	// for a primitive one it converts to 0 or false.
	int nCode = getTypeCode( aClass );
	if( nCode < 9 )
		aClass = aBoxClasses[ nCode ];
	if( pVal == null || aClass == pVal.getClass() )
		return 0;
	if( aClass.isInstance( pVal ) )
		return 1;
	// Any value counts as convertible to a primitive, even if the conversion fails later. A script
	// object counts for an interface or for a JSObject supertype.
	if( nCode < 9 || (pVal instanceof BaseObj
			&& (aClass.isInterface() || aClass.isAssignableFrom( JSObject.class ))) )
		return 2;
	// Anything converts to String, but at the highest cost.
	return (nCode == 10) ? 3 : -1;
}

// aVal converted for a Java parameter, field or element of class aClass
private static Object toJava( UnionAccess aVal, Class aClass ) throws JSException
{
	AtomUnion aTmp = new AtomUnion();
	// A String parameter takes code 10 and goes through toText; other classes take code 9.
	convertTo( aVal, getTypeCode( aClass ), aClass, aTmp );
	return toObject( aTmp );
}

// the value itself when it is an aClass, a script object as JSObject or as an interface
private static Object toJava( Object pVal, Class aClass ) throws JSException
{
	// A null aClass accepts anything, and null passes for every class.
	if( aClass == null || pVal == null || aClass.isInstance( pVal ) )
		return pVal;
	if( pVal instanceof BaseObj )
	{
		BaseObj pObj = (BaseObj)pVal;
		// Object never gets here because isInstance already accepted it; JSObject and its
		// supertypes get the object's JSObject.
		if( aClass.isAssignableFrom( JSObject.class ) )
			return pObj.getJSObject();
		if( aClass.isInterface() )
		{
			try
			{
				// Other interfaces get an instance of the wrapper class JavaCallback gives for
				// that interface, bound to the object and its manager.
				JavaJSWrapper aWrp = (JavaJSWrapper)JavaCallback.getJavaJSWrapperClass( aClass )
					.newInstance();
				aWrp.setObject( pObj.getRootMgr(), pObj );
				return aWrp;
			}
			catch( InstantiationException ex )
			{
				throw new IpException( 3009, ex );
			}
			catch( IllegalAccessException ex )
			{
				throw new IpException( 3010, ex );
			}
		}
	}
	// Everything else gives 3007 with the source and target class names.
	throw new IpException( 3007, pVal.getClass().getName(), aClass.getName() );
}

// as Ip.convertToBoolean: null, "", 0, NaN false, objects by their valueOf, else true
private static boolean toBoolean( Object pVal ) throws JSException
{
	// An object whose valueOf yields an object counts as true.
	if( pVal instanceof BaseObj )
	{
		pVal = valueOf( (BaseObj)pVal, false );
		if( pVal instanceof BaseObj )
			return true;
	}
	if( pVal == null )
		return false;
	if( pVal instanceof Boolean )
		return ((Boolean)pVal).booleanValue();
	// "" is false, but "0" is true.
	if( pVal instanceof String )
		return ((String)pVal).length() > 0;
	if( pVal instanceof Number )
	{
		double d = ((Number)pVal).doubleValue();
		// 0, -0.0 and NaN are false.
		return d != 0 && !Double.isNaN( d );
	}
	return true;
}

// as Ip.convertToDouble: strings parsed ("" is 0), objects by their valueOf
private static double toDouble( Object pVal ) throws JSException
{
	if( pVal == null )
		return 0;
	if( pVal instanceof Number )
		return ((Number)pVal).doubleValue();
	if( pVal instanceof Boolean )
		return ((Boolean)pVal).booleanValue() ? 1 : 0;
	if( pVal instanceof Character )
		return ((Character)pVal).charValue();
	if( pVal instanceof String )
	{
		String sText = (String)pVal;
		if( sText.length() == 0 )
			return 0;
		try
		{
			// "1e3" gives 1000 and surrounding blanks are ignored; "12px" gives 3007.
			return Double.parseDouble( sText );
		}
		catch( NumberFormatException ex )
		{
			throw new IpException( 3007, sText, "number" );
		}
	}
	if( pVal instanceof BaseObj )
	{
		// A primitive from valueOf is converted again; an object result falls through to 3007.
		Object pPrim = valueOf( (BaseObj)pVal, false );
		if( !(pPrim instanceof BaseObj) )
			return toDouble( pPrim );
	}
	throw new IpException( 3007, pVal.toString(), "number" );
}

// as Ip.convertToString: numbers by convertNumber, script objects by their toString
private static String toText( Object pVal ) throws JSException
{
	// Void is handled by the caller; here only null remains.
	if( pVal == null )
		return Ip.STRING_NULL;
	if( pVal instanceof BaseObj )
		return (String)valueOf( (BaseObj)pVal, true );
	// Goes by the numeric value: 'A' gives "65", and 0.1f gives "0.10000000149011612".
	if( pVal instanceof Number || pVal instanceof Character )
		return convertNumber( toDouble( pVal ) );
	return pVal.toString();
}

// the script object's toString or valueOf result; valueOf gives the object itself without one
private static Object valueOf( BaseObj pObj, boolean bString ) throws JSException
{
	try
	{
		RootTaskManager xMgr = pObj.getRootMgr();
		return bString ? xMgr.toString( pObj ) : xMgr.valueOf( pObj );
	}
	catch( ResourceLockException ex )
	{
		throw new IpException( 3007, "object", bString ? "string" : "number" );
	}
}

// a Java value as script value
private static void setJS( Object pVal, UnionAccess aDst )
{
	// JSObject is tested first, so a script object returns as its BaseObj. Every number becomes
	// double, so longs above 2^53 lose precision: 9007199254740993 becomes 9007199254740992. A
	// char becomes its code, so 'A' is 65.0.
	if( pVal instanceof JSObject )
		aDst.setObject( ((JSObject)pVal).getBaseObj() );
	else if( pVal instanceof Boolean )
		aDst.setBoolean( ((Boolean)pVal).booleanValue() );
	else if( pVal instanceof Number || pVal instanceof Character )
		aDst.setDouble( (pVal instanceof Character) ? ((Character)pVal).charValue()
			: ((Number)pVal).doubleValue() );
	else
		aDst.setObject( pVal );
}
}
