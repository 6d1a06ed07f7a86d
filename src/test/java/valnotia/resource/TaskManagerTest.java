/*
 * Tests exclusive locking with ResourceList, the ordering of queued tasks after their previous
 * tasks, HASTHREAD tasks running on the caller, dependents of a terminated task, and special
 * tasks. RecTask is shared by most tests. It appends to a java.util.Vector, whose methods are
 * synchronized, so task threads and the test thread can log safely. It can block on a latch while
 * running, and it counts down aDone in ready, so tests wait on ready instead of sleeping.
 */
package valnotia.resource;

import static org.junit.Assert.*;

import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * The rules the task system rests on: count based exclusive locks, start of queued tasks
 * after their previous tasks, ready() outside the manager's monitor, and special tasks.
 */
public class TaskManagerTest
{
	/**
	 * An async task that records its run and its ready, and may lock a resource and wait for a
	 * latch while running.
	 */
	static class RecTask extends Task
	{
		/**
		 * Set by the constructor. aGo may be null, and then run does not block.
		 */
		Vector<String> aLog;
		Resource xRes;
		CountDownLatch aGo;
		CountDownLatch aDone = new CountDownLatch( 1 );
		/**
		 * Recorded inside run and ready, and asserted later from the test thread.
		 */
		boolean bDaemon, bMonitorHeld;

		RecTask( String aName, Vector<String> aLog, Resource xRes, CountDownLatch aGo, Task pPrev )
		{
			super( aName, null, ASYNCHRON | TRANSACTED );
			this.aLog = aLog;
			this.xRes = xRes;
			this.aGo = aGo;
			if( pPrev != null )
				setPreviousTasks( new Task[] { pPrev } );
		}

		public void run() throws ResourceLockException
		{
			// The lock is taken before the run is logged, so a "run" entry appears only after
			// locking succeeded.
			if( xRes != null )
				getResources().lockExclusive( xRes );
			changeToNotTransacted();
			aLog.addElement( "run " + getName() );
			bDaemon = Thread.currentThread().isDaemon();
			if( aGo != null )
				try { aGo.await(); } catch( InterruptedException e ) {}
		}

		public void ready()
		{
			// Records whether ready was called while holding the current manager's monitor. The
			// ordering test expects that it was not.
			bMonitorHeld = Thread.holdsLock( xCurMgr );
			aLog.addElement( "ready " + getName() );
			aDone.countDown();
		}
	}

	@Test
	public void exclusiveLockRefusedWhileHeldAndGrantedAfterUnlock() throws Exception
	{
		// A resource with no manager, used by lists alone.
		Resource xRes = new Resource( "r", null );
		ResourceList a = new ResourceList(), b = new ResourceList();
		a.lockExclusive( xRes );
		// Asking again from the list that already holds the lock succeeds.
		a.lockExclusive( xRes );	// the holding list may ask again
		try
		{
			b.lockExclusive( xRes );
			fail( "lock granted twice" );
		}
		catch( ResourceLockException ex )
		{
			// The refusal carries the resource and the kind of lock that was refused.
			assertSame( xRes, ex.getResource() );
			assertEquals( Resource.EXCLUSIVE, ex.getLockType() );
		}
		a.unlockAll();
		b.lockExclusive( xRes );
		// a keeps the resource listed: waitLockAll blocks until b lets go, then takes it again
		Thread t = new Thread( () -> a.waitLockAll() );
		t.start();
		// After 300 ms the thread must still be blocked, because b holds the lock.
		t.join( 300 );
		assertTrue( t.isAlive() );
		b.unlockAll();
		t.join( 5000 );
		assertFalse( t.isAlive() );
		// a took the lock again inside waitLockAll, so an outside tryLock fails.
		assertFalse( xRes.tryLock( Resource.EXCLUSIVE, 1 ) );
	}

	@Test
	public void queuedTaskStartsAfterItsPreviousTaskIsReady() throws Exception
	{
		TaskManager aMgr = new TaskManager( 2 );
		Vector<String> aLog = new Vector<String>();
		CountDownLatch aGo = new CountDownLatch( 1 );
		RecTask t1 = new RecTask( "1", aLog, null, aGo, null );
		RecTask t2 = new RecTask( "2", aLog, null, null, t1 );
		aMgr.insert( t1 );
		aMgr.insert( t2 );
		// t1 is held in run by aGo, and t2 must not start before t1 is ready.
		Thread.sleep( 300 );
		assertEquals( "[run 1]", aLog.toString() );
		aGo.countDown();
		assertTrue( t2.aDone.await( 5, TimeUnit.SECONDS ) );
		assertEquals( "[run 1, ready 1, run 2, ready 2]", aLog.toString() );
		// t1 ran on a daemon thread.
		assertTrue( t1.isReady() && t1.bDaemon );
		assertFalse( t1.bMonitorHeld );
	}

