/*
 * Builds the JavaScript IDE's AWT window and gives the Ide object one place to push state into it.
 * The constructor lays out three control rows at the top, source and p-code side by side in the
 * middle, and output, stacks, browser with watches and a status line at the bottom. Every button
 * and menu item gets its own IdeEventAdapter holding a command number and the Ide, so user actions
 * go back to Ide. The setters and Show methods queue their changes through onEdt, so controls
 * change only on the AWT event thread. The four dynamic menus are rebuilt by fillMenu, and the
 * frame is packed but stays hidden until StartIDE.
 */
package valnotia.js.ide;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Choice;
import java.awt.EventQueue;
import java.awt.FileDialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;

import valnotia.js.ip.Debugger;
import valnotia.memory.Vector;
import valnotia.tools.SimpleFileIO;

/** the window of the JavaScript IDE: source and p-code, output, stacks, browser, watches
	and the controls, each wired to an IdeEventAdapter
*/

class IdeWindow
{
	Frame			aFrame;
	/**
	 * Switches the stack panel between the cards named "call stack" and "expression stack"; unlike
	 * most fields these are package-visible.
	 */
	CardLayout		aStackCardLayout;
	Panel			aCardPanel;
	SjIdeList		aWatchList;
	Choice			ChoiceDbgMode;

	private Ide				aIde;

	private SJIDETextArea	aSourceArea;
	private SJIDETextArea	aPCodeArea;
	/**
	 * Starts empty, so getPCodeSource returns "" until the first setPCodeSource.
	 */
	private String			sPCodeSource = "";
	private SJIDETextArea	aOutputArea;
	private SJIDETextArea	aCallStackArea;
	private SJIDETextArea	aExprStackArea;
	private SJIDETextArea	aBrowserArea;
	/**
	 * Rewritten by upDateIDE with the function name and the hex p-code position.
	 */
	private SjIdeLabel		aPCodeLabel;
	/**
	 * Retitled by ShowBrowserInfo to match the browser mode.
	 */
	private SjIdeLabel		aBrowserLabel;
	private SjIdeLabel		aStatusLine;
	private TextField		aEditField;

	/**
	 * These four menus start empty and get items only through fillMenu, called from the update
	 * menu methods.
	 */
	private Menu			aThreadMenu;
	private Menu			aModuleMenu;
	private Menu			aFcnMenu;
	private Menu			aRTMMenu;

	/**
	 * Buttons by the states they work in: Run/Debug/Compile in edit and run state, the stepping
	 * and expression buttons in break state; Stop and Break are set apart.
	 */
	private SjIdeButton[]	aEditButtons;
	private SjIdeButton[]	aBreakButtons;
	private SjIdeButton		aStopButton;
	private SjIdeButton		aBreakButton;

