package valnotia.js.ip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.TimeZone;

import org.junit.BeforeClass;
import org.junit.Test;

import valnotia.js.base.GlobalResManager;
import valnotia.js.base.JSException;
import valnotia.js.comp.CodeGenerator;
import valnotia.js.ne.RunTime;

/**
 * The script language through the engine: statements, operators and the built-in objects and
 * functions, then the faults mended in the compiler, the interpreter and the built-ins.
 */
public class LanguageTest
{
	private static RootTaskManager xMgr;
	private static BaseObj pRoot;

	@BeforeClass
	public static void setUpEngine()
	{
		// One engine for all tests: names declared by one test's script stay visible to the next.
		xMgr = new RootTaskManager( GlobalResManager.getGlobalResource(), new CodeGenerator() );
		pRoot = newRoot( xMgr );
	}

	/**
	 * Also builds the root of a separate engine for the test that must not touch the shared one.
	 */
	private static BaseObj newRoot( RootTaskManager aMgr )
	{
		BaseObj aRoot = new BaseObj( aMgr );
		aRoot.setClass( aMgr.getBaseClass() );
		aMgr.setRootObj( aRoot );
		new RunTime( aRoot, aMgr );
		return aRoot;
	}

	// the script's result as string ("undefined" comes back empty), or "error <code>"
	private static String run( String sScript )
	{
		return run( xMgr, pRoot, sScript );
	}

	private static String run( RootTaskManager aMgr, BaseObj aRoot, String sScript )
	{
		RootTask aTask = aMgr.compileAndRunSync( sScript, "test", aRoot, true );
		if( aTask.getTaskError() != null )
			return "error " + ((JSException)aTask.getTaskError()).getError();
		return (String)aTask.getReturn();
	}

	@Test
	public void varFunctionAndReturn()
	{
		assertEquals( "4", run( "var a = 1; var b, c = 3; a + c" ) );
		// The '!' keeps the result from being a bare undefined, which run gives back empty.
		assertEquals( "undefined!", run( "var u; typeof u + '!'" ) );
		assertEquals( "3628800", run( "function fac( n ) { if( n <= 1 ) return 1; return n * fac( n - 1 ); } fac( 10 )" ) );
		// arguments holds all three passed values, though h declares none. A bare return yields
		// undefined.
		assertEquals( "undefined 3 b", run( "function g() { return; } function h() { return typeof g() + ' ' + arguments.length + ' ' + arguments[1]; } h( 'a', 'b', 'c' )" ) );
		assertEquals( "3 7", run( "function P( x ) { this.x = x; this.get = getX; } function getX() { return this.x + 4; } var p = new P( 3 ); p.x + ' ' + p.get()" ) );
		assertEquals( "5", run( "var f = new Function( 'a', 'b', 'return a + b' ); f( 2, 3 )" ) );
		// functions in functions are outside the language of the engine
		assertEquals( "error 2005", run( "function o() { function i() {} }" ) );
	}

	@Test
	public void ifAndSwitch()
	{
		assertEquals( "m", run( "if( 1 > 2 ) 'y'; else if( 2 > 1 ) 'm'; else 'n'" ) );
		assertEquals( "onebeeother", run( "function sw( x ) { switch( x ) { case 1: return 'one'; case 'b': return 'bee'; default: return 'other'; } } sw( 1 ) + sw( 'b' ) + sw( 3 )" ) );
		// s3(2) has no break and falls through into default, giving "bc".
		assertEquals( "abcc", run( "function s3( x ) { var r = ''; switch( x ) { case 1: r = 'a'; break; case 2: r = 'b'; default: r += 'c'; } return r; } s3( 1 ) + s3( 2 ) + s3( 3 )" ) );
		// No case matches 'x' and there is no default, so r keeps "23".
		assertEquals( "23.", run( "var r = ''; switch( 2 ) { case 1: r += '1'; case 2: r += '2'; case 3: r += '3'; } switch( 'x' ) { case 'y': r = 'no'; } r + '.'" ) );
	}

