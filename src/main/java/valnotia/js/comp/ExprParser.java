package valnotia.js.comp;

import java.io.PrintStream;

import valnotia.js.base.NetscapeHacks;
import valnotia.js.base.ParserException;
import valnotia.memory.Vector;
import valnotia.tokenizer.Token;

/**
 ******************************************************************************
 * Dieses Modul nimmt eine durch Tokens beschriebene JavaScript-Expression
 * und strukturiert diese in eine Ausdrucks-Objekt-Struktur-Baum, welche
 * in Klassen-Instanzen der ExprXXX-Serie repräsentiert wird.
 ******************************************************************************
 */
public class ExprParser {

    /**
    * Interne Hilfs-IDs
    */
    private static final int _EXPRESSION_NOT_FOUND = 0;
    private static final int _EXPRESSION_BREAK = 1;
    private static final int _EXPRESSION_CONTINUE = 2;

    /**
    * Der Tokenizer, aus welchem die Tokens gelesen werden
    */
    private Tokenizer aTokenizer;

    /**
    * Der Fehler Log, wo die Fehler eingetragen werden müssen
    */
    private Vector aErrorLog;

    /**
    * Zeigt auf die Stelle im Baum, wo ein neuer Ausdrucks-
    * Objekt-Knoten eingefügt werden müsste
    */
    private ExprNode aActNode;

    /**
    * Fuer Fehlerausgaben
    */
    private String sSrc;

    /**
    * Ctor
    */
    public ExprParser(
        Tokenizer aTokenizer,
        Vector aErrorLog,
        String sSrc
    ) {
        this.aTokenizer = aTokenizer;
        this.aErrorLog = aErrorLog;
        this.sSrc = sSrc;
    }

    final void setSource( String s ) {
        sSrc = s;
    }

    /**
    * Parst eine Expression ohne Abbruch am Komma
    */
    public final ExprNode parseIt() throws ParserException {
        return parseIt( false );
    }

