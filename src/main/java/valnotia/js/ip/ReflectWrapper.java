package valnotia.js.ip;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Indirection for all reflective access made on behalf of scripts, so one place decides which
 * members and operations are allowed.
 */
public interface ReflectWrapper
{
    // Methoden, die Member liefern

    public Method []		getMethods( Class aClass )
						throws SecurityException;
    /**
     * Resolves a single field by name; a missing one throws NoSuchFieldException instead of
     * returning null.
     */
    public Field		getField( Class aClass, String aFieldName )
						throws NoSuchFieldException,
						SecurityException;
    public Constructor []	getConstructors( Class aClass )
						throws SecurityException;

    // Methoden, mit denen JS auf Java "funktioniert"

    // Violation:
    //	    in Constructor-Korrespondenten vom Typ Method oder Constructor
    //
    public Object		newInstance(
						Constructor aConstructor,
						Object pParam[] )
						throws
						    InstantiationException,
						    IllegalAccessException,
						    IllegalArgumentException,
						    InvocationTargetException;

    // Violations:
    //	    Objekt nicht vom Methoden-Klassentyp,
    //	    Parameter-Objekt-Anzahl, -Typ nicht passend,
    //	    Rueckgabewert unpassend, null bei Typ, der keine Objekte sind
    public Object		invoke(
						Method aMethod,
						Object aObject,
						Object aParam[] )
						throws
						    IllegalAccessException,
						    IllegalArgumentException,
						    InvocationTargetException;

    // Violations:
    // 	    siehe invoke;
    // 	    Feld nicht passend, null bei Typ, der keine Objekte sind
    public void			set(
						Field aField,
						Object aObject,
						Object aNewValue )
						throws
						    IllegalArgumentException,
						    IllegalAccessException;
    // Violation: siehe set
    public void			setByte(
						Field aField,
						Object aObject,
						byte iValue )
						throws
						    IllegalArgumentException,
						    IllegalAccessException;
    // Violation: siehe set
    public void			setChar(
						Field aField,
						Object aObject,
						char iValue )
						throws
						    IllegalArgumentException,
						    IllegalAccessException;
    // Violation: siehe set
    public void			setShort(
						Field aField,
						Object aObject,
						short iValue )
						throws
						    IllegalArgumentException,
						    IllegalAccessException;

    // Violation: siehe set
    public void			setInt(
						Field aField,
						Object aObject,
						int iValue )
						throws
						    IllegalArgumentException,
						    IllegalAccessException;
    // Violation: siehe set
    public void			setLong(
						Field aField,
						Object aObject,
						long iValue )
						throws
						    IllegalArgumentException,
						    IllegalAccessException;

    // Violation: siehe set
    public void			setFloat(
						Field aField,
						Object aObject,
						float iValue )
						throws
						    IllegalArgumentException,
						    IllegalAccessException;
    // Violation: siehe set
    public void			setDouble(
						Field aField,
						Object aObject,
						double iValue )
						throws
						    IllegalArgumentException,
						    IllegalAccessException;
    // Violation: siehe set
    public void			setBoolean(
						Field aField,
						Object aObject,
						boolean iValue )
						throws
						    IllegalArgumentException,
						    IllegalAccessException;

    // Violation: siehe set
    public Object		get(
						Field aField,
						Object aObject )
						throws
						    IllegalArgumentException,
						    IllegalAccessException;
    // Violation: siehe set
    public byte			getByte(
						Field aField,
						Object aObject )
						throws
						    IllegalArgumentException,
						    IllegalAccessException;
    // Violation: siehe set
    public char			getChar(
						Field aField,
						Object aObject )
						throws
						    IllegalArgumentException,
						    IllegalAccessException;
    // Violation: siehe set
    public short		getShort(
						Field aField,
						Object aObject )
						throws
						    IllegalArgumentException,
						    IllegalAccessException;

    // Violation: siehe set
    public int			getInt(
						Field aField,
						Object aObject )
						throws
						    IllegalArgumentException,
						    IllegalAccessException;
    // Violation: siehe set
    public long			getLong(
						Field aField,
						Object aObject )
						throws
						    IllegalArgumentException,
						    IllegalAccessException;