	@Test
	public void loopsBreakContinueAndLabels()
	{
		assertEquals( "10", run( "var s = 0; for( var i = 0; i < 5; i++ ) s += i; s" ) );
		assertEquals( "ab3", run( "var o = new Object(); o.a = 1; o.b = 2; var k = ''; var t = 0; for( var p in o ) { k += p; t += o[p]; } k + t" ) );
		// w runs 0, 3, 6, 9, 12. The continue at d == 2 still checks the while condition. The loop
		// ends by the break at 4.
		assertEquals( "12 4", run( "var w = 0; while( w < 10 ) w += 3; var d = 0; do { d++; if( d == 2 ) continue; if( d == 4 ) break; } while( d < 10 ); w + ' ' + d" ) );
		assertEquals( "3", run( "var c = 0; for( var i = 0; i < 10; i++ ) { if( i == 5 ) break; if( i % 2 ) continue; c++; } c" ) );
		// The continue outer at j == 1 leaves only j == 0 per row. The break outer at i == 2 stops
		// before adding anything, giving "00" + "10".
		assertEquals( "0010", run( "var r = ''; outer: for( var i = 0; i < 3; i++ ) { for( var j = 0; j < 3; j++ ) { if( j == 1 ) continue outer; if( i == 2 ) break outer; r += i + '' + j; } } r" ) );
		assertEquals( "a", run( "var r = ''; x: { r += 'a'; break x; r += 'b'; } r" ) );
		// a switch is no target of continue
		assertEquals( "error 2020", run( "for( var i = 0; i < 3; i++ ) { switch( i ) { case 1: continue; } }" ) );
	}

	@Test
	public void with()
	{
		// Unqualified names in the with read and write wo's properties: 9 + 1 = 10, then val
		// becomes 5.
		assertEquals( "10 5", run( "var wo = new Object(); wo.val = 9; var r = ''; with( wo ) { r = val + 1; val = 5; } r + ' ' + wo.val" ) );
		assertEquals( "3", run( "with( Math ) { floor( PI ) }" ) );
	}

	@Test
	public void operators()
	{
		// The remainder keeps the dividend's sign: 1 + -1 = 0. + runs left to right, so 'a' + 1 +
		// 2 is "a12" but 1 + 2 + 'a' is "3a".
		assertEquals( "5 0 a12 3a 3", run( "( 1 + 2 * 3 - 4 / 2 ) + ' ' + ( 7 % 3 + -7 % 3 ) + ' ' + ( 'a' + 1 + 2 ) + ' ' + ( 1 + 2 + 'a' ) + ' ' + ( '5' - 2 )" ) );
		// >> keeps the sign (-16 >> 2 = -4). >>> shifts in zeros, so the top 4 bits of -16 give
		// 15.
		assertEquals( "Infinity NaN 1 7 6 -6 16 -4 15", run( "1 / 0 + ' ' + 0 / 0 + ' ' + ( 5 & 3 ) + ' ' + ( 5 | 3 ) + ' ' + ( 5 ^ 3 ) + ' ' + ~5 + ' ' + ( 1 << 4 ) + ' ' + ( -16 >> 2 ) + ' ' + ( -16 >>> 28 )" ) );
		// Two strings compare by characters, so '10' < '9'. Against the number 9, '10' compares as
		// 10.
		assertEquals( "true true true false", run( "( 'abc' < 'abd' ) + ' ' + ( 'b' > 'abc' ) + ' ' + ( '10' < '9' ) + ' ' + ( '10' < 9 )" ) );
		assertEquals( "true false true true false true false", run( "( 1 == '1' ) + ' ' + ( 1 != '1' ) + ' ' + ( 0 == false ) + ' ' + ( '' == 0 ) + ' ' + ( null == 0 ) + ' ' + ( true == 1 ) + ' ' + ( new Object() == new Object() )" ) );
		assertEquals( "numberstringbooleanobjectobject", run( "typeof 5 + typeof 's' + typeof true + typeof null + typeof new Object()" ) );
		assertEquals( "6,5 6,6 4,5 4,4", run( "var x = 5; var y = x++; var r = x + ',' + y; x = 5; y = ++x; r += ' ' + x + ',' + y; x = 5; y = x--; r += ' ' + x + ',' + y; x = 5; y = --x; r + ' ' + x + ',' + y" ) );
		// x runs 15, 12, 24, 6. b runs 2, 10, 11. h runs 8, 4.
		assertEquals( "6 2 11 4 ab", run( "var x = 10; x += 5; x -= 3; x *= 2; x /= 4; var m = 10; m %= 4; var b = 6; b &= 3; b |= 8; b ^= 1; var h = 1; h <<= 3; h >>= 1; var s = 'a'; s += 'b'; x + ' ' + m + ' ' + b + ' ' + h + ' ' + s" ) );
		// o.n runs 1, 2, 3, 5. a[i++] evaluates i once, so i is 1 and a[0] is 7, which the string
		// join prints as "17".
		assertEquals( "5 17", run( "var o = new Object(); o.n = 1; o.n++; ++o.n; o.n += 2; var i = 0; var a = new Array( 3 ); a[i++] = 7; o.n + ' ' + i + a[0]" ) );
		assertEquals( "b 2", run( "var v = 1 > 2 ? 'a' : 2 > 1 ? 'b' : 'c'; var x = ( 1, 2 ); v + ' ' + x" ) );
	}