	IdeWindow( Ide aIdeP, boolean bEnableSysExitP )
	{
		// Must be set before createMenuBar and addButton run, because every IdeEventAdapter is
		// created with this reference.
		aIde = aIdeP;

		aFrame = new Frame( "JavaScript IDE" );
		// createMenuBar also assigns the four dynamic menu fields, so it has to run before any
		// update menu method.
		aFrame.setMenuBar( createMenuBar() );

		// --- buttons and the expression field
		Panel aRow1 = new Panel( new FlowLayout( FlowLayout.LEFT ) );
		// Kept as a group so setControlsForIdeState can switch all three at once.
		aEditButtons = new SjIdeButton[] {
			addButton( aRow1, "Run", IdeEventAdapter.BUTTON_RUN ),
			addButton( aRow1, "Debug", IdeEventAdapter.BUTTON_DEBUG ),
			addButton( aRow1, "Compile", IdeEventAdapter.BUTTON_COMPILE ) };
		// Buttons that are not stored in an array or field are never disabled, so they stay usable
		// in every IDE state.
		addButton( aRow1, "Line numbers", IdeEventAdapter.BUTTON_TOGGLE_LINES );
		addButton( aRow1, "List threads", IdeEventAdapter.BUTTON_LIST_THREADS );
		addButton( aRow1, "Test", IdeEventAdapter.BUTTON_TEST );
		aRow1.add( new SjIdeLabel( "Debug mode:" ) );
		ChoiceDbgMode = new Choice();
		ChoiceDbgMode.add( Debugger.ModeStr_ON_STEP );
		ChoiceDbgMode.add( Debugger.ModeStr_ON_ERROR );
		ChoiceDbgMode.add( Debugger.ModeStr_ON_STEP_BUT_EVENTS );
		// the items follow the mode numbers 1 to 3
		if( Debugger.iDbgMode > 0 )
			ChoiceDbgMode.select( Debugger.iDbgMode - 1 );
		// A change of the selection reaches Ide as CHOICE_DBG_MODE; with iDbgMode 0 or below AWT
		// keeps the first item selected.
		ChoiceDbgMode.addItemListener( new IdeEventAdapter( IdeEventAdapter.CHOICE_DBG_MODE, aIde ) );
		aRow1.add( ChoiceDbgMode );

		Panel aRow2 = new Panel( new FlowLayout( FlowLayout.LEFT ) );
		// Stop and Break are kept in their own fields because their enabling rules differ from
		// both button groups.
		aStopButton = addButton( aRow2, "Stop", IdeEventAdapter.BUTTON_STOP_DBG );
		SjIdeButton aUpdate = addButton( aRow2, "Update", IdeEventAdapter.BUTTON_UPDATE_DEBUGGER );
		SjIdeButton aContinue = addButton( aRow2, "Continue", IdeEventAdapter.BUTTON_DBG_RUN );
		aBreakButton = addButton( aRow2, "Break", IdeEventAdapter.BUTTON_DBG_BREAK );
		SjIdeButton aStep = addButton( aRow2, "Step", IdeEventAdapter.BUTTON_DBG_STEP );
		SjIdeButton aStepOver = addButton( aRow2, "Step over", IdeEventAdapter.BUTTON_DBG_STEP_OVER );
		SjIdeButton aStepOut = addButton( aRow2, "Step out", IdeEventAdapter.BUTTON_DBG_STEP_OUT );
		SjIdeButton aPStep = addButton( aRow2, "P-code step", IdeEventAdapter.BUTTON_DBG_PCODE_STEP );
		SjIdeButton aPStepOver = addButton( aRow2, "P-code step over",
			IdeEventAdapter.BUTTON_DBG_PCODE_STEP_OVER );

		Panel aRow3 = new Panel( new FlowLayout( FlowLayout.LEFT ) );
		aRow3.add( new SjIdeLabel( "Expression:" ) );
		aEditField = new TextField( 30 );
		aEditField.setFont( SJIDETextArea.aEditFont );
		aRow3.add( aEditField );
		SjIdeButton aBrowseIt = addButton( aRow3, "Browse it", IdeEventAdapter.BUTTON_BROWSE_IT );
		// Add watch is left out of aBreakButtons, so watches can be added outside break state too.
		addButton( aRow3, "Add watch", IdeEventAdapter.BUTTON_ADD_WATCH );
		SjIdeButton aSetVar = addButton( aRow3, "Set var", IdeEventAdapter.BUTTON_SET_VAR );
		SjIdeButton aToggleBP = addButton( aRow3, "Toggle BP (hex)", IdeEventAdapter.BUTTON_TOGGLE_BP );
		SjIdeButton aCallLevel = addButton( aRow3, "Call level", IdeEventAdapter.BUTTON_SHOW_CALL_LEVEL );

		// The group is enabled only in break state and disabled while a debugger command runs.
		aBreakButtons = new SjIdeButton[] { aUpdate, aContinue, aStep, aStepOver, aStepOut,
			aPStep, aPStepOver, aBrowseIt, aSetVar, aToggleBP, aCallLevel };

		// A 3 by 1 grid gives the three control rows equal height.
		Panel aNorth = new Panel( new GridLayout( 3, 1 ) );
		aNorth.add( aRow1 );
		aNorth.add( aRow2 );
		aNorth.add( aRow3 );

		// --- source and p-code
		aSourceArea = new SJIDETextArea( "", 20, 60, true );
		// Typing in the source is reported to Ide as KEY_SOURCE_EDIT.
		aSourceArea.addKeyListener( new IdeEventAdapter( IdeEventAdapter.KEY_SOURCE_EDIT, aIde ) );
		aPCodeArea = new SJIDETextArea( "", 20, 60 );
		aPCodeLabel = new SjIdeLabel( "P-code" );

		Panel aSourcePanel = new Panel( new BorderLayout() );
		aSourcePanel.add( new SjIdeLabel( "Source" ), BorderLayout.NORTH );
		aSourcePanel.add( aSourceArea, BorderLayout.CENTER );
		Panel aPCodePanel = new Panel( new BorderLayout() );
		aPCodePanel.add( aPCodeLabel, BorderLayout.NORTH );
		aPCodePanel.add( aPCodeArea, BorderLayout.CENTER );
		Panel aCenter = new Panel( new GridLayout( 1, 2 ) );
		aCenter.add( aSourcePanel );
		aCenter.add( aPCodePanel );

		// --- output
		aOutputArea = new SJIDETextArea( "", 10, 40 );
		Panel aOutputHead = new Panel( new FlowLayout( FlowLayout.LEFT ) );
		aOutputHead.add( new SjIdeLabel( "Output" ) );
		addButton( aOutputHead, "Clear output", IdeEventAdapter.BUTTON_CLEAR_OUTPUT );
		Panel aOutputPanel = new Panel( new BorderLayout() );
		aOutputPanel.add( aOutputHead, BorderLayout.NORTH );
		aOutputPanel.add( aOutputArea, BorderLayout.CENTER );

		// --- call stack and expression stack, two cards
		aCallStackArea = new SJIDETextArea( "", 10, 40 );
		aExprStackArea = new SJIDETextArea( "", 10, 40 );
		aStackCardLayout = new CardLayout();
		aCardPanel = new Panel( aStackCardLayout );
		// CardLayout shows the first card added, so the call stack is visible at start.
		aCardPanel.add( aCallStackArea, "call stack" );
		aCardPanel.add( aExprStackArea, "expression stack" );
		Panel aStackHead = new Panel( new FlowLayout( FlowLayout.LEFT ) );
		addButton( aStackHead, "Call stack", IdeEventAdapter.BUTTON_TO_CALL_STACK );
		addButton( aStackHead, "Expr stack", IdeEventAdapter.BUTTON_TO_EXPR_STACK );
		Panel aStackPanel = new Panel( new BorderLayout() );
		aStackPanel.add( aStackHead, BorderLayout.NORTH );
		aStackPanel.add( aCardPanel, BorderLayout.CENTER );

		// --- browser and watches
		aBrowserLabel = new SjIdeLabel( "Browser: local variables" );
		aBrowserArea = new SJIDETextArea( "", 10, 40 );
		aWatchList = new SjIdeList( 4, false );
		Panel aWatchButtons = new Panel( new GridLayout( 2, 1 ) );
		addButton( aWatchButtons, "Clear watch", IdeEventAdapter.BUTTON_CLEAR_WATCH );
		addButton( aWatchButtons, "Clear all", IdeEventAdapter.BUTTON_CLEAR_ALL_WATCHES );
		Panel aWatchPanel = new Panel( new BorderLayout() );
		aWatchPanel.add( aWatchList, BorderLayout.CENTER );
		aWatchPanel.add( aWatchButtons, BorderLayout.EAST );
		Panel aBrowserPanel = new Panel( new BorderLayout() );
		aBrowserPanel.add( aBrowserLabel, BorderLayout.NORTH );
		aBrowserPanel.add( aBrowserArea, BorderLayout.CENTER );
		aBrowserPanel.add( aWatchPanel, BorderLayout.SOUTH );

		Panel aInfo = new Panel( new GridLayout( 1, 3 ) );
		aInfo.add( aOutputPanel );
		aInfo.add( aStackPanel );
		aInfo.add( aBrowserPanel );

		// Written by ShowStatus, which loadFile, saveFileAs and UpDateJavaEnv also use.
		aStatusLine = new SjIdeLabel( "" );
		Panel aSouth = new Panel( new BorderLayout() );
		aSouth.add( aInfo, BorderLayout.CENTER );
		aSouth.add( aStatusLine, BorderLayout.SOUTH );

		aFrame.add( aNorth, BorderLayout.NORTH );
		aFrame.add( aCenter, BorderLayout.CENTER );
		aFrame.add( aSouth, BorderLayout.SOUTH );

		// Closing the window is left entirely to Ide.CloseAndExit; the frame is not disposed here.
		aFrame.addWindowListener( new WindowAdapter()
		{
			public void windowClosing( WindowEvent e )
			{
				aIde.CloseAndExit();
			}
		} );
		// pack sizes the frame to its preferred size; StartIDE makes it visible.
		aFrame.pack();
	}

