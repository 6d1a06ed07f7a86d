package valnotia.resource;

import java.util.Vector;

/**
 * Verwaltet die Tasks: reiht sie ein, startet jeden, sobald seine
 * vorigen Tasks fertig sind, asynchrone auf Threads eines Pools
 * (h&ouml;chstens nMaxThreads), und r&auml;umt fertige ab. Solange ein
 * gestarteter Task noch TRANSACTED ist, wird kein weiterer gestartet.
 */
public class TaskManager
{
	/**
	 * der Task, der gerade auf dem jeweiligen Thread l&auml;uft
	 */
	private static ThreadLocal aBinding = new ThreadLocal();

	private int nMaxThreads;
	/**
	 * Counts the pool threads created. Nothing shown here lowers it.
	 */
	private int nThreads;
	private Vector aFreeThreads = new Vector();

	/**
	 * eingereihte, noch nicht gestartete Tasks, in der Reihenfolge von insert()
	 */
	private Vector aWaiting = new Vector();
	/**
	 * gestartete, noch nicht fertige Tasks
	 */
	private Vector aRunning = new Vector();

	/**
	 * @param nMaxThreads h&ouml;chste Zahl der Pool-Threads
	 */
	public TaskManager( int nMaxThreads )
	{
		this.nMaxThreads = nMaxThreads;
	}

	/**
	 * Reiht den Task ein und startet ihn, wenn er darf.
	 */
	public synchronized void insert( Task t )
	{
		// The manager is set before queueing because startTasks may start the task at once.
		t.xCurMgr = this;
		aWaiting.addElement( t );
		startTasks();
	}

	/**
	 * Meldet den Task als fertig: gibt seine Resourcen frei, ruft
	 * t.ready() und startet danach die wartenden Tasks.
	 */
	public void ready( Task t )
	{
		if( t == null )
			return;
		synchronized( this )
		{
			t.getResources().unlockAll();
			if( t.isActive() )
				t.setActive( false );
			if( aBinding.get() == t )
				aBinding.remove();
		}
		// ausserhalb des Monitors: RootTask.ready() lockt seinen RootTaskManager,
		// der wiederum insert() aufruft
		t.ready();
		synchronized( this )
		{
			// Removed only after t.ready() has run. Until then prevTasksDone still finds t, so
			// tasks that need t cannot start early.
			aWaiting.removeElement( t );
			aRunning.removeElement( t );
			startTasks();
		}
	}

	/**
	 * Der Thread ist mit seinem Task fertig und geht zur&uuml;ck in den Pool.
	 */
	public synchronized void freeThread( TaskThread pThread )
	{
		aFreeThreads.addElement( pThread );
		startTasks();
	}

	/**
	 * Der Task hat seine Resourcen, nun d&uuml;rfen die n&auml;chsten starten.
	 */
	public synchronized void changeToNotTransacted( Task t )
	{
		startTasks();
	}

	/**
	 * Startet der Reihe nach die wartenden Tasks, deren vorige Tasks
	 * nicht mehr im Manager sind; beendete Tasks starten immer, damit
	 * sie abger&auml;umt werden.
	 */
	private void startTasks()
	{
		// A started TRANSACTED task that has not ended holds back every waiting task that is not
		// terminated.
		boolean bHeld = false;
		for( int i=0; i<aRunning.size(); i++ )
			if( (((Task)aRunning.elementAt( i )).getTypeFlags() & Task.TRANSACTED) != 0
				&& !((Task)aRunning.elementAt( i )).isTerminated() )
				bHeld = true;

		for( int i=0; i<aWaiting.size(); )
		{
			Task t = (Task)aWaiting.elementAt( i );
			// Terminated tasks pass even while held, so they are started and cleared away.
			if( !t.isTerminated() && ( bHeld || !prevTasksDone( t ) ) )
			{	i++;
				continue;
			}
			TaskThread pThread = null;
			// HASTHREAD tasks take no pool thread.
			if( (t.getTypeFlags() & Task.HASTHREAD) == 0 )
			{
				if( aFreeThreads.size() > 0 )
				{	pThread = (TaskThread)aFreeThreads.lastElement();
					aFreeThreads.removeElementAt( aFreeThreads.size()-1 );
				}
				else if( nThreads < nMaxThreads )
				{	pThread = new TaskThread( this );
					// Pool-Threads halten die JVM nicht am Leben
					pThread.setDaemon( true );
					pThread.start();
					nThreads++;
				}
				else
				{	i++;
					continue;
				}
			}
			// Removing at i moves the next task into slot i, so i stays put.
			aWaiting.removeElementAt( i );
			aRunning.addElement( t );
			t.setActive( true );
			// ein HASTHREAD-Task wird von seinem Aufrufer ausgefuehrt
			if( pThread != null )
				pThread.setTask( t );
			// A TRANSACTED task started now holds back the tasks after it in this same pass.
			if( (t.getTypeFlags() & Task.TRANSACTED) != 0 )
				bHeld = true;
		}
	}