	/** The remainder keeps fractions, also of a divisor between -1 and 1. */
	@Test
	public void remainderOfFractions()
	{
		// Each result keeps its fraction and the dividend's sign: 1 % -0.75 is 0.25, so the
		// divisor is not cut to 0.
		assertEquals( "0 1.5 -1.5 0.25", run( "5 % 0.5 + ' ' + 7.5 % 2 + ' ' + -7.5 % 2 + ' ' + 1 % -0.75" ) );
	}

	@Test
	public void stringMethods()
	{
		// charAt past the end gives the empty string, hence "e.". indexOf from 3 finds 3, and
		// lastIndexOf up to 2 finds 2.
		assertEquals( "ABCxyz e. 2 3 -1 3 2", run( "'abc'.toUpperCase() + 'XyZ'.toLowerCase() + ' ' + 'hello'.charAt( 1 ) + 'hello'.charAt( 10 ) + '. ' + 'hello'.indexOf( 'l' ) + ' ' + 'hello'.indexOf( 'l', 3 ) + ' ' + 'hello'.indexOf( 'z' ) + ' ' + 'hello'.lastIndexOf( 'l' ) + ' ' + 'hello'.lastIndexOf( 'l', 2 )" ) );
		// substring swaps reversed bounds. split keeps the empty field between the two commas, so
		// the length is 4.
		assertEquals( "el,el,llo 4:abc", run( "var a = 'a,b,,c'.split( ',' ); 'hello'.substring( 1, 3 ) + ',' + 'hello'.substring( 3, 1 ) + ',' + 'hello'.substring( 2 ) + ' ' + a.length + ':' + a[0] + a[1] + a[2] + a[3]" ) );
		assertEquals( "2XY ab <BIG>x</BIG><A HREF=\"u\">x</A>", run( "var s = new String( 'xy' ); s.length + s.toUpperCase() + ' ' + 'a' + new String( 'b' ) + ' ' + 'x'.big() + 'x'.link( 'u' )" ) );
	}

	@Test
	public void arrayMethods()
	{
		assertEquals( "3:3 4 1,2,3|1-2-3", run( "var a = new Array( 1, 2, 3 ); var b = new Array(); b[3] = 1; a.length + ':' + a[2] + ' ' + b.length + ' ' + a.join() + '|' + a.join( '-' )" ) );
		// sort without a compare function orders as strings, so 10 lands before 3.
		assertEquals( "3,2,1 1,10,3 1,3,10 10,7,3,1", run( "function up( x, y ) { return x - y; } function down( x, y ) { return y - x; } var a = new Array( 1, 2, 3 ); a.reverse(); var b = new Array( 3, 10, 1 ); b.sort(); var c = new Array( 3, 10, 1 ); c.sort( up ); var d = new Array( 3, 10, 1, 7 ); d.sort( down ); a + ' ' + b + ' ' + c.join() + ' ' + d.join()" ) );
	}

