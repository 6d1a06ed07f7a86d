package valnotia.js.ip;

import valnotia.memory.Vector;

/**
 * Callbacks through which a Debugger drives a viewer: switching between break and run states,
 * enabling input, and refreshing thread, module and function lists. It also covers showing a code
 * block with a mark, compiler errors with a start and end position, and text for status, messages,
 * the call stack, the expression stack, local variables, root objects, watches and user objects,
 * as well as clearing output.
 */
public interface DbgViewerHandler
{
	void setBreakState(Debugger pDbg);
	void setRunState(Debugger pDbg);
	void updateThreadInfos(Debugger pDbg, Vector pInfos, int iActThreadId);
	void setEnableInput(Debugger pDbg, boolean bEnable);
	void updateInfos(Debugger pDbg, SourceFunction pSrcFunc, CodeBlock pCB, int iMark);
	void showCompilerError(Debugger pDbg, String aMessage, int iStart, int iEnd);
	void showStatus(Debugger pDbg, String aStatus);
	void showMessage(Debugger pDbg, String aMsg);
	void showCallStack(Debugger pDbg, String aMsg);
	void showExprStack(Debugger pDbg, String aMsg);
	void showLocalVars(Debugger pDbg, String aMsg);
	void showActRootObj(Debugger pDbg, String aMsg);
	void showStartRootObj(Debugger pDbg, String aMsg);
	void showWatch(Debugger pDbg, String[] ppWatch);
	void showUserObj(Debugger pDbg, String aMsg);
	void updateModuleInfos(Debugger pDbg, int iAct, int iMax);
	void updateFcnInfos(Debugger pDbg, Vector pInfos);
	void clrOutput();
}
