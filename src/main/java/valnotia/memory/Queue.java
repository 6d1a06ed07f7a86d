/*
 * A growable first-in, first-out queue of objects held in a circular array. iHeadPos is the next
 * write slot, and the oldest entry sits iLen slots behind it, wrapping around the end of the
 * array. append writes at the head, get and peek read from that computed tail, and a full buffer
 * doubles in size.
 */
package valnotia.memory;

public class Queue
{
	private Object[]			aBuffer;
	private int					iHeadPos;
	private int					iLen;

//--------------------------------------------------------------------------

	public Queue( int nSize )
	{
		aBuffer = new Object[ nSize ];
	}

//--------------------------------------------------------------------------

	public final void append( Object o )
	{
		if( iLen == aBuffer.length )
		{
			// buffer ist voll => vergroessern des Buffer

			Object[] pNew = new Object[ iLen * 2 ];

			// die alten Objekte kopieren:
			// 		r--w -->		rw
			//		-r-w-			 r-w
			//		w--r-			 r-w

			if( iHeadPos >= iLen )
				System.arraycopy( aBuffer , iHeadPos - iLen , pNew , 0 , iLen );
			else
			{
				// In a full buffer the oldest entry is at iHeadPos itself, so the entries are
				// copied to the front of the new array in order: with capacity 4 and head 1 that
				// is slots 1 to 3 and then slot 0, and writing resumes at index 4.
				int nOff = ( aBuffer.length - iLen ) + iHeadPos;
				System.arraycopy( aBuffer , nOff , pNew , 0 , aBuffer.length - nOff );
				System.arraycopy( aBuffer , 0 , pNew , aBuffer.length - nOff , iHeadPos );
			}
			aBuffer = pNew;
			iHeadPos = iLen;
		}
		aBuffer[ iHeadPos++ ] = o;
		++iLen;
		iHeadPos %= aBuffer.length;
	}

//--------------------------------------------------------------------------

	public final Object get()
	{
		if( iLen == 0 ) return null;

		int nReadPos;
		// Read position example: capacity 8, head 2 and length 3 give 8 - 3 + 2 = 7, so the
		// entries sit at 7, 0 and 1.
		if( iHeadPos >= iLen )
			nReadPos = iHeadPos - iLen;
		else
			nReadPos = ( aBuffer.length - iLen ) + iHeadPos;

		Object o = aBuffer[ nReadPos ];
		aBuffer[ nReadPos ] = null;
		// Lowering iLen alone moves the computed read position one slot forward; iHeadPos is left
		// unchanged.
		--iLen;
		return o;
	}

//--------------------------------------------------------------------------

	public final Object peek()
	{
		if( iLen == 0 ) return null;

		int nReadPos;
		if( iHeadPos >= iLen )
			nReadPos = iHeadPos - iLen;
		else
			nReadPos = ( aBuffer.length - iLen ) + iHeadPos;

		return aBuffer[ nReadPos ];
	}

//--------------------------------------------------------------------------

	public final boolean empty()
	{
		return iLen == 0;
	}

//--------------------------------------------------------------------------

	public final int size()
	{
		return iLen;
	}

//--------------------------------------------------------------------------

	public final int capacity()
	{
		return aBuffer.length;
	}

//--------------------------------------------------------------------------

	public String toString()
	{
		String aStr = super.toString();

		int nReadPos;
		if( iHeadPos >= iLen ) nReadPos = iHeadPos - iLen;
		else nReadPos = ( aBuffer.length - iLen ) + iHeadPos;

		// count the entries, a full buffer starts at iHeadPos
		for( int n = 0 ; n < iLen ; ++n )
		{
			aStr += aBuffer[ nReadPos ];
			aStr += '\n';
			nReadPos = ( nReadPos + 1 ) % aBuffer.length;
		}
		return aStr;
	}
}
