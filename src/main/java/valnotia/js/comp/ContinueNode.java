/*
 * Emits a continue. It pops the with scopes and the for-in or switch values entered since the
 * target loop block was created, then jumps to the block's continue target. While that target is
 * unknown, the jump is recorded for patching.
 */
package valnotia.js.comp;

import java.io.PrintStream;

import valnotia.js.base.ParserException;
import valnotia.js.ip.CodeBlock;
import valnotia.js.ip.Ip;

class ContinueNode extends StatementNode
{
	public	ContinueNode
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

		// A named label must be registered, or ParserException 2021 is thrown; without a label the
		// current act block is the target.
		if ( pToLabelName != null )
		{
			aBlock = aParam.getBlockForLabel( pToLabelName );
			if ( aBlock == null )
				throw new ParserException(
							2021, getSrcStartPos(), getSrcEndPos() );
		}
		else
			aBlock = aParam.getActBlock();

		// As in BreakNode: the with scopes and the for-in or switch values entered since the loop
		// block was made are left.
		int nForInExit =
				  aParam.getForInCount() - aBlock.getForInCount();
		// With a block count of 1 and a current count of 3, the loop runs for i equal to 1 and 2,
		// emitting two P_POP_WITH.
		for ( int i = aBlock.getWithCount(); i < aParam.getWithCount(); i++ )
			aOutputBlock.genNoParamCode( Ip.P_POP_WITH );
		for ( int  i = 0; i < nForInExit; i++ )
			aOutputBlock.genNoParamCode( Ip.P_POP );

		int iTopPc = aBlock.getContinueTargetPC();
		int iSegm = aOutputBlock.genJmpCode( Ip.P_JMP, iTopPc );
		if ( iTopPc == BreakContBlock.UNKNOWN_PC )
			aBlock.addUnknownContinueJump( iSegm );

		// Pushing one null per popped value after the jump keeps the number of pushed values in
		// the emitted sequence unchanged for the code that follows.
		for ( int j = 0; j < nForInExit; j++ )
			aOutputBlock.genPushNull();
	}


	void		show( PrintStream oOutput )
	{
		oOutput.println( "CONTINUE " + ( pToLabelName == null ? "" : pToLabelName ) );
	}



	protected	String			pToLabelName;
}