	@Test
	public void dateSetAndGet()
	{
		// Months count from 0.
		assertEquals( "2000/0/15 10:20:30 6", run( "var d = new Date( 2000, 0, 15, 10, 20, 30 ); d.getYear() + '/' + d.getMonth() + '/' + d.getDate() + ' ' + d.getHours() + ':' + d.getMinutes() + ':' + d.getSeconds() + ' ' + d.getDay()" ) );
		// getYear gives a year of the 1900s as two digits and later years whole.
		assertEquals( "98 2001 5 20 13 45 59", run( "var d = new Date( 1998, 0, 1 ); var r = d.getYear(); d.setYear( 2001 ); d.setMonth( 5 ); d.setDate( 20 ); d.setHours( 13 ); d.setMinutes( 45 ); d.setSeconds( 59 ); r + ' ' + d.getYear() + ' ' + d.getMonth() + ' ' + d.getDate() + ' ' + d.getHours() + ' ' + d.getMinutes() + ' ' + d.getSeconds()" ) );
		// Subtracting Dates gives milliseconds: 24 hours. Setting month 1 on day 31 runs over into
		// month 2, day 2.
		assertEquals( "1/2000 24 2/2", run( "var d = new Date( 2000, 0, 1 ); var e = new Date( 0 ); e.setTime( d.getTime() ); var f = new Date( 2000, 0, 2 ); var g = new Date( 2000, 0, 31 ); g.setMonth( 1 ); e.getDate() + '/' + e.getYear() + ' ' + ( f - d ) / 3600000 + ' ' + g.getMonth() + '/' + g.getDate()" ) );
		assertEquals( "946684800000", run( "Date.parse( 'Sat, 01 Jan 2000 00:00:00 GMT' )" ) );
	}

	@Test
	public void mathNumberAndBoolean()
	{
		// Halves round upward, so -2.5 becomes -2, not -3.
		assertEquals( "4 2 3 3 -2 7 2 1028", run( "Math.abs( -4 ) + ' ' + Math.floor( 2.7 ) + ' ' + Math.ceil( 2.1 ) + ' ' + Math.round( 2.5 ) + ' ' + Math.round( -2.5 ) + ' ' + Math.max( 3, 7 ) + ' ' + Math.min( 2, 5 ) + ' ' + ( Math.sqrt( 16 ) + Math.pow( 2, 10 ) )" ) );
		assertEquals( "1 true true 2 true", run( "( Math.sin( 0 ) + Math.cos( 0 ) + Math.tan( 0 ) ) + ' ' + ( Math.asin( 1 ) * 2 == Math.PI ) + ' ' + ( Math.atan2( 1, 1 ) * 4 == Math.PI ) + ' ' + ( Math.exp( 0 ) + Math.log( Math.E ) ) + ' ' + ( Math.random() < 1 )" ) );
		assertEquals( "5 6 ff 11111111", run( "var n = new Number( 5 ); n.toString() + ' ' + ( n + 1 ) + ' ' + ( 255 ).toString( 16 ) + ' ' + ( 255 ).toString( 2 )" ) );
		assertEquals( "false truetrue false", run( "new Boolean( false ).toString() + ' ' + new Boolean( 1 ).toString() + new Boolean( 'x' ).valueOf() + ' ' + new Boolean( '' ).valueOf()" ) );
	}

	@Test
	public void objectAndGlobalFunctions()
	{
		// 5 + 6 + 5 = 16. A numeric key works like a name.
		assertEquals( "[object Object] 16 3 one", run( "var o = new Object(); o.x = 5; o['y'] = 6; o.a = new Object(); o.a.b = 3; o[1] = 'one'; o.toString() + ' ' + ( o.x + o.y + o['x'] ) + ' ' + o.a.b + ' ' + o[1]" ) );
		// parseInt stops at the first non-digit. parseFloat takes an exponent and a leading dot.
		// The string '5' is not NaN.
		assertEquals( "42 255 NaN 103.5 -0.5 true false", run( "parseInt( '42abc' ) + ' ' + parseInt( 'ff', 16 ) + ' ' + parseInt( 'xyz' ) + ' ' + ( parseFloat( '3.5xyz' ) + parseFloat( '1e2' ) ) + ' ' + parseFloat( '-.5' ) + ' ' + isNaN( parseFloat( 'abc' ) ) + ' ' + isNaN( '5' )" ) );
		// escape writes lower-case hex, and unescape also reads upper case.
		assertEquals( "a%20b%26c a b&c %e4%fc true", run( "escape( 'a b&c' ) + ' ' + unescape( 'a%20b%26c' ) + ' ' + escape( '\u00e4\u00fc' ) + ' ' + ( unescape( '%E4%FC' ) == '\u00e4\u00fc' )" ) );
		assertEquals( "3", run( "eval( '1 + 2' )" ) );
	}

	// --- faults mended ---

