package valnotia.js.uno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;

/**
 * Scripts on the host's component objects, and how library paths find their modules.
 */
public class ComponentModelTest
{
	private Engine oEngine;

	@Before
	public void setUp() throws Exception
	{
		// @Before runs before every test, so each test starts a new engine on model.txt and a
		// fresh host log.
		oEngine = UnoHostMain.start( new File( getClass().getResource( "model.txt" ).toURI() ) );
	}

	@Test( timeout = 20000 )
	public void scriptUsesTheObjects()
	{
		String sRet = (String)oEngine.run(
			"title = title + \"!\";\n"
			+ "var s = doc.add(1, 2);\n"
			+ "cells[0] = list[1].name;\n"
			+ "var p = new Point();\n"
			+ "return s + list[0] + nums[1] + names.length + (doc == same) + (doc == other) + (doc.me() == doc)\n"
			+ "\t+ Lib.Tools.twice(4) + Point.y + p.x;", null, null );
		// s is the number 3 and list[0] a string, so every later + joins text: 3, first, 2, 2,
		// true, false, true, 8, 2, 1.
		assertEquals( "3first22truefalsetrue821", sRet );
		assertTrue( UnoHost.aLog.containsAll( java.util.Arrays.asList( "set title = \"Report!\"",
			"call doc.add(1, 2) -> 3", "set cells[0] = \"second\"", "create Point#1" ) ) );
		// a failing call ends the script
		assertNull( oEngine.run( "var r = broken.go(1);\nreturn \"after \" + r;", null, null ) );
		// The host logs the failing call, but "after" is never returned, so run gives null.
		assertTrue( UnoHost.aLog.contains( "call broken.go(1) -> fails" ) );
	}

	/** A library module's source is fetched and compiled once; its functions stay in the library. */
	@Test( timeout = 20000 )
	public void libraryModuleIsCompiledOnce()
	{
		assertEquals( "hello x", oEngine.run( "Lib.Tools.twice(1);\nreturn Lib.Tools.greet(\"x\");", null, null ) );
		assertEquals( "deep 1", oEngine.invoke( "Lib.Sub.Deep.deep", new Object[] { "1" } ) );
		// Both calls use Lib.Tools, yet the host is asked for that module's source only once.
		assertEquals( 1, Collections.frequency( UnoHost.aLog, "module source Lib.Tools" ) );
	}

	/** A module compiled under a library path replaces that path's source. */
	@Test( timeout = 20000 )
	public void compiledModuleGoesIntoItsLibrary()
	{
		// Compiling under the library path supplies Lib.Tools itself, so twice now triples and the
		// host is never asked for its source.
		assertTrue( oEngine.compile( "Lib.Tools", "function twice(n) { return n * 3; }" ) );
		assertEquals( 6.0, ((Number)oEngine.invoke( "Lib.Tools.twice", new Object[] { 2.0 } )).doubleValue(), 0 );
		assertTrue( !UnoHost.aLog.contains( "module source Lib.Tools" ) );
	}
}
