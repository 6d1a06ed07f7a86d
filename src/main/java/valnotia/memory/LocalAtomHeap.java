/*
 * Stores primitive and object values in one growable array per type and hands out int slot
 * indices, so callers hold a number instead of the value. Each type has alloc, free, get and set
 * methods: alloc takes a slot from that type's BitArray and raises the count, free calls toggleBit
 * on the slot and lowers the count, and get and set index the array directly. Frees can also be
 * queued by freeFinalize under aFinalizeSync and are applied in bulk by freeDemand once more than
 * THRESHOLD are waiting, checked at the start of every alloc and free. With setSynchronized(true)
 * the mutators lock on this; otherwise only freeDemand locks on this.
 */
package valnotia.memory;

public class LocalAtomHeap
{
	/**
	 * When true, alloc, free, set and the long and double getters run inside synchronized(this),
	 * while the other getters never lock; the flag itself is read and written without a lock.
	 */
	private boolean		bSynchronized;

	/**
	 * One value array per type, null until the first alloc of that type creates it with 32 slots;
	 * a slot index only means something in the array of the type it was allocated for.
	 */
	private boolean[]	pBooleans;
	private byte[]		pBytes;
	private char[]		pChars;
	private short[]		pShorts;
	private int[]		pInts;
	private long[]		pLongs;
	private float[]		pFloats;
	private double[]	pDoubles;
	private Object[]	pObjects;

// for free task

	private BitArray 	pFreeBooleans;
	/**
	 * Each BitArray tracks slot use for its value array: alloc asks it for a slot starting from
	 * index 0, free calls toggleBit on the slot, and its length grows with the value array. A null
	 * BitArray is the test alloc uses for first-time setup.
	 */
	private BitArray 	pFreeBytes;
	private BitArray 	pFreeChars;
	private BitArray 	pFreeShorts;
	private BitArray 	pFreeInts;
	private BitArray 	pFreeLongs;
	private BitArray 	pFreeFloats;
	private BitArray 	pFreeDoubles;
	private BitArray 	pFreeObjects;

// number of entries

	private int			iBooleans;
	/**
	 * Slots in use per type: alloc raises and free lowers these counts, and alloc compares the
	 * count with the array length to decide when to grow.
	 */
	private int			iBytes;
	private int			iChars;
	private int			iShorts;
	private int			iInts;
	private int			iLongs;
	private int			iFloats;
	private int			iDoubles;
	private int			iObjects;

// for finalize task
	private Object 		aFinalizeSync = new Object();
	/**
	 * Pending frees as parallel arrays, where entry i pairs a type code with a slot index; both
	 * start at length 1 and double when full, and both are only touched while holding
	 * aFinalizeSync.
	 */
	private int[]  		aFinalizeTypes = new int[ 1 ];
	private int[]  		aFinalizeIndices = new int[ 1 ];
	private int			iFinalizeSize;
	private int			iFinalizeMax;

	/**
	 * Alloc and free drain the pending frees once more than this many are queued, so after the
	 * eleventh queued free the next alloc or free of any type applies them all.
	 */
	private final static int   	THRESHOLD  = 10;

/*

 local atom handles are encoded as a 32 bit int
 where the bits from TYPE_SHIFT upwards are the type
 (see UnionAccess), the bits in INDEX_MASK are the index

*/

	public final static int		MAX_INDEX	= 0x10000000;

	/**
	 * Handle example: INT (5) at index 3 encodes as (5 << TYPE_SHIFT) | 3 = 0x50000003, decoded as
	 * handle >>> TYPE_SHIFT for the type and handle & INDEX_MASK for the index. DOUBLE (8) and
	 * OBJECT (9) set the sign bit, so the shift must be unsigned. MAX_INDEX is 1 << 28, one past
	 * the largest index.
	 */
	public final static int		TYPE_SHIFT	= 28;
	public final static int		INDEX_MASK	= 0x0fffffff;


	public final void setSynchronized( boolean bSync )
	{ 
		bSynchronized = bSync;
	}