	/** new with an argument list binds before a following member access or call. */
	@Test
	public void newBindsToItsArgumentList()
	{
		assertEquals( "[object Object] 2 2000", run( "new Object().toString() + ' ' + new Array( 1, 2 ).length + ' ' + new Date( 2000, 1, 1 ).getYear()" ) );
		// new N( 4 ) is built first, then dbl is called on it: 4 * 2.
		assertEquals( "8", run( "function N( x ) { this.x = x; this.dbl = function2; } function function2() { return this.x * 2; } new N( 4 ).dbl()" ) );
	}

	/** The last case of a switch whose default stands before other cases ends the switch. */
	@Test
	public void switchWithDefaultBeforeCases()
	{
		// s4(1) finds case 1 after the default. s4(5) takes the default and breaks.
		assertEquals( "ad", run( "function s4( x ) { var r = ''; switch( x ) { default: r = 'd'; break; case 1: r = 'a'; } return r; } s4( 1 ) + s4( 5 )" ) );
		assertEquals( "abd", run( "function s6( x ) { var r = ''; switch( x ) { case 2: r = 'b'; break; default: r = 'd'; break; case 1: r = 'a'; } return r; } s6( 1 ) + s6( 2 ) + s6( 5 )" ) );
		// a case without break goes on into the default standing before the next case
		assertEquals( "a bda da", run( "function s7( x ) { var r = ''; switch( x ) { case 2: r = 'b'; default: r += 'd'; case 1: r += 'a'; } return r; } s7( 1 ) + ' ' + s7( 2 ) + ' ' + s7( 5 )" ) );
	}

	/** ?: as a statement pops its value: it is the script's result and does not pile up. */
	@Test
	public void conditionalOperatorAsStatement()
	{
		assertEquals( "lt", run( "1 < 2 ? 'lt' : 'ge'" ) );
		// 3000 runs would pile up 3000 values if the ?: left its value on the stack.
		assertEquals( "3000", run( "for( var i = 0; i < 3000; i++ ) i > 5 ? 1 : 2; i" ) );
	}

	/**
	 * break and continue leave the with scopes, for-in values and switch values between them and
	 * their target.
	 */
	@Test
	public void jumpsLeaveWithForInAndSwitch()
	{
		// After leaving a with by break or continue, v is the global 2 again. Inside, v is o.v, so
		// r gets "1", then "1" + "c".
		assertEquals( "2 11c2", run( "var o = new Object(); o.v = 1; var v = 2; while( true ) { with( o ) { break; } } var r = ''; for( var i = 0; i < 2; i++ ) { with( o ) { r += v; if( i == 0 ) continue; r += 'c'; } } v + ' ' + r + v" ) );
		// 3000 rounds make any for-in value left behind by the jump pile up.
		assertEquals( "3000 3000", run( "var o = new Object(); o.a = 1; o.b = 2; var n = 0; outer: for( var i = 0; i < 3000; i++ ) { for( var p in o ) { n++; continue outer; } } var m = 0; for( var i = 0; i < 3000; i++ ) { inner: for( var j = 0; j < 2; j++ ) { for( var p in o ) { m++; break inner; } } } n + ' ' + m" ) );
		// continue x moves the outer for-in to its next property, giving "aa" then "ba". break y
		// ends both after "aa".
		assertEquals( "aaba aa", run( "var o = new Object(); o.a = 1; o.b = 2; var n = ''; x: for( var p in o ) { for( var q in o ) { n += p + q; continue x; } } var m = ''; y: for( var p in o ) { for( var q in o ) { m += p + q; break y; } } n + ' ' + m" ) );
		// 1500 even i add 1 and 1500 odd i add 2, making 4500.
		assertEquals( "3000 4500 a.", run( "var n = 0; outer: for( var i = 0; i < 3000; i++ ) { switch( 1 ) { case 1: n++; continue outer; } } var m = 0; for( var i = 0; i < 3000; i++ ) { sw: switch( i % 2 ) { case 0: m++; break sw; default: m += 2; } } var r = ''; x: switch( 1 ) { case 1: r += 'a'; break x; case 2: r += 'b'; } n + ' ' + m + ' ' + r + '.'" ) );
	}

