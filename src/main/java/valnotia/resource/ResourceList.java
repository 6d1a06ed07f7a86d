package valnotia.resource;

import java.util.Vector;

/**
 * Die Resourcen eines Tasks. Freigegebene Resourcen bleiben in der Liste,
 * damit waitLockAll() sie wieder sperren kann.
 */
public class ResourceList
{
	/**
	 * alle Resourcen des Tasks
	 */
	private Vector aResources = new Vector( 1 );
	/**
	 * die davon gerade gesperrten
	 */
	private Vector aLocked = new Vector( 1 );

	public ResourceList()
	{
	}

	/**
	 * Sperrt die Resource exklusiv, ohne zu warten; h&auml;lt die Liste
	 * sie schon, passiert nichts.
	 * @exception ResourceLockException die Resource ist belegt
	 */
	public void lockExclusive( Resource xRes ) throws ResourceLockException
	{
		// Already held by this list, so the count is not raised again and one unlockAll releases
		// it once.
		if( aLocked.contains( xRes ) )
			return;
		if( !xRes.tryLock( Resource.EXCLUSIVE, 1 ) )
			throw new ResourceLockException( xRes, Resource.EXCLUSIVE );
		// Kept in aResources after unlocking so waitLockAll can lock it again. The contains check
		// avoids a duplicate entry.
		if( !aResources.contains( xRes ) )
			aResources.addElement( xRes );
		aLocked.addElement( xRes );
	}

	/**
	 * Sperrt alle nicht gesperrten Resourcen der Liste, wartend.
	 */
	public void waitLockAll()
	{
		// Locks in the order of aResources, waiting on each one in turn. All tasks relock in their
		// own list order.
		for( int i=0; i<aResources.size(); i++ )
		{
			Resource xRes = (Resource)aResources.elementAt( i );
			if( !aLocked.contains( xRes ) )
			{	xRes.waitLock( Resource.EXCLUSIVE, 1 );
				aLocked.addElement( xRes );
			}
		}
	}

	/**
	 * Gibt alle gesperrten Resourcen frei; sie bleiben in der Liste.
	 */
	public void unlockAll()
	{
		for( int i=0; i<aLocked.size(); i++ )
			((Resource)aLocked.elementAt( i )).unlock( Resource.EXCLUSIVE, 1 );
		// Only the locked set is emptied; aResources still names every resource.
		aLocked.removeAllElements();
	}

	/**
	 * Leert die Liste, ohne etwas freizugeben.
	 */
	public void removeAll()
	{
		aResources.removeAllElements();
		aLocked.removeAllElements();
	}

	/**
	 * @return ob diese Liste die Resource gerade gesperrt h&auml;lt
	 */
	boolean holds( Resource xRes )
	{	return aLocked.contains( xRes );
	}
}


/* vi:set tabstop=4 shiftwidth=4: */
