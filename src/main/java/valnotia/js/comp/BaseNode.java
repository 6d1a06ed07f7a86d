/*
 * Holds a syntax node's start and end source positions, set once in the constructor and returned
 * through final getters.
 */
package valnotia.js.comp;

import valnotia.js.ip.BaseNodeAccess;

public class BaseNode implements BaseNodeAccess
{
	public	BaseNode
	(
		int			iStartPos,
		int			iEndPos
	)
	{
		this.iStartPos	= iStartPos;
		this.iEndPos	= iEndPos;
	}


	public final int getSrcStartPos( )
		{ return( iStartPos ); }
	public final int getSrcEndPos( )
		{ return( iEndPos ); }



	protected	int				iStartPos;

	protected	int				iEndPos;
};
