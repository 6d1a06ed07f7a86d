/*
 * Holds one lexical token: a type code from the TT_ constants, an optional AtomUnion value, an
 * integer ID, a start offset, and optionally a slice of a char array with the token's source text.
 * Identifier tokens can later be retyped to keyword, operator, boolean or null, but only while
 * they are still TT_IDENTIFIER. getRepresentation prefers the stored slice and otherwise rebuilds
 * the text from the value. toString, getString_HTML and getEndPos all build on that text.
 */
package valnotia.tokenizer;

import valnotia.memory.AtomUnion;

public class Token
{
	public final static int TT_IDENTIFIER	= 1;
	public final static int TT_WHITESPACE	= 2;
	public final static int TT_STRING		= 3;
	public final static int TT_HTMLSTRING	= 4;
	public final static int TT_LONG			= 5;
	public final static int TT_DOUBLE		= 6;
	public final static int TT_BOOLEAN		= 7;
	public final static int TT_NULLOBJECT	= 8;
	public final static int TT_CHAR			= 9;
	public final static int TT_EOL			= 10;
	public final static int TT_LONG2DOUBLE	= 11;
	public final static int TT_COMMENT		= 12;
	public final static int TT_SKIP			= 13;
	public final static int TT_ERROR		= 14;
	public final static int TT_OPERATOR		= 15;
	public final static int TT_KEYWORD		= 16;

	/**
	 * One of the TT_ constants; it decides which getter and which branch of the representation and
	 * HTML code applies.
	 */
	private int				m_nType;
	private AtomUnion		m_pValue;
	/**
	 * Source text is the slice from iPos of length iLen; null means the text must be rebuilt from
	 * the value.
	 */
	public char[] 			pRepresentation;
	public int 				iPos;
	public int 				iLen;
	/**
	 * Holds a keyword or operator ID, or an error ID; getID and getErrorID read this same field.
	 */
	private int 			m_nID;
	private int 			m_nStartPos;
	private boolean			m_bStringEscape;

	public Token ( int nType, AtomUnion pValue, int nStartPos )
	{
		setValue( nType, pValue, nStartPos );
	}

    public Token( int nType, int nValue, int nStartPos )
    {
		setValue( nType, nValue, nStartPos );
    }

	/**
	 * Clears the ID and the representation, so a later getRepresentation derives its text from
	 * pValue.
	 */
	protected final void setValue( int nType, AtomUnion pValue, int nStartPos )
	{
		m_nType = nType;
		m_pValue = pValue;
		m_nID = 0;
		pRepresentation = null;
		m_nStartPos = nStartPos;
	}

	/**
	 * For tokens whose only payload is an integer ID. The value is cleared, so getRepresentation
	 * then only works from a representation set afterwards or for types that need no value.
	 */
	protected final void setValue( int nType, int nValue, int nStartPos )
	{
		m_nType = nType;
		m_pValue = null;
		m_nID = nValue;
		pRepresentation = null;
		m_nStartPos = nStartPos;
		m_bStringEscape = false;
	}

	/**
	 * Writes into the AtomUnion already held, so a value must have been set before; the old
	 * representation is dropped because it no longer matches the character.
	 */
	final void setValue( char cValue, int nStartPos )
    {
		m_pValue.setChar( cValue );
		pRepresentation = null;
		m_nStartPos = nStartPos;
    }

	public final void setRepresentation( char[] pArray, int _iPos, int _iLen )
	{
		pRepresentation = pArray;
		iPos = _iPos;
		iLen = _iLen;
	}

	public final void setRepresentation( String aRepresentation )
	{
		pRepresentation = aRepresentation.toCharArray();
		iPos = 0;
		iLen = aRepresentation.length();
	}

	public final void setStartPos( int nStartPos )
	{
		m_nStartPos = nStartPos;
	}

	/**
	 * Passes the held value to the caller and leaves the token without a value or a
	 * representation.
	 */
	final AtomUnion removeValue()
	{
		AtomUnion pBackValue = m_pValue;
		m_pValue = null;
		pRepresentation = null;
		return pBackValue;
	}