	public final boolean getSynchronized()
	{ 
		return bSynchronized;
	}

	/**
	 * Routes a queued free to the free method for its type; VOID, PRIVATE_STRING and any unknown
	 * code match no case and are ignored.
	 */
	void free( int nType , int nIndex )
	{
		switch( nType )
		{
			case UnionAccess.BOOLEAN:
				freeBoolean( nIndex );
				return;
			case UnionAccess.BYTE:
				freeByte( nIndex );
				return;
			case UnionAccess.CHAR:
				freeChar( nIndex );
				return;
			case UnionAccess.SHORT:
				freeShort( nIndex );
				return;
			case UnionAccess.INT:
				freeInt( nIndex );
				return;
			case UnionAccess.LONG:
				freeLong( nIndex );
				return;
			case UnionAccess.FLOAT:
				freeFloat( nIndex );
				return;
			case UnionAccess.DOUBLE:
				freeDouble( nIndex );
				return;
			case UnionAccess.OBJECT:
				freeObject( nIndex );
				return;
 		}
	}

	/**
	 * Records a free for later without taking the lock on this, holding only aFinalizeSync while
	 * it appends.
	 */
	void freeFinalize( int nType , int nIndex )
	{
		synchronized( aFinalizeSync )
		{
			// A full queue doubles both arrays and copies the first iFinalizeSize entries, for
			// example from 4 to 8 slots when a fifth entry arrives.
			if( iFinalizeSize == aFinalizeTypes.length )
			{
				int nNew = iFinalizeSize * 2;

				int[] pIndices = new int[ nNew ];
				System.arraycopy( aFinalizeIndices , 0 , pIndices , 0 , iFinalizeSize );
				aFinalizeIndices = pIndices;

				int[] pTypes = new int[ nNew ];
				System.arraycopy( aFinalizeTypes , 0 , pTypes , 0 , iFinalizeSize );
				aFinalizeTypes = pTypes;
			}
			aFinalizeTypes[ iFinalizeSize ] = nType;
			aFinalizeIndices[ iFinalizeSize++ ] = nIndex;
			// An object slot is cleared at once so the heap no longer refers to the object, while
			// the slot itself stays allocated until freeDemand applies the free.
			if ( nType == UnionAccess.OBJECT )
				pObjects[nIndex] = null;
		}
	}

	/**
	 * Releases queued frees in reverse order of queuing. It takes this before aFinalizeSync, in the
	 * order allocObject_Impl takes them, so the two cannot wait on each other.
	 */
	private synchronized void freeDemand()
	{
		synchronized( aFinalizeSync )
		{
			// The size is reset before the loop so the per-type free methods reached through free
			// see an empty queue and do not call freeDemand again.
			int nCount = iFinalizeSize - 1;
			iFinalizeSize = 0;

			for ( int i = nCount ; i >= 0 ; --i )
				free( aFinalizeTypes[ i ] , aFinalizeIndices[ i ] );
		}
	}


// boolean
	private final int allocBoolean_Impl( boolean x ) 
	{
		// The first alloc of this type creates both the array and its BitArray with 32 slots.
		if ( pFreeBooleans == null )
		{
			pFreeBooleans = new BitArray( 32 );
			pBooleans = new boolean[ 32 ];
		}
		else if ( pBooleans.length <= iBooleans )
		{
			// Grows only when every slot is in use, by 32 at a time: with 32 booleans held, the
			// next alloc makes 64-slot arrays and copies the 32 old values.
			int nNew = iBooleans + 32;
			pFreeBooleans.setLength( nNew );
			boolean[] p = new boolean[ nNew ];
			System.arraycopy( pBooleans , 0 , p , 0 , iBooleans );
			pBooleans = p;
		}

		// This index is what the caller must later pass to get, set and free.
		int nIndex = pFreeBooleans.toggleNext( 0 , false );
		pBooleans[ nIndex ] = x;

		iBooleans++;
		return nIndex;
	}

