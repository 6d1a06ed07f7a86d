/*
 * Generates a statement block by emitting each statement along its successor chain; when the block
 * carries a label, it also resolves that label's pending break jumps to the end of the block.
 */
package valnotia.js.comp;

import java.io.PrintStream;

import valnotia.js.base.ParserException;
import valnotia.js.ip.CodeBlock;

class BlockNode extends StatementNode
{
	public	BlockNode
	(
		int				iStrtPos,
		int				iEndPos,
		StatementNode	aFirstStmtNode
	)
	{
		super( iStrtPos, iEndPos );

		this.aFirstStatementNode	= aFirstStmtNode;
	}

	StatementNode getFirstStatement()
		{ return( aFirstStatementNode ); }


	public void genCode( CodeBlock aOutputBlock, CodeGenParam aParam )
				 throws ParserException
	{
		for( StatementNode aStmtNode = aFirstStatementNode; aStmtNode != null;
			 aStmtNode = aStmtNode.getSucc() )
			aStmtNode.genCode( aOutputBlock, aParam );

		// A labeled block is a break target. For example, if the block ends at write position 80,
		// each break to this label recorded earlier is patched to 80. Any recorded continue to the
		// label throws ParserException 2020.
		String sLabelName = getLabelName();
		if ( sLabelName != null )
		{
			BreakContBlock aNewBlock = aParam.getBlockForLabel( sLabelName );
			if ( aNewBlock != null )
			{
				aNewBlock.setBreakTargetPC( aOutputBlock.getWritePos() );
				aNewBlock.replaceUnknownBreakJumps( aOutputBlock );
				aNewBlock.genErrorForContinue();
			}
		}
	}


	void		show( PrintStream oOutput )
	{
		oOutput.println( "BLOCK START" );

		if ( aFirstStatementNode != null )
			aFirstStatementNode.showList( oOutput );

		oOutput.println( "BLOCK END" );
	}

	protected	StatementNode aFirstStatementNode;
};
