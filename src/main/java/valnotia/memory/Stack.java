/*
 * A growable last-in, first-out stack of objects in an array that starts at 8 slots and doubles
 * when full; iTop is the index of the top entry, or -1 when the stack is empty.
 */
package valnotia.memory;

import java.util.EmptyStackException;

public class Stack
{
	Object[]		aBuffer;
	int				iTop;

//--------------------------------------------------------------------------

	public Stack()
	{
		iTop = -1;
		aBuffer = new Object [8];
	}

//--------------------------------------------------------------------------

	public Object push( Object o )
	{
		// iTop is raised first, so reaching the array length means the new entry needs a doubled
		// array; for example, the ninth push grows 8 slots to 16.
		++iTop;
		if( iTop == aBuffer.length )
		{
			Object[] pNew = new Object[ aBuffer.length * 2 ];
			System.arraycopy( aBuffer , 0 , pNew , 0 , aBuffer.length );
			aBuffer = pNew;
		}
		aBuffer[ iTop ] = o;
		return o;
	}

//--------------------------------------------------------------------------

	public Object pop()
		throws EmptyStackException
	{
		if( iTop == -1 )
			throw new EmptyStackException();

		Object o = aBuffer[ iTop ];
		// The slot is cleared so the stack drops its reference to the popped object.
		aBuffer[ iTop-- ] = null;
		return o;
	}

//--------------------------------------------------------------------------

	public boolean empty()
	{
		return iTop == -1;
	}

//--------------------------------------------------------------------------

	public int size()
	{
		return iTop + 1;
	}
}
