package valnotia.js.comp;

import java.io.PrintStream;

import valnotia.js.base.ParserException;
import valnotia.js.ip.CodeBlock;
import valnotia.js.ip.Ip;

/**
 ******************************************************************************
 * For In - Klasse
 ******************************************************************************
 */
class ForInNode
    extends StatementNode
{
    /** Initialisierung. */
    protected ExprNode aStartNode;
    /** Bezeichnerliste (Alternative zu aStartNode) **/
    protected StatementNode aVarStartNode;
    /** contains the object */
    protected ExprNode aObjectNode;
    /** Block. */
    protected StatementNode aBlockNode;


    // ------------------------------------------------------- Funktionen ----

    /**
     * Ctor
     */
    public ForInNode(
        int startPos,
        int endPos,
        ExprNode start,
        ExprNode objExpr,
        StatementNode aBlockNode
    ) {
        super( startPos, endPos );
        this.aStartNode = start;
        this.aVarStartNode = null;
        this.aObjectNode = objExpr;
        this.aBlockNode = aBlockNode;
    }

    /**
     * Ctor
     */
    public ForInNode(
        int startPos,
        int endPos,
        StatementNode var,
        ExprNode objExpr,
        StatementNode aBlockNode
    ) {
        super( startPos, endPos );
        this.aVarStartNode = var;
        this.aStartNode = null;
        this.aObjectNode = objExpr;
        this.aBlockNode = aBlockNode;
    }


    // ------------------------------------------------------- Funktionen ----

    /**
     * Pcodes erzeugen.
     */
    public void genCode(
        CodeBlock aCode,
        CodeGenParam aGenParam
    ) throws ParserException {

        int nCondJumpPos   = -1;
        boolean bAsCondition = false;

        // Alten Block merken
        BreakContBlock actBlock = aGenParam.getActBlock();

        // The object and the counter stay on the stack for the whole loop. They are counted before
        // the loop's block and its label block are made, so only jumps out of the loop pop them.
        aGenParam.incForInCount();
        aGenParam.incForInCount();
        if( getLabelName() != null ) {
            aGenParam.removeLabel( getLabelName() );
            aGenParam.addLabel( getLabelName() );
        }

        // Aktuellen Block beim Kode-Parameterblock anmelden
        BreakContBlock blockStmt = aGenParam.setNewActBlock();

        // Das Objekt aufs Expressionstack schmeissen
        aObjectNode.genCode( aCode, aGenParam, false, true, false );

        // Es folgt der Enumerator Counter
        aCode.genPushInt( 0 );

        // Die Startadresse retten
        int nEnumTest = aCode.getWritePos();
        // continue jumps to the next-key test, never to the initial push.
        blockStmt.setContinueTargetPC( nEnumTest );

        aCode.genNoParamCode( Ip.P_FOR_IN );

        // Sprung hinter die Schleife, Ziel wird spaeter gesetzt
        nCondJumpPos = aCode.genJmpCode( Ip.P_JMP_IF_FALSE, 0 );

          //  INSERT_LINENUMBER_PCodes
        if( aGenParam.isGenDbgInfos() )
            aCode.setStmtStartInfo( this );

        // Exactly one of the two start forms is set by the constructors; a non-assignable start
        // target is rejected.
        if( aStartNode != null ) {
            // Start generieren
            if( aStartNode.isLValue() == false )
                throw new ParserException(
                    1010,
                    getSrcStartPos(),
                    getSrcEndPos()
                );
            // The flag stops the identifier from emitting its statement codes while assigning the
            // key.
            aGenParam.setForInHeadFlag( true );
            aStartNode.genCode( aCode, aGenParam, false, bAsCondition, false );
            aGenParam.setForInHeadFlag( false );

        } else if( aVarStartNode instanceof VarNode ) {
            // Start generieren
            ((VarNode) aVarStartNode).genCodeForForIn( aCode, aGenParam );

        } else {
            throw new ParserException(
                1004,
                getSrcStartPos(),
                getSrcEndPos()
            );
        }

        // Holt den Key
        aCode.genNoParamCode( Ip.P_STORE_IN );

        // Anweisungen generieren
        if( aBlockNode != null )
            aBlockNode.genCode( aCode, aGenParam );

        // Ab an den Anfang
        aCode.genJmpCode( Ip.P_JMP, nEnumTest );

        // Hier weitermachen
        int nContinueTarget = aCode.getWritePos();
        // Both the failed test and break land here, ahead of the two codes 13.
        aCode.setJmpTarget( nCondJumpPos, nContinueTarget );

        // Break Anweisungen
        blockStmt.setBreakTargetPC( nContinueTarget );
        // Jumps recorded with unknown targets in the body are patched now that both targets exist.
        blockStmt.replaceUnknownBreakJumps( aCode );
        blockStmt.replaceUnknownContinueJumps( aCode );

        // Laufzeitvariablen wieder vom Stack entfernen
        aGenParam.decForInCount();
        aGenParam.decForInCount();
        // The two values left on the stack by the loop are dropped, matching the object and the
        // counter pushed at the start.
        aCode.genNoParamCode( Ip.P_POP );           // Enumname
        aCode.genNoParamCode( Ip.P_POP );           // Enumerator

        // Das Block-Statement nach oben geben
        aGenParam.restoreOldBlock( actBlock );

        // Letztes Label suchen ...
        String sLabel = getLabelName();
        // A labeled loop also patches the jumps recorded for its label, with the same targets.
        if( sLabel != null ) {
            BreakContBlock _aBlock = aGenParam.getBlockForLabel( sLabel );
            if( _aBlock != null ) {
                _aBlock.setBreakTargetPC( nContinueTarget );
                _aBlock.setContinueTargetPC( nEnumTest );
                _aBlock.replaceUnknownBreakJumps( aCode );
                _aBlock.replaceUnknownContinueJumps( aCode );
            }
        }
    }


    // ================= Debugger =================

    /**
     * Zeigt den Ausdruck an.
     */
    void show( PrintStream str ) {
        str.println( "FOR IN START.:" );
        if( aStartNode != null )
            aStartNode.show( str );
        if( aVarStartNode != null )
            aVarStartNode.show( str );
        str.println( "FOR IN OBJECT.:" );
        if( aObjectNode != null )
            aObjectNode.show( str );
        str.println( "FOR IN BLOCK:" );
        if( aBlockNode != null )
            aBlockNode.showList( str );
        str.println( "FOR IN END." );
    }
}