	private MenuBar createMenuBar()
	{
		// File, Browser and Debugger carry fixed commands; the last four menus are added empty and
		// filled later.
		MenuBar aBar = new MenuBar();

		Menu aFile = new Menu( "File" );
		addMenuItem( aFile, "New source", IdeEventAdapter.FILE_NEW_SOURCE );
		addMenuItem( aFile, "New manager", IdeEventAdapter.FILE_NEW_MGR );
		addMenuItem( aFile, "Open...", IdeEventAdapter.FILE_OPEN );
		addMenuItem( aFile, "Save as...", IdeEventAdapter.FILE_SAVE_AS );
		aFile.addSeparator();
		addMenuItem( aFile, "Exit", IdeEventAdapter.FILE_EXIT );
		aBar.add( aFile );

		Menu aBrowser = new Menu( "Browser" );
		addMenuItem( aBrowser, "Act root object", IdeEventAdapter.BROWSER_ACT_ROOT );
		addMenuItem( aBrowser, "Start root object", IdeEventAdapter.BROWSER_START_ROOT );
		addMenuItem( aBrowser, "Local variables", IdeEventAdapter.BROWSER_LOCAL );
		addMenuItem( aBrowser, "Special (expression)", IdeEventAdapter.BROWSER_SPECIAL );
		addMenuItem( aBrowser, "Remove watches", IdeEventAdapter.BROWSER_REMOVE_WATCHES );
		aBar.add( aBrowser );

		Menu aDebugger = new Menu( "Debugger" );
		addMenuItem( aDebugger, "Clear all breakpoints", IdeEventAdapter.DEBUGGER_CLR_BREAKPOINTS );
		aBar.add( aDebugger );

		aThreadMenu = new Menu( "Threads" );
		aBar.add( aThreadMenu );
		aModuleMenu = new Menu( "Modules" );
		aBar.add( aModuleMenu );
		aFcnMenu = new Menu( "Functions" );
		aBar.add( aFcnMenu );
		aRTMMenu = new Menu( "Managers" );
		aBar.add( aRTMMenu );

		return aBar;
	}

