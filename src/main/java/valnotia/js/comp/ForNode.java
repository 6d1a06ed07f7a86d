/*
 * Generates interpreter codes for a for loop in this layout: initializer; start: condition,
 * P_JMP_IF_FALSE to end; body; continue target: loop expression, P_JMP to start; end. A fresh
 * break/continue block is made current while the body is generated. Afterwards its pending jumps
 * are patched to the end and the continue target, and the outer block is restored. If the loop has
 * a label, the label's block receives the same two targets. The initializer is either one
 * expression or a chain of statement nodes reached through getSucc.
 */
package valnotia.js.comp;

import java.io.PrintStream;

import valnotia.js.base.ParserException;
import valnotia.js.ip.CodeBlock;
import valnotia.js.ip.Ip;

/**
 ******************************************************************************
 * For - Klasse
 ******************************************************************************
 */
class ForNode
    extends StatementNode
{
    /** Initialisierung. */
    protected ExprNode aStartNode;
    /** Bezeichnerliste (Alternative zu aStartNode) **/
    protected StatementNode aVarStartNode;
    /** contains the condition */
    protected ExprNode aCondNode;
    /** contains the loop expression */
    protected ExprNode aLoopNode;
    /** Block. */
    protected StatementNode aBlockNode;


    // ------------------------------------------------------- Funktionen ----

    /**
     * Ctor
     */
    public ForNode(
        int startPos,
        int endPos,
        ExprNode start,
        ExprNode cond,
        ExprNode loop,
        StatementNode aBlockNode
    ) {
        // This constructor is for an expression initializer and leaves aVarStartNode null.
        super( startPos, endPos );
        this.aStartNode = start;
        this.aVarStartNode = null;
        this.aCondNode = cond;
        this.aLoopNode = loop;
        this.aBlockNode = aBlockNode;
    }

    /**
     * Ctor
     */
    public ForNode(
        int startPos,
        int endPos,
        StatementNode var,
        ExprNode cond,
        ExprNode loop,
        StatementNode aBlockNode
    ) {
        // This constructor is for a statement-chain initializer and leaves aStartNode null.
        super( startPos, endPos );
        this.aStartNode = null;
        this.aVarStartNode = var;
        this.aCondNode = cond;
        this.aLoopNode = loop;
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

        String  sLabel = null;
        BreakContBlock  _aBlock = null;
        BreakContBlock  actBlock  = null;
        BreakContBlock  blockStmt = null;

        // With the single-line IDE flag set, statement start info is skipped for the loop and its
        // loop expression, but not for the condition.
        boolean SingleLineIDE = aGenParam.isSingleLineIDE();
        boolean genDebugger   = aGenParam.isGenDbgInfos();

        // Stays -1 when there is no condition; the patch at the end is guarded by the same null
        // check.
        int nCondJumpPos   = -1;

        // Alten Block merken ...
        actBlock = aGenParam.getActBlock();

        // Aktuellen Block beim Kode-Parameterblock anmelden
        blockStmt = aGenParam.setNewActBlock();

        // Emits the loop's own source text, taken from its start and end positions.
        aCode.genSourcePCode( aGenParam.getSourceFromPos( getSrcStartPos(), getSrcEndPos() ) );

          //  INSERT_LINENUMBER_PCodes
        if( genDebugger && !SingleLineIDE )
            aCode.setStmtStartInfo( this );

        // Start generieren
        if( aStartNode != null ) {
             // With the flags false, the initializer's result is discarded.
             aStartNode.genCode( aCode, aGenParam, false, false, false ); }


        // Start generieren
        if( aVarStartNode != null ) {
           // Each statement of the chain is generated in order, for example each declaration of a
           // var list.
           StatementNode curStmt = aVarStartNode;
           while( curStmt != null ) {
                curStmt.genCode( aCode, aGenParam );
                curStmt = curStmt.getSucc();
            }
        }

        // Schleifenanfang setzen
        int nLoopStartPos = aCode.getWritePos();

        // Abbruchbedingung generieren
        if( aCondNode != null ) {
            if( genDebugger ) {
                aCode.setStmtStartInfo( aCondNode  );
            }
            // bAsCondition true keeps the value on the stack for the jump. The jump target 0 is a
            // placeholder patched once the end position is known. Without a condition no test is
            // emitted, and the loop ends only through a jump out of it.
            aCondNode.genCode( aCode, aGenParam, false, true, false );
            nCondJumpPos = aCode.genJmpCode( Ip.P_JMP_IF_FALSE, 0 );
        }

        // Anweisungen
        if( aBlockNode != null ) {
            aBlockNode.genCode( aCode, aGenParam ); }


        // Hier weitermachen
        int nContinueTarget = aCode.getWritePos();
        // The continue target is the loop expression, so `continue` runs it before the condition
        // is tested again.
        blockStmt.setContinueTargetPC( nContinueTarget );

        if( aLoopNode != null ) {
            if( genDebugger && !SingleLineIDE )
                aCode.setStmtStartInfo( aLoopNode );
            // The loop expression's value is discarded like the initializer's.
            aLoopNode.genCode( aCode, aGenParam, false, false, false );
        }

        //  ab an den anfang
        aCode.genJmpCode( Ip.P_JMP, nLoopStartPos );

        //  hiermit ist man raus aus der schleife
        int nLoopEndPos = aCode.getWritePos();

        //  hier ist die condition nicht erfuellt, also muss man dort hin springen
        if( aCondNode != null )
                aCode.setJmpTarget( nCondJumpPos, nLoopEndPos );

        // Break Anweisungen
        blockStmt.setBreakTargetPC( nLoopEndPos );
        // Resolves every break and continue recorded in this loop's block while the body was
        // generated.
        blockStmt.replaceUnknownBreakJumps( aCode );
        blockStmt.replaceUnknownContinueJumps( aCode );

        // Das Block-Statement nach oben geben
        aGenParam.restoreOldBlock( actBlock );

        // Letztes Label suchen ...
        sLabel = getLabelName();
        // Runs after the outer block is restored, so a labelled `break lbl` or `continue lbl` from
        // nested code also lands on this loop's end and continue target.
        if( sLabel != null ) {
            _aBlock = aGenParam.getBlockForLabel( sLabel );
            if( _aBlock != null ) {
                _aBlock.setBreakTargetPC( nLoopEndPos );
                _aBlock.setContinueTargetPC( nContinueTarget );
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
        // Prints the parts in the order initializer, condition, loop expression, body, skipping
        // any that are null.
        str.println( "FOR START.:" );
        if( aStartNode != null )
            aStartNode.show( str );
        if( aVarStartNode != null )
            aVarStartNode.show( str );
        str.println( "FOR COND.:" );
        if( aCondNode != null )
            aCondNode.show( str );
        str.println( "FOR LOOP:" );
        if( aLoopNode != null )
            aLoopNode.show( str );
        str.println( "FOR BLOCK:" );
        if( aBlockNode != null )
            aBlockNode.showList( str );
        str.println( "FOR END." );
    }
}