	public final int allocBoolean( boolean x ) 
	{
		// Queued frees are drained before this type's lock is taken; freeDemand locks this itself,
		// and the size check is made without a lock.
		if( iFinalizeSize > THRESHOLD )
			freeDemand();

		if( ! bSynchronized )
			return allocBoolean_Impl( x );

		synchronized ( this )
		{
			return allocBoolean_Impl( x );
		}
	};

	public final void freeBoolean( int nIndex ) 
	{
		// The index must come from allocBoolean and still be allocated.
		if( iFinalizeSize > THRESHOLD )
			freeDemand();

		if( ! bSynchronized )
		{
			pFreeBooleans.toggleBit( nIndex );
			iBooleans--;
		}
		else
		{
			synchronized ( this )
			{
				pFreeBooleans.toggleBit( nIndex );
				iBooleans--;
			}
		}
	};

	/**
	 * Reads never lock, even in synchronized mode; before the first allocBoolean the array is
	 * null, and an index past its length throws ArrayIndexOutOfBoundsException.
	 */
	public final boolean getBoolean( int nIndex ) 
	{
		return pBooleans[ nIndex ];
	};

	public final void setBoolean( int nIndex , boolean x )
	{
		if( ! bSynchronized )
		{
			pBooleans[ nIndex ] = x;
		}
		else
		{
			synchronized ( this )
			{
				pBooleans[ nIndex ] = x;
			}
		}
	};

// byte
	private final int allocByte_Impl( byte x ) 
	{
		// Same first-use and grow-by-32 steps as the boolean version; only the element type
		// differs.
		if ( pFreeBytes == null )
		{
			pFreeBytes = new BitArray( 32 );
			pBytes = new byte[ 32 ];
		}
		else if ( pBytes.length <= iBytes )
		{
			int nNew = iBytes + 32;
			pFreeBytes.setLength( nNew );
			byte[] p = new byte[ nNew ];
			System.arraycopy( pBytes , 0 , p , 0 , iBytes );
			pBytes = p;
		}

		int nIndex = pFreeBytes.toggleNext( 0 , false );
		pBytes[ nIndex ] = x;
		iBytes++;
		return nIndex;
	}

	public final int allocByte( byte x ) 
	{
		if( iFinalizeSize > THRESHOLD )
			freeDemand();

		if( ! bSynchronized )
			return allocByte_Impl( x );

		synchronized ( this )
		{
			return allocByte_Impl( x );
		}
	};

	public final void freeByte( int nIndex ) 
	{
		if( iFinalizeSize > THRESHOLD )
			freeDemand();

		if( ! bSynchronized )
		{
			pFreeBytes.toggleBit( nIndex );
			iBytes--;
		}
		else
		{
			synchronized ( this )
			{
				pFreeBytes.toggleBit( nIndex );
				iBytes--;
			}
		}
	};

	public final byte getByte( int nIndex ) 
	{
		return pBytes[ nIndex ];
	};

	public final void setByte( int nIndex , byte x ) 
	{
		if( ! bSynchronized ) 
		{
			pBytes[ nIndex ] = x;
		}
		else
		{
			synchronized ( this )
			{
				pBytes[ nIndex ] = x;
			}
		}
	};

// char

	private final int allocChar_Impl( char x ) 
	{
		if ( pFreeChars == null )
		{
			pFreeChars = new BitArray( 32 );
			pChars = new char[ 32 ];
		}
		else if ( pChars.length <= iChars )
		{
			int nNew = iChars + 32;
			pFreeChars.setLength( nNew );
			char[] p = new char[ nNew ];
			System.arraycopy( pChars , 0 , p , 0 , iChars );
			pChars = p;
		}

		int nIndex = pFreeChars.toggleNext( 0 , false );
		pChars[ nIndex ] = x;
		iChars++;
		return nIndex;
	}

	public final int allocChar( char x ) 
	{
		if( iFinalizeSize > THRESHOLD )
			freeDemand();

		if( ! bSynchronized ) 
			return allocChar_Impl( x );

		synchronized ( this )
		{
			return allocChar_Impl( x );
		}
	};

