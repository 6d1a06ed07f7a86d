/*
 * Implements the script's String class on top of BaseClass: each string instance keeps its text as
 * a Java String in its class data, and every operation reads that text. The constructor registers
 * each built-in function under a distinct integer id, plus a length property. call switches on the
 * invoked function's id, writes the result into retValue and falls back to BaseClass for any id it
 * does not handle. split and slice build new objects, so setArrayData and setStringCtor must be
 * called before scripts use them, or those objects get a null class or constructor.
 */
package valnotia.js.ne;

import valnotia.js.base.Identifier;
import valnotia.js.base.IdentifierPool;
import valnotia.js.base.JSException;
import valnotia.js.ip.BaseClass;
import valnotia.js.ip.BaseObj;
import valnotia.js.ip.CallJava;
import valnotia.js.ip.CtorAccess;
import valnotia.js.ip.RTLFunction;
import valnotia.js.ip.RootTaskManager;
import valnotia.js.ip.StringObjFactory;
import valnotia.memory.AtomUnion;
import valnotia.memory.UnionAccess;

/**
 * Serves as the class object for strings and, through StringObjFactory, wraps plain Java strings
 * into script objects with makeToStringObj.
 */
public class StringClass
    extends    BaseClass
    implements StringObjFactory
{
    /**
     * Ids handed to each RTLFunction at registration; call uses them as its switch cases, so each
     * value must stay unique within this class.
     */
    private static final int ID_ANCHOR     = 257;
    private static final int ID_BIG        = 258;
    private static final int ID_BLINK      = 259;
    private static final int ID_BOLD       = 260;
    private static final int ID_CHARAT     = 261;
    private static final int ID_FIXED      = 262;
    private static final int ID_FONTCOLOR  = 263;
    private static final int ID_FONTSIZE   = 264;
    private static final int ID_INDEXOF    = 265;
    private static final int ID_ITALICS    = 266;
    private static final int ID_LASTINDEXOF= 267;
    private static final int ID_LINK       = 268;
    private static final int ID_SMALL      = 269;
    private static final int ID_STRIKE     = 270;
    private static final int ID_SUB        = 271;
    private static final int ID_SUBSTRING  = 272;
    private static final int ID_SUP        = 273;
    private static final int ID_TOLOWERCASE= 274;
    private static final int ID_TOUPPERCASE= 275;
    private static final int ID_LENGTH     = 276;
    private static final int ID_SPLIT      = 277;
    private static final int ID_COMPARETO  = 278;
    private static final int ID_SUBSTR     = 279;
    private static final int ID_SLICE      = 280;

    /**
     * Public so the code that creates the String constructor function can register it under this
     * id, which call treats as construction.
     */
    public static final int ID_STRING_CTOR = 288 ;

    /**
     * Kept so getValue can recognise a read of length by comparing identity with the identifier
     * stored here.
     */
    private Identifier lengthId ;
    /**
     * Class and constructor given to the array object that split returns; both stay null until
     * setArrayData runs.
     */
    private ArrayClass  arrayClass ;
    private CtorAccess  arrayCtor  ;
    /**
     * Constructor attached by makeToStringObj to every wrapped string; null until setStringCtor
     * runs.
     */
    private CtorAccess  stringCtor  ;

    public StringClass( RootTaskManager aRTM )
    {
        super( aRTM, "String" );

        // Single-element type lists passed to some RTLFunction registrations; these functions take
        // one argument, the others are registered without a type list.
        int types[] = new int[1] ;
        types[0] = 10 ;
        int numTypes[] = new int[1] ;
        numTypes[0] = 8 ;

        Identifier id ;

        {
            // Each block interns the script-visible name in the global pool and registers a
            // function property whose id routes calls back into call on this object.
            id = IdentifierPool.aGlobalPool.addIdentifier( "anchor" ) ;
            newRTLFunctionProperty( id, new RTLFunction(
                                     aRTM, ID_ANCHOR, this, types, id.getString() ) ) ;
        }

        {
            id = IdentifierPool.aGlobalPool.addIdentifier( "big" ) ;
            newRTLFunctionProperty( id, new RTLFunction(
                                     aRTM, ID_BIG, this, id.getString() ) ) ;
        }

        {
            id = IdentifierPool.aGlobalPool.addIdentifier( "blink" ) ;
            newRTLFunctionProperty( id, new RTLFunction(
                                     aRTM, ID_BLINK, this, id.getString() ) ) ;
        }

        {
            id = IdentifierPool.aGlobalPool.addIdentifier( "bold" ) ;
            newRTLFunctionProperty( id, new RTLFunction(
                                     aRTM, ID_BOLD, this, id.getString() ) ) ;
        }

        {
            id = IdentifierPool.aGlobalPool.addIdentifier( "charAt" ) ;
            newRTLFunctionProperty( id, new RTLFunction(
                                     aRTM, ID_CHARAT, this, numTypes, id.getString() ) ) ;
        }

        {
            id = IdentifierPool.aGlobalPool.addIdentifier( "fixed" ) ;
            newRTLFunctionProperty( id, new RTLFunction(
                                     aRTM, ID_FIXED, this, id.getString() ) ) ;
        }

        {
            id = IdentifierPool.aGlobalPool.addIdentifier( "fontcolor" ) ;
            newRTLFunctionProperty( id, new RTLFunction(
                                     aRTM, ID_FONTCOLOR, this, types, id.getString() ) ) ;
        }

        {
            id = IdentifierPool.aGlobalPool.addIdentifier( "fontsize" ) ;
            newRTLFunctionProperty( id, new RTLFunction(
                                     aRTM, ID_FONTSIZE, this, types, id.getString() ) ) ;
        }

        {
            id = IdentifierPool.aGlobalPool.addIdentifier( "indexOf" ) ;
            newRTLFunctionProperty( id, new RTLFunction(
                                     aRTM, ID_INDEXOF, this, id.getString() ) ) ;
        }

        {
            id = IdentifierPool.aGlobalPool.addIdentifier( "italics" ) ;
            newRTLFunctionProperty( id, new RTLFunction(
                                     aRTM, ID_ITALICS, this, id.getString() ) ) ;
        }

        {
            id = IdentifierPool.aGlobalPool.addIdentifier( "lastIndexOf" ) ;
            newRTLFunctionProperty( id, new RTLFunction(
                                     aRTM, ID_LASTINDEXOF, this, id.getString() ) ) ;
        }

        {
            id = IdentifierPool.aGlobalPool.addIdentifier( "link" ) ;
            newRTLFunctionProperty( id, new RTLFunction(
                                     aRTM, ID_LINK, this, types, id.getString() ) ) ;
        }

        {
            id = IdentifierPool.aGlobalPool.addIdentifier( "small" ) ;
            newRTLFunctionProperty( id, new RTLFunction(
                                     aRTM, ID_SMALL, this, id.getString() ) ) ;
        }

        {
            id = IdentifierPool.aGlobalPool.addIdentifier( "strike" ) ;
            newRTLFunctionProperty( id, new RTLFunction(
                                     aRTM, ID_STRIKE, this, id.getString() ) ) ;
        }

        {
            id = IdentifierPool.aGlobalPool.addIdentifier( "sub" ) ;
            newRTLFunctionProperty( id, new RTLFunction(
                                     aRTM, ID_SUB, this, id.getString() ) ) ;
        }

        {
            id = IdentifierPool.aGlobalPool.addIdentifier( "substring" ) ;
            newRTLFunctionProperty( id, new RTLFunction(
                                     aRTM, ID_SUBSTRING, this, id.getString() ) ) ;
        }

        {
            id = IdentifierPool.aGlobalPool.addIdentifier( "sup" ) ;
            newRTLFunctionProperty( id, new RTLFunction(
                                     aRTM, ID_SUP, this, id.getString() ) ) ;
        }

        {
            id = IdentifierPool.aGlobalPool.addIdentifier( "toLowerCase" ) ;
            newRTLFunctionProperty( id, new RTLFunction(
                                     aRTM, ID_TOLOWERCASE, this, id.getString() ) ) ;
        }

        {
            id = IdentifierPool.aGlobalPool.addIdentifier( "toUpperCase" ) ;
            newRTLFunctionProperty( id, new RTLFunction(
                                     aRTM, ID_TOUPPERCASE, this, id.getString() ) ) ;
        }

        {
            id = IdentifierPool.aGlobalPool.addIdentifier( "split" ) ;
            newRTLFunctionProperty( id, new RTLFunction(
                                     aRTM, ID_SPLIT, this, types, id.getString() ) ) ;
        }

        {
            id = IdentifierPool.aGlobalPool.addIdentifier( "compareTo" ) ;
            newRTLFunctionProperty( id, new RTLFunction(
                                     aRTM, ID_COMPARETO, this, id.getString() ) ) ;
        }

        {
            id = IdentifierPool.aGlobalPool.addIdentifier( "substr" ) ;
            newRTLFunctionProperty( id, new RTLFunction(
                                     aRTM, ID_SUBSTR, this, id.getString() ) ) ;
        }

        {
            id = IdentifierPool.aGlobalPool.addIdentifier( "slice" ) ;
            newRTLFunctionProperty( id, new RTLFunction(
                                     aRTM, ID_SLICE, this, id.getString() ) ) ;
        }

        // length gets no function; getValue computes it from the instance text on each read.
        lengthId = IdentifierPool.aGlobalPool.addIdentifier( "length" ) ;
        newRTLObjectProperty( lengthId, null,
                              9 , 8 );

        // Read only after every property above has been registered.
        iPropCount = getIdentArrayCount() ;
    }

    /**
     * Must run before split is called, because split copies these two values into the array it
     * builds.
     */
    public void setArrayData( ArrayClass arrayClass, CtorAccess arrayCtor )
    {
        this.arrayClass = arrayClass ;
        this.arrayCtor  = arrayCtor  ;
    }

    /**
     * Dispatches one built-in string function: the arguments are allArgs[firstArg] through
     * allArgs[firstArg+argCount-1], and the result goes into retValue. Returns true, except that
     * the construction branch returns false and unhandled ids return whatever BaseClass returns.
     */
    public boolean call( RTLFunction func, BaseObj instance,
                         UnionAccess allArgs[], int firstArg, int argCount, UnionAccess retValue )
        throws JSException
    {
        boolean retFlag = true ;

        // value stays null when the instance holds no class data or holds something other than a
        // String, so the text functions below rely on a String being stored.
        Object obj = instance.getClassData() ;
        String value = null ;

        if( obj instanceof String ) value = (String)(obj) ;

        String result = "" ;

        switch( func.getId() )
        {
            case ID_STRING_CTOR :
                // An instance that already carries non-String class data is left untouched, and
                // the first argument is returned as the result instead.
                if( obj != null && value == null )
                {
                    if( argCount > 0 )
                    {
                        retValue.setObject( allArgs[firstArg].getObject() ) ;
                    }
                }
                else
                {
                    // Otherwise the instance becomes a string: the first argument must be a String
                    // object, and a missing or null argument becomes the empty string.
                    instance.setClass( this ) ;

                    if( argCount > 0 )
                    {
                        value = (String) allArgs[firstArg].getObject() ;
                    }

                    if( value == null ) value = "" ;

                    instance.setClassData( value ) ;

                    retFlag = false ;
                }
                break ;
            case ID_ANCHOR :
                // With no argument nothing is written to retValue; the argument is cast to String
                // and placed inside the quotes unescaped.
                if( argCount !=0 )
                {
                    retValue.setObject( "<A NAME=\"" +
                        (String) allArgs[firstArg].getObject() + "\">" +
                        value + "</A>" ) ;
                }
                break ;
            // The wrapper cases surround the text with a fixed pair of tags; for example, bold on
            // "hi" yields "<B>hi</B>".
            case ID_BIG :
                retValue.setObject( "<BIG>" + value + "</BIG>" ) ;
                break ;
            case ID_BLINK :
                retValue.setObject( "<BLINK>" + value + "</BLINK>" ) ;
                break ;
            case ID_BOLD :
                retValue.setObject( "<B>" + value + "</B>" ) ;
                break ;
            case ID_CHARAT :
                if( argCount !=0 )
                {
                    try
                    {
                        // The index is the argument truncated toward zero, and any index outside
                        // the text makes substring throw, which is turned into an empty string. On
                        // "abc", index 1 gives "b", while 3 or -1 gives "".
                        int index = (int) allArgs[firstArg].getDouble() ;
                        result = value.substring( index, index+1 ) ;
                    }
                    catch( StringIndexOutOfBoundsException e )
                    {
                        result = "" ;
                    }

                    retValue.setObject( result ) ;
                }
                break ;
            case ID_FIXED :
                retValue.setObject( "<TT>" + value + "</TT>" ) ;
                break ;
            case ID_FONTCOLOR :
                if( argCount !=0 )
                {
                    retValue.setObject( "<FONT COLOR=\"" +
                        (String) allArgs[firstArg].getObject() + "\">" +
                        value + "</FONT>" ) ;
                }
                break ;
            case ID_FONTSIZE :
                if( argCount !=0 )
                {
                    retValue.setObject( "<FONT SIZE=\"" +
                        (String) allArgs[firstArg].getObject() + "\">" +
                        value + "</FONT>" ) ;
                }
                break ;
            case ID_INDEXOF :
                {
                    if( argCount !=0 )
                    {
                        // convertTo writes the converted value back into the same argument slot,
                        // so the cast to String just below reads the converted value.
                        CallJava.convertTo( allArgs[firstArg], 10,
                                            null, allArgs[firstArg] ) ;

                        double pos = 0 ;
                        if( argCount > 1 )
                        {
                            CallJava.convertTo( allArgs[firstArg+1], 8,
                                                null, allArgs[firstArg+1] ) ;

                            // Java's indexOf treats a negative start as 0 and a start past the end
                            // as not found; the result is -1 when there is no match. For example,
                            // "banana" with "an" from 2 gives 3.
                            pos = value.indexOf( (String)allArgs[firstArg].getObject(),
                                                 (int)allArgs[firstArg+1].getDouble() ) ;
                        }
                        else
                        {
                            pos = value.indexOf( (String)allArgs[firstArg].getObject() ) ;
                        }
                        retValue.setDouble( pos ) ;
                    }
                }
                break ;
            case ID_ITALICS :
                retValue.setObject( "<I>" + value + "</I>" ) ;
                break ;
            case ID_LASTINDEXOF :
                {
                    if( argCount !=0 )
                    {
                        CallJava.convertTo( allArgs[firstArg], 10,
                                            null, allArgs[firstArg] ) ;

                        double pos = 0;
                        if( argCount > 1 )
                        {
                            CallJava.convertTo( allArgs[firstArg+1], 8,
                                                null, allArgs[firstArg+1] ) ;

                            // Java's lastIndexOf searches backwards from the given position;
                            // "banana" with "an" from 2 gives 1, and a miss gives -1.
                            pos = value.lastIndexOf( (String)allArgs[firstArg].getObject(),
                                                     (int)allArgs[firstArg+1].getDouble() ) ;
                        }
                        else
                        {
                            pos = value.lastIndexOf( (String)allArgs[firstArg].getObject() ) ;
                        }
                        retValue.setDouble( pos ) ;
                    }
                }
                break ;
            case ID_LINK :
                if( argCount !=0 )
                {
                    retValue.setObject( "<A HREF=\"" +
                        (String) allArgs[firstArg].getObject() + "\">" +
                        value + "</A>" ) ;
                }
                break ;
            case ID_SMALL :
                retValue.setObject( "<SMALL>" + value + "</SMALL>" ) ;
                break ;
            case ID_STRIKE :
                retValue.setObject( "<STRIKE>" + value + "</STRIKE>" ) ;
                break ;
            case ID_SUB :
                retValue.setObject( "<SUB>" + value + "</SUB>" ) ;
                break ;
            case ID_SUBSTRING :
                // With no arguments the whole text is returned unchanged.
                if( argCount == 0 )
                {
                    retValue.setObject( value ) ;
                }
                else
                {
                    CallJava.convertTo( allArgs[firstArg], 8,
                                        null, allArgs[firstArg] ) ;
                    // Both bounds are clamped into [0, length] by checkStringIndex and swapped if
                    // they are reversed, so substring never throws here. On "hello", arguments 4
                    // and 1 become start 1 and end 4 and yield "ell"; a single argument -3 clamps
                    // to 0 and yields the whole text.
                    int start = checkStringIndex( value,
                                        (int) allArgs[firstArg].getDouble() ) ;
                    int end ;
                    if( argCount > 1 )
                    {
                        CallJava.convertTo( allArgs[firstArg+1], 8,
                                            null, allArgs[firstArg+1] ) ;

                        end = checkStringIndex( value,
                                            (int) allArgs[firstArg+1].getDouble() ) ;
                        if( start > end )
                        {
                            int temp = start ;
                            start = end ;
                            end   = temp ;
                        }
                        retValue.setObject( value.substring( start, end ) ) ;
                    }
                    else
                    {
                        retValue.setObject( value.substring( start ) ) ;
                    }
                }
                break ;
            case ID_SUP :
                retValue.setObject( "<SUP>" + value + "</SUP>" ) ;
                break ;
            case ID_TOLOWERCASE :
                retValue.setObject( value.toLowerCase() ) ;
                break ;
            case ID_TOUPPERCASE :
                retValue.setObject( value.toUpperCase() ) ;
                break ;
            case ID_SPLIT :
                {
                    // The result is a fresh array object whose elements are added as indexed
                    // properties, numbered 0, 1, 2 and so on.
                    RootTaskManager aRTM = getRootMgr();
                    BaseObj array = new BaseObj( aRTM );
                    array.setClass(arrayClass);
                    array.setCtor(arrayCtor);

                    // Without an argument the separator is empty, and an empty separator skips the
                    // loop, leaving the whole text as the only element.
                    String strSep = (argCount > 0) ? (String)allArgs[firstArg].getObject() : "" ;
                    int sepIndex = 0 ;
                    int sepLength = strSep.length();
                    int num = 0 ;
                    int count = 0 ;
                    // an empty separator would match at the same position forever
                    while( sepLength > 0 && (sepIndex = value.indexOf( strSep, num )) >= 0 )
                    {
                        // Each piece runs from the end of the previous separator to the start of
                        // the next one; num then moves past the separator, so matches never
                        // overlap.
                        String key = value.substring( num, sepIndex );
                        array.newProperty(count, new AtomUnion(key));
                        num = sepIndex + sepLength;
                        count++ ;
                    }

                    // The text after the last separator is always added, so the array has one
                    // element more than there are separator matches. "a,b,,c" split on "," gives
                    // "a", "b", "", "c", and "a," gives "a" and "".
                    String key = value.substring( num, value.length() );
                    array.newProperty(count, new AtomUnion(key));

                    retValue.setObject(array);
                }
                break ;
           case ID_COMPARETO :
                {
                    if( argCount !=0 )
                    {
                        // Java compareTo returns the difference of the first differing characters,
                        // or else the difference in length; "abc" against "abd" gives -1 and "ab"
                        // against "abc" gives -1.
                        double result1 = 0.0f;
                        if( argCount > 0 )
                        {
                            CallJava.convertTo( allArgs[firstArg], 10,
                                                null, allArgs[firstArg] ) ;
                            String compareValue = (String)allArgs[firstArg].getObject();
                            result1 = value.compareTo( compareValue );
                        }
                        else
                        {
                            String compareValue = "";
                            result1 = value.compareTo( compareValue );
                        }
                        retValue.setDouble( result1 );
                    }
                }
                break;
            case ID_SUBSTR :
                {
                    // The first argument is a start position and the second a count of characters;
                    // with no arguments the text is returned as is.
                    if( argCount == 0 )
                    {
                        retValue.setObject( value );
                    }
                    else
                    {
                        int length = value.length();

                        CallJava.convertTo( allArgs[firstArg], 8,
                                            null, allArgs[firstArg] ) ;
                        int position = (int) allArgs[firstArg].getDouble() ;

                        int len ;
                        if( argCount > 1 )
                        {
                            CallJava.convertTo( allArgs[firstArg+1], 8,
                                                null, allArgs[firstArg+1] ) ;
                            len = (int) allArgs[firstArg+1].getDouble();
                        }
                        else
                        {
                            // Without a count the length of the whole text is used, and the end
                            // clamp below turns that into "to the end".
                            len = length ;
                        }

                        // This check uses the raw position, before a negative value is counted
                        // from the end.
                        if( position >= length || len <= 0 )
                        {
                            retValue.setObject( "" );
                        }
                        else
                        {
                            if( position < 0   )
                            {
                                // A negative position counts back from the end and is then clamped
                                // to 0. On "hello", position -3 with count 2 becomes 2 and yields
                                // "ll"; position -10 becomes 0.
                                position = length + position;
                            }
                            if( position < 0 )
                            {
                                position = 0 ;
                            }
                            if( argCount > 1   )
                            {
                                // The end is clamped to the text length, so a large count returns
                                // the rest of the text rather than throwing.
                                int endIndex = position + len    ;
                                if( endIndex > length ) endIndex = length ;
                                result = value.substring( position, endIndex ) ;
                            }
                            else
                            {
                                result = value.substring( position ) ;
                            }
                            retValue.setObject( result ) ;
                        }
                    }
                }
                break;
            case ID_SLICE:
                {
                    // Unlike the other functions, slice returns a new string object rather than a
                    // plain Java String, and retValue holds it even when it is filled in below.
                    BaseObj aValue = new BaseObj( getRootMgr() );
                    retValue.setObject( aValue );

                    if( argCount == 0 )
                    {
                        // makeToStringObj leaves aValue unset if value is null.
                        makeToStringObj( aValue, value );
                    }
                    else
                    {
                        int length = value.length();

                        CallJava.convertTo( allArgs[firstArg], 8,
                                            null, allArgs[firstArg] ) ;
                        int position = (int) allArgs[firstArg].getDouble() ;

                        int len ;
                        if( argCount > 1 )
                        {
                            CallJava.convertTo( allArgs[firstArg+1], 8,
                                                null, allArgs[firstArg+1] ) ;
                            // The second argument is an end index despite the name len: negative
                            // values count back from the end, and the result is clamped into [0,
                            // length]. On "hello", arguments 1 and -1 give end 4 and yield "ell".
                            len = (int) allArgs[firstArg+1].getDouble();
                            if( len < 0 ) len = length + len;
                            if( len < 0 )
                            {
                                len = 0 ;
                            }
                            if( len > length )
                            {
                                len = length ;
                            }
                        }
                        else
                        {
                            len = length ;
                        }

                        // The result is empty unless the start lies in [0, length) and the end is
                        // past the start.
                        if( position >= length || position < 0 || len <= position )
                        {
                            makeToStringObj( aValue, "" );
                        }
                        else
                        {
                            makeToStringObj( aValue, value.substring( position, len ) );
                        }
                    }
                }
                break;
            default :
                // Ids not handled here, such as those the base class registers itself, go to
                // BaseClass.
                retFlag = super.call( func, instance,
                                      allArgs, firstArg, argCount, retValue ) ;
        }
        return retFlag ;
    }

    public void getValue( BaseObj instance, Identifier id,
                          UnionAccess value )
        throws JSException
    {
        // Any identifier other than length is looked up by BaseClass; length is computed from the
        // current text and returned as a double.
        if( id == lengthId )
        {
            String obj = (String) instance.getClassData() ;
            value.setDouble( (double)obj.length() ) ;
        }
        else
        {
            super.getValue( instance, id, value ) ;
        }
    }

    /**
     * Turns aObj into a string object holding aValue, with this class and the stored string
     * constructor; when either argument is null, aObj is left unchanged.
     */
    public void makeToStringObj( BaseObj aObj, String aValue )
    {
        if( aObj != null && aValue != null )
        {
            aObj.setClassData( aValue );
            aObj.setClass( this );
            aObj.setCtor( stringCtor );
        }
    }

    /**
     * Must be called before slice or any other user of makeToStringObj, or the wrapped objects get
     * a null constructor.
     */
    public void setStringCtor( CtorAccess ctor )
    {
        stringCtor = ctor;
    }

    /**
     * Clamps an index into [0, length] so that String.substring accepts it; for a text of length
     * 5, -2 becomes 0 and 9 becomes 5.
     */
    private static final int checkStringIndex( String val, int index )
    {
        int length = val.length() ;

        if( index < 0 ) index = 0 ;
        if( index > length ) index = length ;

        return index ;
    }

    /**
     * The default string conversion of an instance is its stored text.
     */
    protected String getDefToString( BaseObj instance )
    {
        return ( (String) instance.getClassData() ) ;
    }
}
