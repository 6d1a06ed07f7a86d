/*
 * Compiles a while loop into p-code: the condition is evaluated first, a conditional jump leaves
 * the loop, then the body runs and an unconditional jump returns to the condition. A fresh
 * BreakContBlock is active while the body is generated, so break and continue inside it bind to
 * this loop.
 */
package valnotia.js.comp;

import java.io.PrintStream;

import valnotia.js.base.ParserException;
import valnotia.js.ip.CodeBlock;
import valnotia.js.ip.Ip;

class WhileNode extends StatementNode
{
	protected ExprNode		aExprNode;
	protected StatementNode	aBlockNode;

	public	WhileNode( int nStart, int nStop, ExprNode pExpr,
				StatementNode pBlockNode )
	{
		super(nStart, nStop);
		aExprNode = pExpr;
		aBlockNode = pBlockNode;
	}

	public void genCode( CodeBlock pBlock, CodeGenParam pParam )
		throws ParserException
	{
		BreakContBlock	pOldBlock = pParam.getActBlock();
		BreakContBlock	aBlock = pParam.setNewActBlock();
		int	iAnfang;
		int	iEnde;
		int	iTemp;

		pBlock.genSourcePCode( pParam.getSourceFromPos( getSrcStartPos(),
															getSrcEndPos() ) );
		iAnfang = pBlock.getWritePos();
		// The loop start is known before the body is generated, so continue can target it
		// directly; the break target exists only once the loop end is written.
		aBlock.setContinueTargetPC( iAnfang );

		// erst Expression parsen und Sprung einbauen
		if( pParam.isGenDbgInfos() )
			pBlock.setStmtStartInfo( this );

		aExprNode.genCode( pBlock, pParam, false, true, false );
		// Target 0 is a placeholder, patched with the end address once the jump back has been
		// written.
		iTemp = pBlock.genJmpCode( Ip.P_JMP_IF_FALSE, 0 );

		// Block parsen
		if( aBlockNode != null )
			aBlockNode.genCode( pBlock, pParam );

		// und wieder zurueck zur Expression
		pBlock.genJmpCode( Ip.P_JMP, iAnfang );

		iEnde = pBlock.getWritePos();
		pBlock.setJmpTarget( iTemp, iEnde );

		aBlock.setBreakTargetPC( iEnde );
		aBlock.replaceUnknownBreakJumps( pBlock );
		// The outer block is restored before the label lookup, so the label is searched from the
		// enclosing level.
		pParam.restoreOldBlock( pOldBlock );

		String	sLabel = getLabelName();
		if( sLabel != null )
		{
			// es liegt das Label auf der naechsthoeheren Ebene
			BreakContBlock		pBrBlk = pParam.getBlockForLabel( sLabel );

			if( pBrBlk != null )
			{
				pBrBlk.setBreakTargetPC( iEnde );
				pBrBlk.setContinueTargetPC( iAnfang );
				pBrBlk.replaceUnknownBreakJumps( pBlock );
				pBrBlk.replaceUnknownContinueJumps( pBlock );
			}
		}
	}

	void show( PrintStream pOut )
	{
		pOut.println( "WHILE COND.:" );
		aExprNode.show( pOut );
		pOut.println( "WHILE BLOCK:" );
		if( aBlockNode != null )
			aBlockNode.showList( pOut );
		pOut.println( "WHILE END." );
	}
}