	private SjIdeButton addButton( Panel aPanel, String sLabel, int nCommand )
	{
		SjIdeButton aButton = new SjIdeButton( sLabel );
		// One adapter per control carries its command number; the button is returned so callers
		// can group it.
		aButton.addActionListener( new IdeEventAdapter( nCommand, aIde ) );
		aPanel.add( aButton );
		return aButton;
	}

	private void addMenuItem( Menu aMenu, String sLabel, int nCommand )
	{
		MenuItem aItem = new MenuItem( sLabel );
		aItem.addActionListener( new IdeEventAdapter( nCommand, aIde ) );
		aMenu.add( aItem );
	}

	/**
	 * Menu entry i gets the command nBase + i; the active one is marked with "* ".
	 */
	private void fillMenu( final Menu aMenu, final String[] aLabels, final int nActive, final int nBase )
	{
		onEdt( new Runnable()
		{
			public void run()
			{
				// Removing all items first makes each update replace the menu rather than append
				// to it. Example: labels {"A","B"}, nActive 1, base THREAD_BASE give "  A" with
				// command THREAD_BASE and "* B" with THREAD_BASE+1; nActive -1 marks none.
				aMenu.removeAll();
				for( int i = 0; i < aLabels.length; i++ )
					addMenuItem( aMenu, ( i == nActive ? "* " : "  " ) + aLabels[i], nBase + i );
			}
		} );
	}

