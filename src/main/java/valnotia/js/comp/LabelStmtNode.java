package valnotia.js.comp;

import java.io.PrintStream;

import valnotia.js.base.ParserException;
import valnotia.js.ip.CodeBlock;

class LabelStmtNode extends StatementNode 
{
	protected String aLabelName; 				// die eigentliche Hauptsache
	protected StatementNode aStatementNode; // Das Statement ohne Label


	public LabelStmtNode( int nsStartPos, int neEndPO, 
							String aLN, StatementNode aS)
	{
		super( nsStartPos, neEndPO);
		aLabelName = aLN;
		aStatementNode = aS;
	}

	public void genCode( CodeBlock pCB, CodeGenParam rData) throws ParserException
	{
		// The label is registered only while its statement is generated, so jumps to it resolve
		// only from inside that statement.
		rData.addLabel( aLabelName);

		// Statement Code erzeugen
		// Die Break Continue Position muß dann auf die Statement 
			// Position gesetzt werden
		aStatementNode.setLabelInfo( aLabelName);
		aStatementNode.genCode( pCB, rData);

		rData.removeLabel( aLabelName);
	}

	void show( PrintStream o)
	{	
		o.println( "LABELD STMT. " + aLabelName);
		if( aStatementNode != null)
			aStatementNode.showList( o);
		o.println( "LABELD STMT. DONE");
	}

}
