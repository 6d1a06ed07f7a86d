package valnotia.js.comp;

/**	holds the parser status while nested structures
	(functions, loops and switches) are parsed.
*/
class ParserStatus
{

//	instance data members

	public boolean			bInFunction;
	public FunctionNode		pFcnNode;
	public int				iInWhile;
	public int				iInDoWhile;
	public int				iInSwitch;
	public int				iInFor;


//	constructors

	public ParserStatus() {

		reset();
	}

//	instance access methods

	public final void reset() {

		bInFunction = false;
		pFcnNode = null;
		iInWhile = 0;
		iInDoWhile = 0;
		iInSwitch = 0;
		iInFor = 0;
	}

	/**
	 * A switch counts as a loop here, so a bare break is allowed inside a switch.
	 */
	public final boolean isInLoop()
	{
		if( ( iInWhile <= 0 )
		&&	(iInFor <= 0 )
		&&  (iInDoWhile <= 0 )
		&&  (iInSwitch <= 0 ) )
			return false;
		else
			return true;
	}

	/**
	 * Counters above zero mean nesting; a nested switch increases the count.
	 */
	public final boolean isInSwitch()
	{
		if( iInSwitch <= 0 )
			return false;
		else
			return true;
	}
}
