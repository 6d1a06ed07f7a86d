package valnotia.memory;

/**
 * Typed value whose storage lives in a LocalAtomHeap; the object holds only a packed type and slot
 * index.
 */
public final class AtomUnion implements UnionAccess
{
	private int iPackedIndex;

	// Der Typ steht in den oberen 4 Bits:
	// 0 void, 1 boolean, 2 byte, 3 char, 4 short, 5 int, 6 long, 7 float, 8 double, 9 Object
	public static int calculatePackedIndex(int index,int typ) { return (typ<<LocalAtomHeap.TYPE_SHIFT) | index;}
	public static int calculateIndex(int packedIndex) { return packedIndex & LocalAtomHeap.INDEX_MASK; }
	/**
	 * Unsigned shift so type 9 and above come back positive instead of sign-extended.
	 */
	public static int getType( int packedIndex ) { return packedIndex >>> LocalAtomHeap.TYPE_SHIFT; }
	public final int getType() { return getType( iPackedIndex );}

	private LocalAtomHeap aHeap = AtomHeap.getHeap();
	public final LocalAtomHeap getHeap() { return aHeap; }

	public AtomUnion()
	{
		// Type 0 at slot 0 marks void, holding no heap slot.
		iPackedIndex = calculatePackedIndex(0,VOID);
	}

	public AtomUnion( LocalAtomHeap theHeap )
	{
		aHeap = theHeap;
		iPackedIndex = calculatePackedIndex(0,VOID);
	}

	public final void setVoid()
	{
		// Void holds nothing, so there is nothing to free.
		if( getType(iPackedIndex) != VOID )
		{
			free();
			iPackedIndex = calculatePackedIndex(0,VOID);
		}
	}
	/**
	 * Returns the slot to the heap when the union is collected.
	 */
	protected void finalize() { aHeap.freeFinalize( getType(),calculateIndex( iPackedIndex ) ); }
	private final void free() { aHeap.free( getType(),calculateIndex( iPackedIndex ) ); }


	/** Constructs a boolean union.
	 */
	public AtomUnion( boolean value )
	{
		iPackedIndex = calculatePackedIndex(aHeap.allocBoolean( value ),BOOLEAN);
	}
	/** Gets the boolean value.
	 */
	public final boolean getBoolean()
	{ return aHeap.getBoolean( calculateIndex( iPackedIndex ) ); }
	/** Sets the boolean value.
	 */
	public final void setBoolean( boolean value )
	{
		// Reuses the existing slot when the type already matches; otherwise frees the old slot
		// before allocating one of the new type, so no slot is leaked.
		if( getType(iPackedIndex) == BOOLEAN )
			aHeap.setBoolean( calculateIndex( iPackedIndex ),value );
		else
		{   
			free();
			iPackedIndex = calculatePackedIndex(aHeap.allocBoolean( value ),BOOLEAN);
		}
	}

	/** Constructs a byte union.
	 */
	public AtomUnion( byte value )
	{
		iPackedIndex = calculatePackedIndex(aHeap.allocByte( value ),BYTE);
	}
	/** Gets the byte value.
	 */
	public final byte getByte()
	{ return aHeap.getByte( calculateIndex( iPackedIndex ) ); }
	/** Sets the byte value.
	 */
	public final void setByte( byte value )
	{
		if( getType(iPackedIndex)  == BYTE )
			aHeap.setByte( calculateIndex( iPackedIndex ),value );
		else
		{
			free();
			iPackedIndex = calculatePackedIndex(aHeap.allocByte( value ),BYTE);
		}
	}

	/** Constructs a char union.
	 */
	public AtomUnion( char value )
	{
		iPackedIndex = calculatePackedIndex(aHeap.allocChar( value ),CHAR);
	}
	/** Gets the char value.
	 */
	public final char getChar()
	{ return aHeap.getChar( calculateIndex( iPackedIndex ) ); }
	/** Sets the char value.
	 */
	public final void setChar( char value )
	{
		if( getType(iPackedIndex) == CHAR )
			aHeap.setChar( calculateIndex( iPackedIndex ),value );
		else
		{
			free();
			iPackedIndex = calculatePackedIndex(aHeap.allocChar( value ),CHAR);
		}
	}

