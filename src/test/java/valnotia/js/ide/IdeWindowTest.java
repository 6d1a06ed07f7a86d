/*
 * Opens a single IDE window for the whole class, takes its private controls by reflection and
 * drives them on the AWT event thread by dispatching the action, item and key events a user's
 * clicks would send. The IDE does its work on its own threads, so after each press the tests poll
 * with waitFor, up to ten seconds, until the expected text or state shows up. Because the tests
 * share the window, backToEdit stops a run left in break state and clears the output before the
 * next test starts. Without a display the whole class is skipped.
 */
package valnotia.js.ide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Button;
import java.awt.Choice;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.FileDialog;
import java.awt.Label;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;

import valnotia.js.ip.Debugger;
import valnotia.js.ip.Ip;

/**
 * Drives the IDE window's controls under a display, as a user would, one test per group of
 * IDE jobs.
 */
public class IdeWindowTest
{
	/**
	 * a becomes f(3) = 6, so the last expression a + 1 leaves 7, the value
	 * runShowsResultInOutputAndConsole looks for.
	 */
	private static final String SCRIPT =
		"var a = 3;\nfunction f(x)\n{\n\tvar y = x * 2;\n\treturn y;\n}\na = f(a);\na + 1;";

	private static Ide aIde;
	private static IdeWindow aWin;
	private static TextArea aSource, aPCode, aOutput, aBrowser, aCallStack, aExprStack;
	private static Label aPCodeLabel, aBrowserLabel, aStatus;
	private static TextField aEdit;

	@BeforeClass
	public static void openIde() throws Exception
	{
		// A failed assumption skips the class; JUnit still runs closeIde, which therefore checks
		// aIde for null.
		Assume.assumeFalse( GraphicsEnvironment.isHeadless() );
		// Makes the interpreter print each discarded expression value as a "POP-Print:" line on
		// System.out.
		Ip.bPopPrint = true;
		aIde = new Ide( null, false, true );
		aWin = aIde.aWin;
		// These controls are private to IdeWindow, so they are read by reflection once, right
		// after the window opens.
		aSource = (TextArea)field( "aSourceArea" );
		aPCode = (TextArea)field( "aPCodeArea" );
		aOutput = (TextArea)field( "aOutputArea" );
		aBrowser = (TextArea)field( "aBrowserArea" );
		aCallStack = (TextArea)field( "aCallStackArea" );
		aExprStack = (TextArea)field( "aExprStackArea" );
		aPCodeLabel = (Label)field( "aPCodeLabel" );
		aBrowserLabel = (Label)field( "aBrowserLabel" );
		aStatus = (Label)field( "aStatusLine" );
		aEdit = (TextField)field( "aEditField" );
	}

	@AfterClass
	public static void closeIde()
	{
		if( aIde == null )
			return;
		// Disposes the frame so that no IDE window stays open after this class.
		aWin.aFrame.dispose();
		// the other tests of this JVM run without the IDE's debugger
		Ip.setDebugger( null );
		Ip.bPopPrint = false;
	}

	@After
	public void backToEdit() throws Exception
	{
		// A test that ends while stopped in the debugger would leave Run and Debug unusable for
		// the next test.
		if( aIde.getIdeState() == Ide.BREAK_STATE )
		{
			press( "Stop" );
			waitFor( "end of the run", () -> aOutput.getText().contains( "running done" ) );
		}
		// Clearing the output keeps the next test's waitFor on "running done" from matching text
		// left over from an earlier run.
		edt( () -> aWin.clrOutput() );
	}