	/** A return inside a for-in or a switch drops their values, so no stack error is printed. */
	@Test
	public void returnLeavesForInAndSwitch()
	{
		// The stack error would only appear on System.out, so the output is caught and System.out
		// is put back in finally.
		PrintStream aOld = System.out;
		ByteArrayOutputStream aBuf = new ByteArrayOutputStream();
		System.setOut( new PrintStream( aBuf, true ) );
		try
		{
			assertEquals( "one a", run( "function f( x ) { switch( x ) { case 1: return 'one'; } return 'z'; } function g( o ) { for( var k in o ) return k; } var o = new Object(); o.a = 1; f( 1 ) + ' ' + g( o )" ) );
		}
		finally
		{
			System.setOut( aOld );
		}
		assertFalse( aBuf.toString(), aBuf.toString().contains( "P_RETURN" ) );
	}

	/** A built-in constructor called without new does not turn the global object into its kind. */
	@Test
	public void constructorCalledWithoutNew()
	{
		// an engine of its own: without the mend the global object is lost
		RootTaskManager aMgr = new RootTaskManager( GlobalResManager.getGlobalResource(), new CodeGenerator() );
		// The following Math.abs shows the global object still works after String, Object and Date
		// were called without new.
		assertEquals( "12 1", run( aMgr, newRoot( aMgr ), "var s = String( 12 ); Object(); Date(); s + ' ' + Math.abs( -1 )" ) );
	}

	/** null and the values that wrapper objects give through valueOf are numbers in arithmetic. */
	@Test
	public void nullAndWrappersInArithmetic()
	{
		// null counts as 0 in arithmetic but as "null" when joined to a string.
		assertEquals( "0 1 anull", run( "null * 2 + ' ' + ( 1 + null ) + ' ' + ( 'a' + null )" ) );
		// A String object times 2 converts: '5' * 2 = 10. A Number object plus a String object
		// joins them: "1x".
		assertEquals( "10 2 1x abcd", run( "new String( '5' ) * 2 + ' ' + ( new Boolean( true ) + 1 ) + ' ' + ( new Number( 1 ) + new String( 'x' ) ) + ' ' + ( new String( 'ab' ) + new String( 'cd' ) )" ) );
	}

	/** The number constants are properties of Number. */
	@Test
	public void numberConstants()
	{
		assertEquals( "true true Infinity -Infinity true", run( "( Number.MAX_VALUE > 1e300 ) + ' ' + ( Number.MIN_VALUE > 0 ) + ' ' + Number.POSITIVE_INFINITY + ' ' + Number.NEGATIVE_INFINITY + ' ' + isNaN( Number.NaN )" ) );
	}

	/** A Date's value is its time, in any zone, and NaN for a rejected string. */
	@Test
	public void dateValueOf()
	{
		TimeZone aOld = TimeZone.getDefault();
		// A zone other than UTC shows valueOf ignores the zone. The default is JVM-wide, so
		// finally restores it.
		TimeZone.setDefault( TimeZone.getTimeZone( "Europe/Berlin" ) );
		try
		{
			assertEquals( "0 true", run( "( new Date( 0 ) - 0 ) + ' ' + isNaN( new Date( 'no date' ).valueOf() )" ) );
		}
		finally
		{
			TimeZone.setDefault( aOld );
		}
	}

	/** Date.UTC takes full years as the constructor does. */
	@Test
	public void dateUtcYear()
	{
		// The two-digit 98 is read as a year of the 1900s, as the constructor does.
		assertEquals( "0 946684800000 883612800000", run( "Date.UTC( 1970, 0, 1, 0, 0, 0 ) + ' ' + Date.UTC( 2000, 0, 1 ) + ' ' + Date.UTC( 98, 0, 1 )" ) );
	}

	/**
	 * escape writes two hex digits for characters below 16 and %uXXXX above 255, so unescape gets
	 * them back.
	 */
	@Test
	public void escapeOfControlAndNonLatinCharacters()
	{
		// The Java "\\n" puts the escape into the script, so the script string holds a newline.
		assertEquals( "a%0ab true", run( "escape( 'a\\nb' ) + ' ' + ( unescape( escape( 'a\\n1' ) ) == 'a\\n1' )" ) );
		assertEquals( "a%u20acb true", run( "escape( 'a\u20acb' ) + ' ' + ( unescape( escape( '\u0101\u20ac1' ) ) == '\u0101\u20ac1' )" ) );
	}

