/*
 * Exercises the bridge between scripts and Java, both by running scripts and by calling CallJava's
 * conversion methods directly. One engine manager and root object, built once before any test,
 * serve every test, so scripts share the root's globals across tests. The run helper compiles and
 * runs a script synchronously against that root and returns either its result or the error code it
 * failed with. Some scripts call the public static methods of this class, and those methods call
 * back into the script that is still waiting for them.
 */
package valnotia.js.ip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.BeforeClass;
import org.junit.Test;

import valnotia.js.base.GlobalResManager;
import valnotia.js.base.JSException;
import valnotia.js.comp.CodeGenerator;
import valnotia.js.ne.RunTime;
import valnotia.memory.AtomUnion;
import valnotia.memory.UnionAccess;

/**
 * Scripts reach Java and Java reaches scripts through CallJava: its conversions, its choice among
 * overloads and its error codes 3006 to 3013.
 */
public class CallJavaTest
{
	/**
	 * Shared by every test; it is assigned only in setUpEngine, so each test depends on that setup
	 * having run first.
	 */
	private static RootTaskManager xMgr;
	private static BaseObj pRoot;

	@BeforeClass
	public static void setUpEngine()
	{
		// The root object gets the base class and is registered with the manager before a RunTime
		// is built on it.
		xMgr = new RootTaskManager( GlobalResManager.getGlobalResource(), new CodeGenerator() );
		pRoot = new BaseObj( xMgr );
		pRoot.setClass( xMgr.getBaseClass() );
		xMgr.setRootObj( pRoot );
		new RunTime( pRoot, xMgr );
	}

	// the script's result as string, or "error <code>" when it fails
	private static String run( String sScript )
	{
		RootTask aTask = xMgr.compileAndRunSync( sScript, "test", pRoot, true );
		// A task error is read through its JSException code; otherwise the result is cast to
		// String, so Math.max( 3, 4 ) comes back as "4".
		if( aTask.getTaskError() != null )
			return "error " + ((JSException)aTask.getTaskError()).getError();
		return (String)aTask.getReturn();
	}

	/** Called by a script; calls the script back while the script waits for it. */
	public static Object callBack( netscape.javascript.JSObject aWin )
	{
		// The script's cat joins "n" and 1, which gives the "n1" that javaCalledByScriptCallsBack
		// expects.
		return aWin.call( "cat", new Object[] { "n", Integer.valueOf( 1 ) } );
	}

	/** Called by a script; evaluates in an object of the script while the script waits. */
	public static Object evalIn( netscape.javascript.JSObject aObj, String sCode )
	{
		// The evaluation runs with aObj as this, so 'this.v' gives that object's value rather than
		// the caller's.
		return aObj.eval( sCode );
	}

	/** An interface with arrays, for a script object. */
	public interface Doubler
	{
		int[] twice( int[] aNums );
	}

	public static int useDoubler( Doubler aDoubler )
	{
		// The array {4, 5} goes through the script's twice, which doubles only element 0, so 8 is
		// returned.
		return aDoubler.twice( new int[] { 4, 5 } )[0];
	}

	private static void assertCode( int nCode, UnionAccess aSrc, int nType, Class aClass )
	{
		// fail throws an AssertionError, not a JSException, so a conversion that does not throw
		// escapes the catch and fails the test.
		try
		{
			CallJava.convertTo( aSrc, nType, aClass, new AtomUnion() );
			fail( "no error " + nCode );
		}
		catch( JSException ex )
		{
			assertEquals( nCode, ex.getError() );
		}
	}

	@Test
	public void scriptUsesJava()
	{
		assertEquals( "4", run( "java.lang.Math.max( 3, 4 )" ) );
		assertEquals( "2147483647", run( "java.lang.Integer.MAX_VALUE" ) );
		assertEquals( "1a", run( "var v = new java.util.Vector(); v.addElement( 'a' ); v.size() + v.elementAt( 0 )" ) );
		assertEquals( "9", run( "var p = new java.awt.Point( 1, 2 ); p.x = 7; p.x + p.y" ) );
		assertEquals( "8", run( "var a = java.lang.reflect.Array.newInstance( java.lang.Integer.TYPE, 3 ); a[1] = 5; a[1] + a.length" ) );
		assertEquals( "abc", run( "new Packages.java.lang.String( 'abc' )" ) );
		assertEquals( "undefined!", run( "typeof java.lang.Math.nosuch + '!'" ) );
	}

