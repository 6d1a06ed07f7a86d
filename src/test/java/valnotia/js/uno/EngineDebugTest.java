package valnotia.js.uno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

/**
 * Debugging through the engine with the host's DbgListener; error positions and breakpoint lines.
 */
public class EngineDebugTest
{
	private Engine oEngine;

	@Before
	public void setUp() throws Exception
	{
		oEngine = UnoHostMain.start( new File( getClass().getResource( "model.txt" ).toURI() ) );
	}

	/** What the host saw, without the objects' property reads. */
	private static List<String> seen()
	{
		// Filtering a copy leaves UnoHost.aLog unchanged for later checks.
		List<String> aSeen = new ArrayList<>( UnoHost.aLog );
		aSeen.removeIf( s -> s.startsWith( "get " ) );
		return aSeen;
	}

	@Test( timeout = 20000 )
	public void breakpointStepsAndVariables() throws Exception
	{
		// Commands separated by ';' run at one stop, and '|' moves to the next stop: the first
		// stop takes the first six commands, then "stack; out", "over", and "continue".
		UnoHostMain.debugWith( oEngine, "where; locals; eval x + 1; stack; set x 10; in | stack; out | over | continue" );
		assertTrue( oEngine.compile( "Lib.Dbg", UnoHostMain.read( getClass().getResource( "dbg.js" ).getPath() ) ) );
		assertEquals( 9, oEngine.setBreakPoint( "Lib.Dbg", 9, true ) );
		assertEquals( 21.0, ((Number)UnoHostMain.job( oEngine, "-invoke", "Lib.Dbg.main", new Object[] { 3.0 } )).doubleValue(), 0 );
		// x + 1 is 7 before the set, and inner is entered with a = 10 afterwards, which shows the
		// set reached the running frame.
		assertEquals( Arrays.asList( "running",
			"breaking Lib.Dbg.main 9:2-9:5 error -1: execution stopped, breakpoint",
			"where: Lib.Dbg 9:2", "locals: [\"n\", \"x\", \"y\"]", "eval x + 1: 7",
			"stack: [\"main( n = double 3.0 )\"]", "set x = 10", "running",
			"breaking Lib.Dbg.inner 3:2-3:5 error -1: execution stopped, statement step",
			"stack: [\"inner( a = double 10.0 )\", \"main( n = double 3.0 )\"]", "running",
			"breaking Lib.Dbg.main 10:2-10:5 error -1: execution stopped, step out of function", "running",
			"call out.print(\"x \", 10, \" y \", 11) -> \"x 10 y 11\"",
			"breaking Lib.Dbg.main 11:2-11:8 error -1: execution stopped, statement step", "running",
			"ready" ), seen() );
	}

	/** Compile errors are reported at their line and column, in the last line too. */
	@Test( timeout = 20000 )
	public void compileErrorPositions()
	{
		UnoHostMain.debugWith( oEngine, "" );
		assertFalse( oEngine.compile( "Bad", "var a = 1;\nvar b = a +* 2;\nb = 1;\n" ) );
		assertFalse( oEngine.compile( "Bad", "var a = 1;\nvar b = a +* 2;" ) );
		assertFalse( oEngine.compile( "Bad", "var q = (3 * );" ) );
		// The first two sources differ only in the trailing newline and report the same position,
		// so an error on a last line without a newline is still placed.
		assertEquals( Arrays.asList(
			"breaking Bad 2:12-2:13 error 1000: Exception by compile(), operator not allowed here",
			"breaking Bad 2:12-2:13 error 1000: Exception by compile(), operator not allowed here",
			"breaking Bad 1:13-1:14 error 1001: Exception by compile(), expression ended with an operator" ), seen() );
	}

	/** A run-time error is reported at its own statement, after a call and in the last line too. */
	@Test( timeout = 20000 )
	public void runTimeErrorPositions() throws Exception
	{
		UnoHostMain.debugWith( oEngine, "" );
		oEngine.compile( "Lib.Err", "function f()\n{\n\treturn 1;\n}\nfunction g(n)\n{\n\tvar a = f();\n\treturn a.x.y;\n}\n"
			+ "function h(n)\n{\n\tvar a = 1;\n\treturn a.x.y; }" );
		UnoHostMain.job( oEngine, "-invoke", "Lib.Err.g", new Object[] { 1.0 } );
		UnoHostMain.job( oEngine, "-invoke", "Lib.Err.h", new Object[] { 1.0 } );
		String sSeen = seen().toString();
		assertTrue( sSeen, sSeen.contains( "breaking Lib.Err.g 8:2-8:8 error 3002" ) );
		assertTrue( sSeen, sSeen.contains( "breaking Lib.Err.h 13:2-13:8 error 3002" ) );
	}

	/** A step that stops in another function at the same depth and p-code names that function. */
	@Test( timeout = 20000 )
	public void stepIntoAnotherFunctionAtTheSameDepth() throws Exception
	{
		// "over" from the breakpoint in shout leaves that function. The next stop is in square, at
		// the same depth, and "where" must name it.
		UnoHostMain.debugWith( oEngine, "over | where" );
		oEngine.compile( "Lib.Dbg", "function shout(s)\n{\n\treturn s + \"!\";\n}\nfunction square(n)\n{\n\tvar m = n;\n\treturn m * n;\n}\n"
			+ "function both(w, n)\n{\n\treturn shout(w) + \"/\" + square(n);\n}\n" );
		oEngine.setBreakPoint( "Lib.Dbg", 3, true );
		assertEquals( "x!/4", UnoHostMain.job( oEngine, "-invoke", "Lib.Dbg.both", new Object[] { "x", 2.0 } ) );
		assertTrue( seen().toString(), seen().contains( "where: Lib.Dbg 7:2" ) );
	}

	/** Breakpoints are found by module name; a line without code moves to the next statement. */
	@Test( timeout = 20000 )
	public void breakpointLines()
	{
		oEngine.compile( "Lib.Dbg", "function f()\n{\n\n\tvar a = 1;\n}\n" );
		assertEquals( 4, oEngine.setBreakPoint( "Lib.Dbg", 3, true ) );
		assertEquals( -1, oEngine.setBreakPoint( "Lib.Nope", 3, true ) );
		assertEquals( -1, oEngine.setBreakPoint( "Lib.Dbg", 9, true ) );
	}
}
