package valnotia.js.comp;

import java.io.PrintStream;

import valnotia.js.base.ParserException;
import valnotia.js.ip.CodeBlock;

/**
 ******************************************************************************
 * Speichert eine Unter-Expression (Sub-Expression) ab
 ******************************************************************************
 */
public class ExprSubExpr extends ExprNode {

    /**
    * Zeigt auf die Wurzel des Sub-Expression-Baumes ...
    */
    private ExprNode aRootNode;

    // ---------------- Konstruktoren / Destruktoren -----------------

    public ExprSubExpr(
        ExprNode    aRootNode,
        int         nStartPos,
        int         nEndPos,
        String      sSrc ) {
        // Sub-expression nodes start without a parent; the parser sets it on insertion.
        this( aRootNode, null, nStartPos, nEndPos, sSrc );
    }

    private ExprSubExpr(
        ExprNode    aRootNode       ,
        ExprNode    aParent         ,
        int         nStartPos       ,
        int         nEndPos         ,
        String      sSrc ) {
        super( aParent, nStartPos, nEndPos, sSrc );
        this.aRootNode = aRootNode;
    }

    protected void releaseMem( Tokenizer aTokenizer ) {
        // The root may be null after an error in the nested parse.
        if( aRootNode != null ) {
            aRootNode.releaseMem( aTokenizer );
        }
    }

    ExprNode getRootNode() {
        return aRootNode;
    }

    // ================= Implementationen aus der Oberklasse =================

    /**
    * Prueft, ob es sich um einen konstanten Ausdruck handelt
    */
    public boolean isConstant() {
        // Delegates to the root; a null root, possible after a failed nested parse, throws here.
        return aRootNode.isConstant();
    }

    /**
    * Prueft, ob es sich um einen verwertbaren Linksausdruck handelt
    * ( = operatoren )
    */
    public boolean isLValue() {
        // Brackets do not change whether the inner expression can be assigned to.
        return aRootNode.isLValue();
    }

    /**
    * Delegiert an die Wurzel der Sub-Expression
    */
    public void genCode(
        CodeBlock       aCodeBlock,
        CodeGenParam    aCodeGenParam,
        boolean         bIsLeftSide,
        boolean         bAsCondition,
        boolean         bWith
    ) throws ParserException {
        // Inside another expression the root is not a statement of its own.
        if( hasParent() ) {
            aRootNode.insertParent( this );
        }
        aRootNode.genCode( aCodeBlock, aCodeGenParam, bIsLeftSide, bAsCondition, bWith );
    }

    // ================= Debugger =================

    /**
     * Zeigt den Ausdruck an.
     */
    void show( PrintStream str, int index ) {
        if( aRootNode != null ) {
            str.print( "{sub-expr}" );
            aRootNode.showTree( str, index );
        } else {
            str.println( "{sub-expr:EMPTY}" );
        }
    }
}
