/*
 * Base class for an expression tree in which each node keeps a parent link, its source span and
 * its source text. Subclasses expose up to three children through the left, right and optional
 * getters and insert methods, which here default to null and no-ops. Tree printing climbs parent
 * links to the root, then descends through those getters, indenting each level with levelShift.
 */
package valnotia.js.comp;

import valnotia.js.base.ParserException;
import valnotia.js.ip.CodeBlock;

abstract public class ExprNode
    extends BaseNode
{
        private      ExprNode	aParentNode;
protected 	     String	sSrc;

	public   ExprNode (ExprNode aParent, 
										 int nStartPos, 
										 int nEndPos,
										 String sSrc )
	{
		super (nStartPos,nEndPos);
		// A null parent marks this node as a root; insertParent can replace the link later.
		aParentNode = aParent;
		this.sSrc 			= sSrc;
	}

	public boolean isSingleIdentifier()
	{
		return false;
	}

	protected void releaseMem( Tokenizer rTok )
	{};
	final	public  ExprNode	getParent()
	{
		return aParentNode;
	}

	final	public	void	insertParent( ExprNode aNP )
	{
		aParentNode = aNP;
	}

	final	public	boolean		hasParent()
	{
		if( aParentNode == null )
			return false;
		else
			return true;
	}

	protected ExprNode getLeftExpr()	
	{	return null; };

	protected ExprNode getRightExpr()	
	{	return null; };

	protected ExprNode getOptExpr()	
	{	return null; };

	protected void insertLeftExpr( ExprNode aNP ) throws ParserException 
	{};
	
	protected void insertRightExpr( ExprNode aNP ) throws ParserException 
	{};
	
	protected void insertOptExpr( ExprNode aNP ) throws ParserException 
	{};

	/**
	 * Follows parent links until one is null, so a node without a parent returns itself.
	 */
	final public ExprNode getRoot()
	{
		ExprNode aNode = this;
		while( aNode.getParent() != null )
			aNode = aNode.getParent();

		return aNode;
	}


	abstract public boolean isConstant();

	abstract public boolean isLValue();

	public void genCode( CodeBlock aCodeBlock,
											 CodeGenParam aParam,
											 boolean bStatement, 
											 boolean bObjectPush,
											 boolean bDontComp )
											 throws ParserException
	{};

	/**
	 * The reported error covers this node's span and source text.
	 */
	protected final void handleError( int nID ) throws ParserException
	{
		Parser.handleError( nID,iStartPos,iEndPos,sSrc,null );
	}

	/**
	 * Prints the whole tree from its root, not only this node.
	 */
	void show( java.io.PrintStream rOut )
	{
		(this).showTotalTree( rOut );
	}

	abstract void show( java.io.PrintStream rOut, int nLevel );


	void showTotalTree( java.io.PrintStream rOut )
	{
		getRoot().showTree( rOut );
	}


	void showTree( java.io.PrintStream rOut )
	{
		showTree( rOut, 1 );
	}
	
	private final static int nShiftValue = 2;

	/**
	 * Prints this node, then each non-null child in left, right, optional order after an indented
	 * label. Children go nShiftValue levels deeper, so a child of a level 1 node prints at level
	 * 3.
	 */
	void showTree( java.io.PrintStream rOut, int nLevel )
	{
		String 		LS = (this).levelShift( nLevel,nShiftValue );
		ExprNode 	aChild;
	
		(this).show( rOut, nLevel );

		if( (aChild=(this).getLeftExpr()) != null )
		{
			rOut.print( LS+"L:" );
			aChild.showTree( rOut, nLevel+nShiftValue );
		};

		if( (aChild=(this).getRightExpr()) != null )
		{
			rOut.print( LS+"R:" );
			aChild.showTree( rOut, nLevel+nShiftValue );
		};

		if( (aChild=(this).getOptExpr()) != null )
		{
			rOut.print( LS+"OPT:" );
			aChild.showTree( rOut, nLevel+nShiftValue );
		};
	}


	static String levelShift( int nLevel )
	{
		return levelShift( nLevel,nShiftValue ); 
	}
	
	/**
	 * Builds one block of nShiftValue spaces, then repeats it nLevel times; level 3 with shift 2
	 * gives six spaces. A zero or negative count gives an empty string.
	 */
	static String levelShift( int nLevel, int nShiftValue )
	{
		String aStr;
		String aLevelStr = "";
		String aLevelGotStr = "";
		for( int i=0 ; i<nShiftValue ; i++ )
			aLevelGotStr += " ";

		for( int i=0 ; i<nLevel ; i++ )
			aLevelStr += aLevelGotStr;

		aStr = new String( aLevelStr ); 
			
		return aStr;
	}
}
