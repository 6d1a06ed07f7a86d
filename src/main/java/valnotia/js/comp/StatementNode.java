/*
 * Abstract base for statement tree nodes, which are kept as a doubly linked chain of siblings
 * through predecessor and successor links, with null at both ends. The chain is walked to find its
 * ends, to cut each statement's text out of the source, and to print nodes. Subclasses supply code
 * generation and printing.
 */
package valnotia.js.comp;

import valnotia.js.base.ParserException;
import valnotia.js.ip.CodeBlock;

/**
    Abstrakte Basisklasse fuer alle Java-Script Tree-Elemente.
    Sie enthaelt jeweils einen Zeiger auf das vorhergehende bzw.
    nachfolgende Tree-Element. Ausserdem kann eine Abarbeitung
    des Tree-Elements durchgefuehrt werden und ein Label zugewiesen
    werden.
*/

public abstract class StatementNode extends BaseNode
{
	private StatementNode	aPredNode;
	private StatementNode	aSuccNode;
	private String			pLabel;

	public StatementNode( int startnr, int endnr )
	{
		this( startnr, endnr, null, null );
	}

	public StatementNode( int startnr, int endnr, StatementNode pred, StatementNode succ )
	{
		super( startnr, endnr );
		aPredNode = pred;
		aSuccNode = succ;
	}

	/**
	 * Only this node's links change, so a neighbour's back link has to be set separately to keep
	 * the chain consistent.
	 */
	public final void setNodes( StatementNode pred, StatementNode succ )
	{
		aPredNode = pred;
		aSuccNode = succ;
	}

	public final void setSucc( StatementNode succ ) { aSuccNode = succ; }
	public final void setPred( StatementNode pred ) { aPredNode = pred; }

	public final StatementNode getPred() { return aPredNode; }
	public final StatementNode getSucc() { return aSuccNode; }

	protected final String getLabelName() { return pLabel; }

	protected final void setLabelInfo( String _pLabel )
	{
		pLabel = _pLabel;
	}

	public StatementNode getFirst()
	{
        // Follows predecessor links until one is null, so the chain must not loop.
        StatementNode pCurrent = this;
        while( pCurrent.getPred() != null ) pCurrent = pCurrent.getPred();
		return pCurrent;
	}

	public StatementNode getLast()
	{
        StatementNode pCurrent = this;
        while( pCurrent.getSucc() != null ) pCurrent = pCurrent.getSucc();
		return pCurrent;
	}

	/**
	 * Liefert den Text des Statements aus dem Quelltext.
	 */
	public final String getSource( String source )
	{
		// With a successor, the text ends one character before the successor starts; for example,
		// a start of 10 and a successor at 25 give substring(10, 24).
		if( aSuccNode != null )
			return source.substring( iStartPos, aSuccNode.getSrcStartPos() - 1 );
		else
			return source.substring( iStartPos, iEndPos );
	}

	public abstract void genCode( CodeBlock c, CodeGenParam a ) throws ParserException;

	abstract void show( java.io.PrintStream aOStm );

	void showTotalList( java.io.PrintStream aOStm )
	{
        // Starts at the chain's head, so every sibling is printed wherever this node sits, unlike
        // showList, which begins at this node.
        StatementNode pCurrent = getFirst();
        while( pCurrent != null )
        {
			pCurrent.show( aOStm );
			pCurrent = pCurrent.getSucc();
		}
	}

	void showList( java.io.PrintStream aOStm )
	{
        StatementNode pCurrent = this;
        while( pCurrent != null )
        {
			pCurrent.show( aOStm );
			pCurrent = pCurrent.getSucc();
		}
	}

}
