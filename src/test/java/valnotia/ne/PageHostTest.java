/*
 * Each test opens a new page host on page.txt, then runs scripts or fires handlers through
 * PageHostMain. It checks what the page recorded: document output, dialog answers, property
 * changes and callback summaries. The run helper fails a test on any nonzero error code. One test
 * starts PageHostDebugProbe in a separate JVM and reads its output.
 */
package valnotia.ne;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import netscape.javascript.JSObject;

/**
 * Page scripting (job H1) through the page host start: scripts run on the page of
 * src/test/resources/valnotia/ne/page.txt, and the test reads what the page received.
 */
public class PageHostTest
{
	private PageHost aPage;

	@Before
	public void setUp() throws Exception
	{
		// A new page for each test means the output, dialog and change lists of an earlier test
		// are not seen here.
		aPage = PageHostMain.open( resource( "page.txt" ) );
	}

	private static Path resource( String sName ) throws Exception
	{
		// Turns the classpath resource into a file system path, which open and Files.readString
		// take.
		return Path.of( PageHostTest.class.getResource( sName ).toURI() );
	}

	/** Runs a script that must succeed and returns the document output. */
	private String run( String sScript )
	{
		JSResult aResult = PageHostMain.run( aPage, sScript, "test.js" );
		// The described result is the failure message, so a script error shows its details.
		assertEquals( PageHostMain.describe( aResult ), 0, aResult.getErrCode() );
		// This is the page's whole output so far, not only what this script wrote.
		return aPage.aOutput.toString();
	}

	@Test
	public void scriptFileWritesDocumentAndSetsProperties() throws Exception
	{
		// The answers are set before the script runs, so confirm yields false and prompt yields
		// "Ann", as recorded in aDialogs.
		aPage.bConfirmAnswer = false;
		aPage.sPromptAnswer = "Ann";
		String sOut = run( Files.readString( resource( "page.js" ), StandardCharsets.UTF_8 ) );
		assertTrue( sOut, sOut.startsWith( "<h1>Order page</h1>at http://www.example.com:8080/shop/order.html?item=7#form in #ffffff\n" ) );
		assertTrue( sOut, sOut.contains( "cookie user=fred; visits=1\nname Ann\n" ) );
		assertTrue( sOut, sOut.contains( "by name Joe Joe text 3\noptions 3 Green r\noptions now 3 Green Black\n"
			+ "images 2 logo.gif 400 20\nlinks 2 http://www.example.com/index.html help.example.com ?topic=order\n" ) );
		assertEquals( List.of( "alert: Hello Fred", "confirm: Order? -> false", "prompt: Your name? -> Ann" ), aPage.aDialogs );
		assertTrue( aPage.aChanges.toString(), aPage.aChanges.containsAll( List.of( "document.bgColor = #ff0000",
			"text who.value = Joe", "select colour.options[3] = Black/k", "select colour.options[0] = null" ) ) );
	}

	/** new Image reads its own arguments also inside another built-in's call (a sort's compare). */
	@Test
	public void imageSizeInsideASortCompareFunction()
	{
		// sort calls c on the two elements, and c sets w from the image built inside it, giving
		// "30 40".
		assertEquals( "30 40\n", run( "var w; function c( x, y ) { var i = new Image( 30, 40 ); w = i.width + ' ' + i.height; return x - y; }"
			+ " new Array( 2, 1 ).sort( c ); document.writeln( w )" ) );
	}

	@Test
	public void titleAndURLAreReadOnly()
	{
		for( String sProp : new String[] { "title", "URL" } )
		{
			JSResult aResult = PageHostMain.run( aPage, "document." + sProp + " = 'x'", "ro.js" );
			// Each assignment fails with message 3018, and its first value names the property.
			assertEquals( 3018, aResult.getMessageID() );
			assertEquals( sProp, aResult.getVal1() );
		}
	}

	@Test
	public void failingHostNativeIsAScriptError()
	{
		// the host's exception reaches the script without source text or position
		JSResult aResult = PageHostMain.run( aPage, "history.back()", "history.js" );
		assertEquals( -1, aResult.getErrCode() );
		assertEquals( 0, aResult.getLine() );
	}

