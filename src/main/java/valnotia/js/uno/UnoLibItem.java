package valnotia.js.uno;

import valnotia.js.base.Identifier;
import valnotia.js.base.IdentifierPool;
import valnotia.js.base.JSException;
import valnotia.js.ip.BaseObj;
import valnotia.js.ip.IpRef;
import valnotia.js.ip.RootTaskManager;
import valnotia.memory.AtomUnion;

/**
 * <code>UnoLibItem</code> is the representant of a path
 * in an UNO library,
 * which is available also through the JavaScript-World.
 */
public class UnoLibItem extends BaseObj {

    private long pCppJavaOwner;

    private UnoLibItem	mpParentItem;
    /**
     * Null for the root item itself. The native path checks are always asked of the root item.
     */
    private UnoLibItem	mpRootItem;
    private Engine	mpEngine;

    protected String		maPath;


    public UnoLibItem( long pC, RootTaskManager pRootMgr, String pPath,
	Engine pEng, UnoLibItem pParent, UnoLibItem pRoot ) {
	super( pRootMgr );

	pCppJavaOwner = pC;

	maPath = pPath;
	mpEngine = pEng;
	mpParentItem = pParent;
	mpRootItem = pRoot;

	bQueryProperty = true;
	setClass( pRootMgr.getBaseClass() );
    }


    protected void finalize() {
	if( pCppJavaOwner != 0 )
	    onFinalize();
	pCppJavaOwner = 0;
    }



    // VCallbacks
    public native void onFinalize();

    protected native boolean isFunction( String pMemberName );
    protected native boolean isValidPath( String pMemberName );
    protected native String getModuleSource( String pFuncPath );

    /**
     * get a property
     * a function of the library compiles its module, a valid
     * sub path gives a new library item
     */
    protected int queryProperty( Identifier pIdentifier ) {
	AtomUnion aNewVal = new AtomUnion();
	int nRet;

	String pVal = pIdentifier.getString();
	String pPath1 = maPath + ".";
	String pPath = pPath1 + pVal;

	// Rootitem suchen
	UnoLibItem pMember, pRootItem = mpRootItem;
	if( pRootItem == null )
	    pRootItem = this;

	// A function here means this item's path is a module. Its source is compiled under the last
	// segment of maPath and stored in the parent under that name, replacing this item there.
	// Example: maPath "Lib.Mod" with "f" checks "Lib.Mod.f", compiles "Lib.Mod" and stores it in
	// the parent as "Mod".
	if( pRootItem.isFunction( pPath ) )
	{
	    // ModuleText auslesen und compilieren
	    String pModuleName = maPath;
	    String	pModuleText = pRootItem.getModuleSource( pModuleName );
	    IpRef	pRef = new IpRef(); 

	    // Name fuer das Compilieren bestimmen
	    // der ist gerade der letze Teilname von maPath
	    String pName = maPath;
	    int nPos = pModuleName.lastIndexOf( '.' );
	    if( nPos != -1 )
		pName = maPath.substring( nPos + 1 );

	    // Modulobjekt im Client erzeugen
	    BaseObj pModObj = mpEngine.compileForLibAccess(
		pModuleName, pModuleText );

	    // Identifier bestimmen
	    Identifier pId = IdentifierPool.aGlobalPool.addIdentifier( pName );

	    if( pModObj != null )
	    {
		if( mpParentItem != null )
		{
		    // Set einfügen und ModData noch setzen
		    aNewVal.setObject( pModObj );
		    if( mpParentItem.getRef( pRef, pId ) )
		    {
			// A failing setValue is ignored and leaves the old value in the parent.
			try {
			    mpParentItem.setValue( pRef, aNewVal ); 
			}
			catch( JSException e ) {}
		    }
		    else
			mpParentItem.newProperty( pId, aNewVal );
		    pModObj.setClassData( mpParentItem );
		}
	    }
	    // The function's value is copied from the module into this item. If it is missing, a void
	    // property is still created.
	    aNewVal.setVoid();
	    if( pModObj != null && pModObj.getRef( pRef, pIdentifier ) )
	    {
		try {
		    pModObj.getValue( pRef, aNewVal );
		} catch( JSException e ) {}
	    }
	    nRet = newProperty( pIdentifier, aNewVal );
	}
	else if( pRootItem.isValidPath( pPath ) )
	{
	    // Children get handle 0, so their finalize never calls onFinalize. They share this item's
	    // root and have it as parent.
	    pMember = new UnoLibItem( 0, aRootMgr,
		pPath, mpEngine, this, pRootItem );
	    aNewVal.setObject( pMember );
	    nRet = newProperty( pIdentifier, aNewVal );
	}
	else
	    nRet = -1;

	return nRet;
    }


    // Fuegt pModObj unter dem Namen pName ein bzw. ersetzt den Wert
    // und setzt dessen ClassData
    void insertModuleBaseObj( BaseObj pModObj, String pName )
    {
	// Identifier bestimmen
	Identifier pId = IdentifierPool.aGlobalPool.addIdentifier( pName );
	AtomUnion aNewVal = new AtomUnion( pModObj );

	/* Set einfügen und ModData noch setzen */
	IpRef pRef = new IpRef();

	if( getRef( pRef, pId ) )
	{
	    // A failing setValue is ignored and leaves the old value. The class data is set either
	    // way.
	    try {
		setValue( pRef, aNewVal ); 
	    } catch( JSException e ) {}
	}
	else
	    newProperty( pId, aNewVal );

	// ModData setzen
	pModObj.setClassData( this );
    }
};