	@Test
	public void javaFailuresReachTheScriptWithTheirCodes()
	{
		// The task error is taken as an IpException so that the Java exception behind code 3008
		// can be inspected.
		RootTask aTask = xMgr.compileAndRunSync( "java.lang.Integer.parseInt( 'x' )", "test", pRoot, true );
		assertEquals( 3008, ((IpException)aTask.getTaskError()).getError() );
		assertTrue( ((IpException)aTask.getTaskError()).getTargetException() instanceof NumberFormatException );
		// No max overload takes three arguments, which gives 3011; a string that cannot become a
		// number gives 3007.
		assertEquals( "error 3011", run( "java.lang.Math.max( 1, 2, 3 )" ) );
		assertEquals( "error 3007", run( "java.lang.Math.max( 'a', 2 )" ) );
		// Index 1 of a one-element array gives 3012; writing the final MAX_VALUE field gives 3010.
		assertEquals( "error 3012", run( "java.lang.reflect.Array.newInstance( java.lang.Integer.TYPE, 1 )[1]" ) );
		assertEquals( "error 3010", run( "java.lang.Integer.MAX_VALUE = 3" ) );
	}

	@Test
	public void overloadNeedingLeastConversionIsTaken()
	{
		// abs(double) before abs(int), a number before a string for StringBuffer(int)
		assertEquals( "2.5", run( "java.lang.Math.abs( -2.5 )" ) );
		// Length 0 shows that the number 2 went to the int constructor as a capacity, not
		// converted to a string as content.
		assertEquals( "0", run( "var b = new java.lang.StringBuffer( 2 ); b.length()" ) );
	}

	@Test
	public void javaUsesScriptObject()
	{
		run( "var o = new Object(); o.a = 1; function add( x, y ) { return x + y }" );
		netscape.javascript.JSObject aWin = pRoot.getJSObject();
		netscape.javascript.JSObject aObj = (netscape.javascript.JSObject)aWin.getMember( "o" );
		// Script numbers reach Java as Float, and a removed member reads back as null.
		assertEquals( Float.valueOf( 1 ), aObj.getMember( "a" ) );
		aObj.setMember( "b", aObj );
		assertSame( aObj, aObj.getMember( "b" ) );
		aObj.setSlot( 0, "zero" );
		assertEquals( "zero", aObj.getSlot( 0 ) );
		aObj.removeMember( "a" );
		assertEquals( null, aObj.getMember( "a" ) );
		assertEquals( "[object Object]", aObj.toString() );
		// The Integer and Double arguments are added by the script and return as Float 5.
		assertEquals( Float.valueOf( 5 ), aWin.call( "add", new Object[] { Integer.valueOf( 2 ), Double.valueOf( 3 ) } ) );
		// a top-level eval gives its result as string
		assertEquals( "7", aWin.eval( "add( 3, 4 )" ) );
	}

	/**
	 * The timeout makes the test fail instead of hanging if a call back into the waiting script
	 * never returns.
	 */
	@Test( timeout = 20000 )
	public void javaCalledByScriptCallsBack()
	{
		assertEquals( "n1", run( "function cat( x, y ) { return x + y } Packages.valnotia.js.ip.CallJavaTest.callBack( this )" ) );
		// an eval from Java in another object leaves the waiting script's this as it was
		assertEquals( "o r", run( "var v = 'r'; var o = new Object(); o.v = 'o'; Packages.valnotia.js.ip.CallJavaTest.evalIn( o, 'this.v' ) + ' ' + this.v" ) );
	}

