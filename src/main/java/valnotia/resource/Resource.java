package valnotia.resource;

/**
 * Ein Betriebsmittel, das von Tasks gesperrt wird. Die Sperren werden
 * nur gez&auml;hlt und geh&ouml;ren keinem Besitzer.
 */
public class Resource
{
	/**
	 * exklusive Sperre, die einzige Art, die es gibt
	 */
	public final static int EXCLUSIVE = 1;

	/**
	 * wenn gesetzt, das gemeinsame Lock-Objekt, das vor dem TaskManager
	 * gelockt wird (siehe Task.changeToNotTransacted)
	 */
	public static Object pShouldSync;

	private String aName;
	private TaskManager xManager;

	/**
	 * Anzahl der gehaltenen exklusiven Sperren
	 */
	private int nExclusive;

	/**
	 * @param aName Name der Resource
	 * @param xManager der TaskManager, dessen Tasks die Resource sperren
	 */
	public Resource( String aName, TaskManager xManager )
	{
		this.aName = aName;
		this.xManager = xManager;
	}

	public final TaskManager getTaskManager()
	{	return xManager;
	}

	/**
	 * Wartet, bis die Resource frei ist, und sperrt sie nCount mal.
	 * @param nType Art der Sperre
	 * @param nCount Anzahl der Sperren
	 */
	public synchronized void waitLock( int nType, int nCount )
	{
		// Locks have no owner, so a second waitLock from the same holder waits for its own
		// release. Interrupts are swallowed and the wait goes on.
		while( nExclusive > 0 )
		{	try {	wait(); } catch( InterruptedException e ) {}
		}
		// nType is not checked; only the count matters.
		nExclusive += nCount;
	}

	/**
	 * Sperrt die Resource nur, wenn sie frei ist.
	 * @return ob gesperrt wurde
	 */
	synchronized boolean tryLock( int nType, int nCount )
	{
		if( nExclusive > 0 )
			return false;
		nExclusive += nCount;
		return true;
	}

	/**
	 * Gibt nCount Sperren frei und weckt die Wartenden.
	 */
	public synchronized void unlock( int nType, int nCount )
	{
		// Nothing stops the count from going below zero, so each unlock must match an earlier
		// lock's nCount. Every waiter wakes and checks its loop again.
		nExclusive -= nCount;
		notifyAll();
	}

	/**
	 * Diagnose-Haken: wird f&uuml;r jede ResourceLockException gerufen,
	 * wenn sie vollst&auml;ndig ist. Tut nichts, hier kann man anhalten.
	 */
	static void status( ResourceLockException ex )
	{
	}

	public String toString()
	{	return aName;
	}
}


/* vi:set tabstop=4 shiftwidth=4: */
