/*
 * Keeps elements in an array that grows on demand: ensureRoom, called before each add or insert,
 * allocates a larger array once the count reaches the length and copies the used part over.
 * Inserts and removals shift the tail with System.arraycopy, and removals null the freed slot.
 * elements() and clone() copy the used part, so later changes to this vector do not reach them.
 */
package valnotia.memory;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * Growable array like java.util.Vector, but addElement returns the new element's index.
 * Grows by nIncrement, or doubles when it is 0. All methods are synchronized.
 */
public class Vector implements Cloneable
{
	/**
	 * Slots below nCount hold the elements; slots from nCount up are null or not yet used.
	 */
	private Object[]		aBuffer;
	private int				nCount;
	/**
	 * Zero or less means the buffer doubles when full.
	 */
	private int				nIncrement;

//--------------------------------------------------------------------------

	public Vector()
	{
		this( 10, 0 );
	}

	public Vector( int nSize )
	{
		this( nSize, 0 );
	}

	public Vector( int nSize, int nIncrement )
	{
		// A size of 0 is allowed, because ensureRoom then grows by at least one; a negative size
		// throws NegativeArraySizeException here.
		aBuffer = new Object[ nSize ];
		this.nIncrement = nIncrement;
	}

//--------------------------------------------------------------------------

	private void ensureRoom()
	{
		if( nCount == aBuffer.length )
		{
			// With nIncrement 0, a full buffer of 10 grows to 20 and one of 0 grows to 1; with
			// nIncrement 5, it grows from 10 to 15.
			int nGrow = nIncrement > 0 ? nIncrement : Math.max( nCount, 1 );
			Object[] pNew = new Object[ nCount + nGrow ];
			System.arraycopy( aBuffer, 0, pNew, 0, nCount );
			aBuffer = pNew;
		}
	}

	public synchronized int addElement( Object o )
	{
		ensureRoom();
		aBuffer[ nCount ] = o;
		// Returns the index before counting up, so the first element gets 0.
		return nCount++;
	}

	public synchronized void insertElementAt( Object o, int iPos )
	{
		// iPos equal to nCount is allowed and appends at the end.
		if( iPos < 0 || iPos > nCount )
			throw new ArrayIndexOutOfBoundsException( iPos );
		ensureRoom();
		// Moves iPos..nCount-1 up by one; ensureRoom has made sure that slot nCount exists.
		System.arraycopy( aBuffer, iPos, aBuffer, iPos + 1, nCount - iPos );
		aBuffer[ iPos ] = o;
		nCount++;
	}

	public synchronized Object elementAt( int iPos )
	{
		if( iPos < 0 || iPos >= nCount )
			throw new ArrayIndexOutOfBoundsException( iPos );
		return aBuffer[ iPos ];
	}

	public synchronized int size()
	{
		return nCount;
	}

	public synchronized int indexOf( Object o )
	{
		// A null argument matches null slots; otherwise o.equals decides, and the lowest matching
		// index is returned.
		for( int i = 0; i < nCount; i++ )
			if( o == null ? aBuffer[ i ] == null : o.equals( aBuffer[ i ] ) )
				return i;
		return -1;
	}

	public synchronized void removeElementAt( int iPos )
	{
		if( iPos < 0 || iPos >= nCount )
			throw new ArrayIndexOutOfBoundsException( iPos );
		// Slides the tail down over iPos, then clears the now duplicate last slot.
		System.arraycopy( aBuffer, iPos + 1, aBuffer, iPos, nCount - iPos - 1 );
		aBuffer[ --nCount ] = null;
	}

	public synchronized boolean removeElement( Object o )
	{
		// The monitor is reentrant, so the nested synchronized calls do not block.
		int iPos = indexOf( o );
		if( iPos < 0 )
			return false;
		removeElementAt( iPos );
		return true;
	}

	public synchronized void removeAllElements()
	{
		// The capacity stays as it is; only the references are dropped.
		for( int i = 0; i < nCount; i++ )
			aBuffer[ i ] = null;
		nCount = 0;
	}

	/**
	 * Enumerates the elements present when it is called.
	 */
	public synchronized Enumeration elements()
	{
		// A snapshot taken under the lock, so the Enumeration is unaffected by later adds or
		// removes.
		final Object[] pCopy = new Object[ nCount ];
		System.arraycopy( aBuffer, 0, pCopy, 0, nCount );
		return new Enumeration()
		{
			int iPos;

			public boolean hasMoreElements()
			{
				return iPos < pCopy.length;
			}

			public Object nextElement()
			{
				if( iPos >= pCopy.length )
					throw new NoSuchElementException();
				return pCopy[ iPos++ ];
			}
		};
	}

	/**
	 * A shallow copy: a new buffer holding the same elements.
	 */
	public synchronized Object clone()
	{
		// At least one slot, so a clone of an empty vector can still grow by doubling.
		Vector pCopy = new Vector( Math.max( nCount, 1 ), nIncrement );
		System.arraycopy( aBuffer, 0, pCopy.aBuffer, 0, nCount );
		pCopy.nCount = nCount;
		return pCopy;
	}
}
