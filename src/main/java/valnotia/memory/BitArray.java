package valnotia.memory;

import valnotia.concepts.ModifyTestable;

/**
 * A growable bit set stored in ints, 32 bits each. Bits past the end of the array read as 0, so
 * arrays of different lengths still compare and combine correctly.
 */
public class BitArray implements Cloneable, ModifyTestable
{
	private static byte[]   pPosMapper = new byte[ 256 ];
	private int[]  pBits;

	/**
	 * Durch geschicktes Zerlegen wird immer die erste Stelle des Int fuer das
	 * Bit gefunden.
	 * Falls dieses Int null ist wird -1 zurueck gegeben
	 */
	static
	{
		// Maps each byte value to the index of its lowest set bit, or -1 for 0. For example, 0x28
		// maps to 3 and 0x80 maps to 7.
		for( int i=255; i>= 0; i-- )
		{
			if ( ( i & 0x01 ) != 0 )
				pPosMapper[i] = 0;
			else
				if ( ( i & 0x02 ) != 0 )
					pPosMapper[i] = 1;
				else
					if ( ( i & 0x04 ) != 0 )
						pPosMapper[i] = 2;
					else
						if ( ( i & 0x08 ) != 0 )
							pPosMapper[i] = 3;
						else
							if ( ( i & 0x10 ) != 0 )
								pPosMapper[i] = 4;
							else
								if ( ( i & 0x20 ) != 0 )
									pPosMapper[i] = 5;
								else
									if ( ( i & 0x40 ) != 0 )
										pPosMapper[i] = 6;
									else
										if ( ( i & 0x80 ) != 0 )
											pPosMapper[i] = 7;
										else pPosMapper[i] = (byte)-1;
		}
	}


	/**
	 * Liefert die Erste Stelle (niederwertigst), die eine 1 hat
	 * Falls kein Bit gesetzt ist kommt -1 zurueck
	 */
	public static byte getBitPos( int i )
	{
		byte nBit;

		int nCurrPos = 0;

		// laeut es hinten los?
		if ( ( nBit = pPosMapper[ 0xff & i ] ) == -1 )
		{
			if ( ( nBit = pPosMapper[ 0xff & ( i >>> 8 ) ] ) != -1 )
			{
				nBit += 8;
			}
			else
			{
				if ( ( nBit = pPosMapper[ 0xff & ( i >>> 16 ) ] ) != -1 )
				{
					nBit += 16;
				}
				else
				{
					// This is the top byte, so a value of 0 here means no bit is set anywhere. In
					// that case -1 + 24 gives 23, not -1. Callers below only pass a nonzero value.
					nBit = pPosMapper[  ( i >>> 24 ) ];

					// ein Treffer wird ueberhaupt nicht gesucht
					nBit += 24;
				}
			}
		}

		return nBit;
	}


   public BitArray()
   {
   }


	/**
	 * Jedes BitArray enthaelt immer die Ein oder vielfache von Ints
	 * also falls nur 1 Bit gesetzt wird, werden sofort 32 zur Verfuegung gestellt
	 */
   public BitArray( int iSize )
   {
		setLength( iSize );
	}

	public BitArray( BitArray aCopy )
	{
		// Bitlaenge uebertragen
		int nLen    = ( aCopy.pBits == null ) ? 0 : aCopy.pBits.length;

		if ( nLen != 0 )
		{
			pBits = new int[ nLen ]; // bedeutet 32er block vielfaches
			System.arraycopy( aCopy.pBits, 0, pBits, 0, nLen );
		}
	}


	////////////////////////////////////////////////////////////////////////////////////
	//  ModifyTestable
	////////////////////////////////////////////////////////////////////////////////////

	public final boolean isModified( Object aModifyHandle )
	{
		if ( equals( aModifyHandle ) )
			return false;

		return true;
	}

	public final Object getModifyHandle()
	{
		return clone();
	}


   ///////////////////////////////////////////////////////////////////
   //
   // Object overloadables
	/*
		equals( null ) ergibt false;
	*/

	public final boolean equals( Object o )
	{
		if ( o != null )
		{
			if ( this == o )
				return true;

			if ( o instanceof BitArray )
			{
				BitArray aOther = ( BitArray ) o;

				// die Laenge der beiden Ints Arrays bestimm
				int[] pMe = pBits;
				int[] pOther = aOther.pBits;
				int nMe = ( pMe == null ) ? 0 : pMe.length;
				int nOther = ( pOther == null ) ? 0 : pOther.length;
				int nMin;

				// Erst mal entscheiden, wer weniger Bits hat
				if ( nMe > nOther )
				{
					int nTmp;

					pMe = aOther.pBits;
					pOther = pBits;

					nMin = nOther;

					nTmp = nMe;

					nMe = nOther;
					nOther = nTmp;
				}
				else
					nMin = nMe;

				// die ersten Gleiche Anzahl an Bits
				for( int i=0; i < nMin; i++ )
				{
					if ( pMe[ i ] != pOther[ i ]) // nicht gleich?
					{
						 return false;				// raus
					}
				}
				// die letzten werden verglichen
				for( int i=nMin; i < nOther; i++)
				{
					if ( pOther[ i ] != 0 )			// dann muss es null sein
					{
						 return false;				// raus
					}
				}

				return true;
			}
		}
		return false;
	}

