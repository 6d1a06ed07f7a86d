/*
 * Turns AWT action, key and item events into calls on the Ide object, with one command per adapter
 * instance. The command ID is fixed in the constructor, so this one listener class serves menu
 * items, buttons, the source editor and the debug-mode choice, and each registered instance only
 * ever triggers its own command. Fixed IDs below 1000 are dispatched through a switch. IDs in the
 * numbered blocks from RTM_BASE, THREAD_BASE, MODULE_BASE and FCN_BASE select the entry whose
 * index is the offset from the base. Typed keys and choice changes are acted on only for the edit
 * and debug-mode IDs.
 */
package valnotia.js.ide;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import valnotia.js.ip.Debugger;

/** handle general dialog menu commands
*/

public class IdeEventAdapter
	implements ActionListener, KeyListener, ItemListener
{
	// command IDs

	static final int FILE_NEW_SOURCE		= 0;
	static final int FILE_NEW_MGR			= 1;
	static final int FILE_OPEN				= 2;
	static final int FILE_SAVE				= 3;
	static final int FILE_SAVE_AS			= 4;
	static final int FILE_EXIT				= 7;

	static final int BROWSER_ACT_ROOT		= 10;
	static final int BROWSER_START_ROOT		= 11;
	static final int BROWSER_LOCAL 			= 12;
	static final int BROWSER_SPECIAL		= 13;
	static final int BROWSER_REMOVE_WATCHES	= 14;

	static final int DEBUGGER_CLR_BREAKPOINTS = 20;

	static final int BUTTON_TO_CALL_STACK   = 50;
	static final int BUTTON_TO_EXPR_STACK   = 51;
	static final int BUTTON_CLEAR_OUTPUT  	= 52;
	static final int BUTTON_CLEAR_WATCH		= 53;
	static final int BUTTON_CLEAR_ALL_WATCHES = 54;

	static final int BUTTON_RUN				= 100;
	static final int BUTTON_DEBUG			= 101;
	static final int BUTTON_COMPILE			= 102;
	static final int BUTTON_TOGGLE_LINES    = 103;
	static final int BUTTON_LIST_THREADS	= 104;
	static final int BUTTON_TEST			= 105;

	static final int BUTTON_STOP_DBG		= 110;
	static final int BUTTON_UPDATE_DEBUGGER	= 111;
	static final int BUTTON_DBG_RUN			= 112;
	static final int BUTTON_DBG_BREAK		= 113;
	static final int BUTTON_DBG_STEP_OVER	= 114;
	static final int BUTTON_DBG_STEP_OUT	= 115;
	static final int BUTTON_DBG_STEP		= 116;
	static final int BUTTON_DBG_PCODE_STEP	= 117;
	static final int BUTTON_DBG_PCODE_STEP_OVER	= 118;

	static final int BUTTON_BROWSE_IT		= 130;
	static final int BUTTON_ADD_WATCH		= 131;
    static final int BUTTON_SET_VAR			= 132;
    static final int BUTTON_TOGGLE_BP		= 133;
    static final int BUTTON_SHOW_CALL_LEVEL	= 134;

	static final int KEY_SOURCE_EDIT		= 200;

	static final int CHOICE_DBG_MODE        = 201;

	/**
	 * Each base plus its MAX_ constant bounds a block of generated IDs: 1000–1100, 1500–1600,
	 * 2000–2100 and 2500–3000. These blocks overlap neither each other nor the fixed IDs, so at
	 * most one range test in actionPerformed can match.
	 */
	static final int RTM_BASE               = 1000;
	static final int MAX_RTMS               = 100;

	static final int THREAD_BASE            = 1500;
	static final int MAX_THREADS            = 100;

	static final int MODULE_BASE            = 2000;
	static final int MAX_MODULES            = 100;

	static final int FCN_BASE               = 2500;
	static final int MAX_FCN                = 500;


    // private data

	private int iCommandId;
	/**
	 * Owner of every operation the commands trigger; its aWin field is also reached directly for
	 * the stack cards, the output, the watch list and the debug-mode choice.
	 */
	private	Ide  aIde;

    /** c'tor
	*/

	public IdeEventAdapter(int iCommandIdP, Ide aIdeP)
	{
		iCommandId = iCommandIdP;
		aIde = aIdeP;
	}


    /** handle action performed event
	*/

	public void actionPerformed(ActionEvent event)
	{
        // At most one case runs. IDs not listed here, including the key and choice IDs, do nothing
        // in the switch and go on to the range tests below.
        switch(iCommandId) {
            case FILE_NEW_SOURCE:
                aIde.fileNewSource();
                break;
            case FILE_NEW_MGR:
                aIde.fileNewMgr();
                break;
            case FILE_OPEN:
                aIde.fileOpen();
                break;
            // Save and Save As share one case, so both go through fileSaveAs.
            case FILE_SAVE:
            case FILE_SAVE_AS:
                aIde.fileSaveAs();
                break;
            case FILE_EXIT:
                aIde.fileExit();
                break;
            case BROWSER_ACT_ROOT:
                aIde.BrowseActRoot();
                break;
            case BROWSER_START_ROOT:
                aIde.BrowseStartRoot();
                break;
            case BROWSER_LOCAL:
                aIde.BrowseLocal();
                break;
            case BROWSER_SPECIAL:
                aIde.BrowseSpecial();
                break;
            case BROWSER_REMOVE_WATCHES:
				aIde.BrowseRemoveWatches();
				break;
            case DEBUGGER_CLR_BREAKPOINTS:
                aIde.ClearAllBreakPoints();
                break;
            case BUTTON_TO_CALL_STACK:
            case BUTTON_TO_EXPR_STACK:
                // Both stack buttons only advance the card layout to its next card and never name
                // a target, so each press moves the panel on by one card, whichever button was
                // used.
                aIde.aWin.aStackCardLayout.next(aIde.aWin.aCardPanel);
                break;
            case BUTTON_CLEAR_OUTPUT:
                aIde.aWin.clrOutput();
                break;
			case BUTTON_CLEAR_WATCH:
			{
                // A value of -1 means no entry is selected; that case is skipped, so only a real
                // index reaches BrowseRemoveWatch.
                int nIndex = aIde.aWin.aWatchList.getSelectedIndex();
				if (nIndex != -1)
	                aIde.BrowseRemoveWatch(nIndex);
				break;
			}
			case BUTTON_CLEAR_ALL_WATCHES:
                aIde.BrowseRemoveWatches();
                break;
            // Run and Debug share RunModule; the flag chooses a debugging run.
            case BUTTON_RUN:
                aIde.RunModule(false);
                break;
            case BUTTON_DEBUG:
                aIde.RunModule(true);
                break;
            case BUTTON_COMPILE:
                aIde.CompileModule();
                break;
            case BUTTON_TOGGLE_LINES:
                aIde.ToggleLineNumbers();
                break;
	        case BUTTON_LIST_THREADS:
    	        aIde.showAllThreads();
                break;
			case BUTTON_TEST:
				aIde.test();
				break;
            case BUTTON_STOP_DBG:
                aIde.StopDbg();
                break;
            case BUTTON_UPDATE_DEBUGGER:
                aIde.UpdateDebugger();
                break;
            case BUTTON_DBG_RUN:
                aIde.DbgRun();
                break;
            case BUTTON_DBG_BREAK:
                aIde.DbgBreak();
                break;
            case BUTTON_DBG_STEP_OVER:
                aIde.DbgStepOver();
                break;
            case BUTTON_DBG_STEP_OUT:
                aIde.DbgStepOut();
                break;
            case BUTTON_DBG_STEP:
                aIde.DbgStep();
                break;
            case BUTTON_DBG_PCODE_STEP:
                aIde.DbgPCodeStep();
            	break;
            case BUTTON_DBG_PCODE_STEP_OVER:
                aIde.DbgPCodeStepOver();
                break;
            case BUTTON_BROWSE_IT:
                aIde.evaluateExpression();
                break;
            case BUTTON_ADD_WATCH:
                aIde.addWatch();
                break;
            case BUTTON_SET_VAR:
                aIde.setExpression();
                break;
            case BUTTON_TOGGLE_BP:
                aIde.toggleBreakPoint();
                break;
            case BUTTON_SHOW_CALL_LEVEL:
                aIde.showCallLevel();
                break;
        }
        // The offset from the base is the index passed on, so command 1003 selects manager 3. Both
        // bounds are inclusive, so offsets 0 through MAX_RTMS are accepted.
        if(iCommandId >= RTM_BASE && iCommandId <= RTM_BASE+MAX_RTMS)
    		aIde.SelectManager(iCommandId - RTM_BASE);
		if(iCommandId >= THREAD_BASE && iCommandId <= THREAD_BASE+MAX_THREADS)
    		aIde.SelectThread(iCommandId - THREAD_BASE);
        if(iCommandId >= MODULE_BASE && iCommandId <= MODULE_BASE+MAX_MODULES)
            aIde.SelectModule(iCommandId - MODULE_BASE);
		if(iCommandId >= FCN_BASE && iCommandId <= FCN_BASE+MAX_FCN)
            aIde.SelectFunction(iCommandId - FCN_BASE);
	}

    /** key typed: set source changed flag if a char is entered
	*/

	public void keyTyped(KeyEvent event)
	{
        // Only an adapter built with KEY_SOURCE_EDIT reacts, and each typed key marks the source
        // as changed. The pressed and released handlers below stay empty because KeyListener
        // requires them.
        switch(iCommandId) {
            case KEY_SOURCE_EDIT:
                aIde.SourceChanged();
                break;
        }
	}

    /** key pressed
	*/

	public void keyPressed(KeyEvent event)
	{
	}


	public void keyReleased(KeyEvent event)
	{
	}

    /** item event: select debug mode
	*/

	public void itemStateChanged(ItemEvent e)
	{
        // The selected item's text goes straight to the static Debugger.updateDbgMode without
        // passing through aIde; item changes on any other ID are ignored.
        if(iCommandId == CHOICE_DBG_MODE)
            Debugger.updateDbgMode(aIde.aWin.ChoiceDbgMode.getSelectedItem());
	}
}