	@Test( timeout = 20000 )
	public void scriptObjectServesAsInterface() throws InterruptedException
	{
		// The script object r stands in for the Runnable the Thread constructor wants; join waits
		// until count has run once.
		run( "var nRuns = 0; function count() { nRuns = nRuns + 1 } var r = new Object(); r.run = count; var th = new java.lang.Thread( r ); th.start()" );
		((Thread)pRoot.getJSObject().getMember( "th" )).join();
		assertEquals( Float.valueOf( 1 ), pRoot.getJSObject().getMember( "nRuns" ) );
		assertEquals( "8", run( "function twice( a ) { a[0] = a[0] * 2; return a; } var d = new Object(); d.twice = twice; Packages.valnotia.js.ip.CallJavaTest.useDoubler( d )" ) );
	}

	@Test
	public void numbersPrintAsTheScriptShowsThem()
	{
		assertEquals( "NaN", CallJava.convertNumber( Double.NaN ) );
		assertEquals( "-Infinity", CallJava.convertNumber( Double.NEGATIVE_INFINITY ) );
		// Whole numbers print without a fraction, so 3.0 becomes "3".
		assertEquals( "3", CallJava.convertNumber( 3.0 ) );
		assertEquals( "2.5", CallJava.convertNumber( 2.5 ) );
	}

	@Test
	public void scriptValuesConvertAsTheInterpreterDoes() throws JSException
	{
		// aDst is reused, so each assertion reads only the latest conversion.
		AtomUnion aDst = new AtomUnion();
		CallJava.convertTo( new AtomUnion(), 5, null, aDst );
		assertEquals( 0, aDst.getInt() );
		CallJava.convertTo( new AtomUnion(), 10, null, aDst );
		assertEquals( "undefined", aDst.getObject() );
		CallJava.convertTo( new AtomUnion( "" ), 8, null, aDst );
		assertEquals( 0, aDst.getDouble(), 0 );
		CallJava.convertTo( new AtomUnion( "" ), 1, null, aDst );
		assertFalse( aDst.getBoolean() );
		CallJava.convertTo( new AtomUnion( Double.NaN ), 1, null, aDst );
		assertFalse( aDst.getBoolean() );
		CallJava.convertTo( new AtomUnion( 12.0 ), 10, null, aDst );
		assertEquals( "12", aDst.getObject() );
	}

	@Test
	public void javaValuesGetExactlyTheWantedWrapper() throws JSException
	{
		// 2.7 is truncated to 2, not rounded, and 65 becomes the character 'A'.
		assertEquals( Integer.valueOf( 2 ), CallJava.convertTo( Double.valueOf( 2.7 ), 5, null ) );
		assertEquals( Character.valueOf( 'A' ), CallJava.convertTo( Double.valueOf( 65 ), 3, null ) );
		assertEquals( Boolean.FALSE, CallJava.convertTo( null, 1, null ) );
		assertEquals( Long.valueOf( 0 ), CallJava.convertTo( null, 6, null ) );
	}

	@Test
	public void javaValuesBecomeScriptValues()
	{
		AtomUnion aUn = new AtomUnion( Integer.valueOf( 3 ) );
		// Source and destination are the same union; the Integer 3 is replaced by a script number
		// of type DOUBLE.
		CallJava.convertToJS( aUn, aUn );
		assertEquals( UnionAccess.DOUBLE, aUn.getType() );
		BaseObj pObj = new BaseObj( xMgr );
		aUn.setObject( pObj.getJSObject() );
		CallJava.convertToJS( aUn, aUn );
		// The JSObject view of a BaseObj converts back to that same BaseObj.
		assertSame( pObj, aUn.getObject() );
	}

	@Test
	public void failedConversionsHaveTheirCodes() throws JSException
	{
		assertCode( 3006, new AtomUnion( 1.0 ), 11, null );
		assertCode( 3007, new AtomUnion( "abc" ), 8, null );
		assertCode( 3007, new AtomUnion( "abc" ), 9, java.util.Vector.class );
		AtomUnion aDst = new AtomUnion( 1.0 );
		// With the extra false argument the failed conversion throws nothing; instead the
		// destination's previous 1.0 is replaced by VOID.
		CallJava.convertTo( new AtomUnion( "abc" ), 8, null, aDst, false );
		assertEquals( UnionAccess.VOID, aDst.getType() );
	}
}
