package valnotia.memory;

/**
 * A growable character buffer, similar to StringBuffer.
 */


public class CharBuffer
{
	private char[] pBuffer;
	private int    count;
	
	/**
		* Construct a buffer with an initial capacity of 16
		
		* Sukuria simbolio zybsnio (buferio) bloka tipo 16
		*/
	
	public CharBuffer()
	{
		this( 16 );
	}

	/**
		* Construct a buffer with the specified initial capacity.
		*/
	
	public CharBuffer( int length )
	{
		pBuffer = new char[ length ];
	}

	/**
		* Get the internal character array
		*/
	
	public char[] getCharArray()
	{
		return pBuffer;
	}

	/**
		* Get the length of the buffer
		*/
	
	public int length()
	{
		return count;
	}

	/**
		* Get the capacity of the buffer
	*/
	
	public int capacity()
	{
		return pBuffer.length;
	}

	
	public void append( char[] str, int off, int len )
	{
		// is-plecia char masyva -> gali trukt
		ensureCapacity( count + len );
		
		System.arraycopy( str, off, pBuffer, count, len );
		count += len;
	}

	/**
		* Set the length of the buffer.
		
		* If the new length is less than the current count, the count
		* is simply adjusted, otherwise, null characters are appended
		*/
	
	public void setLength( int newCount )
	{
		if ( newCount < 0 )
			newCount = 0;
		
		// When the buffer is reallocated, the new space is already zero, so the fill loop below is
		// skipped.
		boolean bRet = ensureCapacity( newCount );
		
		if ( count < newCount && bRet )
		{
			// neuzimti simboliai, uzpildom nuliniais simboliais
			for ( int i = count; i < newCount; i++ )
				pBuffer[ i ] = '\0';
		}
		
		// skaiciaus pakeitimas
		count = newCount;
	}

	
	// returns false if the buffer was reallocated (new space is already zeroed)
	private boolean ensureCapacity( int nMinCount )
	{
		// is-saugom dabartini kiekio indeksa
		int nCapacity = pBuffer.length;
		
		if ( nMinCount > nCapacity )
		{
			// The capacity at least doubles and adds 2; for example, 16 grows to 34, or straight
			// to the requested size if that is larger.
			int nNewCapacity = ( nCapacity + 1 ) * 2;
			
			 if ( nMinCount > nNewCapacity )
				nNewCapacity = nMinCount;
			
			char[] pNewBuffer = new char[ nNewCapacity ];
			
			// Senu buferio pervezimas
			System.arraycopy( pBuffer, 0, pNewBuffer, 0, count );
			
			pBuffer = pNewBuffer;
			return false;
		}
		
		return true;
	}

	public String toString()
	{
		return new String( pBuffer, 0, count );
	}
}