	/**
	 * Without a slice, strings get double quotes and HTML strings get single quotes, for example
	 * the string ab gives "ab". Types not listed, such as TT_DOUBLE, give the fixed text <UNKNOWN>
	 * followed by a space.
	 */
	public final String getRepresentation()
	{
		if( pRepresentation != null )
			return new String( pRepresentation, iPos, iLen );
		String aRepresentation = "";
		switch( m_nType )
		{
        case TT_STRING:
			aRepresentation = '"' + getString() + '"';
            break;
        case TT_HTMLSTRING:
			aRepresentation = "'"  + getString() + "'";
            break;
	    case TT_LONG:
	    	aRepresentation = Long.toString( getLong() );
	       	break;
        case TT_BOOLEAN:
			aRepresentation = getBoolean() ? "true":"false";
            break;
        case TT_CHAR:
			aRepresentation = String.valueOf( getChar() );
            break;
	    default:
	    	aRepresentation = "<UNKNOWN> ";
			break;
		}
		return aRepresentation;
	}

	public int getType()
	{
		return m_nType;
	}
	public void setType( int nType )
	{
		m_nType = nType;
	}
	/**
	 * Retypes the token only if it is still an identifier, so a second retype call has no effect.
	 */
	public void identifierToKeyword( int nID )
	{
		if( m_nType == TT_IDENTIFIER )
		{
			m_nType = TT_KEYWORD;
			m_nID = nID;
		}
	}
	public void identifierToOperator( int nID )
	{
		if( m_nType == TT_IDENTIFIER )
		{
			m_nType = TT_OPERATOR;
			m_nID = nID;
		}
	}
	public void identifierToBoolean( AtomUnion _value )
	{
		if( m_nType == TT_IDENTIFIER )
		{
			m_pValue = _value;
			m_nType = TT_BOOLEAN;
		}
	}
	public void identifierToNull()
	{
		if( m_nType == TT_IDENTIFIER )
		{
			m_nType = TT_NULLOBJECT;
		}
	}


	public final String getTypeRepresentation()
	{
		return getTypeString( m_nType );
	}

    public int getID()
    {
		return m_nID;
    }

	public int getErrorID()
	{
		return m_nID;
	}

    public int getStartPos()
    {
		return m_nStartPos;
    }

    /**
     * The length comes from getRepresentation, so it also counts rebuilt text. Example: a
     * TT_STRING token with value ab, start 10 and no slice gives 10 + 4 = 14.
     */
    public int getEndPos()
    {
		return m_nStartPos + getRepresentation().length();
    }

	public void setErrorID( int nID )
	{
		m_nID = nID;
	}

	/**
	 * These slice getters need a representation set beforehand; with a null array the String
	 * constructor throws.
	 */
	public final String getIdentifier()
	{
		return new String( pRepresentation, iPos, iLen );
	}

	public String getWhiteSpace()
	{
		return new String( pRepresentation, iPos, iLen );
	}

	public String getString()
	{
		return (String)m_pValue.getObject();
	}

	public long getLong()
	{
		return m_pValue.getLong();
	}

	public double getDouble()
	{
		return m_pValue.getDouble();
	}

	public boolean getBoolean()
	{
		return m_pValue.getBoolean();
	}
	public Object getObject()
	{
		return null;
	}
	public char getChar()
	{
		return m_pValue.getChar();
	}
	public double getLong2Double()
	{
		return m_pValue.getDouble();
	}

	public final String getComment()
	{
		return new String( pRepresentation, iPos, iLen );
	}

	public final String getError()
	{
		return new String( pRepresentation, iPos, iLen );
	}

	void setStringEscape( boolean bEscape )
	{
		m_bStringEscape = bEscape;
	}
	public boolean isStringEscape()
	{
		return m_bStringEscape;
	}

    /**
     * returns a readable string representing the token
     *
     */
    public String toString()
    {
		// EOL tokens print only their type name, so an EOL token gives "EOL" followed by two
		// spaces.
		String aRepresentation = getRepresentation();

        switch( m_nType )
        {
        case TT_EOL:
			aRepresentation = "";
            break;
		}

        return getTypeRepresentation() + " " + aRepresentation + " ";
	}

