/*
 * A fixed-font AWT text area, read-only unless asked otherwise, that can show one temporary
 * inserted string and later remove it.
 */
package valnotia.js.ide;

import java.awt.Font;
import java.awt.TextArea;

import valnotia.js.ip.Debugger;

class SJIDETextArea extends TextArea
{
	/**
	 * Being static, the size is read from Debugger once, when the class loads, and later changes
	 * to it are not picked up.
	 */
	static int aEditFontSize = Debugger.nIdeFontSize;

	static Font aEditFont = new Font(
							    "Courier",Font.PLAIN, aEditFontSize);

	boolean bTextReplaced;
	boolean bTextInsert;
	int nReplaceStart, nReplaceEnd;
	int nInsertStart;

	String aReplaceStr, aInsertStr;

	SJIDETextArea(String sTxt, int nLines, int nChars)
	{
		this(sTxt, nLines, nChars, false);
	}

	SJIDETextArea(String sTxt, int nLines, int nChars, boolean bEditable)
	{
		super(sTxt, nLines,nChars);
		init(bEditable);
	}

	SJIDETextArea(String sTxt)
	{	super(sTxt);
		init(false);
	}

	private void init(boolean bEditable)
	{
		setFont(aEditFont);
		setEditable(bEditable);
		bTextReplaced = false;
	}

	public void addNotify()
	{	super.addNotify();
	}

	/**
	 * Only one insertion is tracked, so any pending one is removed first. Inserting "abc" at 5 and
	 * then restoring replaces characters 5 to 8 with nothing, which assumes the text there was not
	 * edited in between.
	 */
	public void InsertText(String aInsertStr, int nInsertStart)
	{
		if(bTextInsert)
			RestoreInsertText();

		this.aInsertStr = aInsertStr;
		this.nInsertStart = nInsertStart;

		insertText(aInsertStr, this.nInsertStart);
		bTextInsert = true;
	}

	public void RestoreInsertText()
	{
		if(bTextInsert) {
			replaceText("", nInsertStart, nInsertStart+aInsertStr.length());
			bTextInsert = false;
		}
	}
}