	private static String[] toLabels( Vector aList )
	{
		// One label per element, taken from its toString.
		String[] aLabels = new String[aList.size()];
		for( int i = 0; i < aLabels.length; i++ )
			aLabels[i] = aList.elementAt( i ).toString();
		return aLabels;
	}

	/**
	 * Ide calls the window from the AWT thread, its message thread and interpreter threads; the
	 * controls are changed on the AWT thread only, in the order of the calls.
	 */
	private static void onEdt( Runnable aRun )
	{
		// On the dispatch thread the change runs at once; from any other thread it is queued with
		// invokeLater and the call returns before the control has changed.
		if( EventQueue.isDispatchThread() )
			aRun.run();
		else
			EventQueue.invokeLater( aRun );
	}

	private static void setEnabled( SjIdeButton[] aButtons, boolean bEnable )
	{
		for( int i = 0; i < aButtons.length; i++ )
			aButtons[i].setEnabled( bEnable );
	}

	// === state of the controls ===========================================

	void StartIDE( int nState )
	{
		// Called once after construction to set the buttons for the starting state and show the
		// frame.
		setControlsForIdeState( nState );
		aFrame.setVisible( true );
	}

	/**
	 * In run state Stop only makes the source editable again, after a debug run or a compile
	 * error left it read-only; it shows the last debugged source, so it stays off otherwise.
	 */
	void setControlsForIdeState( final int nState )
	{
		onEdt( new Runnable()
		{
			public void run()
			{
				// Resulting states: in EDIT the edit buttons and Break are on, Stop off; in RUN
				// the same, with Stop on only while the source is read-only; in BREAK the break
				// buttons and Stop are on, edit buttons and Break off; any other state turns all
				// of them off.
				boolean bEdit = nState == Ide.EDIT_STATE || nState == Ide.RUN_STATE;

				setEnabled( aEditButtons, bEdit );
				setEnabled( aBreakButtons, nState == Ide.BREAK_STATE );
				// && binds tighter than ||, so this reads BREAK_STATE or (RUN_STATE and source
				// read-only).
				aStopButton.setEnabled( nState == Ide.BREAK_STATE
					|| nState == Ide.RUN_STATE && !aSourceArea.isEditable() );
				aBreakButton.setEnabled( bEdit );
			}
		} );
	}

	/**
	 * While the interpreter carries out a debugger command only Break and Stop stay usable.
	 */
	void DebugActionStarted()
	{
		onEdt( new Runnable()
		{
			public void run()
			{
				setEnabled( aEditButtons, false );
				setEnabled( aBreakButtons, false );
				aStopButton.setEnabled( true );
				aBreakButton.setEnabled( true );
			}
		} );
	}

	void DebugActionFinished()
	{
		onEdt( new Runnable()
		{
			public void run()
			{
				// Runs on the AWT thread, so the inner onEdt executes at once, using the IDE state
				// at the time this task runs rather than at the call.
				setControlsForIdeState( aIde.getIdeState() );
			}
		} );
	}

	// === source and p-code ===============================================

	String getSourceCode()
	{
		// Read directly, not through onEdt, so text from a setSourceCode that is still queued is
		// not seen yet.
		return aSourceArea.getText();
	}

