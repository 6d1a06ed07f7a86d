package valnotia.js.comp;

import java.io.PrintStream;

import valnotia.js.base.ParserException;
import valnotia.js.ip.CodeBlock;
import valnotia.js.ip.Ip;

class IfNode extends StatementNode 
{
	protected ExprNode			aExprNode;		// Der Test
	protected StatementNode 	aThenBlockNode;	// Der Then Teil
	protected StatementNode 	pElseBlockNode;	// Der Else Teil

	public IfNode( int  nsStartPos, int neEndPO, 
					ExprNode rE, StatementNode rTB, StatementNode rEB)
	{
		super( nsStartPos, neEndPO);
		aExprNode = rE;
		aThenBlockNode = rTB;
		pElseBlockNode = rEB;
	}

	public void genCode( CodeBlock pCB, CodeGenParam rData) throws ParserException
	{
		// Source Code - Platz erzeugen
		pCB.genSourcePCode( rData.getSourceFromPos( 
			getSrcStartPos(), getSrcEndPos()));

		if( rData.isGenDbgInfos())
			pCB.setStmtStartInfo( this);
		// Expr werten
		aExprNode.genCode( pCB, rData, false, true, false);
		// und JMP nachde dem wir auf noch nicht bekannte Position springen
			// Das JMP bringt vom Stack runter
		int nToElse = pCB.genJmpCode( Ip.P_JMP_IF_FALSE, 0);

		if( aThenBlockNode != null)
			aThenBlockNode.genCode( pCB, rData);

		if( pElseBlockNode != null)
		{
			// After the then branch, an unconditional jump skips the else branch; its target is
			// also patched afterwards.
			int nElseEnd = pCB.genJmpCode( Ip.P_JMP, 0);
			int nElseStart = pCB.getWritePos();
			if( pElseBlockNode != null)
				pElseBlockNode.genCode( pCB, rData);
			// The test jump goes to the first instruction of the else branch, past the skip jump.
			pCB.setJmpTarget( nToElse, nElseStart);
			pCB.setJmpTarget( nElseEnd, pCB.getWritePos());
		}
		else
		{
			// Without an else branch, a false test jumps straight past the then branch.
			pCB.setJmpTarget( nToElse, pCB.getWritePos());
		}

		// Und, haben wir ein Label ?
			// Im Nachhinein koennen wir jetzt
			// den weg zum Continue (PC zuruch) angeben
		String sLabel = getLabelName();
		// A labelled if accepts only break: its break target is the end of the statement, and a
		// continue to its label is reported as an error.
		if( sLabel != null)
		{
			BreakContBlock aBCB = rData.getBlockForLabel( sLabel);
			if( aBCB != null)
			{
				aBCB.setBreakTargetPC( pCB.getWritePos());
				aBCB.replaceUnknownBreakJumps( pCB);
				aBCB.genErrorForContinue();
			}
		}
	}

	void show( PrintStream o)
	{	
		o.println( "IF EXPR.:");
		aExprNode.show( o);
		o.println( "IF BLOCK:");
		if( aThenBlockNode != null)
			aThenBlockNode.showList( o);
		o.println( "ELSE BLOCK:");
		if( pElseBlockNode != null)
			pElseBlockNode.showList( o);
		o.println( "IF END.");
	}

}