	@Test
	public void runShowsResultInOutputAndConsole() throws Exception
	{
		// A single typed character is enough for the status line to report a changed source.
		edt( () -> aSource.dispatchEvent( new KeyEvent( aSource, KeyEvent.KEY_TYPED, 0, 0,
			KeyEvent.VK_UNDEFINED, 'a' ) ) );
		assertEquals( "source changed", aStatus.getText() );
		// The appended eval adds a second printed value, 6 * 7 = 42.
		source( SCRIPT + "\neval( \"6 * 7\" );" );

		PrintStream aOld = System.out;
		ByteArrayOutputStream aBuf = new ByteArrayOutputStream();
		// POP-Print lines go to System.out, not to the output area, so the console is captured for
		// the duration of the run.
		System.setOut( new PrintStream( aBuf, true ) );
		try
		{
			press( "Run" );
			waitFor( "run", () -> aOutput.getText().contains( "running done" ) );
		}
		finally
		{
			System.setOut( aOld );
		}
		assertTrue( aBuf.toString(), aBuf.toString().contains( "POP-Print: DOUBLE = 7.0" ) );
		assertTrue( aBuf.toString(), aBuf.toString().contains( "POP-Print: DOUBLE = 42.0" ) );
	}

	@Test
	public void compileMarksTheErrorAndStopMakesTheSourceEditable() throws Exception
	{
		source( "var a = 1;\nif (a {\n}" );
		press( "Compile" );
		// The parser fails at "{" after "if (a", and the IDE selects that token and locks the
		// source while the error is shown.
		waitFor( "error mark", () -> !aSource.isEditable() && "{".equals( aSource.getSelectedText() ) );
		assertTrue( aOutput.getText().contains( "ERROR in compiling" ) );

		// press asserts that the button is enabled, so the test first waits until the IDE is back
		// in run state.
		waitFor( "run state", () -> aIde.getIdeState() == Ide.RUN_STATE );
		press( "Stop" );
		assertTrue( aSource.isEditable() );
		assertEquals( "var a = 1;\nif (a {\n}", aSource.getText() );

		// an error inside brackets is marked the same way
		source( "var z = ( 3 + ;" );
		press( "Compile" );
		// Here the parser fails at the ";" that ends the unfinished sum, and that character is
		// selected.
		waitFor( "error mark in brackets", () -> !aSource.isEditable() && ";".equals( aSource.getSelectedText() ) );
		waitFor( "run state", () -> aIde.getIdeState() == Ide.RUN_STATE );
		press( "Stop" );
	}

	@Test
	public void debugStopsAtPCode0AndEachStepStopsAgain() throws Exception
	{
		debugIntoF();
		// Inside f, the call stack shows level 1 with the argument x = 3.
		assertTrue( aCallStack.getText().contains( "1 f( x = double 3.0 )" ) );

		step( "Step out" );
		assertTrue( aPCodeLabel.getText().startsWith( "Function: (main)" ) );
		// pcodePos reads the hexadecimal position from the label, so each single step must raise
		// it within main.
		int nPos = pcodePos();
		step( "P-code step" );
		assertTrue( pcodePos() > nPos );
		nPos = pcodePos();
		step( "P-code step over" );
		assertTrue( pcodePos() > nPos );

		press( "Continue" );
		waitFor( "end of the run", () -> aOutput.getText().contains( "running done" ) );
		// the run state follows the output through the IDE's message queue
		waitFor( "run state", () -> aIde.getIdeState() == Ide.RUN_STATE );
	}

	@Test
	public void stepOverDoesNotEnterTheFunction() throws Exception
	{
		debug( SCRIPT );
		// Step over is repeated until the run ends, and no stop may land inside f.
		while( aIde.getIdeState() == Ide.BREAK_STATE )
		{
			step( "Step over" );
			assertFalse( aPCodeLabel.getText().startsWith( "Function: f" ) );
		}
		waitFor( "end of the run", () -> aOutput.getText().contains( "running done" ) );
	}

