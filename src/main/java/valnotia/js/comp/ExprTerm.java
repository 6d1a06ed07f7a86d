/*
 * Holds one literal or identifier token as a leaf of the expression tree and turns it into
 * interpreter codes. For an identifier, the parent links decide what is emitted: an element name
 * when it is the right operand of an element operator, parameter slot 0 for "this", a local or
 * parameter slot inside a function or eval, and otherwise a lookup by name. A literal pushes its
 * value and, unless it is used as a condition, pops it again. releaseMem hands the token back to
 * the tokenizer, so it must be the last call made on the term.
 */
package valnotia.js.comp;

import java.io.PrintStream;

import valnotia.js.base.ParserException;
import valnotia.js.ip.CodeBlock;
import valnotia.js.ip.FunctionInfo;
import valnotia.js.ip.Ip;
import valnotia.tokenizer.Token;

/**
 ******************************************************************************
 * Speichert ein evtl. spaeter nicht mehr vorhandenes Token ab
 * Auszuwerten sind:
 *      Integer, Float, Identifier, Boolean, String, Null
 ******************************************************************************
 */
public class ExprTerm extends ExprNode {

    /**
    * Das Token des Terms
    */
    private Token aToken;

    // ---------------- Konstruktoren / Destruktoren -----------------

    public ExprTerm(
        Token   aToken  ,
        int     nStartPos,
        int     nEndPos ,
        String   sSrc
    ) {
        // Kein Parent
        super( null, nStartPos, nEndPos, sSrc );
        this.aToken = aToken;
    }

    /**
     * Gives the token back to the tokenizer and clears the field; every method that reads aToken
     * fails after this.
     */
    protected void releaseMem( Tokenizer aTokenizer ) {
        aTokenizer.releaseToken( aToken );
        aToken = null;
    }

    // =================  AUSWERTUNG DES INHALTS ====================

    /**
    * Dient einfacheren Abfragen, ob der Inhalt dieses Terms ein Identifier ist
    */
    public boolean isSingleIdentifier() {
        if( aToken.getType() != Token.TT_IDENTIFIER ) return false;
        return true;
    }

    /**
    * Liefert den Identifier oder null, wenn der Term kein Identifier ist
    */
    public String getIdentifier() {
        return aToken.getType() == Token.TT_IDENTIFIER ?
            aToken.getIdentifier() :
            null;
    }

    // ============= Implementationen aus der Oberklasse =============

    /**
    * Prueft, ob es sich um einen konstanten Ausdruck handelt
    */
    public boolean isConstant() {
        // Exactly the negation of isLValue, so every non-identifier token counts as constant,
        // including strings and null.
        if( isLValue() ) return false;
        return true;
    }

    /**
    * Prueft, ob es sich um einen verwertbaren Linksausdruck handelt
    * ( = operatoren )
    */
    public boolean isLValue() {
        if( aToken.getType() != Token.TT_IDENTIFIER ) return false;
        return true;
    }