	/** Constructs a short union.
	 */
	public AtomUnion( short value )
	{
		iPackedIndex = calculatePackedIndex(aHeap.allocShort( value ),SHORT);
	}
	/** Gets the short value.
	 */
	public final short getShort()
	{ return aHeap.getShort( calculateIndex( iPackedIndex ) ); }
	/** Sets the short value.
	 */
	public final void setShort( short value )
	{
		if( getType(iPackedIndex) == SHORT )
			aHeap.setShort( calculateIndex( iPackedIndex ),value );
		else
		{
			free();
			iPackedIndex = calculatePackedIndex(aHeap.allocShort( value ),SHORT);
		}
	}

	/** Constructs a int union.
	 */
	public AtomUnion( int value )
	{
		iPackedIndex = calculatePackedIndex(aHeap.allocInt( value ),INT);
	}
	/** Gets the int value.
	 */
	public final int getInt()
	{ return aHeap.getInt( calculateIndex( iPackedIndex ) ); }
	/** Sets the int value.
	 */
	public final void setInt( int value )
	{
		if( getType(iPackedIndex) == INT )
			aHeap.setInt( calculateIndex( iPackedIndex ),value );
		else
		{
			free();
			iPackedIndex = calculatePackedIndex(aHeap.allocInt( value ),INT);
		}
	}

	/** Constructs a long union.
	 */
	public AtomUnion( long value )
	{
		iPackedIndex = calculatePackedIndex(aHeap.allocLong( value ),LONG);
	}
	/** Gets the long value.
	 */
	public final long getLong()
	{ return aHeap.getLong( calculateIndex( iPackedIndex ) ); }
	/** Sets the long value.
	 */
	public final void setLong( long value )
	{
		if( getType(iPackedIndex) == LONG )
			aHeap.setLong( calculateIndex( iPackedIndex ),value );
		else
		{
			free();
			iPackedIndex = calculatePackedIndex(aHeap.allocLong( value ),LONG);
		}
	}

	/** Constructs a float union.
	 */
	public AtomUnion( float value )
	{
		iPackedIndex = calculatePackedIndex(aHeap.allocFloat( value ),FLOAT);
	}
	/** Gets the float value.
	 */
	public final float getFloat()
	{ return aHeap.getFloat( calculateIndex( iPackedIndex ) ); }
	/** Sets the float value.
	 */
	public final void setFloat( float value )
	{
		if( getType(iPackedIndex) == FLOAT )
			aHeap.setFloat( calculateIndex( iPackedIndex ),value );
		else
		{
			free();
			iPackedIndex = calculatePackedIndex(aHeap.allocFloat( value ),FLOAT);
		}
	}

	/** Constructs a double union.
	 */
	public AtomUnion( double value )
	{
		iPackedIndex = calculatePackedIndex(aHeap.allocDouble( value ),DOUBLE);
	}
	/** Gets the double value.
	 */
	public final double getDouble()
	{ return aHeap.getDouble( calculateIndex( iPackedIndex ) ); }
	/** Sets the double value.
	 */
	public final void setDouble( double value )
	{
		if( getType(iPackedIndex) == DOUBLE )
			aHeap.setDouble( calculateIndex(  iPackedIndex ),value );
		else
		{
			free();
			iPackedIndex = calculatePackedIndex(aHeap.allocDouble( value ),DOUBLE);
		}
	}

	/** Constructs a Object union.
	 */
	public AtomUnion( Object value )
	{
		iPackedIndex = calculatePackedIndex(aHeap.allocObject( value ),OBJECT);
	}
	/** Gets the Object value.
	 */
	public final Object getObject()
	{ return aHeap.getObject( calculateIndex( iPackedIndex ) ); }
	/** Sets the Object value.
	 */
	public final void setObject( Object value )
	{
		if( getType(iPackedIndex) == OBJECT )
			aHeap.setObject( calculateIndex( iPackedIndex ),value );
		else
		{
			free();
			iPackedIndex = calculatePackedIndex(aHeap.allocObject( value ),OBJECT);
		}
	}
}