	@Test
	public void breakpointTypedInHexStopsContinueAndClearAll() throws Exception
	{
		debug( SCRIPT );
		String sLine = null;
		// Keeps the last line containing " CALL ", the call of f; its first four characters are
		// its hexadecimal address.
		for( String s : aPCode.getText().split( "\n" ) )
			if( s.contains( " CALL " ) )
				sLine = s;
		int nAddr = Integer.parseInt( sLine.substring( 0, 4 ), 16 );

		// An expression that is not hexadecimal is rejected at once, so the status is checked
		// without waiting.
		edit( "zz" );
		press( "Toggle BP (hex)" );
		assertEquals( "Error: bad breakpoint expression", aStatus.getText() );
		edit( Integer.toHexString( nAddr ) );
		press( "Toggle BP (hex)" );
		// The status message prints the address in decimal, while the label below shows it in
		// hexadecimal.
		waitFor( "breakpoint", () -> aStatus.getText().equals( "setting breakpoint at " + nAddr ) );
		press( "Continue" );
		waitFor( "stop at the breakpoint",
			() -> aOutput.getText().contains( "execution stopped, breakpoint" ) );
		assertTrue( aPCodeLabel.getText().endsWith( "P-code: " + Integer.toHexString( nAddr ) ) );

		menu( "Debugger", "Clear all breakpoints" );
		// "B>" marks breakpoint lines in the p-code listing, so its absence shows that all were
		// cleared.
		waitFor( "breakpoint mark gone", () -> !aPCode.getText().contains( "B>" ) );
		press( "Continue" );
		waitFor( "end of the run", () -> aOutput.getText().contains( "running done" ) );
	}

	@Test
	public void breakStopsARunningLoop() throws Exception
	{
		source( "var i = 0;\nwhile (true)\n\ti = i + 1;" );
		press( "Run" );
		// Gives the endless loop time to start running before Break is pressed.
		Thread.sleep( 300 );
		press( "Break" );
		waitFor( "break", () -> aIde.getIdeState() == Ide.BREAK_STATE );
		assertTrue( aPCodeLabel.getText().startsWith( "Function: (main)" ) );
	}

	@Test
	public void browsersShowLocalsRootsAndExpressions() throws Exception
	{
		debugIntoF();
		menu( "Browser", "Local variables" );
		// y has not been assigned yet when f is entered, so it shows as void.
		waitFor( "locals", () -> aBrowser.getText().contains( "y = void" ) );
		menu( "Browser", "Act root object" );
		waitFor( "act root", () -> aBrowser.getText().contains( "a = double 3.0" ) );
		menu( "Browser", "Start root object" );
		// Inside f, started from main, the start root and the current root are the same object.
		waitFor( "start root", () -> aBrowser.getText().equals( "same as act root object" ) );
		edit( "x * 5" );
		press( "Browse it" );
		// With x = 3, the expression x * 5 gives 15.
		waitFor( "special", () -> aBrowser.getText().contains( "double 15.0" ) );
		assertEquals( "Browser: special", aBrowserLabel.getText() );
		// a failing expression neither breaks again nor blocks the next stop
		edit( "nosuch.x" );
		press( "Browse it" );
		waitFor( "failed expression", () -> aBrowser.getText().contains( "<exception>" ) );
		step( "Step out" );
		assertTrue( aPCodeLabel.getText().startsWith( "Function: (main)" ) );

		// The call stack area is shown by default; the two buttons switch between it and the
		// expression stack area.
		assertTrue( aCallStack.isVisible() );
		press( "Expr stack" );
		assertTrue( aExprStack.isVisible() );
		press( "Call stack" );
		assertTrue( aCallStack.isVisible() );
	}