	public final void freeChar( int nIndex ) 
	{
		if( iFinalizeSize > THRESHOLD ) 
			freeDemand();

		if( ! bSynchronized ) 
		{
			pFreeChars.toggleBit( nIndex );
			iChars--;
		}
		else
		{
			synchronized ( this )
			{
				pFreeChars.toggleBit( nIndex );
				iChars--;
			}
		}
	};

	public final char getChar( int nIndex ) 
	{
		return pChars[ nIndex ];
	};

	public final void setChar( int nIndex , char x ) 
	{
		if( ! bSynchronized ) 
		{
			pChars[ nIndex ] = x;
		}
		else
		{
			synchronized ( this )
			{
				pChars[ nIndex ] = x;
			}
		}
	};

// short
	private final int allocShort_Impl( short x ) 
	{
		if ( pFreeShorts == null )
		{
			pFreeShorts = new BitArray( 32 );
			pShorts = new short[ 32 ];
		}
		else if ( pShorts.length <= iShorts )
		{
			int nNew = iShorts + 32;
			pFreeShorts.setLength( nNew );
			short[] p = new short[ nNew ];
			System.arraycopy( pShorts , 0 , p , 0 , iShorts );
			pShorts = p;
		}

		int nIndex = pFreeShorts.toggleNext( 0 , false );
		pShorts[ nIndex ] = x;
		iShorts++;
		return nIndex;
	}

	public final int allocShort( short x ) 
	{
		if( iFinalizeSize > THRESHOLD ) 
			freeDemand();

		if( ! bSynchronized ) 
			return allocShort_Impl( x );

		synchronized ( this )
		{
			return allocShort_Impl( x );
		}
	};

	public final void freeShort( int nIndex ) 
	{
		if( iFinalizeSize > THRESHOLD ) 
			freeDemand();

		if( ! bSynchronized ) 
		{
			pFreeShorts.toggleBit( nIndex );
			iShorts--;
		}
		else
		{
			synchronized ( this )
			{
				pFreeShorts.toggleBit( nIndex );
				iShorts--;
			}
		}
	};

	public final short getShort( int nIndex ) 
	{
		return pShorts[ nIndex ];
	};

	public final void setShort( int nIndex , short x ) 
	{
		if( ! bSynchronized ) 
		{
			pShorts[ nIndex ] = x;
		}
		else
		{
			synchronized ( this )
			{
				pShorts[ nIndex ] = x;
			}
		}
	};

// int
	private final int allocInt_Impl( int x ) 
	{
		if ( pFreeInts == null )
		{
			pFreeInts = new BitArray( 32 );
			pInts = new int[ 32 ];
		}
		else if ( pInts.length <= iInts )
		{
			int nNew = iInts + 32;
			pFreeInts.setLength( nNew );
			int[] p = new int[ nNew ];
			System.arraycopy( pInts , 0 , p , 0 , iInts );
			pInts = p;
		}

		int nIndex = pFreeInts.toggleNext( 0 , false );
		pInts[ nIndex ] = x;
		iInts++;
		return nIndex;
	}

	public final int allocInt( int x ) 
	{
		if( iFinalizeSize > THRESHOLD )
			freeDemand();

		if( ! bSynchronized ) 
			return allocInt_Impl( x );

		synchronized ( this )
		{
			return allocInt_Impl( x );
		}
	};

	public final void freeInt( int nIndex ) 
	{
		if( iFinalizeSize > THRESHOLD )
			freeDemand();

		if( ! bSynchronized ) 
		{
			pFreeInts.toggleBit( nIndex );
			iInts--;
		}
		else
		{
			synchronized ( this )
			{
				pFreeInts.toggleBit( nIndex );
				iInts--;
			}
		}
	};

	public final int getInt( int nIndex ) 
	{
		return pInts[ nIndex ];
	};

