/*
 * Declares a tagged value whose current kind, read through getType, is one of the int codes below,
 * with one getter and one setter for each kind.
 */
package valnotia.memory;

public interface UnionAccess
{
	// common types

	public static final int	VOID		= 0;
	/**
	 * Codes 0 to 10 fit in the four bits above LocalAtomHeap.TYPE_SHIFT, and LocalAtomHeap.free
	 * dispatches on codes 1 to 9.
	 */
	public static final int	BOOLEAN		= 1;
	public static final int	BYTE		= 2;
	public static final int	CHAR		= 3;
	public static final int	SHORT		= 4;
	public static final int	INT			= 5;
	public static final int	LONG		= 6;
	public static final int	FLOAT		= 7;
	public static final int	DOUBLE		= 8;
	public static final int	OBJECT		= 9;

	// stuff that gets special treatment

	public static final int PRIVATE_STRING 	= 10;

	// general info on the type

	abstract public int getType();

	// void

	abstract public void setVoid();

	// boolean

	abstract public boolean getBoolean();

	/**
	 * UnionAccessInfo only calls the getter that matches getType, and reads PRIVATE_STRING values
	 * through getObject.
	 */
	abstract public void setBoolean( boolean x );

	// byte

	abstract public byte getByte();

	abstract public void setByte( byte x );

	// char

	abstract public char getChar();

	abstract public void setChar( char x );

	// short

	abstract public short getShort();

	abstract public void setShort( short x );

	// int

	abstract public int getInt();

	abstract public void setInt( int x );

	// long

	abstract public long getLong();

	abstract public void setLong( long x );

	// float

	abstract public float getFloat();

	abstract public void setFloat( float x );

	// double

	abstract public double getDouble();

	abstract public void setDouble( double x );

	// Object

	abstract public Object getObject();

	abstract public void setObject( Object x );
}
