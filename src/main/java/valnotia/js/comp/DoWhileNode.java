/*
 * Emits a do-while loop: the body first, then the condition, with a backward P_JMP_IF_TRUE to the
 * body start. Continue jumps go to the condition and break jumps go to the position after the
 * conditional jump. Jumps still pending in the loop's own block and in any label block for this
 * statement are patched before returning.
 */
package valnotia.js.comp;

import java.io.PrintStream;

import valnotia.js.base.ParserException;
import valnotia.js.ip.CodeBlock;
import valnotia.js.ip.Ip;

class DoWhileNode extends StatementNode
{
	public	DoWhileNode
	(
		int				iStrtPos,
		int				iEndPos,
		ExprNode		aBoolExpr,
		StatementNode	aActBlk
	)
	{
		super( iStrtPos, iEndPos );

		aExprNode   = aBoolExpr;
		aBlockNode  = aActBlk;
	}


	public void genCode( CodeBlock				aOutputBlock,
						 CodeGenParam			aParam
					   )
		throws ParserException
	{
		// The enclosing block is saved so that break and continue after the loop target it again
		// once the loop is done.
		BreakContBlock pOldBlock = aParam.getActBlock();
		BreakContBlock	pNewBlock =	aParam.setNewActBlock();

		aOutputBlock.genSourcePCode( aParam.getSourceFromPos(getSrcStartPos(), getSrcEndPos()));

		int iBodyStartPC = aOutputBlock.getWritePos();

		if (	aBlockNode != null )
			aBlockNode.genCode( aOutputBlock, aParam );

		int iConditionStartPC = aOutputBlock.getWritePos();
		pNewBlock.setContinueTargetPC( iConditionStartPC );

		// The debug statement start is set at the condition, which comes after the body's own
		// statements.
		if ( aParam.isGenDbgInfos() )
			aOutputBlock.setStmtStartInfo( this );
		aExprNode.genCode( aOutputBlock, aParam, false, true, false );

		aOutputBlock.genJmpCode( Ip.P_JMP_IF_TRUE, iBodyStartPC );

		// For example, with the body at 10, the condition at 25 and the jump ending at 32,
		// continue jumps get 25 and break jumps get 32.
		int iConditionSprungziel = aOutputBlock.getWritePos();
		pNewBlock.setBreakTargetPC( iConditionSprungziel );

		pNewBlock.replaceUnknownBreakJumps( aOutputBlock );
		pNewBlock.replaceUnknownContinueJumps( aOutputBlock );

		aParam.restoreOldBlock( pOldBlock );

		String sLabelName = getLabelName();

		if ( sLabelName != null )
		{
			// A labeled loop also resolves jumps made through its label, using the same two
			// targets as the loop's own block.
			BreakContBlock pBrkCtBlock = aParam.getBlockForLabel( sLabelName );

			if ( pBrkCtBlock != null )
			{
				pBrkCtBlock.setBreakTargetPC( iConditionSprungziel );
				pBrkCtBlock.setContinueTargetPC( iConditionStartPC );

				pBrkCtBlock.replaceUnknownBreakJumps( aOutputBlock );
				pBrkCtBlock.replaceUnknownContinueJumps( aOutputBlock );
			}
		}
	}

	void		show( PrintStream oOutput )
	{
		oOutput.println( "DO-WHILE BLOCK:" );
		if ( aBlockNode != null )
			aBlockNode.showList( oOutput );

		oOutput.println( "DO-WHILE COND.:" );
		aExprNode.show( oOutput );
	}


	protected	ExprNode		aExprNode;
	protected	StatementNode	aBlockNode;
};
