/*
 * Emits a break. It leaves the with scopes and the for-in or switch stack values entered since the
 * target block was created, then jumps to that block's break target. If that target is still
 * unknown, the jump is recorded so it can be patched later.
 */
package valnotia.js.comp;

import java.io.PrintStream;

import valnotia.js.base.ParserException;
import valnotia.js.ip.CodeBlock;
import valnotia.js.ip.Ip;

class BreakNode extends StatementNode
{
	public	BreakNode
	(
		int			iStpPos,
		int			iEndPos,
		String		sToLabelName
	)
	{
		super( iStpPos, iEndPos );

		pToLabelName = sToLabelName;
	}


	public void genCode( CodeBlock				aOutputBlock,
						 CodeGenParam			aParam
					   )
						 throws ParserException
	{
		if ( aParam.isGenDbgInfos() )
			aOutputBlock.setStmtStartInfo( this );

		aOutputBlock.genSourcePCode( aParam.getSourceFromPos(
										getSrcStartPos(), getSrcEndPos() ) );

		BreakContBlock	aBlock	= null;

		// A labeled break uses the label's block and throws ParserException 2021 when no such
		// label is registered; without a label the current act block is the target.
		if ( pToLabelName != null )
		{
			aBlock = aParam.getBlockForLabel( pToLabelName );
			if ( aBlock == null )
				throw new ParserException(
							2021, getSrcStartPos(), getSrcEndPos() );
		}
		else
			aBlock = aParam.getActBlock();

		// Every with entered and every value pushed by a for-in or switch since the target block
		// was made is left: with depth 3 and block depth 1 give 2 with scopes to leave.
		int	nWithsToExit =  aParam.getWithCount()  - aBlock.getWithCount();

		int nForInExit   =  aParam.getForInCount() - aBlock.getForInCount();

		for ( int i = 0; i < nWithsToExit; i++ )
			aOutputBlock.genNoParamCode( Ip.P_POP_WITH );

		for ( int  k = 0; k < nForInExit; k++ )
			aOutputBlock.genNoParamCode( Ip.P_POP );

		int iTopPc = aBlock.getBreakTargetPC();
		int iSegm =	 aOutputBlock.genJmpCode( Ip.P_JMP, iTopPc );
		if ( iTopPc == BreakContBlock.UNKNOWN_PC )
			aBlock.addUnknownBreakJump( iSegm );

		// As many nulls are pushed after the jump as values were popped before it, so the emitted
		// sequence leaves the count of pushed values unchanged for the code that follows.
		for ( int  j = 0; j < nForInExit; j++ )
			aOutputBlock.genPushNull();
	}


	void		show( PrintStream oOutput )
	{
		oOutput.println( "BREAK " + ( pToLabelName == null ? "" : pToLabelName ) );
	}



	protected	String			pToLabelName;
};
