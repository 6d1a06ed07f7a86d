/*
 * Each test starts a fresh engine from the model.txt resource and drives one job on it, checking
 * the result directly or through the host's shared call log. The asynchronous tests call
 * waitForTasks, which polls the engine's root task manager until its queue is empty, so they read
 * the log or the queue only after the background work has ended.
 */
package valnotia.js.uno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Before;
import org.junit.Test;

/**
 * The host's jobs on the engine: compile, run, runAsync, invoke, callEventMethod, cancel.
 */
public class EngineJobsTest
{
	private Engine oEngine;

	@Before
	public void setUp() throws Exception
	{
		oEngine = UnoHostMain.start( new File( getClass().getResource( "model.txt" ).toURI() ) );
	}

	/**
	 * Polls every 10 ms at most 500 times, about five seconds in all. On timeout it returns
	 * without failing and leaves the next assertion to report the problem.
	 */
	private void waitForTasks() throws InterruptedException
	{
		for( int i = 0; i < 500 && oEngine.getRootTaskManager().getFirstTask() != null; i++ )
			Thread.sleep( 10 );
	}

	@Test( timeout = 20000 )
	public void compileThenInvoke()
	{
		assertTrue( oEngine.compile( "Mod", "function f(a, b) { return a * b; }" ) );
		// The function is found by its bare name "f" although it was compiled under "Mod". The
		// result is read as a Number because only its value, 3 × 4 = 12, matters.
		assertEquals( 12.0, ((Number)oEngine.invoke( "f", new Object[] { 3.0, 4.0 } )).doubleValue(), 0 );
	}

	@Test( timeout = 20000 )
	public void runAsyncRunsLater() throws Exception
	{
		oEngine.runAsync( "out.print(\"async\");", null, null );
		waitForTasks();
		assertTrue( UnoHost.aLog.contains( "call out.print(\"async\") -> \"async\"" ) );
	}

	@Test( timeout = 20000 )
	public void callEventMethodCallsTheHandler()
	{
		oEngine.run( "function onClick(a, b) { return a + b; }", null, null );
		// A null first argument makes the engine look up onClick among what the earlier run
		// defined, and 2 + 5 gives 7.
		assertEquals( 7.0, ((Number)oEngine.callEventMethod( null, "onClick", new Object[] { 2.0, 5.0 }, true )).doubleValue(), 0 );
	}

	@Test( timeout = 20000 )
	public void cancelEndsALongRun() throws Exception
	{
		oEngine.runAsync( "while( true ) ;", null, null );
		// The pause lets the endless loop start before cancel is called.
		Thread.sleep( 200 );
		oEngine.cancel();
		waitForTasks();
		assertNull( oEngine.getRootTaskManager().getFirstTask() );
		// A plain run still succeeds after the cancel.
		assertEquals( "1", oEngine.run( "return 1;", null, null ) );
	}

	/** A component called by the script invokes a library function of the same engine. */
	@Test( timeout = 20000 )
	public void invokeFromInsideAComponentCall()
	{
		// The script function goes through the host object back into Lib.Tools.twice of this
		// engine, so 5 comes back as 10.
		oEngine.run( "function callback(n) { return host.call(\"Lib.Tools.twice\", n); }", null, null );
		assertEquals( 10.0, ((Number)oEngine.invoke( "callback", new Object[] { 5.0 } )).doubleValue(), 0 );
	}
}