	@Test
	public void watchesSetVariableAndCallLevel() throws Exception
	{
		debugIntoF();
		edit( "x" );
		press( "Add watch" );
		waitFor( "watch", () -> watch( 0 ).equals( "x = double 3.0" ) );
		edit( "x = 10" );
		press( "Set var" );
		// Setting x to 10 refreshes the watch on x.
		waitFor( "set variable", () -> watch( 0 ).equals( "x = double 10.0" ) );
		edit( "x + 1" );
		press( "Add watch" );
		waitFor( "second watch", () -> aWin.aWatchList.getItemCount() == 2 );
		// Removing the first watch leaves "x + 1", which now shows 11 since x was set to 10.
		edt( () -> aWin.aWatchList.select( 0 ) );
		press( "Clear watch" );
		waitFor( "cleared watch", () -> watch( 0 ).equals( "x + 1 = double 11.0" ) );
		press( "Clear all" );
		waitFor( "no watch", () -> watch( 0 ).equals( "no watch defined" ) );

		edit( "0" );
		press( "Call level" );
		waitFor( "call level", () -> aStatus.getText().equals( "showing call level 0" ) );
		menu( "Browser", "Local variables" );
		// Level 0 is main and level 1 is f, so 2 is out of range, while text that is not a number
		// is rejected at once.
		waitFor( "level 0", () -> aBrowser.getText().startsWith( "local variables for level 0" ) );
		edit( "2" );
		press( "Call level" );
		waitFor( "bad level", () -> aStatus.getText().equals( "Error: bad call level 2" ) );
		edit( "one" );
		press( "Call level" );
		assertEquals( "Error: bad call level expression", aStatus.getText() );
	}

	@Test
	public void threadModuleFunctionAndManagerMenus() throws Exception
	{
		debugIntoF();
		// The current item of each of these menus is marked with "* ".
		assertTrue( labels( "Threads" ).startsWith( "* Thread[" ) );
		assertTrue( labels( "Modules" ).contains( "Module 0" ) );
		assertTrue( labels( "Functions" ).startsWith( "(main)|" ) );
		// Drops the "* " marker and picks the first thread's label.
		menu( "Threads", labels( "Threads" ).substring( 2 ).split( "\\|" )[0] );
		menu( "Modules", "Module 0" );
		// The second entry in the Functions menu, after "(main)", is f.
		menu( "Functions", labels( "Functions" ).split( "\\|" )[1] );
		waitFor( "function shown", () -> aPCodeLabel.getText().equals( "Function: f" ) );
		menu( "Functions", "(main)" );
		waitFor( "main code shown", () -> aPCodeLabel.getText().equals( "Function: No Function" )
			&& aPCode.getText().contains( " CALL " ) );

		// The new manager becomes the current one, so "Manager 0" loses its marker until it is
		// selected again.
		menu( "File", "New manager" );
		String sManagers = labels( "Managers" );
		assertTrue( sManagers, sManagers.startsWith( "Manager 0|" ) && sManagers.contains( "* Manager " ) );
		menu( "Managers", "Manager 0" );
		assertTrue( labels( "Managers" ).startsWith( "* Manager 0|" ) );
	}

	@Test
	public void fileNewSourceSaveAsSaveAndOpen() throws Exception
	{
		File aFile = File.createTempFile( "ide", ".js" );
		aFile.deleteOnExit();
		source( "var s = 0;" );
		// The file dialog is modal and would block the event thread call in menu(), so a helper
		// thread answers it first.
		answerFileDialog( aFile );
		menu( "File", "Save as..." );
		// The saved file gains a trailing newline.
		assertEquals( "var s = 0;\n", new String( Files.readAllBytes( aFile.toPath() ) ) );
		// the File Save command saves too
		source( "var s = 1;" );
		answerFileDialog( aFile );
		// FILE_SAVE is fired directly through its adapter, with a null event.
		edt( () -> new IdeEventAdapter( IdeEventAdapter.FILE_SAVE, aIde ).actionPerformed( null ) );
		assertEquals( "var s = 1;\n", new String( Files.readAllBytes( aFile.toPath() ) ) );

		menu( "File", "New source" );
		assertEquals( "", aSource.getText() );
		answerFileDialog( aFile );
		menu( "File", "Open..." );
		assertEquals( "var s = 1;\n", aSource.getText() );
		// Opening a file puts its path in the status line.
		assertEquals( "loaded " + aFile.getPath(), aStatus.getText() );
	}

