package valnotia.js.comp;

// Hilfsklasse fuer Labeld Statements in CodeGenParam. Sie mgl. machen
// braucht/continue jumps auf Labels zu lieben.
// Wir sammeln Labels inc. ihres BreakContBlocks in dieser Klasse, gehoert
// aber nicht BreakContBlock (Kapselung)

class LabelListElem 
{
	/**
	 * Name looked up when a break or continue names a label.
	 */
	public String sLabelName;
	public BreakContBlock aBlock;

	public LabelListElem( String sName, BreakContBlock aBCB)
	{
		sLabelName = sName;
		aBlock = aBCB;
	}
}
