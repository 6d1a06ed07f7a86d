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
		iPackedIndex = calculatePackedIndex(0,0);
	}

	public AtomUnion( LocalAtomHeap theHeap )
	{
		aHeap = theHeap;
		iPackedIndex = calculatePackedIndex(0,0);
	}

	public final void setVoid()
	{
		// Void holds nothing, so there is nothing to free.
		if( getType(iPackedIndex) != 0 )
		{
			free();
			iPackedIndex = calculatePackedIndex(0,0);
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
		iPackedIndex = calculatePackedIndex(aHeap.allocBoolean( value ),1);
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
		if( getType(iPackedIndex) == 1 )
			aHeap.setBoolean( calculateIndex( iPackedIndex ),value );
		else
		{   
			free();
			iPackedIndex = calculatePackedIndex(aHeap.allocBoolean( value ),1);
		}
	}

	/** Constructs a byte union.
	 */
	public AtomUnion( byte value )
	{
		iPackedIndex = calculatePackedIndex(aHeap.allocByte( value ),2);
	}
	/** Gets the byte value.
	 */
	public final byte getByte()
	{ return aHeap.getByte( calculateIndex( iPackedIndex ) ); }
	/** Sets the byte value.
	 */
	public final void setByte( byte value )
	{
		if( getType(iPackedIndex)  == 2 )
			aHeap.setByte( calculateIndex( iPackedIndex ),value );
		else
		{
			free();
			iPackedIndex = calculatePackedIndex(aHeap.allocByte( value ),2);
		}
	}

	/** Constructs a char union.
	 */
	public AtomUnion( char value )
	{
		iPackedIndex = calculatePackedIndex(aHeap.allocChar( value ),3);
	}
	/** Gets the char value.
	 */
	public final char getChar()
	{ return aHeap.getChar( calculateIndex( iPackedIndex ) ); }
	/** Sets the char value.
	 */
	public final void setChar( char value )
	{
		if( getType(iPackedIndex) == 3 )
			aHeap.setChar( calculateIndex( iPackedIndex ),value );
		else
		{
			free();
			iPackedIndex = calculatePackedIndex(aHeap.allocChar( value ),3);
		}
	}

	/** Constructs a short union.
	 */
	public AtomUnion( short value )
	{
		iPackedIndex = calculatePackedIndex(aHeap.allocShort( value ),4);
	}
	/** Gets the short value.
	 */
	public final short getShort()
	{ return aHeap.getShort( calculateIndex( iPackedIndex ) ); }
	/** Sets the short value.
	 */
	public final void setShort( short value )
	{
		if( getType(iPackedIndex) == 4 )
			aHeap.setShort( calculateIndex( iPackedIndex ),value );
		else
		{
			free();
			iPackedIndex = calculatePackedIndex(aHeap.allocShort( value ),4);
		}
	}

	/** Constructs a int union.
	 */
	public AtomUnion( int value )
	{
		iPackedIndex = calculatePackedIndex(aHeap.allocInt( value ),5);
	}
	/** Gets the int value.
	 */
	public final int getInt()
	{ return aHeap.getInt( calculateIndex( iPackedIndex ) ); }
	/** Sets the int value.
	 */
	public final void setInt( int value )
	{
		if( getType(iPackedIndex) == 5 )
			aHeap.setInt( calculateIndex( iPackedIndex ),value );
		else
		{
			free();
			iPackedIndex = calculatePackedIndex(aHeap.allocInt( value ),5);
		}
	}

	/** Constructs a long union.
	 */
	public AtomUnion( long value )
	{
		iPackedIndex = calculatePackedIndex(aHeap.allocLong( value ),6);
	}
	/** Gets the long value.
	 */
	public final long getLong()
	{ return aHeap.getLong( calculateIndex( iPackedIndex ) ); }
	/** Sets the long value.
	 */
	public final void setLong( long value )
	{
		if( getType(iPackedIndex) == 6 )
			aHeap.setLong( calculateIndex( iPackedIndex ),value );
		else
		{
			free();
			iPackedIndex = calculatePackedIndex(aHeap.allocLong( value ),6);
		}
	}

	/** Constructs a float union.
	 */
	public AtomUnion( float value )
	{
		iPackedIndex = calculatePackedIndex(aHeap.allocFloat( value ),7);
	}
	/** Gets the float value.
	 */
	public final float getFloat()
	{ return aHeap.getFloat( calculateIndex( iPackedIndex ) ); }
	/** Sets the float value.
	 */
	public final void setFloat( float value )
	{
		if( getType(iPackedIndex) == 7 )
			aHeap.setFloat( calculateIndex( iPackedIndex ),value );
		else
		{
			free();
			iPackedIndex = calculatePackedIndex(aHeap.allocFloat( value ),7);
		}
	}

	/** Constructs a double union.
	 */
	public AtomUnion( double value )
	{
		iPackedIndex = calculatePackedIndex(aHeap.allocDouble( value ),8);
	}
	/** Gets the double value.
	 */
	public final double getDouble()
	{ return aHeap.getDouble( calculateIndex( iPackedIndex ) ); }
	/** Sets the double value.
	 */
	public final void setDouble( double value )
	{
		if( getType(iPackedIndex) == 8 )
			aHeap.setDouble( calculateIndex(  iPackedIndex ),value );
		else
		{
			free();
			iPackedIndex = calculatePackedIndex(aHeap.allocDouble( value ),8);
		}
	}

	/** Constructs a Object union.
	 */
	public AtomUnion( Object value )
	{
		iPackedIndex = calculatePackedIndex(aHeap.allocObject( value ),9);
	}
	/** Gets the Object value.
	 */
	public final Object getObject()
	{ return aHeap.getObject( calculateIndex( iPackedIndex ) ); }
	/** Sets the Object value.
	 */
	public final void setObject( Object value )
	{
		if( getType(iPackedIndex) == 9 )
			aHeap.setObject( calculateIndex( iPackedIndex ),value );
		else
		{
			free();
			iPackedIndex = calculatePackedIndex(aHeap.allocObject( value ),9);
		}
	}
}
