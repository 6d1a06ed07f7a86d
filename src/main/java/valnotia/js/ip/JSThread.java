package valnotia.js.ip;

/**JSThread beschreibt einen Thread, der ein JS-Script ausf³hrt
*/

//============================================================

class JSThread
{
	int  iReason;
	Ip   aCurIp;
	CallItem pCallItem;
	int iByteArrPos;
	Throwable  pException;
	   
	/**
	 * Every JSThread wraps exactly one Java thread, fixed in the constructor, and toString
	 * delegates to that thread.
	 */
	Thread aRunningThread;  // Der Java-Thread, in dem die Interpretation ablõuft
	int iCallLevel;
	int iMaxCallLevel;
	RootTaskManager aRTM;   // Der dem Thread zugeordnete RootTaskManager
	// Source informations
	String ModuleName;
	String FunctionName;
	String FullFunctionName;
	int SourceCodeStartLine;
	int SourceCodeStartColumn;
	int SourceCodeEndLine;
	int SourceCodeEndColumn;
	/**
	 * Cache keys for calcSourcePos; the -1 start values never match a real position, so the first
	 * call always computes.
	 */
	short LastCalculatedCallStackSize=-1, LastCalculatedCallStackPos=-1;
	int LastCalculatedByteArrPos=-1;
	CodeBlock LastCalculatedCodeBlock;

//============================================================
public JSThread( Thread aThread )
{
	aRunningThread = aThread;
}

//============================================================
void setData ( int iReason, Ip aCurIp, CallItem pCallItem, int iByteArrPos,
	Throwable pException )
{
	this.iReason = iReason;
	this.aCurIp = aCurIp;
	this.pCallItem = pCallItem;
	this.iByteArrPos = iByteArrPos;
	this.pException = pException;

	// With no interpreter the call level defaults to 1, and setData always resets the maximum to
	// the current level.
	iCallLevel = (this.aCurIp != null) ? this.aCurIp.getCallStackSize() : 1;
	iMaxCallLevel  = iCallLevel;

	aRTM = (this.aCurIp != null) ? this.aCurIp.xRootMgr : null;
} // setData()

//============================================================
void calcSourcePos( short CallStackPos )
/*
	Ermittelt die Position im Quellcode an der das Script
	gerade steht. CallStackPos ist der Index auf den CallStack von aCurIp, wobei 0
	die aktuelle Funktion bedeutet, 1 die rufende, usw.
*/
{
	CallItem [] CallStack;
	int CallStackSize;

	// Requires aCurIp to be set by setData with a non-null Ip, otherwise this dereference throws.
	CallStack     = aCurIp.getCallStack();
	CallStackSize = aCurIp.getCallStackSize();

	// Nicht notwendig zu rechnen, wenn bereits gerechnet...
	if(LastCalculatedCallStackSize == CallStackSize &&
		LastCalculatedCallStackPos == CallStackPos &&
		LastCalculatedByteArrPos == iByteArrPos &&
		LastCalculatedCodeBlock == CallStack[CallStackSize-CallStackPos-1].aCodeBlock) return;

	// von innen nach auãen laufen bis man eine "echte" Code-Quelle gefunden hat
	// (also nicht im Evaluate)
	int i=CallStackSize-CallStackPos-1;
	CallItem c;
	do
	{
		c = CallStack[i--];
	} while(c.bDbgIsEval == true && i>=0);
	// i is already decremented, so the top frame itself was taken when i+1 is size-1; it stands at
	// the current position, any other frame at its own saved PC. The field keeps the current one.
	int iPos = iByteArrPos;
	if(i+1 != CallStackSize-1) iPos = c.iDbgPC;

	// Chache-Variablen aktualisieren
	LastCalculatedCallStackSize = (short)CallStackSize;
	LastCalculatedCallStackPos = CallStackPos;
	LastCalculatedCodeBlock = CallStack[CallStackSize-CallStackPos-1].aCodeBlock;
	// The current position is the key; a frame's own position follows from the other keys.
	LastCalculatedByteArrPos = iByteArrPos;

	// Module- und Funktions-Namen
	Module mod = c.aFunction.getModule();
	ModuleName = mod.getName();
	FunctionName = c.aFunction.getName();
	FullFunctionName = ModuleName + "." + FunctionName;

	// Quellcode-Position ermitteln
	BaseNodeAccess mgr = (BaseNodeAccess)c.aCodeBlock.getStmtInfo(iPos);
	int SourceCodeCharStart = mgr.getSrcStartPos();
	int SourceCodeCharEnd   = mgr.getSrcEndPos();
	// An offset at or beyond the last line start lies in the last line.
	SourceCodeStartLine=SourceCodeStartColumn=SourceCodeEndLine=SourceCodeEndColumn=0;
	int [] LineStartArray = mod.getLineStartArray();
	int n = LineStartArray.length;
	boolean bStartDone=false, bEndDone=false;
	for(i=0;i<=n;i++)
	{
		if(bStartDone==false)
		if(i==n || LineStartArray[i] > SourceCodeCharStart)
		{
			// The first start greater than the offset marks the next line, so line i is 1-based;
			// with starts {0,10} and offset 12 no entry qualifies and i==n gives line 2.
			SourceCodeStartLine = i-1+1;
			// If the offset is below LineStartArray[0], i is 0 here and i-1 is out of range; the
			// first entry is 0, so offsets must not be negative.
			SourceCodeStartColumn = SourceCodeCharStart - LineStartArray[i-1];
			bStartDone = true;
		}
		if(bEndDone==false)
		if(i==n || LineStartArray[i] > SourceCodeCharEnd)
		{
			SourceCodeEndLine = i-1+1;
			SourceCodeEndColumn = SourceCodeCharEnd - LineStartArray[i-1];
			bEndDone = true;
		}
		if(bStartDone==true && bEndDone==true)
		break;
	}
} // calcSourcePos()

//============================================================
public String toString()
{
	return aRunningThread.toString();
} // toString()

	
} // class JSThread