	// Test, ob BitArray leer ist
	public boolean isEmpty()
	{
		int nMax = ( pBits == null ) ? 0 : pBits.length;

		for( int i=0; i < nMax; i++ )
		{
			if ( pBits[ i ] != 0 )
			{
				return false;
			}
		}
		return true;
	}


	// Ich Schnittmenge mit Parameter
	public void and( BitArray aArray )
	{
		if ( this != aArray )
		{
			int n1 = ( pBits == null ) ? 0 : pBits.length;
			int n2 = ( aArray.pBits == null ) ? 0 : aArray.pBits.length;

			// Minimale Anzahl
			if ( n1 < n2 )
				n2 = n1;

			// die ersten bis zur Mindestanzahl
			for( int i=0; i < n2; i++ )
			{
				pBits[ i ] &= aArray.pBits[ i ];
			}

			// der Rest
			for( int i=n2; i < n1; i++ )
			{
				pBits[ i ] = 0;
			}
		}
	}

	// Bitposition des ersten gemeinsamen Bits
	public int getAndPos( BitArray aArray )
	{
		int nBit = -1;

		if ( this != aArray )
		{
			int n1 = ( pBits == null ) ? 0 : pBits.length;
			int n2 = ( aArray.pBits == null ) ? 0 : aArray.pBits.length;
			int i;
			int n;


			// Minimale Anzahl
			if ( n1 < n2 )
				n2 = n1;

			// die ersten bis zur Mindestanzahl
			for( i=0; i < n2; i++ )
			{
				n = pBits[ i ] & aArray.pBits[ i ];

				if ( n != 0 )
				{
					// The word index times 32 gives the bit offset; for example, word 2 plus bit 5
					// gives 69.
					nBit = i * 4 * 8;

					nBit += getBitPos( n );
					break;
				}
			}
		}
		return nBit;
	}

	public void or( BitArray aArray )
	{
		if ( this != aArray )
		{
			int nMe = ( pBits == null ) ? 0 : pBits.length;
			int nOther = ( aArray.pBits == null ) ? 0 : aArray.pBits.length;

			// Maximale Anzahl ermitteln
			if ( nMe < nOther )
			{
				// wenn der gesetzte anstieg groesser als die aktuelle Anzahl, sofort total Anstieg
				setLength( nOther * 32 );
			}

			// eigentlich jetzt nur noch bis zur minimalen Anzahl
			for( int i=0; i < nOther; i++ )
			{
				pBits[ i ] |= aArray.pBits[ i ];
			}
		}
	}


	// XOR mit Array
	public void xor( BitArray aArray )
	{
		if ( this != aArray )
		{
			int nMe = ( pBits == null ) ? 0 : pBits.length;
			int nOther = ( aArray.pBits == null ) ? 0 : aArray.pBits.length;

			// Maximale Anzahl ermitteln
			if ( nMe < nOther )
			{
				// wenn der gesetzte anstieg groesser als die aktuelle Anzahl, sofort total Anstieg
				setLength( nOther * 32 );
			}

			// eigentlich jetzt nur noch bis zur minimalen Anzahl
			for( int i=0; i < nOther; i++ )
			{
				pBits[ i ] ^= aArray.pBits[ i ];
			}
		}
	}

	public final Object clone()
	{
		return new BitArray( this );
	}


   //////////////////////////////////////////////////////////////////////////////////////////
   //
   //

	public final int getLength()
	{
		if ( pBits == null )
			return 0;

		return pBits.length * 32;
	}


	public final void setLength( int iNewLen )
	{
		// Rounds up to whole ints; for example, 33 bits becomes 2 ints. A length of 0 frees the
		// array, and shrinking drops the high words.
		int nNewLen = ( ( iNewLen + 32 - 1 ) / 32 );
		int nLen = ( pBits == null ) ? 0 : pBits.length;

		// Aenderung der Laenge erforderlich?
		if ( nNewLen != nLen )
		{
			// alter Block eine Null oder beide Zahlen identisch?
			if ( pBits == null )
			{
				if ( nNewLen != 0 )
					pBits = new int[ nNewLen ];
			}
			else
			{
				int[] pNew = null; // der Neue Block

				// hat der neue Block nun nicht die Laenge 0?
				if ( nNewLen != 0 )
					pNew = new int[ nNewLen ];


				// alten Block uebertragen, falls ein neuer existiert
				if ( pNew != null )
					System.arraycopy( pBits, 0, pNew, 0, Math.min( nNewLen, nLen ) );

				pBits = pNew;
			}
		}
   }