    // Violation: siehe set
    public float		getFloat(
						Field aField,
						Object aObject )
						throws
						    IllegalArgumentException,
						    IllegalAccessException;
    // Violation: siehe set
    public double		getDouble(
						Field aField,
						Object aObject )
						throws
						    IllegalArgumentException,
						    IllegalAccessException;
    // Violation: siehe set
    public boolean		getBoolean(
						Field aField,
						Object aObject )
						throws
						    IllegalArgumentException,
						    IllegalAccessException;

    // Violations:
    // 	    Array ist kein Java-Array, (null bei Typ, der keine Objekte sind),
    //	    Wert unpassend, null bei Typ, der keine Objekte sind
    public void			set(
						Object aArray,
						int iArrayIndex,
						Object aNewValue )
						throws
						    IllegalArgumentException,
						    ArrayIndexOutOfBoundsException;
    // Violation: siehe set
    public void			setByte(
						Object aArray,
						int iArrayIndex,
						byte iValue )
						throws
						    IllegalArgumentException,
						    ArrayIndexOutOfBoundsException;
    // Violation: siehe set
    public void			setChar(
						Object aArray,
						int iArrayIndex,
						char iValue )
						throws
						    IllegalArgumentException,
						    ArrayIndexOutOfBoundsException;
    // Violation: siehe set
    public void			setShort(
						Object aArray,
						int iArrayIndex,
						short iValue )
						throws
						    IllegalArgumentException,
						    ArrayIndexOutOfBoundsException;

    // Violation: siehe set
    public void			setInt(
						Object aArray,
						int iArrayIndex,
						int iValue )
						throws
						    IllegalArgumentException,
						    ArrayIndexOutOfBoundsException;
    // Violation: siehe set
    public void			setLong(
						Object aArray,
						int iArrayIndex,
						long iValue )
						throws
						    IllegalArgumentException,
						    ArrayIndexOutOfBoundsException;

    // Violation: siehe set
    public void			setFloat(
						Object aArray,
						int iArrayIndex,
						float iValue )
						throws
						    IllegalArgumentException,
						    ArrayIndexOutOfBoundsException;
    // Violation: siehe set
    public void			setDouble(
						Object aArray,
						int iArrayIndex,
						double iValue )
						throws
						    IllegalArgumentException,
						    ArrayIndexOutOfBoundsException;
    // Violation: siehe set
    public void			setBoolean(
						Object aArray,
						int iArrayIndex,
						boolean iValue )
						throws
						    IllegalArgumentException,
						    ArrayIndexOutOfBoundsException;

    // Violation: siehe set
    public Object		get(
						Object aArray,
						int iArrayIndex )
						throws
						    IllegalArgumentException,
						    ArrayIndexOutOfBoundsException;
    // Violation: siehe set
    public byte			getByte(
						Object aArray,
						int iArrayIndex )
						throws
						    IllegalArgumentException,
						    ArrayIndexOutOfBoundsException;
    // Violation: siehe set
    public char			getChar(
						Object aArray,
						int iArrayIndex )
						throws
						    IllegalArgumentException,
						    ArrayIndexOutOfBoundsException;
    // Violation: siehe set
    public short		getShort(
						Object aArray,
						int iArrayIndex )
						throws
						    IllegalArgumentException,
						    ArrayIndexOutOfBoundsException;

    // Violation: siehe set
    public int			getInt(
						Object aArray,
						int iArrayIndex )
						throws
						    IllegalArgumentException,
						    ArrayIndexOutOfBoundsException;
    // Violation: siehe set
    public long			getLong(
						Object aArray,
						int iArrayIndex )
						throws
						    IllegalArgumentException,
						    ArrayIndexOutOfBoundsException;

    // Violation: siehe set
    public float		getFloat(
						Object aArray,
						int iArrayIndex )
						throws
						    IllegalArgumentException,
						    ArrayIndexOutOfBoundsException;
    // Violation: siehe set
    public double		getDouble(
						Object aArray,
						int iArrayIndex )
						throws
						    IllegalArgumentException,
						    ArrayIndexOutOfBoundsException;
    // Violation: siehe set
    public boolean		getBoolean(
						Object aArray,
						int iArrayIndex )
						throws
						    IllegalArgumentException,
						    ArrayIndexOutOfBoundsException;
}
