package valnotia.js.ip;

import valnotia.js.base.Identifier;
import valnotia.js.base.JSException;
import valnotia.memory.UnionAccess;

/**
 * Constructor object whose toString and valueOf are builtins dispatched through call() by function
 * id; both return the class name.
 */
public class BaseClass extends BaseObj implements RTLCall
{
// static Data
public static final String NAME = "Ctor";

protected static final int ID_TOSTRING = 1;
protected static final int ID_VALUEOF  = 2;

// Data
protected String 	aObjName;
protected String[] pHistoryList;
protected int      iPropCount;

// Methoden

public String[] getHistoryList()
{
    return pHistoryList;
}

public int getPropCount()
{
    return iPropCount;
}

public boolean isArrayClass()
{
    return( false );
}

public BaseClass( RootTaskManager rRootMgr, String rName )
{
    super( rRootMgr );

    aObjName = rName;

    if( 1 != 0 )
    {
        // generate method calls
        newRTLFunctionProperty( Ip.aToStringId,
                                new RTLFunction( rRootMgr, BaseClass.ID_TOSTRING, this ) );

        newRTLFunctionProperty( Ip.aValueOfId,
                                new RTLFunction( rRootMgr, BaseClass.ID_VALUEOF, this ) );

        // generate global method calls
        newRTLFunctionProperty( Ip.aEvalId, Ip.getEvalFunction() );

        // Taken after the three function properties are added, so objects given this class through
        // setClass copy exactly toString, valueOf and eval.
        iPropCount = getIdentArrayCount();

        // Flag-1 properties on this object are read and written through its own getValue and
        // setValue.
        setRTLAccess( this );
    }
}

/**
 * Flags 9 means flag 8 keeps prototype out of the history and is stripped, leaving flag 1 for
 * runtime access. The return value is the number of properties created.
 */
protected int createStaticProps( BaseObj pObj, RootTaskManager rRootMgr )
{
    pObj.newRTLObjectProperty( Ip.aPrototypeId,
                               null,
                               9,
                               9 );

    return( 1 );
}
/**
    Methode, die von RTLCall implementiert wird. Ruft Builtin-Methode auf.
*/
public boolean call( RTLFunction pCaller, BaseObj pBaseObj, UnionAccess Args[], int r,int iActParamCount, UnionAccess aRet ) throws JSException
{
    int id = pCaller.getId();
    // Unknown ids fall through, still report success and leave aRet untouched.
    switch( id )
    {
        case BaseClass.ID_TOSTRING :
            aRet.setObject( getDefToString( pBaseObj ) );
            return( true );

        case BaseClass.ID_VALUEOF :
            getDefValueOf( pBaseObj, aRet );
            return( true );
    }

    return( true );
}
/**
    Methode, die von RTLCall implementiert wird. Wird f?r Read-Access auf implementierte Properties auf dem
    Protoypen aufgerufen.
*/
public void getValue( BaseObj pBaseObj, Identifier aIdent, UnionAccess pUA ) throws JSException
{
}
/**
    Methode, die von RTLCall implementiert wird. Wird f?r Write-Access auf implementierte Properties auf dem
    Protoypen aufgerufen.
*/
public void setValue( BaseObj pBaseObj, Identifier aIdent, UnionAccess pUA ) throws JSException
{
}

protected String getDefToString( BaseObj pBaseObj )
{
    return( aObjName );
}

protected void getDefValueOf( BaseObj pBaseObj, UnionAccess pUA )
{
    pUA.setObject( getDefToString( pBaseObj ) );
}

}
