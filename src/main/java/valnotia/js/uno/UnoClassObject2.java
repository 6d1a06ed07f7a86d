package valnotia.js.uno;

import valnotia.js.base.Identifier;
import valnotia.js.base.JSException;
import valnotia.js.ip.BaseClass;
import valnotia.js.ip.BaseObj;
import valnotia.js.ip.RTLCall;
import valnotia.js.ip.RTLFunction;
import valnotia.js.ip.RootTaskManager;
import valnotia.memory.AtomUnion;
import valnotia.memory.UnionAccess;

/**
 * <code>UnoClassObject2</code> is the representant of internal
 * Java-classes, which are available also through the JavaScript-World.
 *
 */

public class UnoClassObject2 extends RTLFunction implements RTLCall  {

    private long pCppJavaOwner;  // C++ pointer is implicitely a friend


    /**
     *
     */
    public UnoClassObject2( long pC, RootTaskManager pRootMgr ) {
	// virtual constructor does not set any argument
	super( pRootMgr, 0, null );
	// i am my own user_call
	aCallObj = this;

	pCppJavaOwner = pC;

	bQueryProperty = true;

	BaseClass pCls = pRootMgr.getBaseClass();
	setClass( pCls );
	prepareAsCtor( pCls );
    }


    protected void finalize() {
	// onFinalize runs only for a non-zero handle, and at most once, since the handle is zeroed
	// after it.
	if( pCppJavaOwner != 0 )
	    onFinalize();
	pCppJavaOwner = 0;
    }


    /**
     * get a property
     * only static methods are found in the object class
     * we do not need an addTo method, we do not change values.
     */
    protected int queryProperty( Identifier pIdentifier ) {
	String pName = pIdentifier.getString();
	Object pNewObj = getValueForName( getRootMgr(), pName );
	// A null from the native lookup means the name is unknown, and no property is created.
	if( pNewObj == null )
	    return -1;

	AtomUnion aNewValue = new AtomUnion();
	int nNewFlag = getTypeForName( pName );

	// A value that cannot be converted still creates the property, holding void.
	try {
	    UnoObject2.objectToUnionAccess( pNewObj, aNewValue );
	} catch( JSException e ) {
	    aNewValue.setVoid();
	}

	// Uno-Typ (10) wird auf der Seite des JavaScripts als
	// Objekt (9) gefuehrt
	if( nNewFlag == 10 )
	    nNewFlag = 9;
	int nRet = newRTLObjectProperty(
	    pIdentifier, aNewValue, 0, nNewFlag );

	return nRet;
    }


    /**
     * implements the RTLCall interface
     * in order to be able to instantiate this object in the context
     * of a RTLFunction
     * we have to implement an user-defined call ( in a broader scope
     * we also implement an user-defined constructor ). At the moment
     * we do not have any parameters, so this call function should
     * do quite easy work
     */
    public boolean call( RTLFunction aMethodToCall,
			 BaseObj pCallObj,
			 UnionAccess pParamArray[],
			 int nLineNr,
			 int nNumOfParams,
			 UnionAccess pUA_Ret ) throws JSException
    {
	// Parameters are ignored. Each call asks the native create for the object to return.
	pUA_Ret.setObject( create( getRootMgr() ) );
	return true;
    }


    /**
     * Native Methoden
     */
    public native void onFinalize();

    public native BaseObj create( RootTaskManager pRootMgr );
    // get value for name
    public native Object getValueForName( RootTaskManager pRootMgr, String pName );
    // get type for name
    public native int getTypeForName( String pName );


    /**
     * [Implementation of BaseAccess]
     *
     * just a stub
     */
    public void getValue( BaseObj pSource,
			  Identifier pName,
			  UnionAccess pRet ) throws JSException {
	// Both direct access paths refuse with the same error code 3004.
	throw new JSException( 3004 );
    }


    /**
     * [Implementation of BaseAccess]
     *
     * setting static values is denied
     */

    public void setValue(BaseObj pSource,
			 Identifier pName,
			 UnionAccess pVal ) throws JSException
    {
	throw new JSException( 3004 );
    }


};
