package valnotia.resource;

/**
 * Dies ist ein Thread Objekt, was f&uuml;r den Taskmanager
 * steht. Es f&uuml;hrt den jeweils gesetzten Task aus, bis
 * es mit setStop() angehalten wird.
 *
 */
public class TaskThread extends Thread
{
	private TaskManager xManager;
	private Task pTask;
	private boolean bStop;

	/**
	 * Konstruktor, der sich den TaskManager mitschleppt.
	 */
	public TaskThread( TaskManager xManager )
	{
		this.bStop = false;
		this.xManager = xManager;
	}

	public synchronized void setTask( Task pTask )
	{	this.pTask = pTask;
		notify();
	}
	public synchronized void setStop()
	{	bStop = true;
		notify();
	}

	/** Eine Schleife, die gesetzte Tasks ausf&uuml;hrt, bis gestoppt wird
	 */
	public void run()
	{
		// bStop is read without a lock, so a stop request may only take effect after the current
		// task finishes.
		while( !bStop )
		{
			// The wait is skipped when a task is already set, so a setTask that comes before the
			// wait is not lost.
			synchronized( this )
			{	if( pTask == null )
					try
					{	wait();
					}
					catch( InterruptedException e ) {}
			}
			// nur ausfuehren, wenn ein Task gesetzt ist
			if( pTask != null )
				schedule( pTask, this );
		}
	}

	/**
	 * F&uuml;hrt den Task aus. Schl&auml;gt das Locken fehl, so werden
	 * alle Resourcen freigegeben, auf die angeforderte Resource
	 * gewartet und es wird erneut versucht.
	 * @param pTask der Task, der eigentlich schedulet werden sollte
	 */
	public static void scheduleNotReady( Task pTask )
	{
		// Retries until schedule() succeeds, blocking on the resource named by each failed
		// attempt.
		while( true )
		{
			Resource xResource = null;
			int nType = -1;

			try
			{
				pTask.schedule();
				return;
			}
			catch( ResourceLockException ex )
			{	// dann gebe alles wieder frei
				// All locks are released before waiting, so this task holds nothing while it
				// blocks on another.
				pTask.getResources().unlockAll();
				if( xResource != null )
				{	xResource.unlock( nType, 1 );
					xResource = null;
				}
				// und warte auf den Resource, die zuerst ge-Locked
				// werden wollte.
				nType = ex.getLockType();
				xResource = ex.getResource();
				// The finally block below releases this waited lock again before the next try, so
				// the lock only marks that the resource became free.
				xResource.waitLock( nType, 1 );
			}
			finally
			{
				if( xResource != null )
					xResource.unlock( nType, 1 );
			}
		}
	}

	/**
	 * diese Task wird entweder disabled oder wieder in
	 * den Threadpool eingereiht
	 * @param pTask Task, for which the schedule() method will be called
	 * @param pThread if given the asynchronous Task, which was called
	 */
	static public void schedule( Task pTask, TaskThread pThread )
	{
		// Blocks until the task has run, however many lock retries that takes.
		scheduleNotReady( pTask );

		// habe ich einen TaskThread, so den Task beim TaskManager als fertig melden
		if( pThread != null )
		{
			if( pThread.xManager != null )
			{	pThread.xManager.ready( pTask );
				// The task is cleared before the thread goes back to the pool, so run() does not
				// schedule it twice.
				pThread.pTask = null;
				// und wieder in den Pool damit
				pThread.xManager.freeThread( pThread );
			}
			else
				pThread.pTask = null;
		}
		else
		{	// ohne Thread direkt beim TaskManager des Tasks melden
			// Without a thread the task reports to its own manager, if it has one.
			if( pTask.xCurMgr != null )
				pTask.xCurMgr.ready( pTask );
		}
	}
}


/* vi:set tabstop=4 shiftwidth=4: */
