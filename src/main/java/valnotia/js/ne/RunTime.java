/*
 * Builds the built-in types of the script runtime on a global object. It creates one instance of
 * each built-in class, then binds each one to a global name: most as a constructor function, Math
 * as a plain object. It hands selected classes to the root task manager as factories. It also puts
 * a Packages tree with three child packages on the global object.
 */
package valnotia.js.ne;

import valnotia.js.base.Identifier;
import valnotia.js.base.IdentifierPool;
import valnotia.js.ip.BaseObj;
import valnotia.js.ip.Package;
import valnotia.js.ip.RTLFunction;
import valnotia.js.ip.RootTaskManager;
import valnotia.memory.AtomUnion;

public class RunTime
{
	/**
	 * All class instances are created first, because the registrations below pass them as function
	 * owners and as factories.
	 */
	public RunTime( BaseObj pGlob, RootTaskManager rRoot  )
	{
		// uObj is reused for every object property set below, and its content is replaced before
		// each registration.
		AtomUnion uObj = new AtomUnion();
		aMathClass = new MathClass( rRoot );
		aDateClass = new DateClass( rRoot );
		aArrayClass  = new ArrayClass( rRoot );
		aNumberClass = new NumberClass( rRoot );
		aBooleanClass= new BooleanClass( rRoot );
		aObjectClass = new ObjectClass( rRoot );
		aFunctionClass=new FunctionClass( rRoot );
		aImageClass   =new ImageClass( rRoot, this );
		aOptionClass  =new OptionClass( rRoot, this );
		aStringClass = new StringClass( rRoot );
		aBuildInFunctions = new BuildInFunctions( rRoot, pGlob );

		Identifier aId = IdentifierPool.aGlobalPool.addIdentifier("Date");
		RTLFunction rFunc = new RTLFunction( rRoot, DateClass.ID_DATE_CTOR, aDateClass, aId.getString() );
		pGlob.newRTLFunctionProperty( aId, rFunc );
		rFunc.prepareAsCtor( aDateClass );


		// String is the only constructor here given an argument type array, holding a single code
		// 10.
		int[] aArgTypes = new int[1];
		aArgTypes[0] = 10;
		aId = IdentifierPool.aGlobalPool.addIdentifier("String");
		rFunc = new RTLFunction( rRoot, StringClass.ID_STRING_CTOR, aStringClass, aArgTypes, aId.getString() );
		pGlob.newRTLFunctionProperty( aId, rFunc );
		rFunc.prepareAsCtor( aStringClass );
		// rRoot receives the String and Number classes as factories right after their constructors
		// are registered.
		rRoot.setStringObjFactory( aStringClass );

		aId = IdentifierPool.aGlobalPool.addIdentifier("Number");
		rFunc = new RTLFunction( rRoot, NumberClass.ID_NUMBER_CTOR, aNumberClass, aId.getString() );
		pGlob.newRTLFunctionProperty( aId, rFunc );
		rFunc.prepareAsCtor( aNumberClass );
		rRoot.setNumberObjFactory( aNumberClass );

		aId = IdentifierPool.aGlobalPool.addIdentifier("Boolean");
		rFunc = new RTLFunction( rRoot, BooleanClass.ID_BOOLEAN_CTOR, aBooleanClass, aId.getString() );
		pGlob.newRTLFunctionProperty( aId, rFunc );
		rFunc.prepareAsCtor( aBooleanClass );


		// The Array constructor is kept in a field because StringClass and rRoot both receive it
		// together with the Array class.
		aId = IdentifierPool.aGlobalPool.addIdentifier("Array");
		aArrayCtor  = new RTLFunction( rRoot, ArrayClass.ID_ARRAY_CTOR, aArrayClass, aId.getString() );
		pGlob.newRTLFunctionProperty( aId, aArrayCtor );
		aArrayCtor.prepareAsCtor( aArrayClass );

		aStringClass.setArrayData( aArrayClass, aArrayCtor );
		rRoot.setArrayData( aArrayClass, aArrayCtor );


		aId = IdentifierPool.aGlobalPool.addIdentifier("Object");
		rFunc = new RTLFunction( rRoot, ObjectClass.ID_OBJECT_CTOR, aObjectClass, aId.getString() );
		pGlob.newRTLFunctionProperty( aId, rFunc );
		rFunc.prepareAsCtor( aObjectClass );

		aId = IdentifierPool.aGlobalPool.addIdentifier("Function");
		rFunc = new RTLFunction( rRoot, FunctionClass.ID_FUNCTION_CTOR, aFunctionClass, aId.getString() );
		pGlob.newRTLFunctionProperty( aId, rFunc );
		rFunc.prepareAsCtor( aFunctionClass );
		// The Function constructor and class are also given to rRoot, as its source function
		// constructor and class.
		rRoot.setSourceFunctionCtor( rFunc );
		rRoot.setSourceFunctionClass( aFunctionClass );

		aId = IdentifierPool.aGlobalPool.addIdentifier("Image");
		rFunc = new RTLFunction( rRoot, ImageClass.ID_IMAGE_CTOR, aImageClass, aId.getString() );
		pGlob.newRTLFunctionProperty( aId, rFunc );
		rFunc.prepareAsCtor( aImageClass );

		aId = IdentifierPool.aGlobalPool.addIdentifier("Option");
		rFunc = new RTLFunction( rRoot, OptionClass.ID_OPTION_CTOR, aOptionClass, aId.getString() );
		pGlob.newRTLFunctionProperty( aId, rFunc );
		rFunc.prepareAsCtor( aOptionClass );

		// Math is bound to the MathClass instance itself with flags 8, 9, so its functions and
		// constants are reached as properties; no Math constructor is registered.
		Identifier aMath = IdentifierPool.aGlobalPool.addIdentifier("Math");
		uObj.setObject( aMathClass );
		pGlob.newRTLObjectProperty( aMath, uObj, 8, 9 );

		// Packages gets a root Package. sun, java and netscape are each created as children of it,
		// added as its properties and also bound as globals of the same name, all with flags 8, 0.
		aId = IdentifierPool.aGlobalPool.addIdentifier("Packages");
		Identifier aPack;
		Package aPackage = new Package( rRoot );
		uObj.setObject( aPackage );
		pGlob.newRTLObjectProperty( aId, uObj, 8, 0 );
		uObj.setObject( new Package( aPackage, "sun" ) );
		aPack = IdentifierPool.aGlobalPool.addIdentifier("sun");
		aPackage.newProperty( aPack, uObj );
		pGlob.newRTLObjectProperty( aPack, uObj, 8, 0 );
		uObj.setObject( new Package( aPackage, "java" ) );
		aPack = IdentifierPool.aGlobalPool.addIdentifier("java");
		aPackage.newProperty( aPack, uObj );
		pGlob.newRTLObjectProperty( aPack, uObj, 8, 0 );
		uObj.setObject( new Package( aPackage, "netscape" ) );
		aPack = IdentifierPool.aGlobalPool.addIdentifier("netscape");
		aPackage.newProperty( aPack, uObj );
		pGlob.newRTLObjectProperty( aPack, uObj, 8, 0 );
	}
	/**
	 * Ignores both arguments and returns null.
	 */
	public BaseObj createImage( int width, int height )
	{
		// later on
		return null;
	}

	MathClass	  aMathClass;
	DateClass	  aDateClass;
	StringClass   aStringClass;
	NumberClass   aNumberClass;
	BooleanClass  aBooleanClass;
	private ArrayClass    aArrayClass;
	ObjectClass   aObjectClass;
	FunctionClass aFunctionClass;
	ImageClass	  aImageClass;
	OptionClass	  aOptionClass;
	BuildInFunctions aBuildInFunctions;
/**
 * Holds the Array constructor built above, alongside the class instances in the fields before it.
 */
private RTLFunction aArrayCtor;

}
