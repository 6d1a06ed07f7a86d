package valnotia.js.comp;

import valnotia.js.base.ParserException;
import valnotia.js.ip.CodeBlock;
import valnotia.js.ip.Ip;

/**
    Ermoeglicht die verwaltung der switch-Anweisung.
    Der BlockNode enthaelt neben den verschiedenen case-Nodes auch
    maximal eine default-Node, die in der Abarbeitung
    als Defaultfall equivalent zu einem CaseNode behandelt wird.

	@see	CaseNode
	@see	BreakNode
 */

class SwitchNode extends StatementNode
{
	/**
		Die zu verwerte Expression
	*/
	protected ExprNode		aExprNode;

	/**
		Der Block in dem die Case-Aufrufe stehen.
		Es darf immer nur eine DefaultNode vorkommen.
	*/
	protected StatementNode aBlockNode;

    public SwitchNode( int startnr, int endnr, ExprNode aExprNode, StatementNode aBlockNode )
	{
        super( startnr, endnr );
		this.aExprNode  = aExprNode;
		this.aBlockNode = aBlockNode;
    }

	public void genCode( CodeBlock aCode, CodeGenParam a ) throws ParserException
	{
		// The switch opens its own break/continue block; the old one is put back at the end so
		// that enclosing loops keep their own targets.
		BreakContBlock aOldBlk= a.getActBlock();
		// The switch value is counted before the block is made, so only jumps out of the switch
		// pop it.
		a.incForInCount();
		BreakContBlock aActBlk = a.setNewActBlock();

		aCode.genSourcePCode( a.getSourceFromPos( getSrcStartPos(), getSrcEndPos() ) );

		if( a.isGenDbgInfos() )
        	aCode.setStmtStartInfo( this );

		// The switch value is left on the stack here; every case test works against it, and it is
		// dropped after the break target.
		aExprNode.genCode( aCode, a, false, true, false );

		// Folgt dem default-Zweig noch ein CASE, werden die Statements
		// des default-Zweigs erst am Ende generiert.
    	StatementNode pFirstDefaultNode = null;

    	StatementNode pCurrent = ((BlockNode)aBlockNode).getFirstStatement();
		int			  nLastCaseJmpTrg = -1;
		int			  nDefaultTrgPos  = -1;
		int			  nDefaultJmpPos  = -1;
		boolean		  bFinishTotalCodeBlock = false;
		// Gibt an, ob ein vorheriger CASE-Block ohne break durchfaellt;
		// dann wird der Vergleich des naechsten CASE uebersprungen.
		boolean		  bInCaseBlock = false;
		while( pCurrent != null )
		{
			if( pCurrent instanceof CaseNode )
	        {
	        	int nJmpPos = -1;

				// Nur wenn vorher auch schon ein CASE-Block stand
	        	if( bInCaseBlock )
	        		nJmpPos = aCode.genJmpCode( Ip.P_JMP, -1 );
	        	bInCaseBlock = true;

				if( nLastCaseJmpTrg != -1 )
				{
					aCode.setJmpTarget( nLastCaseJmpTrg, aCode.getWritePos() );
					nLastCaseJmpTrg = -1;
				}

				aCode.genNoParamCode( Ip.P_DUP_TOP );
			    pCurrent.genCode( aCode, a );
				aCode.genNoParamCode( Ip.P_EQ );
		        // If the test fails, this conditional jump is patched to the next case's test or,
		        // failing that, to the default code or the end.
		        nLastCaseJmpTrg = aCode.genJmpCode( Ip.P_JMP_IF_FALSE, -1 );
				if( nJmpPos != -1 )
					aCode.setJmpTarget( nJmpPos, aCode.getWritePos() );
			}
			else
			{
				if( bFinishTotalCodeBlock )
				{
					nDefaultTrgPos = aCode.getWritePos();
					bFinishTotalCodeBlock = false;
				}

				// Wurde ein CASE-Block beendet ?
				if( pCurrent instanceof BreakNode )
					bInCaseBlock = false;

				pCurrent.genCode( aCode, a );
			}

			// A default followed by further cases has its statements left out here and written
			// after the last case, so every case test runs before default is taken.
			if( pCurrent instanceof DefaultNode )
			{
				if( pFirstDefaultNode == null )
				{
					pFirstDefaultNode = pCurrent;
					StatementNode pNext = pCurrent.getSucc();
					while( pNext != null &&
						   !(pNext instanceof CaseNode) &&
						   !(pNext instanceof DefaultNode) )
						pNext = pNext.getSucc();
					if( pNext != null )
					{
						// A case falling through goes on in the default code at the end.
						if( bInCaseBlock )
							nDefaultJmpPos = aCode.genJmpCode( Ip.P_JMP, -1 );
						pCurrent = pNext;
						// The next statement that is not a case becomes the point where control
						// jumps after the default code has run at the end.
						bFinishTotalCodeBlock = true;
						continue;
					}
					pFirstDefaultNode = null;
					if( nLastCaseJmpTrg != -1 )
					{
						aCode.setJmpTarget( nLastCaseJmpTrg, aCode.getWritePos() );
						nLastCaseJmpTrg = -1;
					}
				}
				else
					throw new ParserException( 2024, getSrcStartPos(), getSrcEndPos() );
			}
			pCurrent = pCurrent.getSucc();
		}

		// The code of the last case goes on to the end, not into the default statements put here.
		if( pFirstDefaultNode != null )
			aActBlk.addUnknownBreakJump( aCode.genJmpCode( Ip.P_JMP, -1 ) );
		if( nLastCaseJmpTrg != -1 )
		{
			aCode.setJmpTarget( nLastCaseJmpTrg, aCode.getWritePos() );
			nLastCaseJmpTrg = -1;
		}
		if( pFirstDefaultNode != null )
		{
			// Die Statements des default-Zweigs ans Ende generieren
			if( nDefaultJmpPos != -1 )
				aCode.setJmpTarget( nDefaultJmpPos, aCode.getWritePos() );
			pCurrent = pFirstDefaultNode.getSucc();
			while( pCurrent != null &&
				   !(pCurrent instanceof CaseNode) &&
				   !(pCurrent instanceof DefaultNode) )
			{
				pCurrent.genCode( aCode, a );
				pCurrent = pCurrent.getSucc();
			}

			if( nDefaultTrgPos != -1 )
				aCode.genJmpCode( Ip.P_JMP, nDefaultTrgPos );
		}

		// Breaks inside the switch jump to here, and continue is reported as an error because a
		// switch cannot be the target of one.
		aActBlk.setBreakTargetPC( aCode.getWritePos() );
		aActBlk.replaceUnknownBreakJumps( aCode );
		aActBlk.genErrorForContinue();

		aCode.genNoParamCode( Ip.P_POP );
		a.decForInCount();
		// A break to the switch's label pops the value itself, so it lands after the pop.
		String sLabel = getLabelName();
		if( sLabel != null && a.getBlockForLabel( sLabel ) != null )
		{
			a.getBlockForLabel( sLabel ).setBreakTargetPC( aCode.getWritePos() );
			a.getBlockForLabel( sLabel ).replaceUnknownBreakJumps( aCode );
			a.getBlockForLabel( sLabel ).genErrorForContinue();
		}
		// ActBlock zurueckcopieren
		a.restoreOldBlock( aOldBlk );
	}

	void show( java.io.PrintStream aOStm )
	{
		aOStm.println("SWITCH COND.:");
		if( aExprNode != null )
			aExprNode.show( aOStm );
		aOStm.println("SWITCH BLOCK:");
		if( aBlockNode != null )
			aBlockNode.showList( aOStm );
		aOStm.println("SWITCH BLOCK END.");
	}
}
