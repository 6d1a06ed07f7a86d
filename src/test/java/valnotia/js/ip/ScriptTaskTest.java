package valnotia.js.ip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import valnotia.js.base.GlobalResManager;
import valnotia.js.base.ParserException;
import valnotia.js.comp.CodeGenerator;
import valnotia.js.ne.RunTime;
import valnotia.resource.Task;

/**
 * Job L1: a script compiled and run, as the README shows it, synchronously and as tasks.
 */
public class ScriptTaskTest
{
	/**
	 * Each test gets a fresh manager whose root object has the base class before it becomes the
	 * root, and a RunTime is built on that root before the manager is returned.
	 */
	private static RootTaskManager newManager()
	{
		RootTaskManager rtm = new RootTaskManager( GlobalResManager.getGlobalResource(), new CodeGenerator() );
		BaseObj root = new BaseObj( rtm );
		root.setClass( rtm.getBaseClass() );
		rtm.setRootObj( root );
		new RunTime( root, rtm );
		return rtm;
	}

	@Test
	public void readmeExampleAndErrorTypes()
	{
		RootTaskManager rtm = newManager();
		BaseObj root = rtm.getRootObj();
		// The loop adds 1 + 2 + 3 + 4 = 10 to s, and the last expression is the script's return,
		// so the result is the string "sum 10".
		RootTask task = rtm.compileAndRunSync( "var s = 0; for( var i = 1; i <= 4; i++ ) s += i; 'sum ' + s", "example", root, true );
		assertEquals( "sum 10", task.getReturn() );
		assertEquals( TaskDoneHandler.RUN_DONE, task.getTypeId() );

		task = rtm.compileAndRunSync( "var a = 1 +", "example", root, true );
		assertEquals( TaskDoneHandler.COMPILE_ERROR, task.getTypeId() );
		// This source parses, and "nothing" only fails when the run looks it up, so the type is a
		// run error and not a compile error.
		task = rtm.compileAndRunSync( "nothing.here.at.all", "example", root, true );
		assertEquals( TaskDoneHandler.RUN_ERROR, task.getTypeId() );
		// a failed run leaves its manager bound to the thread no more than a good one
		assertNull( RootTaskManager.getRootTaskManagerForThread() );
		// the manager goes on after errors
		assertEquals( "10", rtm.compileAndRunSync( "s", "example", root, true ).getReturn() );
		// a statement starting with a keyword that starts none
		task = rtm.compileAndRunSync( "s = 1; void 0; s = 2;", "example", root, true );
		assertEquals( TaskDoneHandler.COMPILE_ERROR, task.getTypeId() );
		// the global object has the base class's eval
		assertEquals( "3", root.getJSObject().eval( "1 + 2" ) );
	}

	/** A syntax error inside brackets or a call's arguments is a compile error at its token. */
	@Test
	public void syntaxErrorsInBracketsAreCompileErrors()
	{
		RootTaskManager rtm = newManager();
		BaseObj root = rtm.getRootObj();
		String[] aBad = { "var x = ( 1 + ;", "x = ( 1 + 2 ;", "f( 1 + );", "a[];" };
		// Zero-based offsets of the failing token: the ';' at 14, the unclosed '(' at 4, the ')'
		// at 7, and the '[' at 1.
		int[] aPos = { 14, 4, 7, 1 };
		for( int i = 0; i < aBad.length; i++ )
		{
			RootTask task = rtm.compileAndRunSync( aBad[i], "bad", root, true );
			assertEquals( aBad[i], TaskDoneHandler.COMPILE_ERROR, task.getTypeId() );
			assertEquals( aBad[i], aPos[i], ((ParserException)task.getTaskError()).getStartPos() );
		}
		// the next compile on the same generator sees no earlier error
		assertEquals( "6", rtm.compileAndRunSync( "( 1 + 2 ) * 2", "good", root, true ).getReturn() );
	}

	@Test
	public void tasksStartedOneAfterTheOtherBothFinish() throws Exception
	{
		RootTaskManager rtm = newManager();
		// StringBuffer is synchronized; the done callbacks of asynchronous tasks can come from a
		// thread other than the test's.
		final StringBuffer aLog = new StringBuffer();
		final CountDownLatch aDone = new CountDownLatch( 3 );
		TaskDoneHandler aHandler = new TaskDoneHandler()
		{
			public void taskInitCallback() {}
			public void taskRegister( int nId, Task aTask ) {}
			public void taskDoneCallback( int nType, Object aData, int nId, Throwable aErr )
			{
				aLog.append( nId + ":" + nType + " " );
				aDone.countDown();
			}
		};
		// The three tasks are started in this order. The third one's source "n = " cannot compile,
		// so its done type differs from the first two.
		rtm.startCompileAndRunTask( "var n = 0; for( var i = 0; i < 20000; i++ ) n++;", "one", 0, aHandler, 1 );
		rtm.startCompileAndRunTask( "n = n * 2", "two", 0, aHandler, 2 );
		rtm.startCompileAndRunTask( "n = ", "three", 0, aHandler, 3 );
		assertTrue( aDone.await( 20, TimeUnit.SECONDS ) );
		assertEquals( "1:2 2:2 3:4 ", aLog.toString() );
		// 20000 increments doubled give 40000. This shows task two ran after task one had finished
		// with the same global n.
		assertEquals( "40000", rtm.compileAndRunSync( "n", "four", rtm.getRootObj(), true ).getReturn() );
	}
}