	private boolean prevTasksDone( Task t )
	{
		// A null xPrevTasks means there are no predecessors. A predecessor counts as done once it
		// is in neither list, even if it was never inserted here.
		if( t.xPrevTasks != null )
			for( int i=0; i<t.xPrevTasks.length; i++ )
				if( aWaiting.contains( t.xPrevTasks[i] ) || aRunning.contains( t.xPrevTasks[i] ) )
					return false;
		return true;
	}

	/**
	 * Beendet den Task und alle, die ihn brauchen; diese zuerst, damit
	 * keiner von ihnen startet, wenn der Task zu Ende ist.
	 */
	public void terminateTaskAndDepTasks( Task t )
	{
		// Dependents are terminated before t, so none of them starts when t ends.
		terminateDependendTasks( t );
		t.setTerminated();
	}

	/**
	 * Beendet alle eingereihten Tasks, die den Task brauchen.
	 */
	public void terminateDependendTasks( Task t )
	{
		// Dependents are collected under the monitor but terminated outside it, since
		// setTerminated can lock another manager.
		Vector aDep = new Vector();
		synchronized( this )
		{
			for( int i=0; i<aRunning.size(); i++ )
				if( ((Task)aRunning.elementAt( i )).needTasks( t ) )
					aDep.addElement( aRunning.elementAt( i ) );
			for( int i=0; i<aWaiting.size(); i++ )
				if( ((Task)aWaiting.elementAt( i )).needTasks( t ) )
					aDep.addElement( aWaiting.elementAt( i ) );
		}
		// setTerminated() ruft terminate(), das bei RootTask seinen RootTaskManager lockt
		for( int i=0; i<aDep.size(); i++ )
			((Task)aDep.elementAt( i )).setTerminated();
		synchronized( this )
		{
			startTasks();
		}
	}

	/**
	 * Bindet den Task an den laufenden Thread.
	 */
	public static void newTaskBinding( Task t )
	{
		aBinding.set( t );
	}

	/**
	 * Gibt die Resourcen des Tasks des laufenden Threads frei und l&ouml;st
	 * ihn vom Thread, etwa vor einem fremden Aufruf.
	 * @return der Task, f&uuml;r resume(), oder null
	 */
	public static Task suspend()
	{
		Task t = (Task)aBinding.get();
		// Locks are released, but the list is kept so resume() can lock the same resources again.
		if( t != null )
			t.getResources().unlockAll();
		aBinding.remove();
		return t;
	}

	/**
	 * Sperrt die Resourcen des mit suspend() freigegebenen Tasks wieder und
	 * bindet ihn wieder an den Thread.
	 */
	public static void resume( Task t )
	{
		// Waits for each resource in turn. A null t only clears the binding.
		if( t != null )
			t.getResources().waitLockAll();
		aBinding.set( t );
	}

	/**
	 * Wartet, bis der laufende Thread die Resource exklusiv h&auml;lt. H&auml;lt
	 * der Task des Threads sie schon (Java, von einem Script gerufen, ruft
	 * zur&uuml;ck), wird nichts gesperrt und null geliefert.
	 * @return der Task f&uuml;r releaseSpecialTask()
	 */
	public Task scheduleSpecialTask( String aName, Resource xRes )
	{
		Task pOuter = (Task)aBinding.get();
		// This is a reentrant call. The null result makes releaseSpecialTask do nothing, so the
		// outer hold is kept.
		if( pOuter != null && pOuter.getResources().holds( xRes ) )
			return null;
		SpecialTask t = new SpecialTask( aName, xRes, pOuter );
		t.setActive( true );
		// bindet t an diesen Thread und sperrt, bis es gelingt
		TaskThread.scheduleNotReady( t );
		return t;
	}

	/**
	 * Gibt die Resource des Sondertasks frei und bindet den Thread wieder
	 * an den Task davor.
	 */
	public void releaseSpecialTask( Task t )
	{
		if( t == null )
			return;
		t.getResources().unlockAll();
		// t must come from scheduleSpecialTask; any other Task fails this cast.
		Task pOuter = ((SpecialTask)t).pOuter;
		if( pOuter != null )
			aBinding.set( pOuter );
		else
			aBinding.remove();
	}

	/**
	 * Task eines Aufrufs von au&szlig;en, der nur die Resource sperrt.
	 */
	private static class SpecialTask extends Task
	{
		private Resource xRes;
		Task pOuter;

		SpecialTask( String aName, Resource xRes, Task pOuter )
		{
			super( aName, null, ASYNCHRON );
			this.xRes = xRes;
			this.pOuter = pOuter;
		}

		public void run() throws ResourceLockException
		{
			// lockExclusive does not wait and throws while the resource is busy.
			getResources().lockExclusive( xRes );
		}
	}
}


/* vi:set tabstop=4 shiftwidth=4: */