    /**
    * Holt die Code-Array-Entsprechung des Expr.-Baumes
    */
    public void genCode(
        CodeBlock       aCodeBlock,
        CodeGenParam    aCodeGenParam,
        boolean         bIsLeftSide,
        boolean         bAsCondition,
        boolean         bWith
    ) throws ParserException {
        // The token type picks the codes. bAsCondition decides whether a pushed value stays on the
        // stack for the caller or is popped again.
        switch( aToken.getType() ) {

            // Identifier
            case( Token.TT_IDENTIFIER ):
                String sIdentifier = getIdentifier();
                // In `a.b` the `b` is emitted as an element name with P_ELEM, not looked up as a
                // variable. The left `a` takes the branches below.
                if( isNotFirstIdentifier() ) {
                    aCodeBlock.genIdentParamCode( Ip.P_ELEM, sIdentifier );
                } else if( sIdentifier.equals( "this" ) ) {
                    aCodeBlock.genIntParamCode( Ip.P_PARAM, 0 );
                } else if( aCodeGenParam.isInFunction() || aCodeGenParam.isInEval() ) {
                    // The function info is preferred; the eval info is used only when no function
                    // info is set.
                    FunctionInfo aFunctionInfo = aCodeGenParam.getFunctionInfo();
                    if( aFunctionInfo == null ) {
                        aFunctionInfo = aCodeGenParam.getEvalInfo();
                    }
                    int nID = 0;
                    // Inside a with statement, the _W variants of the local and parameter codes
                    // are emitted instead of the plain ones.
                    boolean bReferenceFlag = aCodeGenParam.isInWith();
                    // Locals are searched before parameters, so a local that shares a parameter's
                    // name wins. A result of -1 means not found, and the name then falls through
                    // to a P_FIND lookup.
                    if( ( nID = aFunctionInfo.getLocalVarId(sIdentifier) ) != -1 ) {
                        aCodeBlock.genIntParamCode(
                            bReferenceFlag ? Ip.P_LOCAL_W : Ip.P_LOCAL,
                            nID
                        );
                    } else if( ( nID = aFunctionInfo.getParamVarId(sIdentifier) ) != -1 ) {
                        aCodeBlock.genIntParamCode(
                            bReferenceFlag ? Ip.P_PARAM_W : Ip.P_PARAM,
                            nID
                        );
                    } else {
                        aCodeBlock.genIdentParamCode( Ip.P_FIND, sIdentifier );
                    }
                } else {
                    aCodeBlock.genIdentParamCode( Ip.P_FIND, sIdentifier );
                }
                // True for a bare statement such as `a;` or `a.b.c;`: the value is fetched and
                // popped, leaving the stack as it was. In a for-in head the identifier is left on
                // the stack for the loop's P_STORE_IN.
                if( hasNoParentOtherThanElem() && !bAsCondition && !aCodeGenParam.isInForInHead() ) {
                    aCodeBlock.genNoParamCode( Ip.P_GET_VALUE );
                    aCodeBlock.genNoParamCode( Ip.P_POP );
                }
                // For a condition, the fetched value is left on the stack for the following test.
                if( bAsCondition )
                aCodeBlock.genNoParamCode( Ip.P_GET_VALUE );
                break;

            case( Token.TT_LONG ):
                long dec = aToken.getLong();
                // Values that fit in an int are pushed as ints. For example, 3000000000 exceeds
                // Integer.MAX_VALUE (2147483647) and is pushed as a double.
                if( dec <= Integer.MAX_VALUE && dec >= Integer.MIN_VALUE ) {
                    aCodeBlock.genPushInt( (int)dec );
                } else {
                    aCodeBlock.genPushDouble(dec);
                }
                // The same rule holds for every literal below: pop unless a condition consumes the
                // value.
                if( !bAsCondition ) aCodeBlock.genNoParamCode( Ip.P_POP );
                break;

            case( Token.TT_LONG2DOUBLE ):
            case( Token.TT_DOUBLE ):
                aCodeBlock.genPushDouble( aToken.getDouble() );
                if( !bAsCondition ) aCodeBlock.genNoParamCode( Ip.P_POP );
                break;

            case( Token.TT_BOOLEAN ):
                aCodeBlock.genPushBool( aToken.getBoolean() );
                if( !bAsCondition ) aCodeBlock.genNoParamCode( Ip.P_POP );
                break;

            case( Token.TT_NULLOBJECT ):
                aCodeBlock.genPushNull();
                if( !bAsCondition ) aCodeBlock.genNoParamCode( Ip.P_POP );
                break;

            case( Token.TT_STRING ):
            case( Token.TT_HTMLSTRING ):
                String sString = aToken.getString();
                // Escaped strings are converted with switchStringEscape before the push.
                if( aToken.isStringEscape() ) sString = Tokenizer.switchStringEscape( sString );
                aCodeBlock.genPushString( sString );
                if( !bAsCondition ) aCodeBlock.genNoParamCode( Ip.P_POP );
                break;

            // Char tokens emit no code at all.
            case( Token.TT_CHAR ):
                break;

            default:
                // An unexpected token type only prints a message and emits no code.
                System.out.println( "Bad TypeID in ExprTerm.getCode() " + aToken.getType() );
                break;
        }
    }

    /**
    * Prueft, ob dieser Identifier rechter Operand eines Element-Operators ist
    */
    private boolean isNotFirstIdentifier() {
        // Returns true only for an identifier that is the right operand of an element operator. In
        // `a.b` this is `b`; the left operand `a` gets false.
        if( isSingleIdentifier() ) {
            ExprNode aParentNode = getParent();
            if(
                aParentNode != null &&
                aParentNode instanceof ExprOperator
            ) {
                ExprOperator aExprOp = ( ExprOperator ) aParentNode;
                if( aExprOp.isElemOperator() ) {
                    if( aExprOp.getRightExpr() != this ) return false;
                    return true;
                }
            }
        }
        return false;
    }

    /**
    * Prueft, ob oberhalb dieses Terms nur Element-Operatoren liegen
    */
    private final boolean hasNoParentOtherThanElem() {
        ExprNode aPointerNode = this;
        ExprNode aParentNode = getParent();
        // Walks up through consecutive element operators and succeeds only if the chain reaches
        // the root. In `a.b.c;` every ancestor of `c` is an element operator, so the result is
        // true. In `x = a.b` the assignment operator stops the walk, so the result is false.
        while(
            aParentNode != null &&
            aParentNode instanceof ExprOperator &&
            ( ( ExprOperator ) aParentNode ).isElemOperator()
        ) {
            aPointerNode = aParentNode;
            aParentNode = aPointerNode.getParent();
        }
        return aParentNode == null;
    }

    // ================= Debugger =================

    /**
     * Zeigt den Ausdruck an.
     */
    void show( PrintStream str, int index ) {
        str.println( "{term:" + aToken.getRepresentation() + "}" );
    }
}
