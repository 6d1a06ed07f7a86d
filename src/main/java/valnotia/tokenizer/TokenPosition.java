/*
 * A mutable source span made of line, column, start offset and end offset. merge widens a span so
 * it covers another one as well.
 */
package valnotia.tokenizer;

public class TokenPosition
{
	private int nLine, nCol, nStartPos, nEndPos;

	public int getLine()
	{
		return nLine;
	}
	public void setLine( int nLine )
	{
		this.nLine = nLine;
	}

	public int getCol()
	{
		return nCol;
	}
	public void setCol( int nCol )
	{
		this.nCol = nCol;
	}

	public int getStartPos()
	{
		return nStartPos;
	}
	public void setStartPos( int nStartPos )
	{
		this.nStartPos = nStartPos;
	}

	public int getEndPos()
	{
		return nEndPos;
	}
	/**
	 * Returns the value just stored so it can be used in the same expression.
	 */
	public int setEndPos( int nEndPos )
	{
		return this.nEndPos = nEndPos;
	}

	public void set( TokenPosition p )
	{
		set( p.nLine, p.nCol, p.nStartPos, p.nEndPos );
	}

	/**
	 * The own end is saved first because set(p) overwrites it. Example: this 10..20 merged with p
	 * 5..15 takes p's line, column and start 5 and keeps end 20.
	 */
	public void merge( TokenPosition p )
	{
		int nPos1 = nEndPos;
		
		if( p.nStartPos < nStartPos )
			set( p );
		if( p.nEndPos > nPos1 )
			nEndPos = p.nEndPos;
		else
			nEndPos = nPos1;
	}

	public void set( int nLine, int nCol, int nStartPos, int nEndPos )
	{
		this.nLine = nLine;
		this.nCol = nCol;
		this.nStartPos = nStartPos;
		this.nEndPos = nEndPos;
	}

	public TokenPosition()
	{
		set( 0, 0, 0, 0 );
	}

	public TokenPosition( int nLine, int nCol, int nStartPos, int nEndPos )
	{
		set( nLine, nCol, nStartPos, nEndPos );
	}

	public TokenPosition( TokenPosition p )
	{
		set( p );
	}

	/**
	 * Builds the copy through the copy constructor rather than Object.clone.
	 */
	public synchronized Object clone()
	{
		return new TokenPosition( this );
	}
}