	public final void setInt( int nIndex , int x ) 
	{
		if( ! bSynchronized ) 
		{
			pInts[ nIndex ] = x;
		}
		else
		{
			synchronized ( this )
			{
				pInts[ nIndex ] = x;
			}
		}
	};

// long
	private final int allocLong_Impl( long x ) 
	{
		if ( pFreeLongs == null )
		{
			pFreeLongs = new BitArray( 32 );
			pLongs = new long[ 32 ];
		}
		else if ( pLongs.length <= iLongs )
		{
			int nNew = iLongs + 32;
			pFreeLongs.setLength( nNew );
			long[] p = new long[ nNew ];
			System.arraycopy( pLongs , 0 , p , 0 , iLongs );
			pLongs = p;
		}

		int nIndex = pFreeLongs.toggleNext( 0 , false );
		pLongs[ nIndex ] = x;
		iLongs++;
		return nIndex;
	}

	public final int allocLong( long x ) 
	{
		if( iFinalizeSize > THRESHOLD )
			freeDemand();

		if( ! bSynchronized ) 
			return allocLong_Impl( x );

		synchronized ( this )
		{
			return allocLong_Impl( x );
		}
	};

	public final void freeLong( int nIndex ) 
	{
		if( iFinalizeSize > THRESHOLD )
			freeDemand();

		if( ! bSynchronized ) 
		{
			pFreeLongs.toggleBit( nIndex );
			iLongs--;
		}
		else
		{
			synchronized ( this )
			{
				pFreeLongs.toggleBit( nIndex );
				iLongs--;
			}
		}
	};

	/**
	 * Unlike the narrower getters this read locks in synchronized mode, because the Java memory
	 * model allows a non-volatile long to be read as two separate 32-bit halves, which could mix
	 * an old and a new value.
	 */
	public final long getLong( int nIndex ) 
	{
		if( ! bSynchronized ) 
		{
			return pLongs[ nIndex ];
		}
		else
		{
			synchronized ( this )
			{
				return pLongs[ nIndex ];
			}
		}
	};

	public final void setLong( int nIndex , long x ) 
	{
		if( ! bSynchronized ) 
		{
			pLongs[ nIndex ] = x;
		}
		else
		{
			synchronized ( this )
			{
				pLongs[ nIndex ] = x;
			}
		}
	};

// float
	private final int allocFloat_Impl( float x ) 
	{
		if ( pFreeFloats == null )
		{
			pFreeFloats = new BitArray( 32 );
			pFloats = new float[ 32 ];
		}
		else if ( pFloats.length <= iFloats )
		{
			int nNew = iFloats + 32;
			pFreeFloats.setLength( nNew );
			float[] p = new float[ nNew ];
			System.arraycopy( pFloats , 0 , p , 0 , iFloats );
			pFloats = p;
		}

		int nIndex = pFreeFloats.toggleNext( 0 , false );
		pFloats[ nIndex ] = x;
		iFloats++;
		return nIndex;
	}

	public final int allocFloat( float x ) 
	{
		if( iFinalizeSize > THRESHOLD )
			freeDemand();

		if( ! bSynchronized ) 
			return allocFloat_Impl( x );

		synchronized ( this )
		{
			return allocFloat_Impl( x );
		}
	};

	public final void freeFloat( int nIndex ) 
	{
		if( iFinalizeSize > THRESHOLD )
			freeDemand();

		if( ! bSynchronized ) 
		{
			pFreeFloats.toggleBit( nIndex );
			iFloats--;
		}
		else
		{
			synchronized ( this )
			{
				pFreeFloats.toggleBit( nIndex );
				iFloats--;
			}
		}
	};

	public final float getFloat( int nIndex ) 
	{
		return pFloats[ nIndex ];
	};

	public final void setFloat( int nIndex , float x ) 
	{
		if( ! bSynchronized ) 
		{
			pFloats[ nIndex ] = x;
		}
		else
		{
			synchronized ( this )
			{
				pFloats[ nIndex ] = x;
			}
		}
	};

// double

