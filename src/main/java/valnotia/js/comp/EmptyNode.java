/*
 * Represents an empty statement that emits no code at all, not even the source marker other
 * statements write; its show prints a fixed line.
 */
package valnotia.js.comp;

import java.io.PrintStream;

import valnotia.js.base.ParserException;
import valnotia.js.ip.CodeBlock;

class EmptyNode extends StatementNode
{
	public EmptyNode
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
		}

    void show ( PrintStream oOutput )
        { oOutput.println( "EMPTY NODE" ); }


 };
