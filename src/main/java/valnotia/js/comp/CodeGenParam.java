/*
 * Carries the state shared by the nodes during one code generation. That state covers the debug
 * and IDE flags, the nesting depth of with and for-in statements, the function or eval being
 * compiled, the current break/continue block and the registered labels. Loop nodes swap in a new
 * block with setNewActBlock and put the saved one back with restoreOldBlock. Labeled statements
 * are looked up through getBlockForLabel in a list filled by addLabel and emptied by removeLabel.
 */
package valnotia.js.comp;

import valnotia.js.base.ParserException;
import valnotia.js.ip.FunctionInfo;
import valnotia.memory.Vector;

class CodeGenParam
{
	public	CodeGenParam()
	{
		this( false, false );
	}

	public	CodeGenParam
	(
		boolean		bGenFlag,
		boolean		bIsSingleLineIDE
	)
	{
		bGenDbgInfos	= bGenFlag;

		bSingleLineIDE	= bIsSingleLineIDE;

		iForInCount		= iWithCount = 0;

		aLabelList		= new Vector( 2, 3 );
	}


	public final boolean	isGenDbgInfos()
		{ return( bGenDbgInfos ); }

	public final void		setGenDbgInfos( boolean bFlag )
		{ bGenDbgInfos = bFlag; }

	public final boolean	isSingleLineIDE
	()
	{
		return bSingleLineIDE;
	}


	public final boolean	isInForInHead()
		{ return( bIsInForInHead ); }

	public final void		setForInHeadFlag( boolean bFlag )
		{ bIsInForInHead = bFlag; }

	/**
	 * True exactly while a FunctionInfo for eval has been set, false after construction.
	 */
	public final boolean	isInEval()
		{
			if ( pEvalInfo == null )
				return( false );
			return( true );
		}

	public final boolean	isInFunction()
		{
			if ( pFcnInfo == null )
				return( false );
			return( true );
		}

	public final boolean	isInForIn()
		{
			if ( iForInCount <= 0 )
				return( false );
			return( true );
		}
	public final void		incForInCount()
		{ iForInCount++; }

	public final void		decForInCount()
		{ iForInCount--; }

	public final int		getForInCount()
		{ return( iForInCount ); }


	public final boolean	isInWith()
		{
			if ( iWithCount <= 0 )
				return( false );
			return( true );
		}
	public final void		incWithCount()
		{ iWithCount++; }

	public final void		decWithCount()
		{ iWithCount--; }

	public final int		getWithCount()
		{ return( iWithCount ); }


	public final void		setEvalInfo( FunctionInfo pEval )
		{ pEvalInfo = pEval; }

	public final FunctionInfo		getEvalInfo()
		{ return( pEvalInfo ); }

	public final void		setFunctionInfo( FunctionInfo pFcnInfo )
		{ this.pFcnInfo = pFcnInfo; }

	public final FunctionInfo		getFunctionInfo()
		{ return( pFcnInfo ); }


	public final String getSourceFromPos( int iStartPos, int iEndPos )
		{ return ( new String( "CodeGenParam.getSourceFromPos() not implemented" ) ); }


	public final BreakContBlock getActBlock()
		{ return( pActBlock ); }

	/**
	 * The new block snapshots the current with and for-in counts, so a later break from it leaves
	 * exactly the scopes entered after this point. Callers keep the previous block to restore it
	 * afterwards.
	 */
	public final BreakContBlock setNewActBlock()
		{
			pActBlock = new BreakContBlock( getWithCount(), getForInCount() );
			return( pActBlock );
		}

	public final void restoreOldBlock( BreakContBlock pOldBlock )
		{ pActBlock = pOldBlock; }


	/**
	 * Labels are compared with equals across the whole list, so adding a name already present
	 * throws ParserException 2022. The label's block captures the with and for-in counts current
	 * when the label is added.
	 */
	public final void	addLabel( String sNewLabel ) throws ParserException
	{
		if ( getBlockForLabel( sNewLabel ) != null )
			throw new ParserException( 2022 );

        aLabelList.addElement( new LabelListElem( sNewLabel, new BreakContBlock( getWithCount(), getForInCount() ) ) );
	}

	/**
	 * Removes only the first matching entry and does nothing when the label is absent.
	 */
	public final void	removeLabel( String sOldLabel )
	{
		LabelListElem pElem;
		for ( int i = 0, nSize = aLabelList.size(); i < nSize; i++ )
		{
			pElem = (LabelListElem)aLabelList.elementAt( i );
			if ( pElem.sLabelName.equals( sOldLabel ) )
			{
				aLabelList.removeElementAt( i );
				return;
			}
		}
	}


	public final BreakContBlock	getBlockForLabel( String sThisLabel )
	{
		LabelListElem pElem;
		for ( int i = 0, nSize = aLabelList.size(); i < nSize; i++ )
		{
			pElem = (LabelListElem)aLabelList.elementAt( i );
			if ( pElem.sLabelName.equals( sThisLabel ) )
				return( pElem.aBlock );
		}
		return( null );
	}


	private	boolean			bGenDbgInfos,
							bSingleLineIDE,
							bIsInForInHead;

	// iForInCount counts the values enclosing for-in (2) and switch (1) statements keep on the stack
	private	int				iWithCount,
							iForInCount;

	private	FunctionInfo	pFcnInfo,
							pEvalInfo;

	private	Vector			aLabelList;
	private	BreakContBlock	pActBlock;
};