	/**
	 * Liefert den Status des uebergebenen Flags zurueck.
	 */
   public final boolean getBit( int i )
   {
		// Ueberhaupt im Bereich
		int n = ( pBits == null ) ? 0 : pBits.length * 32;

		if ( i >= n ) // Bit nicht im Bereich
			return false;

		int nBit = i % 32;
		i /= 32;

		if ( ( pBits[ i ] & ( 1 << nBit ) ) == 0 )
		{
			return false;
		}
		else
			return true;
	}

	/**
	 * Setzt das uebergebene Flag.
	 */
	public final void setBit( int i, boolean bValue )
	{
		// ueberhaupt in der Reichweite?
		if ( pBits == null || ( pBits.length * 32 ) <= i )
		{
			// The array grows so that bit i exists; a negative i is not handled.
			setLength( i + 1 );
		}

		int nBit = i % 32;
		i /= 32;

		if ( bValue )
			pBits[ i ] |= ( 1 << nBit );
		else
			pBits[ i ] &= ~( 1 << nBit );
	}

	/**
	 * Aendert den Status des uebergebenen Flags in das Gegenteil.
	 */
	public final void toggleBit( int i )
	{
		// ueberhaupt in der Reichweite?
		if ( pBits == null || pBits.length * 32 <= i )
		{
			setLength( i + 1 );
		}

		int nBit = i % 32;
		i /= 32;

		pBits[ i ] ^= ( 1 << nBit );
	}

	/**
	 * Aendert den Status des ersten Flags das dem uebergebenen entspricht. Findet kein Flag
	 * das gesucht wird, so wird -1 zurueck gegeben, ansonsten liefert diese Funktion die gefundene
	 * Position zurueck.
	 */
	public final int toggleNext( int iStart, boolean bValue )
	{
		int nNext = getNext( iStart, bValue );

		if ( nNext != -1 )
			toggleBit( nNext );

		return nNext;
	}

	/**
	 * Liefert die Position des naechsten Flag zurueck das dem uebergebenen Flag
	 * entspricht. Es wird -1 zurueck gegeben falls kein anderes Bit gesetzt ist.
	 */
	public final int getNext( int iStart, boolean bValue )
	{
		if ( bValue ) // dann muss nach einer gesetzten gesucht werden
			return getNextSet( iStart );
		else
			return getNextUnset( iStart );
	}

	/**
	 * Liefert die Position des naechsten gesetzen Flag zurueck.
	 * Es wird -1 zurueck gegeben falls kein anderes gesetzte Bit gesetzt ist.
	 */

	public final int getNextSet( int iStart )
	{
		int nTmp;

		// die maximale Bit laenge ermitteln
		int nMax = ( pBits == null ) ? 0 : pBits.length * 32;

		// ist das Flag hinter dem letzten gesetzten ?
		if ( nMax <= iStart )
			return -1;

		// Das Masking des Anfangsbits
		nTmp = - 1 << ( iStart % 32 );

		// sofort das  Int generieren mit dem mit dem Flag
		int i = iStart / 32;

		// Mal schauen, ob schon in dem ersten eins steht mit der Maximum Maske
		int n = pBits[ i ] & nTmp;

		// raussuchen
		nMax /= 32;
		i++;

		// Auf Null pruefen
		while( i < nMax && n == 0 )
		{
			// das naechst Flag lesen
			n = pBits[ i ];

			// ein weiter setzen
			i++;
		}

		// Einer gefunden?
		if ( n != 0 )
		{
			return ( i - 1 ) * 4 * 8 + getBitPos( n );
		}

		return -1;
	}

   /**
	 * Liefert die Position des naechsten ungesetzen Flag zurueck.
	 * Ein ungesetztes Flag wird immer gefunden, da sich die InternArray
	 * um das ungesetzte Flag erweitern muss
	 */
	public final int getNextUnset( int iStart )
	{
		int nTmp;

		// die maximale Bit laenge ermitteln
		int nMax = ( pBits == null ) ? 0 : pBits.length * 32;

		// ist das Flag hinter dem letzten gesetzten, bzw. das erste Flag ?
		if ( nMax <= iStart )
		{
			// Array bis zum Flag erweitern
			setLength( iStart + 1 );
		}

		// Das Masking des Anfangsbits
		nTmp = - 1 << ( iStart % 32 );

		// sofort das  Int generieren mit dem mit dem Flag
		int i = iStart / 32;

		// Mal schauen, ob schon in dem ersten eins steht mit der Maximum Maske
		int n = pBits[ i ] | ( ~nTmp );

		// A word whose bits are all set holds no free bit, so the array is extended by one word at
		// a time until a free bit is found. That is why this search never returns -1.
		while( n == - 1 )
		{
			// alle belegt: Array um ein Int erweitern
			if ( ++i >= pBits.length )
				setLength( ( i + 1 ) * 32 );

			// das naechst Flag lesen
			n = pBits[ i ];
		}

		return i * 4 * 8 + getBitPos( ~n );
	}
}