    /**
    * Liest Tokens aus dem Tokenizer und strukturiert diese in den
    * Ausdrucks-Objekt-Struktur-Baum.
    *
    * Tritt kein Fehler auf, wird der Wurzel-Knoten zurückgegeben.
    *
    * Im Falle eines Fehlers wird dieser in ein ParserException-Objekt
    * geschrieben, im Fehler Log Vektor gespeichert, falls vorhanden,
    * und ausgelöst.
    */
    public final ExprNode parseIt(
        boolean bStopOnComma
    ) throws ParserException
    {
        // The caller's current node is saved here and put back on every return, so a nested call
        // for a bracketed part leaves the outer tree position untouched.
        ExprNode aStartExprNode = aActNode;
        Token aToken;
        int nType;
        int nStartPos = 0, nEndPos = 0; // Fuer Fehlermeldungen ...
        int nCheckResult;

        // Clearing the line-end status first keeps a line break seen before this expression from
        // ending it early under the Netscape rules.
        aTokenizer.clrStatusEOL();
        aActNode = null;

        while( ( aToken = aTokenizer.peekToken() ) != null ) {

            // Fuer Fehlermeldungen ...
            nStartPos = aToken.getStartPos();
            nEndPos = aToken.getEndPos();

            // Read before the token is consumed, because each accepted term or operator clears the
            // status again.
            boolean bWasEOL = lastTokenWasEOL();

            nType = aToken.getType();

            // Kommentare ueberspringen
            if( nType == Token.TT_WHITESPACE || nType == Token.TT_COMMENT ) {
                aTokenizer.readAndReleasePeekedToken();
                continue;
            }

            // Umwandeln ...
            if( nType == Token.TT_KEYWORD && aToken.getID() == Tokenizer.TID_THIS ) {
                // After the conversion the type is read again, so the token is then handled as a
                // term instead of ending the expression.
                aTokenizer.thisToIdentifier( aToken );
                nType = aToken.getType();
            }

            // Abfangen der Token Types, die die Expression beenden ...
            if( nType == Token.TT_KEYWORD || nType == Token.TT_ERROR ) break;

            // Tokens of this type are consumed and skipped without changing the tree.
            if( nType == Token.TT_EOL ) {
                aTokenizer.readAndReleasePeekedToken();
                continue;
            }

            // A term is only accepted where an operand is still missing: at the start or after an
            // operator that lacks operands; after a complete operand the token falls through to
            // the operator check.
            if( isLastEmptyOrOperator() ) {

                // Terms ...
                nCheckResult = checkForTerm( nType, aToken, nStartPos, nEndPos );
                // The line-end status is cleared so only a break between two tokens of this
                // expression counts for the next operator.
                if( nCheckResult == _EXPRESSION_CONTINUE ) {
                    aTokenizer.clrStatusEOL();
                    continue;
                } else if( nCheckResult == _EXPRESSION_BREAK ) break;
            }

            // Keine Expression
            if( nType != Token.TT_OPERATOR ) break;

            // Liefert BREAK oder CONTINUE
            nCheckResult = checkForOperator( aToken, nStartPos, nEndPos, bWasEOL, bStopOnComma );
            // Any result other than CONTINUE, including NOT_FOUND, ends the loop.
            if( nCheckResult == _EXPRESSION_CONTINUE ) {
                aTokenizer.clrStatusEOL();
            } else {
                break;
            }
        }

        // Fehlerhafte Ausdruecke abfangen
        if(
            aActNode instanceof ExprOperator &&
            !( ( ExprOperator ) aActNode ).hasCorrectOperands()
        ) {
            // handleError throws, so the caller's node is put back first.
            aActNode = aStartExprNode;
            handleError( 1001, nStartPos, nEndPos );
        }

        // The current node may sit deep in the tree after insertions, so the root is looked up by
        // walking the parents.
        ExprNode aExprTreeRoot = getExprTreeRoot();
        aActNode = aStartExprNode;
        return aExprTreeRoot;
    }

    /**
    * Gibt den aktuellen Expression-Baum frei
    */
    public void releaseMem() {
        // Only the current node is handed over; what it releases of the rest of the tree is up to
        // ExprNode.releaseMem.
        if( aActNode != null ) {
            aActNode.releaseMem( aTokenizer );
        }
        aActNode = null;
    }

    /**
    * Holt die Wurzel eines Expression-Baums (nach dem ein Parse-
    * Vorgang aufgerufen wurde)
    */
    private final ExprNode getExprTreeRoot() {
        return
            ( aActNode != null ) ?
                aActNode.getRoot() :
                null;
    }

    /**
    * Ein gefundener Fehler wird in einen Fehler-Vektor abgespeichert,
    * wenn ein Vektor definiert ist, und als Exception ausgelöst.
    */
    private final void handleError(
        int nErrorID, int nStartPos, int nEndPos
    ) throws ParserException {
        Parser.handleError( nErrorID, nStartPos, nEndPos, sSrc, aErrorLog );
    }

    /**
    * Parst eine Unter-Expression, der aktuelle Knoten bleibt erhalten
    */
    private final ExprNode recursiveParseCall() throws ParserException {
        // parseIt already restores the node; saving it here as well keeps the current node fixed
        // across the nested parse.
        ExprNode aStartExprNode = aActNode;
        ExprNode aTempResultNode = parseIt();
        aActNode = aStartExprNode;
        return aTempResultNode;
    }

    /**
    * Traegt den Knoten rechts vom aktuellen Knoten ein und macht ihn zum aktuellen
    */
    private final void insertRightNode( ExprNode aExprNode ) throws ParserException {
        aActNode.insertRightExpr( aExprNode );

        // Parent setzen
        aExprNode.insertParent( aActNode );

        // The inserted node becomes current, so the next operator attaches below it.
        aActNode = aExprNode;
    }

