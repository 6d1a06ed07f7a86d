/*
 * Represents the default clause of a switch; its code is only the source text marker, because the
 * node holds no expression.
 */
package valnotia.js.comp;

import java.io.PrintStream;

import valnotia.js.base.ParserException;
import valnotia.js.ip.CodeBlock;

class DefaultNode extends StatementNode
{
	public DefaultNode
	(
	int iStpPos,
        int iEndPos
		)
		{
			super( iStpPos, iEndPos );
		}


	public void genCode( CodeBlock                                               aOutputBlock,
						 CodeGenParam			aParam
					   )
		throws ParserException
		{
            aOutputBlock.genSourcePCode( aParam.getSourceFromPos(getSrcStartPos(), getSrcEndPos()));
        }

    void show ( PrintStream oOutput )
        { oOutput.println( "DEFAULT" ); }


};