	@Test
	public void lineNumbersListThreadsAndClearOutput() throws Exception
	{
		source( "a\nb" );
		press( "Line numbers" );
		// Line numbers prefix each line with "#n#  " and make the source read-only until they are
		// switched off again.
		assertEquals( "#0#  a\n#1#  b\n", aSource.getText() );
		assertFalse( aSource.isEditable() );
		press( "Line numbers" );
		assertEquals( "a\nb", aSource.getText() );
		assertTrue( aSource.isEditable() );

		press( "List threads" );
		// The IDE's message loop runs on a thread named IdeMsgLoop.
		assertTrue( aOutput.getText().contains( "Thread: IdeMsgLoop" ) );
		press( "Clear output" );
		assertEquals( "", aOutput.getText() );
	}

	@Test
	public void debugModeChoiceSetsTheDebuggerMode() throws Exception
	{
		// Debugger.iDbgMode is static, so the original mode is restored for the other tests.
		int nOld = Debugger.iDbgMode;
		try
		{
			choose( "onerror" );
			assertEquals( Debugger.ON_ERROR, Debugger.iDbgMode );
			choose( "onstepbutevents" );
			assertEquals( Debugger.ON_STEP_BUT_EVENTS, Debugger.iDbgMode );
		}
		finally
		{
			Debugger.iDbgMode = nOld;
		}
	}

	// === helpers ==========================================================

	private static Object field( String sName ) throws Exception
	{
		Field aField = IdeWindow.class.getDeclaredField( sName );
		aField.setAccessible( true );
		return aField.get( aWin );
	}

	private static void edt( Runnable aRun ) throws Exception
	{
		// Blocks until aRun has finished on the event thread, so the state it changes can be
		// checked right after the call returns.
		EventQueue.invokeAndWait( aRun );
	}

	private static void waitFor( String sWhat, BooleanSupplier aCond ) throws Exception
	{
		// Polls every 20 ms and fails, naming sWhat, after ten seconds.
		long nEnd = System.currentTimeMillis() + 10000;
		while( !aCond.getAsBoolean() )
		{
			assertTrue( "waiting for " + sWhat, System.currentTimeMillis() < nEnd );
			Thread.sleep( 20 );
		}
		// Lets events queued before the condition became true finish, so the window is up to date
		// for the asserts that follow.
		edt( () -> {} );
	}

	private static void source( String sText ) throws Exception
	{
		edt( () -> aWin.setSourceCode( sText, false ) );
	}

	private static void edit( String sText ) throws Exception
	{
		edt( () -> aEdit.setText( sText ) );
	}

	private static Button button( Container aParent, String sLabel )
	{
		// Depth-first search of nested containers; returns the first button with exactly this
		// label, or null.
		for( Component aComp : aParent.getComponents() )
		{
			if( aComp instanceof Button && ( (Button)aComp ).getLabel().equals( sLabel ) )
				return (Button)aComp;
			if( aComp instanceof Container )
			{
				Button aFound = button( (Container)aComp, sLabel );
				if( aFound != null )
					return aFound;
			}
		}
		return null;
	}

	private static void press( String sLabel ) throws Exception
	{
		Button aButton = button( aWin.aFrame, sLabel );
		// Pressing a disabled button fails the test instead of sending an event a user could not
		// send.
		assertTrue( sLabel + " is enabled", aButton.isEnabled() );
		edt( () -> aButton.dispatchEvent(
			new ActionEvent( aButton, ActionEvent.ACTION_PERFORMED, sLabel ) ) );
	}

	/**
	 * Presses a debugger button and waits until the interpreter has stopped again or ended.
	 */
	private static void step( String sLabel ) throws Exception
	{
		press( sLabel );
		Button aButton = button( aWin.aFrame, sLabel );
		// The button becomes enabled again once the interpreter has stopped; a run that ended
		// instead goes back to run state.
		waitFor( sLabel, () -> aButton.isEnabled() || aIde.getIdeState() == Ide.RUN_STATE );
	}

