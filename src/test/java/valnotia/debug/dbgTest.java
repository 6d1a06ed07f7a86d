/*
 * Registers a listener that logs every event with a kind prefix, then sends a message of each
 * kind, a passing and a failing assertion, and, after product mode is switched on, another error
 * and failed assertion. The expected log shows that a failed assert_ arrives as an error, a
 * passing one sends nothing, and nothing at all arrives in product mode.
 */
package valnotia.debug;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * dbg hands each message to the registered listeners until product mode mutes it.
 */
public class dbgTest
{
	@Test
	public void messagesReachListenersUntilProduct()
	{
		final StringBuilder aLog = new StringBuilder();
		DbgListener aListener = new DbgListener()
		{
			public void dbgTrace( DbgEvent e ) { aLog.append( "T:" + e.getMessageText() + ";" ); }
			public void dbgWarning( DbgEvent e ) { aLog.append( "W:" + e.getMessageText() + ";" ); }
			public void dbgError( DbgEvent e ) { aLog.append( "E:" + e.getMessageText() + ";" ); }
		};
		dbg.addDbgListener( aListener );
		try
		{
			dbg.trace( "a" );
			dbg.warning( "b" );
			dbg.error( "c" );
			dbg.assert_( true, "kept" );
			dbg.assert_( false, "d" );
			dbg.setProduct( true );
			dbg.error( "muted" );
			dbg.assert_( false, "muted" );
		}
		finally
		{
			// dbg is driven through static methods, so product mode and the listener are reset
			// here for the other tests in this JVM, even if a call above throws.
			dbg.setProduct( false );
			dbg.removeDbgListener( aListener );
		}
		assertEquals( "T:a;W:b;E:c;E:d;", aLog.toString() );
	}
}