	/** parseInt gives numbers beyond the int range whole. */
	@Test
	public void parseIntBeyondIntRange()
	{
		// 12345678901 is past 2147483647. 'ffffffffff' is 2^40 - 1.
		assertEquals( "12345678901 1099511627775", run( "parseInt( '12345678901' ) + ' ' + parseInt( 'ffffffffff', 16 )" ) );
	}

	/**
	 * A built-in called inside a sort's compare function reads its own arguments, and an error in
	 * the compare function ends the sort.
	 */
	@Test
	public void builtInsInsideASortCompareFunction()
	{
		// split runs inside the compare function and still gets its own '-', so r is 'b'.
		assertEquals( "b 1,2", run( "var r; function up( x, y ) { r = 'a-b'.split( '-' )[1]; return x - y; } var a = new Array( 2, 1 ); a.sort( up ); r + ' ' + a" ) );
		// nofn is not defined. The error ends the sort and the script with 3001.
		assertEquals( "error 3001", run( "function bad( x, y ) { return nofn(); } new Array( 2, 1 ).sort( bad )" ) );
	}

	/** A script function has a prototype whose properties its objects share. */
	@Test
	public void functionPrototype()
	{
		// q, made before the prototype got k, still sees 5: 5 + 1 = 6. q2's own k of 2 hides the
		// prototype's: 5 - 2 = 3.
		assertEquals( "object 6 3 8", run( "function Q( x ) { this.x = x; } function dbl() { return this.x * 2; } var q = new Q( 1 ); Q.prototype.k = 5; Q.prototype.dbl = dbl; var q2 = new Q( 4 ); q2.k = 2; typeof Q.prototype + ' ' + ( q.k + q.x ) + ' ' + ( q.k - q2.k ) + ' ' + q2.dbl()" ) );
		// an object's own toString, written before its prototype gets one, stays its own
		assertEquals( "ab", run( "function R() {} function a() { return 'a'; } function b() { return 'b'; } var r = new R(); r.toString = a; R.prototype.toString = b; r.toString() + new R().toString()" ) );
	}

	/** eval called with no this of its own runs with the caller's this, not the caller itself. */
	@Test
	public void evalWithoutThisTakesTheCallersThis()
	{
		// t equals the this of f's call, o, not f itself.
		assertEquals( "falsetrue", run( "function f() { var t = new eval( 'this' ); return ( t == f ) + '' + ( t == this ); } var o = new Object(); o.f = f; o.f()" ) );
	}

	/** Locals from the 128th on are as any other. */
	@Test
	public void functionWithManyLocals()
	{
		StringBuffer aSrc = new StringBuffer( "function f() { " );
		for( int i = 0; i < 140; i++ )
			aSrc.append( "var v" + i + " = " + i + "; " );
		// 140 locals reach past index 127. The sum is 139 + 130 = 269.
		assertEquals( "269", run( aSrc + "return v139 + v130; } f()" ) );
	}

	/** A comma expression runs its left operand first. */
	@Test
	public void commaRunsLeftOperandFirst()
	{
		// s gets 'a' before 'b', and v is the right operand 'b'.
		assertEquals( "abb", run( "var s = ''; function f( x ) { s += x; return x; } var v = ( f( 'a' ), f( 'b' ) ); s + v" ) );
	}

	/** A called expression in brackets is called as without them, with its object as this. */
	@Test
	public void calledExpressionInBrackets()
	{
		// (m)() runs with the global this, giving x 3. (o.m)() keeps o as this, giving 2.
		assertEquals( "3 2 2", run( "function m() { return this.x; } var x = 3; var o = new Object(); o.x = 2; o.m = m; (m)() + ' ' + (o.m)() + ' ' + ((o.m))()" ) );
	}

	/** A continue at the end of a line takes no label from the next line. */
	@Test
	public void continueAtLineEnd()
	{
		// r on the next line is not taken as a label, so only i == 1 is skipped, leaving "0" and
		// "2".
		assertEquals( "02", run( "var r = ''; for( var i = 0; i < 3; i++ ) { if( i == 1 ) continue\nr += i; } r" ) );
	}

	/** An integer literal beyond the range of a long is a number. */
	@Test
	public void literalBeyondLong()
	{
		// 1e20 is past the long range yet reads as the number 1e20, and 1e20 / 1e19 = 10.
		assertEquals( "10", run( "100000000000000000000 / 1e19" ) );
	}
}