	private static void debug( String sScript ) throws Exception
	{
		source( sScript );
		press( "Debug" );
		// Debugging stops before the first instruction of main, which the label shows as "P-code:
		// 0".
		waitFor( "stop at p-code 0", () -> button( aWin.aFrame, "Step" ).isEnabled()
			&& aPCodeLabel.getText().equals( "Function: (main)   P-code: 0" ) );
	}

	private static void debugIntoF() throws Exception
	{
		debug( SCRIPT );
		// A few single steps are enough to reach the call of f in SCRIPT.
		for( int i = 0; i < 5 && !aPCodeLabel.getText().startsWith( "Function: f" ); i++ )
			step( "Step" );
		assertTrue( aPCodeLabel.getText().startsWith( "Function: f" ) );
	}

	private static int pcodePos()
	{
		String sLabel = aPCodeLabel.getText();
		// The label ends in a hexadecimal position after its last space, so "P-code: 1a" gives 26.
		return Integer.parseInt( sLabel.substring( sLabel.lastIndexOf( ' ' ) + 1 ), 16 );
	}

	private static String watch( int i )
	{
		// Returns "" while the list is still too short, so waitFor keeps polling.
		return aWin.aWatchList.getItemCount() > i ? aWin.aWatchList.getItem( i ) : "";
	}

	private static Menu menuOf( String sMenu )
	{
		MenuBar aBar = aWin.aFrame.getMenuBar();
		for( int i = 0; i < aBar.getMenuCount(); i++ )
			if( aBar.getMenu( i ).getLabel().equals( sMenu ) )
				return aBar.getMenu( i );
		return null;
	}

	/**
	 * The menu's item labels joined by "|".
	 */
	private static String labels( String sMenu )
	{
		Menu aMenu = menuOf( sMenu );
		StringBuilder aBuf = new StringBuilder();
		for( int i = 0; i < aMenu.getItemCount(); i++ )
			aBuf.append( aMenu.getItem( i ).getLabel().trim() ).append( '|' );
		return aBuf.toString();
	}

	private static void menu( String sMenu, String sItem ) throws Exception
	{
		Menu aMenu = menuOf( sMenu );
		for( int i = 0; i < aMenu.getItemCount(); i++ )
		{
			MenuItem aItem = aMenu.getItem( i );
			// The "* " marker of the current item is stripped, so callers give the plain label.
			if( aItem.getLabel().replace( "* ", "" ).trim().equals( sItem ) )
			{
				edt( () -> aItem.dispatchEvent(
					new ActionEvent( aItem, ActionEvent.ACTION_PERFORMED, sItem ) ) );
				return;
			}
		}
		fail( "no item " + sItem + " in " + sMenu );
	}

	private static void choose( String sItem ) throws Exception
	{
		Choice aChoice = aWin.ChoiceDbgMode;
		edt( () ->
		{
			// Choice.select does not fire an ItemEvent by itself, so one is dispatched to reach
			// the IDE's listener.
			aChoice.select( sItem );
			aChoice.dispatchEvent( new ItemEvent( aChoice, ItemEvent.ITEM_STATE_CHANGED, sItem,
				ItemEvent.SELECTED ) );
		} );
	}

	/**
	 * Once the next file dialog shows, fills in aFile and closes it as its OK button would.
	 */
	private static void answerFileDialog( File aFile )
	{
		// Polls every 50 ms for a showing FileDialog; setting the directory and file and then
		// hiding it lets the modal dialog return with that file, as OK would.
		new Thread( () ->
		{
			try
			{
				while( true )
				{
					for( Window aWindow : Window.getWindows() )
						if( aWindow instanceof FileDialog && aWindow.isShowing() )
						{
							FileDialog aDlg = (FileDialog)aWindow;
							aDlg.setDirectory( aFile.getParent() );
							aDlg.setFile( aFile.getName() );
							aDlg.setVisible( false );
							return;
						}
					Thread.sleep( 50 );
				}
			}
			catch( InterruptedException e )
			{
			}
		} ).start();
	}
}