	private final int allocDouble_Impl( double x ) 
	{
		if ( pFreeDoubles == null )
		{
			pFreeDoubles = new BitArray( 32 );
			pDoubles = new double[ 32 ];
		}
		else if ( pDoubles.length <= iDoubles )
		{
			int nNew = iDoubles + 32;
			pFreeDoubles.setLength( nNew );
			double[] p = new double[ nNew ];
			System.arraycopy( pDoubles , 0 , p , 0 , iDoubles );
			pDoubles = p;
		}

		int nIndex = pFreeDoubles.toggleNext( 0 , false );
		pDoubles[ nIndex ] = x;
		iDoubles++;
		return nIndex;
	}

	public final int allocDouble( double x ) 
	{
		if( iFinalizeSize > THRESHOLD )
			freeDemand();

		if( ! bSynchronized ) 
			return allocDouble_Impl( x );

		synchronized ( this )
		{
			return allocDouble_Impl( x );
		}
	};

	public final void freeDouble( int nIndex ) 
	{
		if( iFinalizeSize > THRESHOLD )
			freeDemand();

		if( ! bSynchronized ) 
		{
			pFreeDoubles.toggleBit( nIndex );
			iDoubles--;
		}
		else
		{
			synchronized ( this )
			{
				pFreeDoubles.toggleBit( nIndex );
				iDoubles--;
			}
		}
	};

	/**
	 * Locks for the same reason as getLong, since a double may also be read as two halves.
	 */
	public final double getDouble( int nIndex ) 
	{
		if( ! bSynchronized ) 
		{
			return pDoubles[ nIndex ];
		}
		else
		{
			synchronized ( this )
			{
				return pDoubles[ nIndex ];
			}
		}
	};

	public final void setDouble( int nIndex , double x ) 
	{
		if( ! bSynchronized ) 
		{
			pDoubles[ nIndex ] = x;
		}
		else
		{
			synchronized ( this )
			{
				pDoubles[ nIndex ] = x;
			}
		}
	};

// Object

	private final int allocObject_Impl( Object o )
	{
		if ( pFreeObjects == null )
		{
			pFreeObjects = new BitArray( 32 );
			pObjects = new Object[ 32 ];
		}
		else if ( pObjects.length <= iObjects )
		{
			int nNew = iObjects + 32;
			pFreeObjects.setLength( nNew );
			Object[] p = new Object[ nNew ];
			// The copy holds aFinalizeSync, so it does not run while freeFinalize is writing a
			// null into pObjects.
			synchronized( aFinalizeSync )
			{
				System.arraycopy( pObjects , 0 , p , 0 , iObjects );
			}
			pObjects = p;
		}

		int nIndex = pFreeObjects.toggleNext( 0 , false );
		pObjects[ nIndex ] = o;
		iObjects++;
		return nIndex;
	}

	public final int allocObject( Object o )
	{
		if( iFinalizeSize > THRESHOLD )
			freeDemand();

		if( ! bSynchronized ) 
			return allocObject_Impl( o );

		synchronized ( this )
		{
			return allocObject_Impl( o );
		}
	}

	public final void freeObject( int nIndex )
	{
		if( iFinalizeSize > THRESHOLD )
			freeDemand();

		if( ! bSynchronized )
		{
			pFreeObjects.toggleBit( nIndex );
			// The slot is nulled so the heap drops its reference to the object along with the
			// slot.
			pObjects[ nIndex ] = null;
			iObjects--;
		}
		else
		{
			synchronized ( this )
			{
				pFreeObjects.toggleBit( nIndex );
				pObjects[ nIndex ] = null;
				iObjects--;
			}
		}
	}

	/**
	 * Returns null for a slot that was freed or queued through freeFinalize, because both paths
	 * clear it.
	 */
	public final Object getObject( int nIndex )
	{
		return pObjects[ nIndex ];
	}

	public final void setObject( int nIndex , Object o ) 
	{
		if( ! bSynchronized ) 
		{
			pObjects[ nIndex ] = o;
		}
		else
		{
			synchronized ( this )
			{
				pObjects[ nIndex ] = o;
			}
		}
	};
}
