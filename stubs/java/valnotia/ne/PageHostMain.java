// Stands in for the native host program: its start for page scripting (job H1).
package valnotia.ne;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Plays the page host: loads the host library, builds a page from a page file, runs a script on
 * it and prints what the page received.
 * <pre>
 * PageHostMain page.txt script.js [-async] [-event control.event] [-confirm false] [-prompt answer]
 * </pre>
 * -async runs the script through CreateAndRunModuleAsync and prints the DoCallback it gets;
 * -event then runs a control's event code (e.g. go.onclick) with the control as this.
 */
public class PageHostMain
{
	/** The name of the host library, target/native/libjshost.so. */
	public static final String LIB = "jshost";

	/** Loads the library, creates the environment and its page, and sets the window as root. */
	public static PageHost open( Path aPageFile ) throws IOException
	{
		JavaScript.main( LIB );
		JavaScript aJS = new JavaScript( 1 );
		PageHost aPage = new PageHost( aJS, aPageFile );
		aJS.SetRoot( aPage.getWindow() );
		return aPage;
	}

	/** Runs a script with doExecuteSync. */
	public static JSResult run( PageHost aPage, String sScript, String sName )
	{
		JSResult aResult = new JSResult();
		aPage.getWindow().getJavaScript().doExecuteSync( sScript, sName, null, aResult, false );
		return aResult;
	}

	/** Runs a script with CreateAndRunModuleAsync and waits for its DoCallback. */
	public static String runAsync( PageHost aPage, String sScript, String sName, int nCallbackID )
		throws InterruptedException
	{
		int nCount = aPage.aCallbacks.size();
		aPage.getWindow().getJavaScript().CreateAndRunModuleAsync( sScript, sName, nCallbackID, false );
		if( !aPage.waitForCallbacks( nCount + 1, 10000 ) )
			return "no DoCallback";
		return aPage.aCallbacks.get( nCount );
	}

	/** Runs the code of a control's event ("go.onclick") with the control as this. */
	public static JSResult fire( PageHost aPage, String sControlEvent )
	{
		String[] aParts = sControlEvent.split( "\\." );
		JSbxObject pControl = aPage.getControl( aParts[0] );
		JSResult aResult = new JSResult();
		pControl.RunCodeWithMyThisSync( (String)aPage.getProperty( pControl, aParts[1] ), aResult, false );
		return aResult;
	}

	static String describe( JSResult aResult )
	{
		if( aResult.getErrCode() == 0 )
			return "result: " + aResult.getReturnStrg();
		return "error " + aResult.getMessageID() + " " + aResult.getVal1() + " line " + aResult.getLine()
			+ " column " + aResult.getColumn();
	}

	public static void main( String[] aArgs ) throws Exception
	{
		if( aArgs.length < 2 )
		{
			System.out.println( "usage: PageHostMain page.txt script.js [-async] [-event control.event]"
				+ " [-confirm false] [-prompt answer]" );
			return;
		}
		PageHost aPage = open( Path.of( aArgs[0] ) );
		String sScript = Files.readString( Path.of( aArgs[1] ), StandardCharsets.UTF_8 );
		boolean bAsync = false;
		String sEvent = null;
		for( int i = 2; i < aArgs.length; i++ )
		{
			switch( aArgs[i] )
			{
				case "-async": bAsync = true; break;
				case "-event": sEvent = aArgs[++i]; break;
				case "-confirm": aPage.bConfirmAnswer = Boolean.parseBoolean( aArgs[++i] ); break;
				case "-prompt": aPage.sPromptAnswer = aArgs[++i]; break;
				default: System.out.println( "unknown option " + aArgs[i] ); return;
			}
		}
		if( bAsync )
			System.out.println( runAsync( aPage, sScript, aArgs[1], 1 ) );
		else
			System.out.println( describe( run( aPage, sScript, aArgs[1] ) ) );
		if( sEvent != null )
			System.out.println( sEvent + " " + describe( fire( aPage, sEvent ) ) );
		System.out.println( "document output:" );
		System.out.print( aPage.aOutput );
		System.out.println( "dialogs:" );
		aPage.aDialogs.forEach( s -> System.out.println( "  " + s ) );
		System.out.println( "changed properties:" );
		aPage.aChanges.forEach( s -> System.out.println( "  " + s ) );
		System.exit( 0 );
	}
}
