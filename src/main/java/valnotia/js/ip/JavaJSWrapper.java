/*
 * Base for generated classes that pass calls on, by method name and argument array, to a
 * JavaCallee together with a stored target object. The result is then converted to the caller's
 * declared return type. setObject must run before any invoke method, since each one reads both
 * fields. Each primitive variant converts the untyped result through CallJava.convertTo with a
 * UnionAccess type tag; if a JSException is thrown, it returns false or zero instead.
 * JavaCallback's generated code calls the three-argument invokeL for reference returns other than
 * Object, and the two-argument one for Object.
 */
package valnotia.js.ip;

import valnotia.js.base.JSException;
import valnotia.memory.UnionAccess;

// Baseclass for generated Classes. A generated class implements all
// Methods from a referenced Interface and forwards them by
// calling the invokeX() methods of this class to the JavaCallee.

public abstract class JavaJSWrapper
{
	/**
	 * Receives every forwarded call; while null, any invoke method throws NullPointerException.
	 */
	private JavaCallee aCallee;
	/**
	 * Passed unchanged as the first argument of each callee call, so one callee can serve several
	 * wrapped targets.
	 */
	private Object aObj;

//============================================================

public void setObject( JavaCallee aCallee, Object aObj )
{
	this.aCallee = aCallee;
	this.aObj = aObj;
}


//============================================================
//============================================================
//============================================================
//============================================================

protected void invokeV( String MethodName, Object ap[] )
{
	aCallee.invoke( aObj,MethodName,ap );
}

//============================================================

protected boolean invokeZ( String MethodName, Object ap[] )
{
	// The callee's result may be of any type; convertTo, not a plain cast, turns it into a Boolean
	// before unboxing.
	Object Value = aCallee.invoke( aObj,MethodName,ap );
	boolean Ret = false;
	try
	{
		Ret = ((Boolean)CallJava.convertTo( Value,UnionAccess.BOOLEAN,null)).booleanValue();
	} catch( JSException e ) {}
	return Ret;
}
//============================================================

protected byte invokeB( String MethodName, Object ap[] )
{
	Object Value = aCallee.invoke( aObj,MethodName,ap );
	byte Ret = 0;
	try
	{
		Ret = ((Byte)CallJava.convertTo( Value,UnionAccess.BYTE,null)).byteValue();
	} catch( JSException e ) {}
	return Ret;
}
//============================================================

protected short invokeS( String MethodName, Object ap[] )
{
	Object Value = aCallee.invoke( aObj,MethodName,ap );
	short Ret = 0;
	try
	{
		Ret = ((Short)CallJava.convertTo( Value,UnionAccess.SHORT,null)).shortValue();
	} catch( JSException e ) {}
	return Ret;
}
//============================================================

protected char invokeC( String MethodName, Object ap[] )
{
	Object Value = aCallee.invoke( aObj,MethodName,ap );
	char Ret = 0;
	try
	{
		Ret = ((Character)CallJava.convertTo( Value,UnionAccess.CHAR,null)).charValue();
	} catch( JSException e ) {}
	return Ret;
}
//============================================================

protected int invokeI( String MethodName, Object ap[] )
{
	Object Value = aCallee.invoke( aObj,MethodName,ap );
	int Ret = 0;
	try
	{
		// A failed conversion leaves Ret at 0, so the caller cannot tell a real 0 from a failure.
		Ret = ((Integer)CallJava.convertTo( Value,UnionAccess.INT,null)).intValue();
	} catch( JSException e ){}
	return Ret;
}
//============================================================

protected long invokeJ( String MethodName, Object ap[] )
{
	Object Value = aCallee.invoke( aObj,MethodName,ap );
	long Ret = 0;
	try
	{
		Ret = ((Long)CallJava.convertTo( Value,UnionAccess.LONG,null)).longValue();
	} catch( JSException e ){}
	return Ret;
}
//============================================================

protected float invokeF( String MethodName, Object ap[] )
{
	Object Value = aCallee.invoke( aObj,MethodName,ap );
	float Ret = 0;
	try
	{
		Ret = ((Float)CallJava.convertTo( Value,UnionAccess.FLOAT,null)).floatValue();
	} catch( JSException e ) {}
	return Ret;
}
//============================================================

protected double invokeD( String MethodName, Object ap[] )
{
	Object Value = aCallee.invoke( aObj,MethodName,ap );
	double Ret = 0;
	try
	{
		Ret = ((Double)CallJava.convertTo( Value,UnionAccess.DOUBLE,null)).doubleValue();
	} catch( JSException e ) {}
	return Ret;
}
//============================================================

protected Object invokeL( String MethodName, Object ap[] )
{
	// No conversion here; the callee's result, null included, goes straight back to the generated
	// code.
	Object Value = aCallee.invoke( aObj,MethodName,ap );
	return Value;
}
//============================================================

protected Object invokeL( String ClassName, String MethodName, Object ap[] ) 
{
	Object Value = aCallee.invoke( aObj,MethodName,ap );

	// A null result skips class loading and conversion and comes back as null.
	if( Value != null )
	try
	{
		// ClassName is the dotted name from Class.getName, e.g. java.lang.String, or the bracket
		// form such as [Ljava.lang.String; for arrays, which Class.forName also accepts.
		Class aClass = Class.forName( ClassName );
		Value = CallJava.convertTo( Value,UnionAccess.OBJECT, aClass);
	}
	catch(JSException e)
	{
		// A value that cannot be converted to the target class is dropped and not passed on.
		Value=null;
	}
	catch( ClassNotFoundException e)
	{
		// An unloadable class also yields null, so generated code sees null rather than an
		// exception.
		Value=null;
	}

	return Value;
}


//============================================================
//============================================================
//============================================================
//============================================================


} // class JavaJSWrapper
