package valnotia.ne;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.TextArea;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Run in its own JVM with -Djavascript.debug=onstep: starts a page's script through the page host
 * start and prints "IDE shows the script" once a text area of an open window holds its source.
 */
public class PageHostDebugProbe
{
	public static void main( String[] aArgs ) throws Exception
	{
		PageHost aPage = PageHostMain.open( Path.of( aArgs[0] ) );
		String sScript = Files.readString( Path.of( aArgs[1] ) );
		// The run is asynchronous, so the loop below is what waits for the window.
		aPage.getWindow().getJavaScript().CreateAndRunModuleAsync( sScript, aArgs[1], 1, false );
		// 100 rounds of 100 ms, about ten seconds, before giving up with exit code 1.
		for( int i = 0; i < 100; i++ )
		{
			for( Frame aFrame : Frame.getFrames() )
				if( aFrame.isShowing() && holds( aFrame, sScript.trim() ) )
				{
					System.out.println( "IDE shows the script" );
					// The parent reads this line from the output. System.exit also ends the AWT
					// threads that would otherwise keep the JVM alive.
					System.exit( 0 );
				}
			Thread.sleep( 100 );
		}
		System.out.println( "no window shows the script" );
		System.exit( 1 );
	}

	private static boolean holds( Container aContainer, String sText )
	{
		// Searches nested containers depth first for a TextArea holding the text.
		for( Component aComp : aContainer.getComponents() )
			if( aComp instanceof TextArea && ((TextArea)aComp).getText().contains( sText )
				|| aComp instanceof Container && holds( (Container)aComp, sText ) )
				return true;
		return false;
	}
}