    /**
    * Wie insertRightNode, meldet aber einen Fehler, wenn der aktuelle
    * Knoten kein Operator ist
    */
    private final int insertRightNode_Check(
        ExprNode    aExprNode,
        int         nError,
        int         nStartPos,
        int         nEndPos
    ) throws ParserException {
        // The first operand of an expression becomes the tree itself.
        if( aActNode == null ) {
            aActNode = aExprNode;

        } else if( aActNode instanceof ExprOperator ) {
            insertRightNode( aExprNode );

        } else {
            // A term or sub-expression directly after a complete operand is reported with the
            // given error ID and ends the expression.
            handleError( nError, nStartPos, nEndPos );
            return _EXPRESSION_BREAK;
        }

        return _EXPRESSION_CONTINUE;
    }

    /**
    * Spezialbehandlung fuer EXPR's mit [nPrecedence]
    */
    private void insertLeftNode(
        ExprNode aExprNode
    ) throws ParserException {

        // Die neue Expr. bekommt links den aktuellen Node
        aExprNode.insertLeftExpr( aActNode );

        // Damit kommt die neue Expr. an Stelle des aktuellen Nodes
        ExprNode aParent = aActNode.getParent();
        aExprNode.insertParent( aParent );

        // Der rechte Operand des Parents ist nun die neue Expr ...
        if( aParent instanceof ExprOperator ) {
            aParent.insertRightExpr( aExprNode );
        }

        // Und die neue Expr. wird Parent des alten aktuellen Nodes ...
        aActNode.insertParent( aExprNode );

        aActNode = aExprNode;
    }

    /**
    * Testet, ob der uebergebene Token-Typ in Frage kommt, einen
    * Term darzustellen
    */
    private boolean isValidTerm( int nType ) {
        switch( nType ) {
            case Token.TT_IDENTIFIER:
            case Token.TT_STRING:
            case Token.TT_HTMLSTRING:
            case Token.TT_LONG:
            case Token.TT_DOUBLE:
            case Token.TT_BOOLEAN:
            case Token.TT_NULLOBJECT:
            case Token.TT_CHAR:
            case Token.TT_LONG2DOUBLE:
                return true;

            default:
                return false;
        }
    }

    /**
    * Testet, ob der uebergebene Token-Typ in Frage kommt, einen
    * Term darzustellen & setzt ihn bei Erfolg in den ExpressionTree
    */
    private final int checkForTerm(
        int         nType,
        Token       aToken,
        int         nStartPos,
        int         nEndPos
    ) throws ParserException {
        if( isValidTerm( nType ) == false ) return _EXPRESSION_NOT_FOUND;

        // Nun ist sicher, dass ein Token ausgelesen werden kann
        aToken = aTokenizer.nextToken();
        return insertRightNode_Check(
            new ExprTerm( aToken, nStartPos, nEndPos, sSrc ),
            1002,
            nStartPos,
            nEndPos
        );
    }

    /**
    * Liest das naechste Token, wenn es der erwartete Operator ist
    */
    private final boolean isNextTokenExpected( int nExpectedID ) {
        Token aTempToken = aTokenizer.peekToken();
        if(
            aTempToken != null &&
            aTempToken.getType() == Token.TT_OPERATOR &&
            aTempToken.getID() == nExpectedID
        ) {
            aTokenizer.readAndReleasePeekedToken();
            return true;

        } else {
            return false;
        }
    }