	@Test
	public void onclickRunsWithItsFormAndDocumentInScope()
	{
		// Fires the handler named by "go.onclick". Its changes must appear exactly in this order
		// and with nothing else.
		JSResult aResult = PageHostMain.fire( aPage, "go.onclick" );
		assertEquals( 0, aResult.getErrCode() );
		assertEquals( List.of( "text who.value = clicked Order", "document.cookie = sent=order",
			"select colour.selectedIndex = 2" ), aPage.aChanges );
	}

	@Test
	public void asyncRunIsAnsweredThroughDoCallback() throws Exception
	{
		// The callback ID 5 given to runAsync comes back as id=5, with error 0 and an empty
		// result.
		assertEquals( "DoCallback error=0 result= id=5 message=0 line=0 column=0",
			PageHostMain.runAsync( aPage, "document.write('async')", "async.js", 5 ) );
		assertEquals( "async", aPage.aOutput.toString() );
	}

	@Test
	public void asyncRunIsStoppedByItsIdAfterASecondPageOpens() throws Exception
	{
		JavaScript aJS = aPage.getWindow().getJavaScript();
		aJS.CreateAndRunModuleAsync( "while( true ) ;", "loop.js", 8, false );
		// A second page is opened while the loop runs on the first page's JavaScript object.
		PageHostMain.open( resource( "page.txt" ) );
		// Stopping by ID 8 still finds the loop. The page then gets one callback within ten
		// seconds.
		assertTrue( aJS.StopThreadWithCallbackID( 8 ) );
		assertTrue( aPage.waitForCallbacks( 1, 10000 ) );
	}

	@Test
	public void asyncErrorsReturnTheirNumberAndLine() throws Exception
	{
		// The failing call is on the second source line and is reported as line=1.
		assertEquals( "DoCallback error=-1 result= id=6 message=3001 line=1 column=1",
			PageHostMain.runAsync( aPage, "var a = 1;\nnoSuchFunction(a);\nvar b = 2;\n", "run-error.js", 6 ) );
		// a parser error's text ends with the failing token, so the error lies in its last line
		assertEquals( "DoCallback error=-1 result= id=7 message=1000 line=1 column=5",
			PageHostMain.runAsync( aPage, "var a = 1;\nx = = 3;\nvar b = 2;\n", "parse-error.js", 7 ) );
	}

	@Test
	public void writeWithoutArgumentWritesNothing()
	{
		// write() adds nothing and writeln() adds only its newline, so the output is "\na".
		assertEquals( "\na", run( "document.write(); document.writeln(); document.write('a')" ) );
	}

	@Test
	public void appletAndPageCallEachOther()
	{
		// greet is called on the applet by index. callPage is called on it by name and calls the
		// page function up back, which yields "PAGE".
		assertEquals( "hello Ann from clock|PAGE",
			run( "function up(s) { return s.toUpperCase(); }"
				+ " document.write(document.applets[0].greet('Ann'), '|', document.clock.callPage('up', 'page'))" ) );
	}

	@Test
	public void appletWithoutMayscriptGetsNoWindow()
	{
		// The applet named "plain" gets a null window.
		assertNull( JSObject.getWindow( aPage.getApplet( "plain" ) ) );
	}

	@Test
	public void debugOnStepOpensTheIdeOnThePageScript() throws Exception
	{
		String sJava = System.getProperty( "java.home" ) + File.separator + "bin" + File.separator + "java";
		// The child JVM uses the same Java home, class path and library path, turns off headless
		// mode and sets the onstep debug property. The probe receives the page and the script file
		// as arguments.
		Process aProc = new ProcessBuilder( sJava, "--limit-modules", "java.se",
			"--add-exports", "java.base/sun.net.www=ALL-UNNAMED",
			"-Djava.library.path=" + System.getProperty( "java.library.path" ), "-Djava.awt.headless=false",
			"-Djavascript.debug=onstep", "-cp", System.getProperty( "java.class.path" ),
			PageHostDebugProbe.class.getName(), resource( "page.txt" ).toString(), resource( "page.js" ).toString() )
			.redirectErrorStream( true ).start();
		// Reads until the child closes its output. Because stderr is merged into it, the failure
		// message shows everything the probe printed.
		String sOut = new String( aProc.getInputStream().readAllBytes(), StandardCharsets.UTF_8 );
		assertTrue( sOut, sOut.contains( "IDE shows the script" ) );
	}
}
