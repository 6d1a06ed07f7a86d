/*
 * Represents a case clause of a switch by emitting the source text marker and then the code of its
 * case expression.
 */
package valnotia.js.comp;

import java.io.PrintStream;

import valnotia.js.base.ParserException;
import valnotia.js.ip.CodeBlock;

class CaseNode extends StatementNode
{
	public CaseNode
(
	int iStpPos,
	int iEndPos,
	ExprNode aCaseExp
		)
		{
                super( iStpPos, iEndPos );

                aCaseExpr = aCaseExp;
		}


	public void genCode( CodeBlock                                               aOutputBlock,
                         CodeGenParam				aParam
                       )
		throws ParserException
		{
            aOutputBlock.genSourcePCode( aParam.getSourceFromPos(getSrcStartPos(), getSrcEndPos()));

            // Unlike break or continue, no debug statement start is recorded here, so a case
            // clause gets no statement position of its own.
            aCaseExpr.genCode(aOutputBlock, aParam, false, true, false);

		}

    void show ( PrintStream oOutput )
		{
            oOutput.println( "CASE " );

            aCaseExpr.show( oOutput );
        }


    protected  ExprNode aCaseExpr;
};