	void setSourceCode( final String sSource, final boolean bReadOnly )
	{
		onEdt( new Runnable()
		{
			public void run()
			{
				aSourceArea.setText( sSource );
				aSourceArea.setEditable( !bReadOnly );
				// in run state Stop follows the read-only source, see setControlsForIdeState
				if( aIde.getIdeState() == Ide.RUN_STATE )
					aStopButton.setEnabled( bReadOnly );
			}
		} );
	}

	void setSourceCode( String sSource, final int nSelStart, final int nSelEnd, boolean bReadOnly )
	{
		// Both tasks are queued in this order, so the selection is set on the new text.
		setSourceCode( sSource, bReadOnly );
		onEdt( new Runnable()
		{
			public void run()
			{
				markRange( aSourceArea, nSelStart, nSelEnd );
				// AWT shows a selection only in the focused component; the p-code dump marks its line
				aSourceArea.requestFocus();
			}
		} );
	}

	/**
	 * The text is kept, so that getPCodeSource answers before the area has been changed.
	 */
	void setPCodeSource( final String sPCode, final int nSelStart, final int nSelEnd )
	{
		// Stored at once on the calling thread, before the area update is queued.
		sPCodeSource = sPCode;
		onEdt( new Runnable()
		{
			public void run()
			{
				aPCodeArea.setText( sPCode );
				markRange( aPCodeArea, nSelStart, nSelEnd );
			}
		} );
	}

	String getPCodeSource()
	{
		return sPCodeSource;
	}

	/**
	 * The caret goes to the end of the range first, so that the area scrolls the range into view.
	 */
	private static void markRange( SJIDETextArea aArea, int nStart, int nEnd )
	{
		// The range is in character offsets of the area's text.
		aArea.setCaretPosition( nEnd );
		aArea.select( nStart, nEnd );
	}

	/**
	 * nPCodePos is -1 when a function is shown without a current position.
	 */
	void upDateIDE( String sFunction, int nPCodePos )
	{
		// Built outside the task so only the final text is captured. Example: "main" with position
		// 255 gives "Function: main   P-code: ff"; position -1 gives "Function: main".
		final String sText = "Function: " + sFunction
			+ ( nPCodePos != -1 ? "   P-code: " + Integer.toString( nPCodePos, 16 ) : "" );
		onEdt( new Runnable()
		{
			public void run()
			{
				aPCodeLabel.setText( sText );
			}
		} );
	}

	String getEditValue()
	{
		// Read directly from the calling thread, like getSourceCode.
		return aEditField.getText();
	}

	// === output and information ==========================================

	void ShowStatus( final String sMsg )
	{
		onEdt( new Runnable()
		{
			public void run()
			{
				aStatusLine.setText( sMsg );
			}
		} );
	}

	void addToOutput( final String sText )
	{
		onEdt( new Runnable()
		{
			public void run()
			{
				aOutputArea.append( sText );
			}
		} );
	}

	void clrOutput()
	{
		onEdt( new Runnable()
		{
			public void run()
			{
				aOutputArea.setText( "" );
			}
		} );
	}

	void ShowCallStackString( final String sStack )
	{
		onEdt( new Runnable()
		{
			public void run()
			{
				aCallStackArea.setText( sStack );
			}
		} );
	}

	void ShowExprStackString( final String sStack )
	{
		onEdt( new Runnable()
		{
			public void run()
			{
				aExprStackArea.setText( sStack );
			}
		} );
	}

	void ShowBrowserInfo( final String sInfo, int nMode )
	{
		// An unknown mode leaves the title empty, so the label reads "Browser: ".
		String sTitle = "";
		switch( nMode )
		{
			case Ide.SHOW_LOCAL_VARS:
				sTitle = "local variables";
				break;
			case Ide.SHOW_ACT_ROOT:
				sTitle = "act root object";
				break;
			case Ide.SHOW_START_ROOT:
				sTitle = "start root object";
				break;
			case Ide.SHOW_SPECIAL:
				sTitle = "special";
				break;
		}
		final String sLabel = "Browser: " + sTitle;
		onEdt( new Runnable()
		{
			public void run()
			{
				aBrowserLabel.setText( sLabel );
				aBrowserArea.setText( sInfo );
			}
		} );
	}