    /**
    * Verarbeitet einen Operator und traegt ihn in den ExpressionTree ein
    */
    private final int checkForOperator(
        Token       aToken,
        int         nStartPos,
        int         nEndPos,
        boolean     bLEOL,
        boolean     bStopOnComma
    ) throws ParserException {
        int nData = aToken.getID();

        // Lets callers parse one item of a comma list and leave the comma for themselves.
        if( bStopOnComma && nData == Tokenizer.TID_COMMA ) return _EXPRESSION_BREAK;

        // Diese Operatoren beenden die Expression
        switch( nData ) {
            // These IDs end the expression without consuming the token, so the enclosing parser
            // still sees it.
            case Tokenizer.TID_END_OF_STMT:
            case Tokenizer.TID_START_BLOCK:
            case Tokenizer.TID_END_BLOCK:
            case Tokenizer.TID_RPAREN:
            case Tokenizer.TID_END_INDEX:
            case Tokenizer.TID_COND_SEL:
                return _EXPRESSION_BREAK;
        }

        // Netscape: diese Operatoren nach einem Zeilenende beenden die Expression
        if( NetscapeHacks.useNetscapeHacks() ) {
            // Netscape compatibility: after a line break these operators are left unconsumed and
            // the expression ends there.
            if(
                bLEOL &&
                ( nData == Tokenizer.TID_INC || nData == Tokenizer.TID_DEC )
            ) return _EXPRESSION_BREAK;
        }

        String sRep = aToken.getRepresentation();
        // Only consumed here, once the token is known to belong to this expression.
        aTokenizer.readAndReleasePeekedToken();

        // Sonderbehandlung fuer Sub-Expr's
        if(
            nData == Tokenizer.TID_LPAREN &&
            (
                aActNode == null ||
                aActNode instanceof ExprOperator && !( ( ExprOperator ) aActNode ).isCallOrIndexOperator()
            )
        ) {
            // The nested parse runs before the node is inserted, so the inner part is complete
            // when it is attached.
            int nCheckResult = insertRightNode_Check(
                new ExprSubExpr( recursiveParseCall(), nStartPos, nEndPos, sSrc ),
                1003,
                nStartPos,
                nEndPos
            );

            // Muss vorhanden sein
            if( !isNextTokenExpected( Tokenizer.TID_RPAREN ) ) {
                handleError( 1000, nStartPos, nEndPos );
            }
            return nCheckResult;
        }

        // Neue Expression anlegen
        ExprOperator aExprNode = new ExprOperator( nData, sRep, nStartPos, nEndPos, sSrc );

        // 1. Ein Operator am Anfang
        if( aActNode == null ) {
            // Nur unaere Operatoren sind hier erlaubt
            if( !aExprNode.isValidUnaryPreOperator() ) {
                handleError( 1005, nStartPos, nEndPos );
                return _EXPRESSION_BREAK;
            }

            // PRECEDENCE
            aExprNode.setPrecedence( ExprOperator.UNARY_OP );
            aActNode = aExprNode;
            return _EXPRESSION_CONTINUE;
        }

        // 2. Endet die Expression mit einem binaeren Operator
        else if(
            aActNode instanceof ExprOperator &&
            !aExprNode.isValidUnaryPreOperator() &&
            !( ( ExprOperator ) aActNode ).isValidUnaryPostOperator() &&
            !( ( ExprOperator ) aActNode ).isCallOrIndexOperator()
        ) {
            handleError( 1000, nStartPos, nEndPos );
            return _EXPRESSION_BREAK;
        }

        // 2.5: Unaere Praefix-Operatoren
        else if(
            aActNode instanceof ExprOperator &&
            aExprNode.isValidUnaryPreOperator() &&
            !( ( ExprOperator ) aActNode ).isValidUnaryPostOperator() &&
            !( ( ExprOperator ) aActNode ).isCallOrIndexOperator()
        ) {
            // PRECEDENCE
            aExprNode.setPrecedence( ExprOperator.UNARY_OP );
            insertRightNode( aExprNode );
            return _EXPRESSION_CONTINUE;
        }

        // 3. Der aktuelle Node ist ein Operator mit gleicher oder
        // staerkerer precedence, dann nach "oben" laufen, bis zur
        // kleineren precedence.
        while(
            aActNode.getParent() != null &&
            aActNode.getParent() instanceof ExprOperator &&
            ( ( ExprOperator ) aActNode.getParent() ).hasEqualLowerPrecedenceThan( aExprNode ) &&
            !( ( ExprOperator ) aActNode.getParent() ).isConditionalOperator()
        ) {
            aActNode = aActNode.getParent();
        }

        // Linke Expression eintragen
        insertLeftNode( aExprNode );

        // Optionale Expression entgegennehmen
        if( nData == Tokenizer.TID_COND_QUEST ) {
            // The middle part is parsed by a nested call up to the closing token with ID 84, which
            // ends the nested parse without being consumed.
            aExprNode.insertOptExpr( recursiveParseCall() );

            // Muss vorhanden sein
            if( !isNextTokenExpected( Tokenizer.TID_COND_SEL ) ) {
                handleError( 1000, nStartPos, nEndPos );
            }
        }

        // Sub-Expression auf der rechten Seite
        else if( nData == Tokenizer.TID_START_INDEX ) {
            ExprNode aTempResultNode = recursiveParseCall();
            // An empty index bracket leaves no right operand.
            if( aTempResultNode == null ) {
                handleError( 1008, nStartPos, nEndPos );
            }

            // Auf rechter Seite eintragen
            ExprNode aStartExprNode = aActNode;
            insertRightNode( aTempResultNode );
            aActNode = aStartExprNode;

            // Muss vorhanden sein
            if( !isNextTokenExpected( Tokenizer.TID_END_INDEX ) ) {
                handleError( 1000, nStartPos, nEndPos );
            }
        }

        // Das Sub-Ergebnis muss, falls vorhanden, auf der rechten Seite eingetragen werden
        else if( nData == Tokenizer.TID_LPAREN ) {
            ExprNode aTempResultNode = recursiveParseCall();
            // An empty bracket content leaves no right operand.
            if( aTempResultNode != null ) {
                // Auf rechter Seite eintragen
                ExprNode aStartExprNode = aActNode;
                insertRightNode( aTempResultNode ); // aActNode wird gesetzt !!!
                aActNode = aStartExprNode;
            }

            // Muss vorhanden sein
            if( !isNextTokenExpected( Tokenizer.TID_RPAREN ) ) {
                handleError( 1000, nStartPos, nEndPos );
            }

            // new with its argument list binds like a call, so a following '.', '[' or '(' applies
            // to the new object
            if( aExprNode.getParent() instanceof ExprOperator && ( ( ExprOperator ) aExprNode.getParent() ).getOpId() == Tokenizer.TID_NEW) {
                ( ( ExprOperator ) aExprNode.getParent() ).setPrecedence( ExprOperator.ARRAY_CALL_OP );
            }
        }

        // Kein Fehler
        return _EXPRESSION_CONTINUE;
    }

