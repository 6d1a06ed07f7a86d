/*
 * Holds a script object's named properties and its numeric-index properties, each in its own set
 * of parallel arrays whose type code picks which slot holds the value: 1 is a boolean kept as
 * 0.0/1.0 in the double slot, 8 a double, 9 an object, anything else reads as void. A lookup first
 * turns an identifier or index into an IpRef via getRef, then getValue/setValue act on that ref;
 * identifiers are searched in own slots, then the queryProperty hook, then the prototype from the
 * CtorAccess. Slots whose flag has bit 1 are read and written through the RTLCall instead of the
 * arrays. A history list records the order in which properties were added.
 */
package valnotia.js.ip;

import valnotia.js.base.Identifier;
import valnotia.js.base.IdentifierPool;
import valnotia.js.base.JSException;
import valnotia.memory.AtomUnion;
import valnotia.memory.UnionAccess;

public class BaseObj
{
// Data

// Referenz-Variablen fuer gueltige Java->JS Aufrufe
private netscape.javascript.JSObject pJSObject;

protected Object pClassData;		// App-Daten

/**
 * Supplies the prototype object that getRef searches when the identifier is not among the own
 * slots.
 */
private CtorAccess	pCtorAccess;		// Ctor-Daten
/**
 * Set by setClass; isJSArray delegates to it and getPropWithClassInHistory reads its history
 * before this object's own.
 */
private BaseClass	pClass;

/**
 * Receives reads and writes of identifier slots whose flag has bit 1 set; initProperties takes it
 * over from the source object.
 */
private RTLCall 	pRTLAccess;		// Access auf Runtime-Library falls Objekt der RTL Child ist

protected	RootTaskManager	aRootMgr;			// RootManager

/**
 * Scratch reference reused by newProperty, newRTLObjectProperty and the array index accessors, so
 * its contents only hold until the next such call.
 */
private IpRef aHelpRef = new IpRef();

/**
 * Created on first need and reused by setValue as the target of type conversions.
 */
AtomUnion pConvertAtomUnion;

// Flag fuer queryProperty: Die Eigenschaften muessen erst an Hand ihres Namen bestimmt werden,
// der erst hier angegeben wird.
protected boolean bQueryProperty;
/**
 * Once set, getRef asks queryProperty for identifiers not found among the own slots, before trying
 * the prototype.
 */
public void enableQueryProperty() { bQueryProperty = true; }

// Flag bJSbxArrayObject: Indexwerte werden ueber getCppIndexValue() geliefert und
// jeder Index ist gueltig.
protected boolean bJSbxArrayObject;

public boolean isJSArray()
{
    if( pClass != null )
        return( pClass.isArrayClass() );

    return( false );
}

/**
 * Builds a Java array with one entry per index from 0 to iIndexArrayMax, converting each through
 * one reused AtomUnion; for example a maximum of 2 gives 3 entries, and -1 gives an empty array.
 */
public Object getIndexArray()
{
    int nCount = iIndexArrayMax + 1;
    AtomUnion aUnion = new AtomUnion();
    Object[] pArray = new Object[ nCount ];
    for( int i = 0; i < nCount; i++ )
    {
        switch( pIndexTypes[ i ] )
        {
            case 1:
                aUnion.setBoolean( pIndexDbls[ i ] != 0.0 );
                break;
            case 8:
                aUnion.setDouble( pIndexDbls[ i ] );
                break;
            case 9:
                aUnion.setObject( pIndexObjs[ i ] );
                break;
            default:
                aUnion.setVoid();
                break;
        }
        pArray[ i ] = CallJava.toObject( aUnion );
    }
    return( pArray );
}

/**
 * Default returns false; subclasses that handle calls themselves override it.
 */
public boolean callMethod( Object pClassData, UnionAccess Args[], int iParamStart,
                            int iActParamCount, UnionAccess aRet ) throws JSException
{
    return( false );
}

public final void setCtor( CtorAccess pAccess )
{
    pCtorAccess = pAccess;
}

/**
 * Replaces this object's identifier slots with copies of the first getPropCount() slots of the
 * class, so the class must already have built its properties; pClass must not be null.
 */
public final void setClass( BaseClass pClass )
{
    this.pClass = pClass;

    int nStatCount = this.pClass.getPropCount();
    initProperties( this.pClass, 0, nStatCount );
}

public final BaseClass getBaseClass()
{
    return pClass;
}

/**
 * The wrapper is made once and the same instance is returned afterwards.
 */
public netscape.javascript.JSObject getJSObject()
{
    // JSObject-Huelle wird beim ersten Zugriff erzeugt
    if( pJSObject == null)
        this.pJSObject = new JSObject( this );
    return( pJSObject );
}

public final void setClassData( Object pData )
{
    pClassData = pData;
}

protected final int getIdentArrayCount()
{
    return iIdentArrayCount;
}

/**
 * Returns null for an index past the identifier count or a slot whose flag has bit 8; function
 * properties are stored with flags 24, which includes 8, so they never get a name here.
 */
protected final String getPropertyName( int nIndex )
{
        if( (nIndex >= iIdentArrayCount) ||
            ((pFlags != null && pFlags.length > nIndex) &&
             (pFlags[nIndex] & 8) != 0) )
            return( null );

        return( pIdentArray[nIndex].getString() );
}

public final Object getClassData()
{
    return pClassData;
}

public final void setRTLAccess( RTLCall pRTLClass )
{
    pRTLAccess = pRTLClass;
}

public final RootTaskManager getRootMgr()
{
    return aRootMgr;
}

public final void setRootMgr( RootTaskManager rRootMgr )
{
    aRootMgr = rRootMgr;
}

protected final IdentifierPool getIdentifierPool()
{
    return IdentifierPool.aGlobalPool;
}

/**
 * Identifiers are matched by reference, not by string. A match returns true at once unless its
 * flag has bit 0x10, which marks a default entry that a later own entry or the prototype may
 * shadow; then the scan goes on and only bFound is kept. A prototype hit fills the ref with the
 * prototype slot but returns false, so callers must look at the ref's prototype object rather than
 * the result to know a value exists.
 */
public boolean getRef( IpRef rRef, Identifier aIdent )
{
    boolean bFound = false;
    if( pIdentArray != null )
    {
        for( int i = 0; i < iIdentArrayCount; i++ )
        {
            if( pIdentArray[ i ] == aIdent )
            {
                rRef.setRefData( i, BaseObj.HISTORY_IDENTIFIER );
                if( pFlags == null || pFlags.length <= i || (pFlags[ i ] & 0x10) == 0 )
                    return( true );
                bFound = true;
            }
        }
    }

    int nQueryIndex;
    // queryProperty is only asked when nothing, not even a shadowable default, matched.
    if( bQueryProperty && !bFound && (nQueryIndex = queryProperty( aIdent )) != -1 )
    {
        rRef.setRefData( nQueryIndex, BaseObj.HISTORY_IDENTIFIER );
        return( true );
    }

    // im Prototypen suchen
    BaseObj pProtoObj;
    if( pCtorAccess != null && (pProtoObj = pCtorAccess.getPrototypeObj()) != null )
    {
        Identifier[] pProtoIdents = pProtoObj.pIdentArray;
        for( int i = 0; i < pProtoObj.iIdentArrayCount; i++ )
        {
            if( pProtoIdents[ i ] == aIdent )
            {
                rRef.setPrototypeData( i, pProtoObj );
                return( false );
            }
        }
        return( bFound );
    }
    return( bFound );
}

/**
 * Appends a new identifier slot without checking for an existing one, records it in the history,
 * takes a pool reference and stores the initial value; a JSException from setValue is swallowed.
 * Returns the new slot's index.
 */
public int newProperty( Identifier aIdent, UnionAccess pUA )
{
    if( pHistoryState == null || (iHistoryCount) >= pHistoryState.length )
        resizeHistory();

    pHistoryState[ iHistoryCount ] = HISTORY_IDENTIFIER;
    pHistoryIndex[ iHistoryCount++ ] = iIdentArrayCount;

    if( pIdentArray == null || iIdentArrayCount >= pIdentArray.length )
        resizeIdentArray();

    pIdentArray[ iIdentArrayCount ] = aIdent;
    IdentifierPool.aGlobalPool.addRef( aIdent );

    // The count is incremented only after setValue, so the ref points at the slot just filled.
    aHelpRef.setRefData( iIdentArrayCount, BaseObj.HISTORY_IDENTIFIER );
    try
    {
        setValue( aHelpRef, pUA );
    }
    catch( JSException e )
    {
    }

    return( iIdentArrayCount++ );
}

/**
 * An index up to iIndexArrayMax is accepted; array-like objects (bJSbxArrayObject) accept every
 * index.
 */
public boolean getRef( IpRef rRef, int nIndex )
{
    if( nIndex > iIndexArrayMax && !bJSbxArrayObject )
        return( false );

    rRef.setRefData( nIndex, BaseObj.HISTORY_INDEX );
    return( true );
}

/**
 * Raises iIndexArrayMax if needed, grows the index arrays, records the index in the history and
 * stores the value, swallowing a JSException. Always returns true.
 */
public final boolean newProperty( int nIndex, UnionAccess pUA )
{
    if( nIndex > iIndexArrayMax )
        iIndexArrayMax = nIndex;

    // Example: with arrays of length 6, index 6 calls resizeIndexArray(7), which rounds the growth
    // up to 100 entries.
    if( pIndexTypes == null || nIndex >= pIndexTypes.length )
        resizeIndexArray( iIndexArrayMax + 1 );

    if( pHistoryState == null || (iHistoryCount) >= pHistoryState.length )
        resizeHistory();

    pHistoryState[ iHistoryCount ] = HISTORY_INDEX;
    pHistoryIndex[ iHistoryCount++ ] = nIndex;

    aHelpRef.setRefData( nIndex, BaseObj.HISTORY_INDEX );
    try
    {
        setValue( aHelpRef, pUA );
    }
    catch( JSException e )
    {
    }

    return( true );
}

/**
 * Checked in order: a prototype ref reads the prototype's slot, an index ref reads the index
 * arrays (or getCppIndexValue for array-like objects), a slot flagged with bit 1 asks the RTLCall,
 * and everything else reads the own identifier arrays.
 */
public void getValue( IpRef rRef, UnionAccess pUA ) throws JSException
{
    // Wert liegt am Prototypen
    if( rRef.pProtRefObj != null )
    {
        BaseObj pProtObj = rRef.pProtRefObj;
        int nProtIndex = rRef.iProtRefIndex;
        switch( pProtObj.pIdentTypes[ nProtIndex ] )
        {
            case 1:
                pUA.setBoolean( pProtObj.pIdentDbls[ nProtIndex ] != 0.0 );
                return;
            case 8:
                pUA.setDouble( pProtObj.pIdentDbls[ nProtIndex ] );
                return;
            case 9:
                pUA.setObject( pProtObj.pIdentObjs[ nProtIndex ] );
                return;
            default:
                pUA.setVoid();
                return;
        }
    }

    int nIndex = rRef.iRefIndex;
    if( rRef.iRefUserData == BaseObj.HISTORY_INDEX )
    {
        if( bJSbxArrayObject )
        {
            getCppIndexValue( nIndex, pUA );
            return;
        }
        switch( pIndexTypes[ nIndex ] )
        {
            case 1:
                pUA.setBoolean( pIndexDbls[ nIndex ] != 0.0 );
                return;
            case 8:
                pUA.setDouble( pIndexDbls[ nIndex ] );
                return;
            case 9:
                pUA.setObject( pIndexObjs[ nIndex ] );
                return;
            default:
                pUA.setVoid();
                return;
        }
    }

    // Eigenschaft wird von der Runtime-Library geliefert
    int nFlags;
    // Bit 1 in the flag marks a property whose value lives in the runtime library rather than in
    // the arrays.
    if( pFlags != null && pFlags.length > nIndex && (nFlags = pFlags[ nIndex ]) != 0 && (nFlags & 1) != 0 )
    {
        pRTLAccess.getValue( this, pIdentArray[ nIndex ], pUA );
        if( (nFlags & 3) != 0 )
            nFlags &= ~3;
        return;
    }

    // Type 0, written by setValue for a null value, falls to the default and reads as void.
    switch( pIdentTypes[ nIndex ] )
    {
        case 1:
            pUA.setBoolean( pIdentDbls[ nIndex ] != 0.0 );
            return;
        case 8:
            pUA.setDouble( pIdentDbls[ nIndex ] );
            return;
        case 9:
            pUA.setObject( pIdentObjs[ nIndex ] );
            return;
        default:
            pUA.setVoid();
            return;
    }
}

/**
 * A null pUA resets the slot's type to 0 so it reads as void. For an identifier slot whose flag
 * has bit 1, the value goes to the RTLCall after an optional conversion to the slot's needed type;
 * other slots store it in the arrays by type.
 */
public void setValue( IpRef rRef, UnionAccess pUA ) throws JSException
{
    UnionAccess pValue = pUA;
    int nIndex = rRef.iRefIndex;
    if( rRef.iRefUserData == BaseObj.HISTORY_INDEX )
    {
        if( pUA == null )
        {
            pIndexTypes[ nIndex ] = 0;
            return;
        }
        // The type is stored even when it is not 1, 8 or 9; the old double or object then stays in
        // place but getValue reports void.
        int nType = pUA.getType();
        pIndexTypes[ nIndex ] = nType;
        switch( nType )
        {
            case 1:
                pIndexDbls[ nIndex ] = pUA.getBoolean() ? 1.0 : 0.0;
                return;
            case 8:
                pIndexDbls[ nIndex ] = pUA.getDouble();
                return;
            case 9:
                pIndexObjs[ nIndex ] = pUA.getObject();
                return;
            default:
                break;
        }
    }
    else
    {
        int nFlags;
        if( pFlags != null && pFlags.length > nIndex && (nFlags = pFlags[ nIndex ]) != 0 )
        {
            // Clearing bit 0x10 on the first write makes getRef stop treating this slot as a
            // shadowable default.
            if( (nFlags & 0x10) != 0 )
                pFlags[ nIndex ] &= ~0x10;

            if( (nFlags & 1) != 0 )
            {
                boolean bLocation = false;
                int nNeeded;
                if( pNeededType != null && pNeededType.length > nIndex && (nNeeded = pNeededType[ nIndex ]) != 0 )
                {
                    // Needed type 9 means no conversion; other needed types convert into the
                    // reused pConvertAtomUnion when the incoming type differs.
                    if( nNeeded != 9 )
                    {
                        // Wert in den gewuenschten Typ konvertieren
                        if( nNeeded != pUA.getType() )
                        {
                            if( pConvertAtomUnion == null )
                                pConvertAtomUnion = new AtomUnion();
                            CallJava.convertTo( pUA, nNeeded, null, pConvertAtomUnion, false );
                            pValue = pConvertAtomUnion;
                        }
                    }
                    else if( Ip.aLocationId == pIdentArray[ nIndex ] )
                    {
                        bLocation = true;
                    }
                }

                if( bLocation )
                {
                    // Zuweisung an location setzt dessen href
                    AtomUnion aUnion = new AtomUnion();
                    // Reads the current location object through the same RTL path, then assigns
                    // the original, unconverted value to that object's href property.
                    getValue( rRef, aUnion );
                    BaseObj pObj = (BaseObj)aUnion.getObject();
                    if( pObj.getRef( aHelpRef, Ip.aHrefId ) )
                        pObj.setValue( aHelpRef, pUA );
                }
                else
                {
                    // pValue is either the caller's value or its converted copy.
                    pRTLAccess.setValue( this, pIdentArray[ nIndex ], pValue );
                }
                if( (nFlags & 3) != 0 )
                    nFlags &= ~3;
                return;
            }
        }

        // Slots with flags but without bit 1 reach this plain storage path.
        if( pUA == null )
        {
            pIdentTypes[ nIndex ] = 0;
            return;
        }
        int nType = pUA.getType();
        pIdentTypes[ nIndex ] = nType;
        switch( nType )
        {
            case 1:
                pIdentDbls[ nIndex ] = pUA.getBoolean() ? 1.0 : 0.0;
                return;
            case 8:
                pIdentDbls[ nIndex ] = pUA.getDouble();
                return;
            case 9:
                pIdentObjs[ nIndex ] = pUA.getObject();
                return;
            default:
                break;
        }
    }
}

// History
protected
static final byte HISTORY_DELETED	= 0;

/**
 * Also used as the marker in an IpRef's user data for index refs.
 */
protected
static final byte HISTORY_INDEX		= 1;			// Listeneintrag, der auf Index zeigt

/**
 * Also used as the marker in an IpRef's user data for identifier refs.
 */
protected
static final byte HISTORY_IDENTIFIER	= 2;			// Listeneintrag, der auf Identifier-Eigenschaft
														// zeigt

private byte[]		pHistoryState;
/**
 * Parallel to pHistoryState: holds the index value for index entries and the identifier slot
 * number for identifier entries.
 */
private int[]		pHistoryIndex;
private int 		iHistoryCount;

// Identifier Array
private Identifier[]	pIdentArray;
/**
 * pIdentTypes, pIdentDbls and pIdentObjs share indices with pIdentArray and are always grown
 * together by resizeIdentArray.
 */
private int[]			pIdentTypes;
private double[]		pIdentDbls;
private Object[]		pIdentObjs;

/**
 * May be null or shorter than the identifier arrays, so every read checks its length first; bits
 * used here are 1 (runtime library), 8 (hidden name) and 0x10 (shadowable default).
 */
private int[]		pFlags;
/**
 * Per slot type that values written through the runtime library are converted to; 0 means none.
 */
private int[]		pNeededType;

private int 		iIdentArrayCount;
/**
 * Slots below this count are kept by ClrAllDynVars; initProperties sets it to the number of copied
 * slots.
 */
private int			iBasePropCount;

// Index Array

private int[]		pIndexTypes;
private double[]	pIndexDbls;
private Object[]	pIndexObjs;
/**
 * -1 means no index property exists yet.
 */
private int iIndexArrayMax = -1;

// Konstanten
private static final byte INDEX_ARRAY_STEP = 100;
private static final byte IDENT_ARRAY_STEP = 100;


public BaseObj( RootTaskManager rRootMgr )
{
    aRootMgr = rRootMgr;
}

/**
 * Gives back to the pool each identifier reference taken when a slot was added.
 */
protected void finalize()
{
    // zugehoerige Identifier im Pool freigeben
    for( int i = 0; i < iIdentArrayCount; i++ )
    {
        IdentifierPool.aGlobalPool.releaseIdentifier( pIdentArray[ i ] );
    }
}

protected boolean isUnoObject()
{
    return( false );
}

/**
 * Treats the class history and this object's history as one list: positions below the class's
 * HistoryList length or history count come from the class, later ones from the own history shifted
 * by the class count. Example: class count 3, pList null, position 5 reads own entry 2. Returns
 * null when the position is past both; pClass must be set.
 */
protected String getPropWithClassInHistory( int iHistoryIndex )
{
    String aProp = null;
    String[] pList = pClass.getHistoryList();
    BaseObj pObj = (BaseObj)pClass;
    int nClassCount = pObj.iHistoryCount;
    if( pList != null && pList.length > iHistoryIndex )
    {
        aProp = pList[ iHistoryIndex ];
    }
    else if( nClassCount > iHistoryIndex )
    {
        if( pObj.pHistoryState[ iHistoryIndex ] == BaseObj.HISTORY_INDEX )
        {
            aProp = String.valueOf( pObj.pHistoryIndex[ iHistoryIndex ] );
        }
        else
        {
            aProp = pObj.pIdentArray[ pObj.pHistoryIndex[ iHistoryIndex ]].getString();
        }
    }
    else
    {
        // Wenn in der Baseclass (pObj) nicht mehr drin ist als iHistoryCount, dann werden wir
        // nicht in pClass->HistoryList oder pClass->HistoryIndex sondern in lokalen HistoryIndex
        // verweisen.
        iHistoryIndex -= nClassCount;
        if( this.iHistoryCount > iHistoryIndex )
        {
            if( pHistoryState[ iHistoryIndex ] == BaseObj.HISTORY_INDEX )
            {
                aProp = String.valueOf( pHistoryIndex[ iHistoryIndex ] );
            }
            else
            {
                aProp = pIdentArray[ pHistoryIndex[ iHistoryIndex ]].getString();
            }
        }
    }
    return( aProp );
}

/**
    wird im Konstructor der RTL-Objekte aufgerufen
*/
public int newRTLFunctionProperty( Identifier rPropertyName, RTLFunction pFct )
{
    // 24 is 16 plus 8: the slot is a shadowable default for getRef and has no name in
    // getPropertyName; no history entry is written for it.
    int nFlags = 24;
    if( pIdentArray == null || iIdentArrayCount >= pIdentArray.length )
        resizeIdentArray();

    if( pHistoryState == null || (iHistoryCount) >= pHistoryState.length )
        resizeHistory();

    pIdentArray[ iIdentArrayCount ] = rPropertyName;
    IdentifierPool.aGlobalPool.addRef( rPropertyName );

    // The function is stored directly as an object slot, bypassing setValue and its flag handling.
    pIdentObjs[ iIdentArrayCount ] = pFct;
    pIdentTypes[ iIdentArrayCount ] = 9;

    if( nFlags != 0 )
    {
        if( pFlags == null )
        {
            // Flags get 10 spare slots and are only reallocated when the new index reaches the
            // array length.
            pFlags = new int[ iIdentArrayCount + 10 ];
        }
        else
        {
            int nActSize = pFlags.length;
            if( nActSize <= iIdentArrayCount )
            {
                int[] pFlagArray = new int[ iIdentArrayCount + 10 ];
                // Inhalt des alten Arrays uebertragen
                System.arraycopy( pFlags, 0, pFlagArray, 0, nActSize );
                pFlags = pFlagArray;
            }
        }
        pFlags[ iIdentArrayCount ] = nFlags;
    }

    return( iIdentArrayCount++ );
}


/**
    Legt eine Eigenschaft mit Flags und gewuenschtem Werttyp an.

    Flag 8 - Eigenschaft wird nicht in die History eingetragen, das Flag selbst wird
             nicht gespeichert

    nNeededValueType != 0 - Werte, die ueber die Runtime-Library gesetzt werden, werden
                            vorher in diesen Typ konvertiert
*/

public int newRTLObjectProperty( Identifier rPropertyName, UnionAccess aSpecialValue, int nFlags, int nNeededValueType )
{
    // Bit 8 keeps the property out of the history and is then stripped, so it is not stored; for
    // example createStaticProps passes 9 and the slot keeps flag 1.
    if( (nFlags & 8) == 0 )
    {
        if( pHistoryState == null || (iHistoryCount) >= pHistoryState.length )
            resizeHistory();

        pHistoryState[ iHistoryCount ] = HISTORY_IDENTIFIER;
        pHistoryIndex[ iHistoryCount++ ] = iIdentArrayCount;
    }
    else
    {
        nFlags &= (~8);
    }

    if( pIdentArray == null || iIdentArrayCount >= pIdentArray.length )
        resizeIdentArray();

    pIdentArray[ iIdentArrayCount ] = rPropertyName;
    IdentifierPool.aGlobalPool.addRef( rPropertyName );

    // The initial value is stored before the flags are set, so setValue writes it into the arrays
    // instead of sending it to the runtime library.
    if( aSpecialValue != null )
    {
        aHelpRef.setRefData( iIdentArrayCount, BaseObj.HISTORY_IDENTIFIER );
        try
        {
            setValue( aHelpRef, aSpecialValue );
        }
        catch( JSException e )
        {
        }
    }

    if( nFlags != 0 )
    {
        if( pFlags == null )
        {
            pFlags = new int[ iIdentArrayCount + 10 ];
        }
        else
        {
            int nActSize = pFlags.length;
            if( nActSize <= iIdentArrayCount )
            {
                int[] pFlagArray = new int[ iIdentArrayCount + 10 ];
                // Inhalt des alten Arrays uebertragen
                System.arraycopy( pFlags, 0, pFlagArray, 0, nActSize );
                pFlags = pFlagArray;
            }
        }
        pFlags[ iIdentArrayCount ] = nFlags;
    }

    if( nNeededValueType != 0 )
    {
        if( pNeededType == null )
        {
            pNeededType = new int[ iIdentArrayCount + 10 ];
        }
        else
        {
            int nActSize = pNeededType.length;
            if( nActSize <= iIdentArrayCount )
            {
                int[] pNeededTypeArray = new int[ iIdentArrayCount + 10 ];
                // Inhalt des alten Arrays uebertragen
                System.arraycopy( pNeededType, 0, pNeededTypeArray, 0, nActSize );
                pNeededType = pNeededTypeArray;
            }
        }
        pNeededType[ iIdentArrayCount ] = nNeededValueType;
    }

    return( iIdentArrayCount++ );
}


/**
 * Default returns null; subclasses override it.
 */
public Object valueOf()
{
    return( null );
}

/**
 * Copies nPropCount slots starting at nPropStartIndex into new arrays of exactly that size, so the
 * next added property grows them by 100. Stored objects are shared, not cloned. Flags and needed
 * types are copied to the end of the source arrays, spare slots included. The history is not
 * copied. pFrom must have allocated identifier arrays covering the requested range.
 */
public void initProperties( BaseObj pFrom, int nPropStartIndex, int nPropCount )
{
    // Identifier ?bernehmen
    pIdentArray = new Identifier[ nPropCount ];
    System.arraycopy( pFrom.pIdentArray, nPropStartIndex, pIdentArray, 0, nPropCount );
    // Identifier im Pool refcounten
    for( int i = 0; i < nPropCount; i++ )
    {
        Identifier rIdent = pIdentArray[ i ];
        if( rIdent != null )
        {
            IdentifierPool.aGlobalPool.addRef( rIdent );
        }
    }

    // Types ?bernehmen
    pIdentTypes = new int[ nPropCount ];
    System.arraycopy( pFrom.pIdentTypes, nPropStartIndex, pIdentTypes, 0, nPropCount );

    // double-Werte ?bernehmen
    pIdentDbls = new double[ nPropCount ];
    System.arraycopy( pFrom.pIdentDbls, nPropStartIndex, pIdentDbls, 0, nPropCount );

    // Objekte ?bernehmen
    pIdentObjs = new Object[ nPropCount ];
    System.arraycopy( pFrom.pIdentObjs, nPropStartIndex, pIdentObjs, 0, nPropCount );

    // Flags falls vorhanden, erzeugen
    if( pFrom.pFlags != null )
    {
        int nLen = pFrom.pFlags.length - nPropStartIndex;
        pFlags = new int[ nLen ];
        System.arraycopy( pFrom.pFlags, nPropStartIndex, pFlags, 0, nLen );
    }

    // Typeninformation
    if( pFrom.pNeededType != null )
    {
        int nLen = pFrom.pNeededType.length - nPropStartIndex;
        pNeededType = new int[ nLen ];
        System.arraycopy( pFrom.pNeededType, nPropStartIndex, pNeededType, 0, nLen );
    }

    iIdentArrayCount = iBasePropCount = nPropCount;

    pRTLAccess = pFrom.pRTLAccess;
}

// default
protected int queryProperty( Identifier aIdent )
{
    // -1 means unknown, after which getRef tries the prototype.
    return( -1 );
}

// default
protected void getCppIndexValue( int nIndex, UnionAccess pUA )
{
}

/**
 * Grows all four identifier arrays by 100 at once so their indices stay aligned; flags and needed
 * types are grown separately by their callers.
 */
private void resizeIdentArray()
{
    if( pIdentArray == null )
    {
        pIdentArray = new Identifier[ IDENT_ARRAY_STEP ];
        pIdentTypes = new int[ IDENT_ARRAY_STEP ];
        pIdentDbls = new double[ IDENT_ARRAY_STEP ];
        pIdentObjs = new Object[ IDENT_ARRAY_STEP ];
    }
    else
    {
        int nActSize = pIdentArray.length;
        // Identifier-Array verlaengern
        Identifier[] pArray = new Identifier[ nActSize + IDENT_ARRAY_STEP ];
        // Inhalt des alten Arrays uebertragen
        System.arraycopy( pIdentArray, 0, pArray, 0, nActSize );
        pIdentArray = pArray;

        // Types-Array verlaengern
        int[] pInt = new int[ nActSize + IDENT_ARRAY_STEP ];
        // Inhalt des alten Arrays uebertragen
        System.arraycopy( pIdentTypes, 0, pInt, 0, nActSize );
        pIdentTypes = pInt;

        // double-Array verlaengern
        double[] pDbl = new double[ nActSize + IDENT_ARRAY_STEP ];
        // Inhalt des alten Arrays uebertragen
        System.arraycopy( pIdentDbls, 0, pDbl, 0, nActSize );
        pIdentDbls = pDbl;

        // Objekt-Array verlaengern
        Object[] pObj = new Object[ nActSize + IDENT_ARRAY_STEP ];
        // Inhalt des alten Arrays uebertragen
        System.arraycopy( pIdentObjs, 0, pObj, 0, nActSize );
        pIdentObjs = pObj;
    }
}

/**
 * The first allocation uses the exact size; later growth rounds up to a multiple of 100. Example:
 * length 6 and nNewSize 7 gives 1 + 7/100 = 1 step, so 100 entries.
 */
private void resizeIndexArray( int nNewSize )
{
    if( pIndexTypes == null )
    {
        pIndexTypes = new int[ nNewSize ];
        pIndexDbls = new double[ nNewSize ];
        pIndexObjs = new Object[ nNewSize ];
    }
    else if( nNewSize >= pIndexTypes.length )
    {
        int nActSize = pIndexTypes.length;
        int nInc = 1 + nNewSize / INDEX_ARRAY_STEP;
        nNewSize = nInc * INDEX_ARRAY_STEP;
        // Types-Array verl??ngern
        int[] pInt = new int[ nNewSize ];
        // Inhalt des alten Arrays ?bertragen
        System.arraycopy( pIndexTypes, 0, pInt, 0, nActSize );
        pIndexTypes = pInt;

        // double-Array verl??ngern
        double[] pDbl = new double[ nNewSize ];
        // Inhalt des alten Arrays ?bertragen
        System.arraycopy( pIndexDbls, 0, pDbl, 0, nActSize );
        pIndexDbls = pDbl;

        // Objekt-Array verl??ngern
        Object[] pObj = new Object[ nNewSize ];
        // Inhalt des alten Arrays ?bertragen
        System.arraycopy( pIndexObjs, 0, pObj, 0, nActSize );
        pIndexObjs = pObj;
    }
}

/**
 * Adopts the given arrays without copying; they must hold at least nCount entries, and nCount 0
 * leaves no index properties.
 */
protected void setIndexArray( int nCount, int[] pInt, double[] pDbl, Object[] pObj )
{
    pIndexTypes = pInt;
    pIndexDbls = pDbl;
    pIndexObjs = pObj;
    iIndexArrayMax = nCount - 1;
}

private void resizeHistory()
{
    resizeHistory( 100 );
}

/**
 * nInitSize only sizes the first allocation; later growth always adds 100 entries.
 */
private void resizeHistory( int nInitSize )
{
    if( pHistoryState == null )
    {
        pHistoryState = new byte[ nInitSize ];
        pHistoryIndex = new int[ nInitSize ];
    }
    else
    {
        int nActSize = pHistoryState.length;

        // State-Array verlaengern
        byte[] pArray = new byte[ nActSize + 100 ];
        // Inhalt des alten Arrays uebertragen
        System.arraycopy( pHistoryState, 0, pArray, 0, nActSize );
        pHistoryState = pArray;

        // Index-Array verlaengern
        int[] pInt = new int[ nActSize + 100 ];
        // Inhalt des alten Arrays uebertragen
        System.arraycopy( pHistoryIndex, 0, pInt, 0, nActSize );
        pHistoryIndex = pInt;
    }
}

public int getPosIndexSize()
{
    return( iIndexArrayMax + 1 );
}

/**
 * An index rejected by getRef leaves pUA unchanged.
 */
public void getArrayIndexValue( int nIndex, UnionAccess pUA ) throws JSException
{
    if( getRef( aHelpRef, nIndex ) )
    {
        getValue( aHelpRef, pUA );
    }
}

/**
 * Only writes indices getRef accepts, so unlike newProperty it does not extend the index range.
 */
public void setArrayIndexValue( int nIndex, UnionAccess pUA ) throws JSException
{
    if( getRef( aHelpRef, nIndex ) )
    {
        setValue( aHelpRef, pUA );
    }
}

/**
 * Swaps entry i with entry iIndexArrayMax - i over the first half; with maximum 4, entries 0↔4 and
 * 1↔3 swap and 2 stays. The history is not reordered.
 */
public void reverseIndexArray()
{
    int nHalf = (iIndexArrayMax + 1) / 2;

    int nType;
    double nDbl;
    Object pObj;
    for( int i = 0; i < nHalf; i++ )
    {
        nType = pIndexTypes[ i ];
        nDbl = pIndexDbls[ i ];
        pObj = pIndexObjs[ i ];

        pIndexTypes[ i ] = pIndexTypes[ iIndexArrayMax - i ];
        pIndexDbls[ i ] = pIndexDbls[ iIndexArrayMax - i ];
        pIndexObjs[ i ] = pIndexObjs[ iIndexArrayMax - i ];

        pIndexTypes[ iIndexArrayMax - i ] = nType;
        pIndexDbls[ iIndexArrayMax - i ] = nDbl;
        pIndexObjs[ iIndexArrayMax - i ] = pObj;
    }
}

/**
 * Removes every identifier slot added after the base properties, giving their identifiers back to
 * the pool, empties the whole history and drops all index properties. Object slots are nulled so
 * their references are released; types and doubles stay but are overwritten when slots are reused.
 */
public void ClrAllDynVars()
{
    Identifier rId;
    // zu loeschende Eigenschaften freigeben
    for( int i = iBasePropCount; i < iIdentArrayCount; i++ )
    {
        rId = pIdentArray[ i ];
        IdentifierPool.aGlobalPool.releaseIdentifier( rId );
        pIdentArray[ i ] = null;
        pIdentObjs[ i ] = null;
    }
    iIdentArrayCount = iBasePropCount;
    pHistoryState = null;
    pHistoryIndex = null;
    iHistoryCount = 0;

    int nCount = iIndexArrayMax;
    // Objekt-Array freigeben
    for( int i = 0; i <= nCount; i++ )
    {
        pIndexObjs[ i ] = null;
    }
    // With no index properties (maximum -1) the loop above does not run, so null index arrays are
    // not touched.
    iIndexArrayMax = -1;
}

// Definition Ende
}
