/*
 * Collects the forward jumps of break and continue statements for one loop or label until their
 * targets are known, then patches them into a CodeBlock. A node creates the block and emits its
 * jumps, recording the segment position of each jump whose target is still UNKNOWN_PC. Once the
 * target is reached, it sets the target PC and calls the matching replace method. The with and
 * for-in counts captured at construction let break and continue work out how many scopes and stack
 * values to leave.
 */
package valnotia.js.comp;

import valnotia.js.base.ParserException;
import valnotia.js.ip.CodeBlock;
import valnotia.memory.Vector;

class BreakContBlock
{
    public BreakContBlock ( int iWithC, int iForInC )
	{
		clearBreakJumpList();
		clearContinueJumpList();
		iBreakTargetPC = iContinueTargetPC = UNKNOWN_PC;


		iWithCount = iWithC;
		iForInCount = iForInC;
	}


	private void clearContinueJumpList()
		 { pContinueJumpList = null; }

	private void clearBreakJumpList()
		 { pBreakJumpList = null; }


	/**
	 * The list is made on first use, so a block that never gets a pending jump keeps it null.
	 */
	public void		addUnknownBreakJump
	(
		int		iSegmPC
	)
	{
		if ( pBreakJumpList == null )
			pBreakJumpList = new Vector( 3 );
		pBreakJumpList.addElement( new Integer( iSegmPC ) );
	}

	/**
	 * The break target must be set before this call. For example, jumps recorded at 12 and 30 both
	 * get target 55. The list is then dropped, so a repeated call patches nothing.
	 */
	public void		replaceUnknownBreakJumps
	(
		CodeBlock	aWorkBlock
	)
	{
		if ( pBreakJumpList == null )
			return;

		Integer aSegmPC;
		for ( int i = 0, nCount = pBreakJumpList.size(); i < nCount; i++ )
		{
			aSegmPC = (Integer)pBreakJumpList.elementAt( i );
			aWorkBlock.setJmpTarget( aSegmPC.intValue(), iBreakTargetPC );
		}
		clearBreakJumpList();
	}

	public void	genErrorForContinue() throws ParserException
	{
		if ( pContinueJumpList != null && pContinueJumpList.size() > 0 )
			throw new ParserException( 2020 );
	}

	public void		addUnknownContinueJump
	(
		int		iSegmPC
	)
	{
		if ( pContinueJumpList == null )
			pContinueJumpList = new Vector( 3 );
		pContinueJumpList.addElement( new Integer( iSegmPC ) );
	}

	public void		replaceUnknownContinueJumps
	(
		CodeBlock	aWorkBlock
	)
	{
		if ( pContinueJumpList == null )
			return;

		Integer aSegmPC;
		for ( int i = 0, nCount = pContinueJumpList.size(); i < nCount; i++ )
		{
			aSegmPC = (Integer)pContinueJumpList.elementAt( i );
			aWorkBlock.setJmpTarget( aSegmPC.intValue(), iContinueTargetPC );
		}
		clearContinueJumpList();
	}


	public final int		getBreakTargetPC()
					{ return( iBreakTargetPC ); }

	public final void		setBreakTargetPC( int iPC )
					{ iBreakTargetPC = iPC; }

	public final int		getContinueTargetPC()
					{ return( iContinueTargetPC ); }

	public final void		setContinueTargetPC( int iPC )
					{ iContinueTargetPC = iPC; }

	public final int		getWithCount()
					{ return( iWithCount ); }

	public final int		getForInCount()
					{ return( iForInCount ); }


	/**
	 * Marks a target that has not been emitted yet; jumps generated with it are recorded for later
	 * patching.
	 */
	static public final int		UNKNOWN_PC = -1;

	private Vector				pBreakJumpList;
	private Vector				pContinueJumpList;
	private int					iBreakTargetPC;
	private	int					iContinueTargetPC;
	private int					iWithCount;
	private int					iForInCount;
};
