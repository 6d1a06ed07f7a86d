package valnotia.js.comp;

import java.io.PrintStream;

import valnotia.js.base.ParserException;
import valnotia.js.ip.CodeBlock;
import valnotia.js.ip.Ip;

class WithNode extends StatementNode
{
	protected ExprNode		aExprNode;
	protected StatementNode	aBlockNode;

	public	WithNode( int nStart, int nStop, ExprNode pExpr,
				StatementNode pBlockNode )
	{
		super(nStart, nStop);
		aExprNode = pExpr;
		aBlockNode = pBlockNode;
	}

	public void genCode( CodeBlock pBlock, CodeGenParam pParam )
		throws ParserException
	{
		int				i;

		// A with statement that has no body only evaluates its expression.
		if( aBlockNode == null )
		{
			aExprNode.genCode( pBlock, pParam, false, false, false );
			return;
		}

		if( pParam.isGenDbgInfos() )
			pBlock.setStmtStartInfo( this );

		aExprNode.genCode( pBlock, pParam, false, true, false );
		// Opcode 9 is always matched by opcode 8 after the body, and the with count is raised only
		// while the body is generated.
		pBlock.genNoParamCode( Ip.P_PUSH_WITH );
		pParam.incWithCount();
		aBlockNode.genCode( pBlock, pParam );
		pParam.decWithCount();

		// i is taken after opcode 8: a break to the label leaves the with scope itself.
		pBlock.genNoParamCode( Ip.P_POP_WITH );
		i = pBlock.getWritePos();

		String	sLabel = getLabelName();
		if( sLabel != null )
		{
			// es liegt das Label auf der naechsthoeheren Ebene
			BreakContBlock		pBrBlk = pParam.getBlockForLabel( sLabel );

			if( pBrBlk != null )
			{
				pBrBlk.setBreakTargetPC( i );
				pBrBlk.replaceUnknownBreakJumps( pBlock );
				// A labelled with is not a loop, so continue to its label is reported as an error
				// and breaks are resolved.
				pBrBlk.genErrorForContinue();
			}
		}
	}

	void show( PrintStream pOut )
	{
		pOut.println( "WITH EXPR.:" );
		if( aExprNode != null )
			aExprNode.show( pOut );
		pOut.println( "WITH BLOCK:" );
		if( aBlockNode != null )
			aBlockNode.showList( pOut );

		pOut.println( "WITH END." );
	}
}