	@Test
	public void hasThreadTaskWaitsForItsPreviousTaskAndRunsOnTheCaller() throws Exception
	{
		TaskManager aMgr = new TaskManager( 1 );
		Vector<String> aLog = new Vector<String>();
		CountDownLatch aGo = new CountDownLatch( 1 );
		RecTask t1 = new RecTask( "1", aLog, null, aGo, null );
		Thread aCaller = Thread.currentThread();
		Task t2 = new Task( "2", null, Task.ASYNCHRON | Task.HASTHREAD | Task.TRANSACTED )
		{
			public void run()
			{	aLog.addElement( "run 2 on caller " + ( Thread.currentThread() == aCaller ) );
			}
		};
		t2.setPreviousTasks( new Task[] { t1 } );
		aMgr.insert( t1 );
		aMgr.insert( t2 );
		new Thread( () -> { try { Thread.sleep( 300 ); } catch( InterruptedException e ) {} aGo.countDown(); } ).start();
		// t2 is scheduled but not ready. ready(t2) on the test thread waits until t1 finishes,
		// which happens when the helper thread opens aGo after 300 ms. t2 then runs on this
		// thread.
		TaskThread.scheduleNotReady( t2 );
		aMgr.ready( t2 );
		assertEquals( "[run 1, ready 1, run 2 on caller true]", aLog.toString() );
	}

	@Test
	public void terminatedTasksDependentsNeverRun() throws Exception
	{
		TaskManager aMgr = new TaskManager( 2 );
		Vector<String> aLog = new Vector<String>();
		CountDownLatch aGo = new CountDownLatch( 1 );
		// like RootTask, terminate() stops the running work; the task then ends at once
		RecTask t1 = new RecTask( "1", aLog, null, aGo, null )
		{
			public void terminate()
			{	aGo.countDown();
				try { Thread.sleep( 300 ); } catch( InterruptedException e ) {}
			}
		};
		RecTask t2 = new RecTask( "2", aLog, null, null, t1 );
		aMgr.insert( t1 );
		aMgr.insert( t2 );
		Thread.sleep( 200 );
		// The overridden terminate opens t1's latch and pauses 300 ms, then t1 ends. t2 still
		// reaches ready but never logs a run.
		aMgr.terminateTaskAndDepTasks( t1 );
		assertTrue( t2.aDone.await( 5, TimeUnit.SECONDS ) );
		assertTrue( t1.aDone.await( 5, TimeUnit.SECONDS ) );
		assertFalse( aLog.toString(), aLog.contains( "run 2" ) );
	}

	@Test
	public void specialTaskReentersTheThreadsTaskAndWaitsForOthers() throws Exception
	{
		TaskManager aMgr = new TaskManager( 1 );
		Resource xRes = new Resource( "r", aMgr );
		Vector<String> aLog = new Vector<String>();
		CountDownLatch aDone = new CountDownLatch( 1 );
		// a script task calls Java, which calls back into the script
		Task t = new Task( "script", null, Task.ASYNCHRON )
		{
			public void run() throws ResourceLockException
			{
				getResources().lockExclusive( xRes );
				// Inside run, the special task on the resource this task already holds does not
				// block. After release the task still holds the lock, so tryLock fails and the
				// entry ends in "true".
				Task s = aMgr.scheduleSpecialTask( "callback", xRes );
				aMgr.releaseSpecialTask( s );
				aLog.addElement( "reentered, still held " + !xRes.tryLock( Resource.EXCLUSIVE, 1 ) );
			}
			public void ready()
			{	aDone.countDown();
			}
		};
		aMgr.insert( t );
		assertTrue( aDone.await( 5, TimeUnit.SECONDS ) );
		assertEquals( "[reentered, still held true]", aLog.toString() );

		// a foreign thread holds the resource: the task that wants it waits
		Task s = aMgr.scheduleSpecialTask( "foreign", xRes );
		RecTask t3 = new RecTask( "3", aLog, xRes, null, null );
		aMgr.insert( t3 );
		assertFalse( t3.aDone.await( 300, TimeUnit.MILLISECONDS ) );
		aMgr.releaseSpecialTask( s );
		assertTrue( t3.aDone.await( 5, TimeUnit.SECONDS ) );
		assertTrue( xRes.tryLock( Resource.EXCLUSIVE, 1 ) );
	}
}
