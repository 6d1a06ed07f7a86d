/*
 * Pools AtomUnion instances per value type so callers can reuse them instead of allocating new
 * ones. get pops a pooled union for the requested type code, or builds a fresh one on this cache's
 * heap preset to that type's zero value. put returns a union to its type's stack, or to the shared
 * object stack. All stacks are created lazily on first use. The static getGlobal and putGlobal
 * lock one shared instance; get and put themselves take no lock.
 */
package valnotia.memory;

import java.util.EmptyStackException;

public class AtomUnionCache
{
	/**
	 * Shared instance bound to AtomHeap.getHeap(); it also serves as the monitor for getGlobal and
	 * putGlobal.
	 */
	private static AtomUnionCache aGlobalCache = new AtomUnionCache( AtomHeap.getHeap() );

	// max 10 Elemente fuer die BaseTypes
	private int iMaxBaseTypeCache  = 10;

	// max 100 Elemente fuer ObjectTypen
	private int iMaxObjectTypeCache = 100;

	/**
	 * Every union this cache creates is built on this heap, and put accepts only unions whose
	 * getHeap() is this same object.
	 */
	private LocalAtomHeap	aHeap;

	/**
	 * The stacks stay null until the first get or put for their type; each holds unions returned
	 * through put.
	 */
	private Stack				pBooleans;
	private Stack				pBytes;
	private Stack				pChars;
	private Stack 				pShorts;
	private Stack 				pInts;
	private Stack 				pLongs;
	private Stack 				pFloats;
	private Stack 				pDoubles;
	private Stack 				pObjects;


	/**
	 * Runs get under the lock of the shared instance, so threads using only getGlobal and
	 * putGlobal never touch the stacks concurrently.
	 */
	public static AtomUnion getGlobal( int iType )
	{
		synchronized( aGlobalCache )
		{
			return aGlobalCache.get( iType );
		}
	}

	public static void putGlobal( AtomUnion aUnion )
	{
		synchronized( aGlobalCache )
		{
			aGlobalCache.put( aUnion );
		}
	}

	public AtomUnionCache( LocalAtomHeap aLocalHeap )
	{
		aHeap = aLocalHeap;
	}

	/**
	 * Reuses the most recently put union of the requested type, since pop is last in, first out.
	 * An unknown type code gets a new union with no value set.
	 */
	public final AtomUnion get( int iType )
	{
		AtomUnion aUnion = null;

		try
		{
			switch( iType )
			{
				case UnionAccess.BOOLEAN :
					if ( pBooleans == null )
						pBooleans = new Stack();

					if ( pBooleans.empty() )
					{
						// erzeugen
						aUnion = new AtomUnion( aHeap );
						// The matching setter is called on a freshly built union, here with false;
						// the other cases pass 0, the NUL char or null.
						aUnion.setBoolean( false );
					}
					else
						aUnion = ( AtomUnion ) pBooleans.pop();
					break;

				case UnionAccess.BYTE :
					if ( pBytes == null )
						pBytes = new Stack();

					if ( pBytes.empty() )
					{
						// erzeugen
						aUnion = new AtomUnion( aHeap );
						aUnion.setByte( (byte) 0 );
					}
					else
						aUnion = ( AtomUnion ) pBytes.pop();
					break;


				case UnionAccess.CHAR :
					if ( pChars == null )
						pChars = new Stack();

					if ( pChars.empty() )
					{
						// erzeugen
						aUnion = new AtomUnion( aHeap );
						aUnion.setChar( (char)0x0 );
					}
					else
						aUnion = ( AtomUnion ) pChars.pop();
					break;


				case UnionAccess.SHORT :
					if ( pShorts == null )
						pShorts = new Stack();

					if ( pShorts.empty() )
					{
						// erzeugen
						aUnion = new AtomUnion( aHeap );
						aUnion.setShort( (short) 0 );
					}
					else
						aUnion = ( AtomUnion ) pShorts.pop();
					break;


				case UnionAccess.INT :
					if ( pInts == null )
						pInts = new Stack();

					if ( pInts.empty() )
					{
						// erzeugen
						aUnion = new AtomUnion( aHeap );
						aUnion.setInt( 0 );
					}
					else
						aUnion = ( AtomUnion ) pInts.pop();
					break;


				case UnionAccess.LONG :
					if ( pLongs == null )
						pLongs = new Stack();

					if ( pLongs.empty() )
					{
						// erzeugen
						aUnion = new AtomUnion( aHeap );
						aUnion.setLong( 0 );
					}
					else
						aUnion = ( AtomUnion ) pLongs.pop();
					break;

				case UnionAccess.FLOAT :
					if ( pFloats == null )
						pFloats = new Stack();

					if ( pFloats.empty() )
					{
						// erzeugen
						aUnion = new AtomUnion( aHeap );
						aUnion.setFloat( 0 );
					}
					else
						aUnion = ( AtomUnion ) pFloats.pop();
					break;

				case UnionAccess.DOUBLE :
					if ( pDoubles == null )
						pDoubles = new Stack();

					if ( pDoubles.empty() )
					{
						// erzeugen
						aUnion = new AtomUnion( aHeap );
						aUnion.setDouble( 0 );
					}
					else
						aUnion = ( AtomUnion ) pDoubles.pop();
					break;


				case UnionAccess.OBJECT :
					if ( pObjects == null )
						pObjects = new Stack();

					if ( pObjects.empty() )
					{
						// erzeugen
						aUnion = new AtomUnion( aHeap );
						aUnion.setObject( null );
					}
					else
						aUnion = ( AtomUnion ) pObjects.pop();
					break;


				default :
					aUnion = new AtomUnion( aHeap );
					break;
			}
		}
		catch ( EmptyStackException e )
		{
		}

		return aUnion;
	}

