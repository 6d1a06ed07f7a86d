/*
 * Wraps an expression tree as a statement of its own. Its code is emitted with all three flags
 * false, so a lone literal or identifier is pushed and popped again and leaves no value behind.
 * When debug info is requested, the statement start is recorded before the expression's code.
 */
package valnotia.js.comp;

import java.io.PrintStream;

import valnotia.js.base.ParserException;
import valnotia.js.ip.CodeBlock;

/**
 ******************************************************************************
 * Statement: Expression mit tiefer Hierarchie
 ******************************************************************************
 */
class ExpressionNode extends StatementNode {

    /**
     * Expression
     */
    protected ExprNode aExprNode;


    // ------------------------------------------------------- Funktionen ----

    /**
     * Ctor
     */
    public ExpressionNode(
        int         nStartPos,
        int         nEndPos  ,
        ExprNode    aExprNode
    ) {
        super( nStartPos, nEndPos );
        this.aExprNode = aExprNode;
    }


    // ------------------------------------------------------- Funktionen ----

    /**
     * Pcodes erzeugen.
     */
    public void genCode(
        CodeBlock aCode,
        CodeGenParam aGenParam
    ) throws ParserException {

          //  INSERT_LINENUMBER_PCodes
        if( aGenParam.isGenDbgInfos() )
            aCode.setStmtStartInfo( this );

        // Statement generieren
        aExprNode.genCode( aCode, aGenParam, false, false, false );

    }


    // ================= Debugger =================

    /**
     * Zeigt den Ausdruck an.
     */
    void show( PrintStream str ) {
        // Prints a header line and then the tree; a null expression prints only the header.
        str.println( "EXPR.:" );
        if( aExprNode != null )
            aExprNode.show( str );
    }
}