    /**
    * Nur fuer Netscape Kompatibilitaet
    */
    private final boolean lastTokenWasEOL() {
        // The line-end status only counts in Netscape mode; otherwise line breaks never end an
        // expression.
        return NetscapeHacks.useNetscapeHacks() ?
            aTokenizer.getStatusEOL() :
            false;
    }

    /**
    * Zusammenfassende Pruefung
    */
    private final boolean isLastEmptyOrOperator() {
        // True while an operand is still expected.
        return
            aActNode == null ||
            aActNode instanceof ExprOperator && !( ( ExprOperator ) aActNode ).hasCorrectOperands();
    }

    //==========================================================================

    /**
    * Dient zum Testen des Expression-Baum-Builders
    */
    public void showExprTree( PrintStream printStream, ExprNode exprNode ) {
        printStream.println();
        printStream.println( "SHOW EXPR. TREE:" );
        printStream.println( "================" );
        if( exprNode != null ) {
            exprNode.showTotalTree( printStream );
        } else {
            printStream.println( "Expression-Tree is empty !" );
        }
        printStream.println();
    }

    /**
    * Dient zum Testen des Expression-Baum-Builders
    */
    private void showExprTree( PrintStream printStream ) {
        showExprTree( printStream, getExprTreeRoot() );
    }

}