	/**
	 * A null union is ignored. A union built on another heap is rejected with
	 * IllegalArgumentException before any stack is touched.
	 */
	public final void put( AtomUnion aUnion ) throws IllegalArgumentException
	{
		if ( aUnion == null )
		{
			return;
		}

		if ( aUnion.getHeap() != aHeap )
			throw new IllegalArgumentException( "AtomUnionCache.putUnion( AtomUnion ) heap nor equal" );

		switch( aUnion.getType() )
		{
			case UnionAccess.BOOLEAN :
				if ( pBooleans == null )
					pBooleans = new Stack();

				// Each base-type stack is capped at iMaxBaseTypeCache, so it holds at most 10
				// unions.
				if ( pBooleans.size() < iMaxBaseTypeCache )
				{
					// aufnehmen
					pBooleans.push( aUnion );
					return;
				}
				// A full stack breaks out of the switch instead of returning. The union then falls
				// through to the object stack; for example, an INT union put while pInts already
				// holds 10 goes to pObjects.
				break;

			case UnionAccess.BYTE :
				if ( pBytes == null )
					pBytes = new Stack();

				if ( pBytes.size() < iMaxBaseTypeCache )
				{
					// aufnehmen
					pBytes.push( aUnion );
					return;
				}
				break;


			case UnionAccess.CHAR :
				if ( pChars == null )
					pChars = new Stack();

				if ( pChars.size() < iMaxBaseTypeCache )
				{
					// aufnehmen
					pChars.push( aUnion );
					return;
				}
				break;


			case UnionAccess.SHORT :
				if ( pShorts == null )
					pShorts = new Stack();

				if ( pShorts.size() < iMaxBaseTypeCache )
				{
					// aufnehmen
					pShorts.push( aUnion );
					return;
				}
				break;

			case UnionAccess.INT :
				if ( pInts == null )
					pInts = new Stack();

				if ( pInts.size() < iMaxBaseTypeCache )
				{
					// aufnehmen
					pInts.push( aUnion );
					return;
				}
				break;

			case UnionAccess.LONG :
				if ( pLongs == null )
					pLongs = new Stack();

				if ( pLongs.size() < iMaxBaseTypeCache )
				{
					// aufnehmen
					pLongs.push( aUnion );
					return;
				}
				break;

			case UnionAccess.FLOAT :
				if ( pFloats == null )
					pFloats = new Stack();

				if ( pFloats.size() < iMaxBaseTypeCache )
				{
					// aufnehmen
					pFloats.push( aUnion );
					return;
				}
				break;

			case UnionAccess.DOUBLE :
				if ( pDoubles == null )
					pDoubles = new Stack();

				if ( pDoubles.size() < iMaxBaseTypeCache )
				{
					// aufnehmen
					pDoubles.push( aUnion );
					return;
				}
				break;

			// OBJECT has no case of its own, so OBJECT unions and unknown type codes also reach
			// the object stack through this branch.
			default :
				break;
		}

		// ins ObjektSet
		if ( pObjects == null )
			pObjects = new Stack();

		// The object stack is capped at 100, and any union past that is not kept. setObject(null)
		// runs before the push, so a union from this stack is handed out by a later
		// get(UnionAccess.OBJECT) with its object cleared.
		if ( pObjects.size() < iMaxObjectTypeCache )
		{
			// aufnehmen
			aUnion.setObject( null );
			pObjects.push( aUnion );
		}
	}


}