	void ShowBrowserWatch( final String[] aWatches )
	{
		onEdt( new Runnable()
		{
			public void run()
			{
				// The list is cleared and refilled in array order, so each call replaces all
				// watches shown.
				aWatchList.removeAll();
				for( int i = 0; i < aWatches.length; i++ )
					aWatchList.add( aWatches[i] );
			}
		} );
	}

	// === menus filled by the debugger ====================================

	void updateRTMMenu( int nCount, int nActive )
	{
		// Managers and modules are labelled only by index, "Manager 0" to "Manager nCount-1"; an
		// nActive outside that range marks none.
		String[] aLabels = new String[nCount];
		for( int i = 0; i < nCount; i++ )
			aLabels[i] = "Manager " + i;
		fillMenu( aRTMMenu, aLabels, nActive, IdeEventAdapter.RTM_BASE );
	}

	void updateThreadMenu( Vector aThreads, int nActive )
	{
		// Thread labels come from each element's toString, with their index offset by THREAD_BASE
		// as command.
		fillMenu( aThreadMenu, toLabels( aThreads ), nActive, IdeEventAdapter.THREAD_BASE );
	}

	void updateModuleMenu( int nCount, int nActive )
	{
		String[] aLabels = new String[nCount];
		for( int i = 0; i < nCount; i++ )
			aLabels[i] = "Module " + i;
		fillMenu( aModuleMenu, aLabels, nActive, IdeEventAdapter.MODULE_BASE );
	}

	void updateFcnMenu( Vector aFunctions )
	{
		// -1 marks no function as active.
		fillMenu( aFcnMenu, toLabels( aFunctions ), -1, IdeEventAdapter.FCN_BASE );
	}

	// === files ===========================================================

	void loadFile()
	{
		// Blocks in the modal file dialog; a null path means it was cancelled and nothing changes.
		String sPath = askFileName( "Open source", FileDialog.LOAD );
		if( sPath == null )
			return;

		// A null result from fileToString is treated as a read failure and only reported in the
		// status line.
		String sSource = SimpleFileIO.fileToString( sPath );
		if( sSource != null )
		{
			// Loaded source is editable; in run state this also turns Stop off through
			// setSourceCode.
			setSourceCode( sSource, false );
			ShowStatus( "loaded " + sPath );
		}
		else
			ShowStatus( "Error: can not read " + sPath );
	}

	void saveFileAs()
	{
		String sPath = askFileName( "Save source as", FileDialog.SAVE );
		if( sPath == null )
			return;

		try
		{
			// Saves the area's current text; an IOException is only shown in the status line.
			SimpleFileIO.writeStringToFile( sPath, getSourceCode() );
			ShowStatus( "saved " + sPath );
		}
		catch( IOException e )
		{
			ShowStatus( "Error: " + e );
		}
	}

	/**
	 * Returns null when the dialog is cancelled.
	 */
	private String askFileName( String sTitle, int nMode )
	{
		FileDialog aDlg = new FileDialog( aFrame, sTitle, nMode );
		// FileDialog is modal, so setVisible returns only after the user closes it.
		aDlg.setVisible( true );
		String sFile = aDlg.getFile();
		if( sFile == null )
			return null;
		// Joins the chosen directory and file name into one path.
		return new File( aDlg.getDirectory(), sFile ).getPath();
	}

	/**
	 * Shows the Java environment the IDE runs in.
	 */
	void UpDateJavaEnv()
	{
		Runtime aRt = Runtime.getRuntime();
		// Memory is shown in whole KB by integer division, e.g. 5242880 free bytes show as 5120.
		ShowStatus( "Java " + System.getProperty( "java.version" )
			+ " (" + System.getProperty( "java.vendor" ) + "), "
			+ System.getProperty( "os.name" ) + ", memory free "
			+ aRt.freeMemory() / 1024 + " of " + aRt.totalMemory() / 1024 + " KB" );
	}
}
