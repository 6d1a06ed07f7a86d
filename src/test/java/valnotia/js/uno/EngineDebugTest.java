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
		List<String> aSeen = new ArrayList<>( UnoHost.aLog );
		aSeen.removeIf( s -> s.startsWith( "get " ) );
		return aSeen;
	}

	@Test( timeout = 20000 )
	public void breakpointStepsAndVariables() throws Exception
	{
		UnoHostMain.debugWith( oEngine, "where; locals; eval x + 1; stack; set x 10; in | stack; out | over | continue" );
		assertTrue( oEngine.compile( "Lib.Dbg", UnoHostMain.read( getClass().getResource( "dbg.js" ).getPath() ) ) );
		assertEquals( 9, oEngine.setBreakPoint( "Lib.Dbg", 9, true ) );
		assertEquals( 21.0, ((Number)UnoHostMain.job( oEngine, "-invoke", "Lib.Dbg.main", new Object[] { 3.0 } )).doubleValue(), 0 );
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
		assertEquals( Arrays.asList(
			"breaking Bad 2:7-2:8 error 2003: Exception by compile(), Syntax Error: Expression expected",
			"breaking Bad 2:7-2:8 error 2003: Exception by compile(), Syntax Error: Expression expected" ), seen() );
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