    /**
     * returns a HTML string representing the token
     *
     */
    public String getString_HTML()
    {
		String aStringHTML = "";

        // Each type gets a font colour. Strings and whitespace are emitted without a font tag but
        // with tabs expanded. An EOL token becomes a line break, and a type outside the list gives
        // an empty string.
        switch( m_nType )
        {
		case TT_IDENTIFIER:
        case TT_CHAR:
			aStringHTML = "<FONT COLOR=\"BLACK\">" + getRepresentation() + "</FONT>";
            break;
        case TT_EOL:
			aStringHTML = "<BR>";
            break;
        case TT_OPERATOR:
        case TT_KEYWORD:
			aStringHTML = "<FONT COLOR=\"BLUE\">" + getRepresentation() + "</FONT>";
            break;
        case TT_LONG:
        case TT_DOUBLE:
        case TT_LONG2DOUBLE:
        case TT_BOOLEAN:
			aStringHTML = "<FONT COLOR=\"GREEN\">" + getRepresentation() + "</FONT>";
            break;
        case TT_NULLOBJECT:
			aStringHTML = "<FONT COLOR=\"GREEN\">" + "null" + "</FONT>";
            break;
		case TT_HTMLSTRING:
        case TT_STRING:
			aStringHTML = replaceTabs( getRepresentation() );
            break;
		case TT_COMMENT:
			aStringHTML = "<FONT COLOR=\"GRAY\">" + replaceTabs( getRepresentation() ) + "</FONT>";
            break;
		case TT_SKIP:
			aStringHTML = "<FONT COLOR=\"YELLOW\">" + replaceTabs( getRepresentation() ) + "</FONT>";
            break;
        case TT_ERROR:
			aStringHTML = "<FONT COLOR=\"RED\">" + replaceTabs( getRepresentation() ) + "</FONT>";
            break;
		case TT_WHITESPACE:
			aStringHTML = replaceTabs( getRepresentation() );
            break;
		}

        return aStringHTML;
	}

	/**
	 * Each pass replaces the last tab with four spaces and searches again; the inserted spaces
	 * hold no tabs, so the loop ends. Example: "a\tb" becomes "a    b".
	 */
	private String replaceTabs( String aString )
	{
		String aBack = aString;
		int nIdx;

		while( (nIdx=aBack.lastIndexOf( '\t' )) != -1 )
			aBack = aBack.substring( 0, nIdx ) + "    " + aBack.substring( nIdx+1 );

		return aBack;
	}

    /**
     * Covers every TT_ constant; any other number gives an empty string.
     */
    public static String getTypeString( int nType )
    {
		String aTypeString = "";

        switch( nType )
        {
        case TT_IDENTIFIER:
			aTypeString = "IDENTIFIER";
            break;
        case TT_OPERATOR:
			aTypeString = "OPERATOR";
            break;
        case TT_KEYWORD:
			aTypeString = "KEYWORD";
            break;
        case TT_LONG:
			aTypeString = "LONG";
            break;
        case TT_LONG2DOUBLE:
			aTypeString = "LONG2DOUBLE";
            break;
        case TT_DOUBLE:
			aTypeString = "DOUBLE";
            break;
        case TT_BOOLEAN:
			aTypeString = "BOOLEAN";
            break;
		case TT_STRING:
			aTypeString = "STRING";
            break;
		case TT_HTMLSTRING:
			aTypeString = "HTMLSTRING";
            break;
		case TT_CHAR:
			aTypeString = "CHAR";
            break;
		case TT_WHITESPACE:
			aTypeString = "WHITESPACE";
            break;
		case TT_EOL:
			aTypeString = "EOL";
            break;
		case TT_COMMENT:
			aTypeString = "COMMENT";
            break;
		case TT_SKIP:
			aTypeString = "SKIP";
            break;
        case TT_ERROR:
			aTypeString = "ERROR";
            break;
        case TT_NULLOBJECT:
			aTypeString = "NULLOBJECT";
            break;
		}

        return aTypeString;
	}
}
