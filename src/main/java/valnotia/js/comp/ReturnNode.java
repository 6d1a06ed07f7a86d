package valnotia.js.comp;

import java.io.PrintStream;

import valnotia.js.base.ParserException;
import valnotia.js.ip.CodeBlock;
import valnotia.js.ip.Ip;

/// class ReturnNode handles return statements.

class ReturnNode extends ExpressionNode
{

	/// create and initialize an instance of the class

	public ReturnNode( int iStartPos, int iEndPos, ExprNode pExpr ) {

		super( iStartPos, iEndPos, pExpr );
	}

	/// this method generates the code for node

	public void genCode( CodeBlock aCodeBlock, CodeGenParam aParam )
		throws ParserException
	{
		if( aParam.isGenDbgInfos() ) {	// -- if dbg infos are set
			aCodeBlock.setStmtStartInfo( this ); }

// generate source pcode imediatly before the rest
		aCodeBlock.genSourcePCode( aParam.getSourceFromPos(
		    getSrcStartPos(), getSrcEndPos() ) );

		// The values that enclosing for-in and switch statements keep go first.
		for( int k = 0; k < aParam.getForInCount(); k++ )
			aCodeBlock.genNoParamCode( Ip.P_POP );

		if( aExprNode != null ) {

			// The value is generated first, and then the return opcode that takes it.
			aExprNode.genCode( aCodeBlock, aParam, false, true, false );
			aCodeBlock.genNoParamCode( Ip.P_RETURN );
		} else {	//	no return value

			// A different opcode, with no value on the stack.
			aCodeBlock.genNoParamCode( Ip.P_RETURN_EMPTY );
		}
	}

	void show( PrintStream pOutStream ) {

		pOutStream.println( "RETURN" );
		if( aExprNode != null )
			aExprNode.show( pOutStream );
	}
}
