/*
 * Turns character data supplied in chunks into a stream of tokens: whitespace runs, identifiers,
 * long and double literals, double- and single-quoted strings, C, C++ and HTML-style comments,
 * line ends, and single characters. setData installs a copy of each chunk, and baseNextToken
 * drives a state machine held in iActionState. When a chunk runs out, baseNextToken saves the
 * unfinished token text in aASBuffer and calls queryData; makeBuffer later joins the saved and
 * current text. State 2 from queryData means end of input, at which point a pending token is
 * finished or reported as an error token. skipToken uses the same buffers to swallow a nested
 * block between two delimiter characters, ignoring delimiters inside strings and comments, while
 * tokens and their AtomUnion values are pooled and come back through releaseToken.
 */
package valnotia.tokenizer;

import valnotia.concepts.QueryData;
import valnotia.memory.AtomUnion;
import valnotia.memory.AtomUnionCache;
import valnotia.memory.CharBuffer;
import valnotia.memory.LocalAtomHeap;
import valnotia.memory.Stack;
import valnotia.memory.UnionAccess;

/**
 * The QueryData methods share iState with the scanners: setData sets 1 when a chunk is installed
 * and queryData sets 2. Every scanning branch reads state 2 with an exhausted chunk as the end of
 * input rather than as a wait for more data.
 */
public class Tokenizer implements QueryData {

    /**
     * Error codes stored on TT_ERROR tokens through setErrorID; getErrorText turns each into a
     * short message.
     */
    public static final int EID_LONG_FORMAT = 1;
    public static final int EID_DOUBLE_FORMAT = 2;
    public static final int EID_UNTERMINATED_STRING = 3;
    public static final int EID_UNTERMINATED_COMMENT = 4;
    public static final int EID_UNTERMINATED_SKIP = 5;


    /**
     * Values for iNumTokenMode, chosen by setJavaNumTokenMode and setCNumTokenMode; the JSCRIPT
     * mode is zero, the field's default, so a new tokenizer starts in it.
     */
    private static final int NUM_TOKEN_MODE_JSCRIPT = 0;
    private static final int NUM_TOKEN_MODE_JAVA = 1;
    private static final int NUM_TOKEN_MODE_C = 2;


    /**
     * Bit flags OR-ed together in aCharTypeTab, so one character can carry several roles; a digit,
     * for example, both continues an identifier and starts a number. They are tested through is().
     */
    protected static final short CHAR_START_IDENTIFIER = 0x0001;
    protected static final short CHAR_IN_IDENTIFIER = 0x0002;
    protected static final short CHAR_START_NUMBER = 0x0004;
    protected static final short CHAR_IN_NUMBER = 0x0008;
    protected static final short CHAR_IN_HEX_NUMBER = 0x0010;
    protected static final short CHAR_IN_OCT_NUMBER = 0x0020;
    /**
     * Spaces and tabs only; carriage return and line feed are CHAR_EOL and produce their own
     * TT_EOL tokens.
     */
    protected static final short CHAR_SPACE = 0x0040;
    protected static final short CHAR_EOL = 0x0080;

    /**
     * Marks the characters skipTokenImpl must watch to track strings, comments and escapes inside
     * a skipped block; a character with this flag is never counted as a block delimiter there.
     */
    protected static final short CHAR_SKIP = 0x0100;

    /**
     * States of the scanner, kept in iActionState between calls so a token can span several
     * chunks; skipTokenImpl runs its own copy of the string and comment states in
     * iSkipActionState.
     */
    private static final short ACTION_BEGIN = 0;
    private static final short ACTION_WHITESPACE = 1;
    private static final short ACTION_IDENTIFIER = 2;
    private static final short ACTION_NUMBER = 3;
    private static final short ACTION_STRING = 4;
    private static final short ACTION_HTMLSTRING = 5;
    private static final short ACTION_EOL = 6;
    private static final short ACTION_START_COMMENT = 7;
    private static final short ACTION_CPP_COMMENT = 8;
    private static final short ACTION_C_COMMENT = 9;
    private static final short ACTION_END_C_COMMENT = 10;
    /**
     * The HTML states walk the prefix "<!--" one character at a time. If it breaks off after "<!"
     * or "<!-", the 2_OF_2, 2_OF_3 and 3_OF_3 states hand back the characters already consumed as
     * separate char tokens on the following calls.
     */
    private static final short ACTION_HTML_COMMENT_1 = 11;
    private static final short ACTION_HTML_COMMENT_2 = 12;
    private static final short ACTION_HTML_2_OF_2 = 13;
    private static final short ACTION_HTML_COMMENT_3 = 14;
    private static final short ACTION_HTML_2_OF_3 = 15;
    private static final short ACTION_HTML_3_OF_3 = 16;
    /**
     * Entered once "<!--" is complete; like a C++ comment it runs to the next line end.
     */
    private static final short ACTION_HTML_COMMENT = 17;

    /**
     * Set while skipToken is inside a block, so that baseNextToken hands any further call straight
     * to skipTokenImpl.
     */
    private static final short ACTION_SKIP = 18;


    /**
     * Pool of AtomUnion value holders: the token builders take one typed by UnionAccess, and
     * releaseToken puts it back.
     */
    protected AtomUnionCache aAtomUnionCache;
    /**
     * Released tokens waiting for reuse. TT_CHAR tokens live in their own stack because they keep
     * their value holder and are reset with setValue(char, pos) instead of a type and value.
     */
    private Stack aTokenCache = new Stack();
    private Stack aCharTokenCache = new Stack();

    /**
     * pBuffer is this tokenizer's copy of the current chunk and iBufEnd is its length. iScanPos is
     * the next character to read, and iStartPos is where the unsaved part of the current token
     * begins in pBuffer.
     */
    private char[] pBuffer;
    private int iBufEnd;
    private int iScanPos;
    private int iStartPos;
    /**
     * Subtracted from the chunk position when iTotalStartPos is computed.
     */
    private int iPosition;


    /**
     * Length of the current chunk, added to iTotalBufferPos by the next setData.
     */
    private int iLength;
    /**
     * Query-data state: 1 after setData, 2 after queryData.
     */
    private int iState;
    private int iActionState;


    /**
     * The table covers only codes below 128; every lookup first checks c < CHAR_TYPE_TAB_SIZE, and
     * baseNextToken returns any higher character as a plain char token.
     */
    protected static final int CHAR_TYPE_TAB_SIZE = 128;

    protected static final short[] aCharTypeTab = new short[CHAR_TYPE_TAB_SIZE];

    /**
     * Reuses a released token when one is pooled, otherwise creates one. The start position is
     * always iTotalStartPos, the absolute offset recorded when the current token began.
     */
    protected Token getToken( int type, AtomUnion value )
    {
        Token	token   = null;
        if(aTokenCache.empty()) {
            token   = new Token(  type , value , iTotalStartPos );
        }
        else {
            try {
                token   = (Token)aTokenCache.pop();
                token.setValue(type , value , iTotalStartPos);
            }catch (java.util.EmptyStackException e) {
            }
        }
        return token;
    }

    /**
     * Same pooling as the AtomUnion overload, but with an int value and a start position given by
     * the caller.
     */
    protected Token getToken( int type, int intValue , int startPos )
    {
        Token	token   = null;
        if(aTokenCache.empty()) {
            token   = new Token(type ,intValue , startPos  );
        }
        else {
            try {
                token   = (Token)aTokenCache.pop();
                token.setValue(type ,intValue , startPos);
            }catch (java.util.EmptyStackException e) {
            }
        }
        return token;
    }
    static {
        for (char c= 'a'; c <='z'; c++) {
            aCharTypeTab[c] |= (CHAR_START_IDENTIFIER | CHAR_IN_IDENTIFIER);
        }
        for (char c= 'A'; c <='Z'; c++) {
            aCharTypeTab[c] |= (CHAR_START_IDENTIFIER | CHAR_IN_IDENTIFIER);
        }
        aCharTypeTab['_'] |= (CHAR_START_IDENTIFIER | CHAR_IN_IDENTIFIER);
        aCharTypeTab['$'] |= (CHAR_START_IDENTIFIER | CHAR_IN_IDENTIFIER);


        // Digits continue identifiers, so "a1" scans as one identifier; they also start numbers
        // and count as hex digits.
        for (char c= '0'; c <='9'; c++) {
            aCharTypeTab[c] |= (CHAR_IN_IDENTIFIER | CHAR_START_NUMBER | CHAR_IN_NUMBER | CHAR_IN_HEX_NUMBER);
        }
        // Exponent letters continue a decimal number; '.' may both start and continue one, as in
        // ".5" or "1.5".
        aCharTypeTab['e'] |= CHAR_IN_NUMBER;
        aCharTypeTab['E'] |= CHAR_IN_NUMBER;
        aCharTypeTab['.'] |= (CHAR_IN_NUMBER | CHAR_START_NUMBER);
        for (char c= 'a'; c <='f'; c++) {
            aCharTypeTab[c] |= CHAR_IN_HEX_NUMBER;
        }
        for (char c= 'A'; c <='F'; c++) {
            aCharTypeTab[c] |= CHAR_IN_HEX_NUMBER;
        }
        for (char c= '0'; c <='7'; c++) {
            aCharTypeTab[c] |= CHAR_IN_OCT_NUMBER;
        }

        aCharTypeTab[' '] |= CHAR_SPACE;
        aCharTypeTab['\t'] |= CHAR_SPACE;
        aCharTypeTab['\r'] |= CHAR_EOL;
        aCharTypeTab['\n'] |= CHAR_EOL;

        // Characters that open or close strings, C, C++ and HTML comments, or escape a quote; line
        // ends are here too because they close strings and line comments.
        aCharTypeTab['<'] |= CHAR_SKIP;
        aCharTypeTab['!'] |= CHAR_SKIP;
        aCharTypeTab['-'] |= CHAR_SKIP;
        aCharTypeTab['\"'] |= CHAR_SKIP;
        aCharTypeTab['\''] |= CHAR_SKIP;
        aCharTypeTab['\\'] |= CHAR_SKIP;
        aCharTypeTab['/'] |= CHAR_SKIP;
        aCharTypeTab['*'] |= CHAR_SKIP;
        aCharTypeTab['\r'] |= CHAR_SKIP;
        aCharTypeTab['\n'] |= CHAR_SKIP;

    }



    /**
     * Each tokenizer gets its own value pool over a LocalAtomHeap. newSource only resets
     * positions; characters come only from setData.
     */
    public Tokenizer()
    {
        aAtomUnionCache = new AtomUnionCache(new LocalAtomHeap());
        newSource();
    }


    public void setJavaNumTokenMode()
    {
        iNumTokenMode = NUM_TOKEN_MODE_JAVA;
    }


    public void setCNumTokenMode()
    {
        iNumTokenMode = NUM_TOKEN_MODE_C;
    }


    /**
     * Resets position, chunk and scan state for a new input and drops any peeked token; the token
     * pools, the value cache and the number mode carry over.
     */
    public void newSource()
    {
        iState = 0;
        iActionState = ACTION_BEGIN;
        iBufEnd = 0;
        iScanPos = 0;
        iLength = 0;
        iTotalBufferPos = 0;

        pPeekToken = null;
    }


    /**
     * State 1 is set only by setData, which also installs the chunk, so passing 1 here throws; any
     * other value is stored unchecked.
     */
    public void setQueryDataState( int which ) throws IllegalArgumentException
    {
        if (which == 1) {
            throw new IllegalArgumentException();
        }
        iState = which;
    }


    public int getQueryDataState()
    {
        return iState;
    }


    /**
     * Called by the scanners whenever the chunk is used up. It sets state 2; each caller then
     * checks iScanPos against iBufEnd again and treats an exhausted chunk in state 2 as end of
     * input.
     */
    public void queryData()
    {
        setQueryDataState(2);
    }


    /**
     * Installs the next chunk of input. The range check throws for a negative offset or length or
     * for a slice past the array end; a null array throws on data.length.
     */
    public void setData( char[] data , int offset , int length ) throws IllegalArgumentException, NullPointerException
    {
        if( data.length < offset+length || offset < 0 || length < 0)
            throw new IllegalArgumentException();

        // iTotalBufferPos becomes the absolute offset of pBuffer[0]. After a first chunk of 100
        // characters and a second setData it is 100, so index 3 of the new chunk is absolute
        // position 103.
        iTotalBufferPos += iLength;
        // The slice is copied, so the caller may reuse its array; scanning restarts at index 0 of
        // the copy.
        pBuffer = new char[length];
        System.arraycopy(data, offset, pBuffer, 0, length);
        iScanPos = 0;
        iBufEnd = length;
        iState = 1;
        iLength = length;
    }


    /**
     * Builds a TT_CHAR token. A fresh one gets a CHAR value holder through getToken; a pooled one
     * already carries its holder and is reset in place with the character and iTotalStartPos.
     */
    private Token getCharToken( char c ){
        Token	token   = null;
        if(aCharTokenCache.empty()) {
            AtomUnion value = aAtomUnionCache.get( UnionAccess.CHAR );
            value.setChar(c);
            token   = getToken( Token.TT_CHAR , value );
        }else {
            try {
                token = (Token)aCharTokenCache.pop();
                token.setValue( c , iTotalStartPos );
            }catch (java.util.EmptyStackException e) {
            }
        }
        return token;
    }


    /**
     * Holds the parsed value in a LONG holder and attaches the literal's characters from
     * makeBuffer as the representation.
     */
    private Token getLongToken( char[] c, int start, int length, long value ){
        AtomUnion aAtom = aAtomUnionCache.get( UnionAccess.LONG );
        aAtom.setLong(value);
        Token token = getToken( Token.TT_LONG , aAtom );
        token.setRepresentation(c, start, length);
        return token;
    }


    /**
     * Same as getLongToken but with a DOUBLE holder, for literals with a point or an exponent.
     */
    private Token getDoubleToken( char[] c, int start, int length, double d ){
        AtomUnion aAtom = aAtomUnionCache.get( UnionAccess.DOUBLE );
        aAtom.setDouble(d);
        Token token = getToken( Token.TT_DOUBLE , aAtom );
        token.setRepresentation(c, start, length);
        return token;
    }


    /**
     * Used for integer literals too large for a long: the value is carried as a double, and the
     * type TT_LONG2DOUBLE tells these apart from true double literals.
     */
    private Token getlong2DoubleToken( char[] c, int start, int length, double d ){
        AtomUnion aAtom = aAtomUnionCache.get( UnionAccess.DOUBLE );
        aAtom.setDouble(d);
        Token token = getToken( Token.TT_LONG2DOUBLE , aAtom );
        token.setRepresentation(c, start, length);
        return token;
    }


    /**
     * Carries the whole skipped block, delimiters included, as its representation and has no
     * value.
     */
    private Token getSkipToken( char[] c, int start, int length ){
        Token token = getToken( Token.TT_SKIP , null );
        token.setRepresentation(c, start, length);
        return token;
    }


    /**
     * The representation is the text scanned so far, so an unterminated string or comment reports
     * everything from its opening character.
     */
    protected Token getErrorToken( char[] c, int start, int length, int errorID ){
        Token token = getToken( Token.TT_ERROR, (AtomUnion)null);
        token.setErrorID( errorID );
        token.setRepresentation(c, start, length);
        return token;
    }


    /**
     * Scans the next token and holds it; the next baseNextToken returns it without scanning. Two
     * peeks in a row return the same token, since the second scan just takes the held one and
     * stores it again.
     */
    public Token peekToken()
    {
        pPeekToken = baseNextToken();
        return pPeekToken;
    }


    public Token nextToken()
    {
        return baseNextToken();
    }


    /**
     * Outside a skip, it reads one token and returns it unchanged unless it is the char c1; in
     * that case it opens a block and swallows everything up to the matching c2, counting nested
     * pairs. With '{' and '}', "{a{b}c}" moves the level 1, 2, 1, 0 and yields one TT_SKIP token
     * for all seven characters. If skipTokenImpl returns null for lack of data, iActionState stays
     * ACTION_SKIP and the next call resumes the block.
     */
    public Token skipToken( char c1, char c2 )
    {
        Token token;
        if( iActionState != ACTION_SKIP) {
            token = baseNextToken();

            if( token == null
                    || token.getType() != Token.TT_CHAR
                    || token.getChar() != c1)
                return token;

            // If the c1 just read is still in pBuffer right before iScanPos, the block text starts
            // there; otherwise c1 is placed into aASBuffer, so makeBuffer still puts it at the
            // front.
            aASBuffer.setLength(0);
            if( iStartPos < iScanPos && pBuffer[iScanPos-1] == c1) {
                iStartPos = iScanPos-1;
            }
            else {
                char[] cTmp = {c1};
                aASBuffer.append(cTmp, 0, 1 );
                iStartPos = iScanPos;
            }


            // Level 1 accounts for the c1 already consumed; the skip string and comment states
            // start fresh.
            cSkipStart = c1;
            cSkipEnd = c2;
            iActionState = ACTION_SKIP;
            iSkipActionState = ACTION_BEGIN;
            iSkipBlockLevel = 1;
            bSkipStringEsc = false;
            bBlockEnd = false;
        }

        token = skipTokenImpl();

        return token;
    }


    /**
     * Drops whitespace and line-end tokens, then pushes the first other token back as the peeked
     * token so that skipToken reads it as its candidate c1. Returns null if input ends first.
     */
    public Token skipTokenIgnoreWhites( char c1, char c2 )
    {
        Token token;
        int type;
        do {
            token = baseNextToken();
            if( token == null )
                return null;
            type = token.getType();
        }while( type == Token.TT_WHITESPACE
                || type == Token.TT_EOL );
        pPeekToken = token;
        token = skipToken(c1, c2);
        return token;
    }


    /**
     * Scans the open block until its level reaches zero. When the chunk runs out, the unsaved text
     * is appended to aASBuffer and queryData is called. In state 2 the scan stops and the block is
     * reported as EID_UNTERMINATED_SKIP; while more data may come, returning null leaves all skip
     * state in the fields for the next call.
     */
    private Token skipTokenImpl()
    {
        for(;;) {
            if (iScanPos >= iBufEnd && iState != 2) {
                aASBuffer.append( pBuffer, iStartPos , iBufEnd - iStartPos);
                queryData();
                if (iScanPos >= iBufEnd && iState != 2) {
                    return null;
                }
                // Text before the refill is already saved, so the new chunk's part starts at its
                // first character.
                iStartPos = iScanPos;
            }

            for( ;;) {
                if( iScanPos < iBufEnd) {
                    char c = pBuffer[iScanPos];

                    // characters that may open or close strings and comments inside the skipped block
                    if( c < CHAR_TYPE_TAB_SIZE && is( c, CHAR_SKIP )) {
                        // In this branch the character only moves the string and comment state and
                        // is consumed; it never changes the nesting level.
                        switch( iSkipActionState) {
                            // '"' and '\'' open strings, '/' may open a comment and '<' may open
                            // an HTML comment; the other skip characters leave the state as it is.
                            case ACTION_BEGIN:
                                switch( c) {
                                    case '\"':	iSkipActionState = ACTION_STRING; break;
                                    case '\'':	iSkipActionState = ACTION_HTMLSTRING; break;
                                    case '/':	iSkipActionState = ACTION_START_COMMENT; break;
                                    case '<':	iSkipActionState = ACTION_HTML_COMMENT_1; break;
                                }
                                break;

                            // A backslash escapes the next skip character. An unescaped line end
                            // closes the string just as the quote does, so a broken string cannot
                            // hide the rest of the block.
                            case ACTION_STRING:
                                if( bSkipStringEsc) {
                                    bSkipStringEsc = false;
                                    break;
                                }

                                switch( c) {
                                    case '\\':
                                        bSkipStringEsc = true;
                                        break;
                                    case '\n':
                                    case '\r':
                                    case '\"':
                                        iSkipActionState = ACTION_BEGIN;
                                }
                                break;

                            case ACTION_HTMLSTRING:
                                if( bSkipStringEsc) {
                                    bSkipStringEsc = false;
                                    break;
                                }

                                switch( c) {
                                    case '\\':
                                        bSkipStringEsc = true;
                                        break;
                                    case '\n':
                                    case '\r':
                                    case '\'':
                                        iSkipActionState = ACTION_BEGIN;
                                }
                                break;

                            // After '/', only '/' or '*' opens a comment. Any other skip character
                            // returns to ACTION_BEGIN without being looked at again, so in /" the
                            // quote does not open a string.
                            case ACTION_START_COMMENT:
                                switch( c) {
                                    case '/':
                                        iSkipActionState = ACTION_CPP_COMMENT;
                                        break;

                                    case '*':
                                        iSkipActionState = ACTION_C_COMMENT;
                                        break;

                                    default:
                                        iSkipActionState = ACTION_BEGIN;
                                }
                                break;

                            case ACTION_CPP_COMMENT:
                            case ACTION_HTML_COMMENT:
                                switch( c) {
                                    case '\r':
                                    case '\n':
                                        iSkipActionState = ACTION_BEGIN;
                                        break;
                                }
                                break;

                            case ACTION_C_COMMENT:
                                if( c == '*')
                                    iSkipActionState = ACTION_END_C_COMMENT;
                                break;

                            case ACTION_END_C_COMMENT:
                                if( c != '/')
                                    iSkipActionState = c == '*' ? ACTION_END_C_COMMENT : ACTION_C_COMMENT;
                                else
                                    iSkipActionState = ACTION_BEGIN;
                                break;

                            // '<', '!', '-', '-' in sequence lead to ACTION_HTML_COMMENT; a wrong
                            // character at any step returns to ACTION_BEGIN.
                            case ACTION_HTML_COMMENT_1:
                                if( c != '!')
                                    iSkipActionState = ACTION_BEGIN;
                                else
                                    iSkipActionState = ACTION_HTML_COMMENT_2;
                                break;

                            case ACTION_HTML_COMMENT_2:
                                if( c != '-')
                                    iSkipActionState = ACTION_BEGIN;
                                else
                                    iSkipActionState = ACTION_HTML_COMMENT_3;
                                break;

                            case ACTION_HTML_COMMENT_3:
                                if( c != '-')
                                    iSkipActionState = ACTION_BEGIN;
                                else
                                    iSkipActionState = ACTION_HTML_COMMENT;
                                break;
                        }


                        iScanPos++;
                        continue;
                    }

                    // Characters outside the skip set. After a lone '/' the state returns to
                    // ACTION_BEGIN and the character is still checked against the delimiters. In
                    // strings it only clears a pending escape, so a backslash affects one
                    // character at most; in a C comment it is ignored; in every other state it is
                    // compared with c1 and c2.
                    switch( iSkipActionState) {
                        case ACTION_START_COMMENT:
                            iSkipActionState = ACTION_BEGIN;
                            if( c == cSkipStart)
                                iSkipBlockLevel++;
                            else if( c == cSkipEnd)
                                iSkipBlockLevel--;
                            break;

                        case ACTION_STRING:
                        case ACTION_HTMLSTRING:
                            bSkipStringEsc = false;
                            break;

                        case ACTION_C_COMMENT:
                            break;

                        case ACTION_END_C_COMMENT:
                            iSkipActionState = ACTION_C_COMMENT;
                            break;

                        default:
                            if( c == cSkipStart)
                                iSkipBlockLevel++;
                            else if( c == cSkipEnd)
                                iSkipBlockLevel--;
                    }


                    // The closing c2 is consumed and becomes the last character of the skip token.
                    if( iSkipBlockLevel == 0) {
                        iScanPos++;
                        bBlockEnd = true;
                        break;
                    }

                    iScanPos++;
                    continue;
                }
                break;
            }

            // buffer exhausted before the block ended: ask for more data
            if( !bBlockEnd && iState != 2 )
                continue;

            // The block ended or input ran out: leave skip mode so baseNextToken scans normally
            // again, and join the saved and current text for the token.
            iActionState = ACTION_BEGIN;
            char[] buffer = makeBuffer();

            return ( (bBlockEnd)
                    ? getSkipToken(buffer, iMakeBufferPos, iMakeBufferLen)
                    : getErrorToken(buffer, iMakeBufferPos, iMakeBufferLen, EID_UNTERMINATED_SKIP) );
        }
    }


    /**
     * Core scanner. It returns a held peek token first. Otherwise each loop pass refills the chunk
     * if needed and runs the case for iActionState, which either returns a token, sets flush so
     * the token is built from the joined text, or leaves the switch to wait for more characters.
     * It returns null when the chunk is empty and either no token is pending or state 2 has not
     * been reached.
     */
    protected Token baseNextToken() {
        char c;

        if( pPeekToken != null) {
            Token token2 = pPeekToken;
            pPeekToken = null;
            return token2;
        }

        iStartPos = iScanPos;

        for (;;) {
            // Before a refill, the unsaved part of the current token is appended to aASBuffer. At
            // end of input with a token pending, the loop falls through so that the state's case
            // can finish or reject the token.
            if (iScanPos >= iBufEnd) {
                aASBuffer.append( pBuffer, iStartPos , iBufEnd - iStartPos);
                queryData();
                if (iScanPos >= iBufEnd && (iState != 2 || iActionState == ACTION_BEGIN) )
                    break;
                iStartPos = iScanPos;
            }
            char[] buffer = pBuffer;
            boolean flush = false;

            switch (iActionState) {
                case ACTION_BEGIN:
                    // A new token starts: clear the saved text and record the absolute start. With
                    // iTotalBufferPos 100 and iScanPos 3, iTotalStartPos is 103 less iPosition.
                    aASBuffer.setLength(0);
                    iStartPos = iScanPos;
                    iTotalStartPos = iTotalBufferPos + iScanPos-iPosition;

                    c = cFirstChar = buffer[iScanPos++];
                    if (c >= CHAR_TYPE_TAB_SIZE)
                        return getCharToken(c);

                    if (is(c, CHAR_SPACE)) {
                        iActionState = ACTION_WHITESPACE;
                    } else if (is(c, CHAR_START_IDENTIFIER)) {
                        iActionState = ACTION_IDENTIFIER;
                    } else if (is(c, CHAR_START_NUMBER)) {
                        // Unread the first character so that ACTION_NUMBER parses the literal from
                        // its start; the parser needs the whole text, not just what follows.
                        iScanPos--;
                        iActionState = ACTION_NUMBER;
                    } else if (c == '\"') {
                        iActionState = ACTION_STRING;
                        bStringEscape = bStringIncludesEsc = false;
                    } else if (c == '\'') {
                        iActionState = ACTION_HTMLSTRING;
                        bStringEscape = bStringIncludesEsc = false;
                    } else if (c == '/') {
                        iActionState = ACTION_START_COMMENT;
                    } else if (c == '<') {
                        iActionState = ACTION_HTML_COMMENT_1;
                    } else if (is(c, CHAR_EOL)) {
                        iActionState = ACTION_EOL;
                    } else {
                        return getCharToken(c);
                    }
                    break;

                // Whitespace and identifiers extend over their run. The token is flushed when the
                // run stops at another character or at end of input; if the chunk ends mid-run
                // while more data may come, the state is kept and the loop refills.
                case ACTION_WHITESPACE:
                    while (iScanPos < iBufEnd) {
                        c = buffer[iScanPos];
                        if (c >= CHAR_TYPE_TAB_SIZE || !is(c, CHAR_SPACE))
                            break;
                        ++iScanPos;
                    }
                    if (!(iScanPos >= iBufEnd && iState != 2) )
                        flush = true;
                    break;

                case ACTION_IDENTIFIER:
                    while (iScanPos < iBufEnd) {
                        c = buffer[iScanPos];
                        if (c >= CHAR_TYPE_TAB_SIZE || !is(c, CHAR_IN_IDENTIFIER))
                            break;
                        ++iScanPos;
                    }
                    if (!(iScanPos >= iBufEnd && iState != 2) )
                        flush = true;
                    break;

                // One more character is needed to decide. '/' or '*' starts a comment; otherwise
                // the '/' is returned as a char token and the next character is left unread for
                // the following call.
                case ACTION_START_COMMENT:
                    if( (iScanPos >= iBufEnd && iState != 2) )
                        break;

                    if( iScanPos < iBufEnd
                            && (c = buffer[iScanPos]) < CHAR_TYPE_TAB_SIZE
                            && (c == '/' || c == '*')) {
                        iScanPos++;
                        if( c == '/')
                            iActionState = ACTION_CPP_COMMENT;
                        else
                            iActionState = ACTION_C_COMMENT;
                    }
                    else {
                        iActionState = ACTION_BEGIN;
                        return getCharToken( cFirstChar);
                    }
                    break;

                // Line comments stop before the line end, which is left to become the next TT_EOL
                // token.
                case ACTION_HTML_COMMENT:
                case ACTION_CPP_COMMENT:
                    while( iScanPos < iBufEnd
                            && ((c = buffer[iScanPos]) >= CHAR_TYPE_TAB_SIZE
                            || !is( c, CHAR_EOL)))
                        iScanPos++;
                    if ( (iScanPos >= iBufEnd && iState != 2) )
                        break;
                    flush = true;
                    break;

                // Searches for '*', after which ACTION_END_C_COMMENT checks for '/'. Reaching end
                // of input in either state gives an EID_UNTERMINATED_COMMENT error holding the
                // comment text so far.
                case ACTION_C_COMMENT:
                    while( iScanPos < iBufEnd && buffer[iScanPos] != '*')
                        iScanPos++;
                    if( iScanPos < iBufEnd) {
                        iScanPos++;
                        iActionState = ACTION_END_C_COMMENT;
                    }
                    else if( iState == 2) {
                        buffer = makeBuffer();
                        iActionState = ACTION_BEGIN;
                        return getErrorToken( buffer, iMakeBufferPos, iMakeBufferLen, EID_UNTERMINATED_COMMENT);
                    }
                    break;

                case ACTION_END_C_COMMENT:
                    if( iScanPos < iBufEnd) {
                        if(buffer[iScanPos] != '/')
                            iActionState = ACTION_C_COMMENT;
                        else {
                            iScanPos++;
                            flush = true;
                            break;
                        }
                    }
                    else if( iState == 2) {
                        buffer = makeBuffer();
                        iActionState = ACTION_BEGIN;
                        return getErrorToken(buffer, iMakeBufferPos, iMakeBufferLen, EID_UNTERMINATED_COMMENT);
                    }
                    break;

                // Each HTML step waits for data if needed and consumes only the expected
                // character. A mismatch returns '<' at once and leaves the unexpected character
                // unread; the already consumed '!' and '-' follow through the _OF_ states.
                case ACTION_HTML_COMMENT_1:
                    if( (iScanPos >= iBufEnd && iState != 2) )
                        break;

                    if( iScanPos < iBufEnd
                            && ((c = buffer[iScanPos]) == '!')) {
                        iScanPos++;
                        iActionState = ACTION_HTML_COMMENT_2;
                    }
                    else {
                        iActionState = ACTION_BEGIN;
                        return getCharToken( '<');
                    }
                    break;

                case ACTION_HTML_COMMENT_2:
                    if( (iScanPos >= iBufEnd && iState != 2) )
                        break;

                    if( iScanPos < iBufEnd
                            && ((c = buffer[iScanPos]) == '-')) {
                        iScanPos++;
                        iActionState = ACTION_HTML_COMMENT_3;
                        break;
                    }
                    iActionState = ACTION_HTML_2_OF_2;
                    return getCharToken( '<');

                case ACTION_HTML_2_OF_2:
                    iActionState = ACTION_BEGIN;
                    return getCharToken( '!');

                case ACTION_HTML_COMMENT_3:
                    if( (iScanPos >= iBufEnd && iState != 2) )
                        break;
                    if( iScanPos < iBufEnd
                            && ((c = buffer[iScanPos]) == '-')) {
                        iScanPos++;
                        iActionState = ACTION_HTML_COMMENT;
                        break;
                    }
                    iActionState = ACTION_HTML_2_OF_3;
                    return getCharToken( '<');

                case ACTION_HTML_2_OF_3:
                    iActionState = ACTION_HTML_3_OF_3;
                    return getCharToken( '!');

                case ACTION_HTML_3_OF_3:
                    iActionState = ACTION_BEGIN;
                    return getCharToken( '-');

                // The literal is parsed from aASBuffer, which holds it from its first character.
                // Each pass copies at most 20 more characters from the chunk and rescans the whole
                // saved text from index 0; iScanPos moves by nCur - oldLen. For a 25-digit literal
                // in a 100-character chunk, pass one copies 20 digits and loops; pass two copies
                // 20 more, stops at nCur 25 and advances iScanPos by 5.
                case ACTION_NUMBER:
                    do {
                        // look at no more than 20 characters per pass
                        int len = iBufEnd-iScanPos;

                        if( len > 20)
                            len = 20;

                        int oldLen = aASBuffer.length();
                        if( len > 0)
                            aASBuffer.append(buffer, iScanPos, len);
                        int newLen = aASBuffer.length();

                        boolean bIntNum = true;
                        int nCur = 0;
                        boolean bExp = false;

                        buffer = aASBuffer.getCharArray();

                        int isDoubt = 0;
                        int radix = 10;
                        c = cFirstChar = buffer[nCur++];
                        // A leading '.' is a char token unless a digit follows; at end of input a
                        // lone '.' is a char token too. Only the '.' is consumed.
                        if( c == '.') {
                            bIntNum = false;
                            if( (nCur >= newLen && iState == 2 )
                                    || nCur < newLen && (buffer[nCur] < '0' || buffer[nCur] > '9')) {
                                iScanPos += nCur - oldLen;
                                iActionState = ACTION_BEGIN;
                                return getCharToken( cFirstChar);
                            }
                        }

                        if( nCur < newLen) {
                            c = buffer[nCur];

                            // "0x" switches to hex, and a 0 followed by an octal digit switches to
                            // octal; otherwise the literal is decimal. "0x" with no digits leaves
                            // an empty digit string, which Long.parseLong rejects as
                            // EID_LONG_FORMAT.
                            if( cFirstChar == '0'
                                    && (c == 'x' || c == 'X')) {
                                nCur++;
                                radix = 16;
                                while( nCur < newLen
                                        && (c = buffer[nCur]) < CHAR_TYPE_TAB_SIZE
                                        && is( c, CHAR_IN_HEX_NUMBER))
                                    nCur++;
                            }
                            else if( cFirstChar == '0'
                                    && c < CHAR_TYPE_TAB_SIZE
                                    && is( c, CHAR_IN_OCT_NUMBER)) {
                                nCur++;
                                radix = 8;
                                while( nCur < newLen
                                        && (c = buffer[nCur]) < CHAR_TYPE_TAB_SIZE
                                        && is( c, CHAR_IN_OCT_NUMBER))
                                    nCur++;
                            }
                            else {
                                // The decimal scan covers digits, '.', 'e' and 'E', plus a sign
                                // directly after an exponent letter. Any '.' or any character
                                // after an exponent letter makes the literal a double: "1e5" is a
                                // double and "12" is a long, while "1e" stays integral and then
                                // fails Long.parseLong as EID_LONG_FORMAT.
                                while( nCur < newLen
                                        && ((c = buffer[nCur]) < CHAR_TYPE_TAB_SIZE
                                                && (is( c, CHAR_IN_NUMBER)
                                                    || (bExp && ((c == '+' || c == '-')) )))) {
                                    if( bExp || c == '.')
                                        bIntNum = false;
                                    bExp = ((c == 'e') || (c == 'E'));
                                    nCur++;
                                }
                            }
                        }


                        // iStartPos is moved to iScanPos so that makeBuffer takes the literal text
                        // from aASBuffer only.
                        iScanPos += nCur - oldLen;

                        iStartPos = iScanPos;
                        // Parse only when the literal ended inside the copied text or input has
                        // ended; otherwise the loop copies more.
                        if( !(nCur >= newLen && iState != 2)) {

                            // Trim characters copied past the literal's end; they were not
                            // consumed and will be read again from the chunk.
                            aASBuffer.setLength( nCur);

                            String sTest = aASBuffer.toString();
                            if( bIntNum) {
                                // Hex text drops the "0x" prefix before parsing.
                                if( radix == 16)
                                    sTest = new String( buffer, 2, nCur - isDoubt - 2);
                                else if( isDoubt > 0)
                                    sTest = new String( buffer, 0, nCur - isDoubt);

                                boolean bOverflowed = false;
                                int iActLen = sTest.length();
                                // Overflow is tested by digit count: more than 16 hex digits, or
                                // more than 19 decimal digits, go to a double. Eighteen decimal
                                // digits always fit.
                                if( radix == 16 && iActLen > 16)
                                    bOverflowed = true;
                                else if( radix == 10
                                        && iActLen > 18
                                        ) {
                                    if( iActLen > 19)
                                        bOverflowed = true;
                                    else {
                                        // magnitude of Long.MIN_VALUE
                                        char[] sMax = "9223372036854775808".toCharArray();
                                        // Exactly 19 digits are compared with the bound digit by
                                        // digit, and the first differing digit decides.
                                        // 9223372036854775807 is below the bound and parses as a
                                        // long, 9300000000000000000 is above it and overflows, and
                                        // the bound itself yields Long.MIN_VALUE.
                                        for( int i=0; i<19 ; i++) {
                                            if( sMax[i] != buffer[i]) {
                                                if( sMax[i] < buffer[i])
                                                    bOverflowed = true;
                                                break;
                                            }
                                            if( i == 18) {
                                                iActionState = ACTION_BEGIN;
                                                buffer = makeBuffer();
                                                return getLongToken(buffer, iMakeBufferPos, iMakeBufferLen, Long.MIN_VALUE);
                                            }
                                        }
                                    }
                                }


                                // Too large for a long, so the value becomes a TT_LONG2DOUBLE
                                // token; hex digits are converted through a hexadecimal floating
                                // string with exponent p0.
                                if( bOverflowed) {
                                    iActionState = ACTION_BEGIN;

                                    {
                                        buffer = makeBuffer();
                                        Double dNumTmp;
                                        try {
                                            // hex digits are read as a hex float
                                            dNumTmp = new Double(radix == 16 ? "0x" + sTest + "p0" : sTest);
                                        }catch (NumberFormatException e) {
                                            return getErrorToken(buffer, iMakeBufferPos,
                                                    iMakeBufferLen, EID_DOUBLE_FORMAT);
                                        }
                                        return getlong2DoubleToken(buffer, iMakeBufferPos,
                                                iMakeBufferLen, dNumTmp .doubleValue());
                                    }
                                }
                                else {
                                    iActionState = ACTION_BEGIN;
                                    long lNumTmp;
                                    {
                                        buffer = makeBuffer();
                                        try {
                                            // Octal text keeps its leading 0, which parses fine in
                                            // radix 8: "0777" gives 511.
                                            lNumTmp = Long.parseLong(sTest,radix);
                                            // Decimal long tokens get null instead of the source
                                            // characters as their representation; hex and octal
                                            // ones keep theirs.
                                            buffer = radix == 10 ? null :	buffer;
                                        }catch (NumberFormatException e) {
                                            return getErrorToken(buffer, iMakeBufferPos,
                                                    iMakeBufferLen, EID_LONG_FORMAT);
                                        }
                                        return getLongToken(buffer, iMakeBufferPos, iMakeBufferLen, lNumTmp);
                                    }
                                }
                            }
                            else {
                                iActionState = ACTION_BEGIN;
                                {
                                    buffer =makeBuffer();
                                    Double dNumTmp;
                                    try {
                                        // Double parsing rejects malformed text such as "1.2.3" or
                                        // "1e+", which becomes an EID_DOUBLE_FORMAT error.
                                        dNumTmp = new Double(sTest);
                                    }catch (NumberFormatException e) {
                                        return getErrorToken(buffer, iMakeBufferPos, iMakeBufferLen, EID_DOUBLE_FORMAT);
                                    }
                                    return getDoubleToken(buffer, iMakeBufferPos, iMakeBufferLen, dNumTmp.doubleValue());
                                }
                            }
                        }
                    } while( false);
                    break;

                // Scans to the matching unescaped quote. A backslash sets bStringEscape, which
                // survives a refill, so the next character is taken as it is; bStringIncludesEsc
                // records that the string held any escape.
                case ACTION_STRING:
                case ACTION_HTMLSTRING:
                    char cEnd = (iActionState == ACTION_STRING) ? '\"' : '\'';

                    c = 0;
                    boolean bError = false;
                    while( iScanPos < iBufEnd
                            && ((c = buffer[iScanPos]) != cEnd
                            || bStringEscape)) {
                        if( bStringEscape) {
                            // an escaped line break also takes the second half of a CR/LF pair
                            if( c < CHAR_TYPE_TAB_SIZE && is( c, CHAR_EOL))
                            {
                                // An escaped CR LF or LF CR pair counts as one escaped line break;
                                // two equal line ends do not pair.
                                if( (iScanPos + 1 < iBufEnd ))
                                {
                                    char c2;
                                    if( c != (c2 = buffer[iScanPos+1]) && c2 < CHAR_TYPE_TAB_SIZE && is( c2, CHAR_EOL))
                                        iScanPos++;
                                }
                            }

                            bStringEscape = false;
                            // Clearing c keeps the escaped character from tripping the line-end
                            // test below or the closing-quote test after the loop.
                            c = 0;
                        } else if( c == '\\') {
                            bStringEscape = bStringIncludesEsc = true;
                        }

                        // An unescaped line end inside a string is an error; it is left unread, so
                        // it still becomes a TT_EOL token.
                        if( c < CHAR_TYPE_TAB_SIZE && is( c, CHAR_EOL) ) {
                            bError = true;
                            break;
                        }

                        iScanPos++;
                    }

                    if( c == cEnd) {
                        iScanPos++;
                        flush = true;
                        break;
                    }

                    // With no closing quote yet and no error, wait for more data unless input has
                    // ended, in which case the string is reported unterminated.
                    if( !bError && (iScanPos < iBufEnd || iState != 2))
                        break;

                    buffer = makeBuffer();
                    iActionState = ACTION_BEGIN;
                    return getErrorToken(buffer, iMakeBufferPos, iMakeBufferLen, EID_UNTERMINATED_STRING);

                // A line end absorbs one following line-end character if that character differs,
                // so "\r\n" and "\n\r" each form one TT_EOL while "\n\n" gives two. It waits for
                // the next character unless input has ended.
                case ACTION_EOL:
                    if( iScanPos >= iBufEnd && iState != 2)
                        break;

                    if( iScanPos < iBufEnd
                            && ((c = buffer[iScanPos]) < CHAR_TYPE_TAB_SIZE)
                            && c != cFirstChar)
                        if(  (is( c, CHAR_EOL)))
                            iScanPos++;

                    buffer = makeBuffer();

                    Token token = getToken( Token.TT_EOL , (AtomUnion)null );
                    token.setRepresentation(buffer, iMakeBufferPos, iMakeBufferLen);
                    iActionState = ACTION_BEGIN;
                    return token;

                // Resumes a skip that stopped for lack of data.
                case ACTION_SKIP:
                    return skipTokenImpl();
            }




            // makeBuffer joins the saved and current text, and the state still tells which token
            // type is being built.
            if( flush == true) {
                Token token = null;
                buffer = makeBuffer();
                int tokenLen = iMakeBufferLen;
                int tokenPos = iMakeBufferPos;

                switch( iActionState) {
                    case ACTION_WHITESPACE:
                        token = getToken( Token.TT_WHITESPACE , (AtomUnion)null );
                        token.setRepresentation(buffer,tokenPos, tokenLen);
                        break;

                    case ACTION_IDENTIFIER:
                        token = getToken( Token.TT_IDENTIFIER , (AtomUnion)null );
                        token.setRepresentation(buffer,tokenPos, tokenLen);
                        break;

                    case ACTION_CPP_COMMENT:
                        token = getToken( Token.TT_COMMENT , (AtomUnion)null);
                        token.setRepresentation(buffer,tokenPos, tokenLen);
                        break;

                    case ACTION_HTML_COMMENT:
                    case ACTION_END_C_COMMENT:
                        token = getToken( Token.TT_COMMENT , (AtomUnion)null );
                        token.setRepresentation(buffer, tokenPos, tokenLen);
                        break;

                    case ACTION_STRING:
                        // String values drop the enclosing quotes through tokenPos+1 and
                        // tokenLen-2: a quoted ab of length 4 gives ab. Escapes stay as written
                        // and are only flagged.
                        String aBuf = new String(buffer,tokenPos+1,  tokenLen-2);
                        AtomUnion aAtomUnion = aAtomUnionCache.get( UnionAccess.OBJECT );
                        aAtomUnion.setObject(aBuf);
                        token = getToken( Token.TT_STRING , aAtomUnion );
                        token.setStringEscape(bStringIncludesEsc);
                        break;

                    case ACTION_HTMLSTRING:
                        String bBuf = new String(buffer,tokenPos+1, tokenLen-2);
                        AtomUnion aAtomUnion2 = aAtomUnionCache.get( UnionAccess.OBJECT );
                        aAtomUnion2.setObject(bBuf);
                        token = getToken( Token.TT_HTMLSTRING ,aAtomUnion2 );
                        token.setStringEscape(bStringIncludesEsc);
                        break;
                }
                // Reset so the next call starts a new token.
                iActionState = ACTION_BEGIN;
                return token;
            }

        }

        return null;
    }

    /**
     * Returns the array holding the current token and sets iMakeBufferPos and iMakeBufferLen. With
     * nothing saved, it returns pBuffer itself and the slice from iStartPos to iScanPos; otherwise
     * it builds a new array with the saved text first. Saved "ab" plus "cd" in the chunk gives a
     * new four-character array at position 0 with length 4.
     */
    private char[] makeBuffer() {
        char[] buffer = this.pBuffer;
        iMakeBufferPos = iStartPos;
        iMakeBufferLen = iScanPos - iStartPos;

        int len = aASBuffer.length();

        if( len != 0) {
            buffer = new char[ iMakeBufferLen + len];
            System.arraycopy( aASBuffer.getCharArray(), 0, buffer, 0, len);
            System.arraycopy( pBuffer, iStartPos,
                    buffer , len, iMakeBufferLen);
            iMakeBufferPos = 0;
            iMakeBufferLen += len;
        }

        return buffer;
    }
    /**
     * Callers must check c < CHAR_TYPE_TAB_SIZE first; a higher code would index past the table.
     */
    private boolean is( char c, short nType ) {
        return (aCharTypeTab[c] & nType) != 0;
    }

    /**
     * Absolute start of the current token, stamped on each token by getToken.
     */
    private int iTotalStartPos;
    private int iStartCol;
    /**
     * Holds the text of the current token saved across refills, and the working copy of a number
     * literal; it is cleared when a new token starts.
     */
    private CharBuffer aASBuffer = new CharBuffer(256);
    /**
     * First character of the current token, used to return a lone '/' and to pair line ends.
     */
    private char cFirstChar;
    /**
     * True while the previous string character was a backslash; the next flag records whether any
     * backslash appeared in the string.
     */
    private boolean bStringEscape;
    private boolean bStringIncludesEsc;
    private int iNumTokenMode;
    /**
     * Absolute offset of pBuffer[0] in the whole input.
     */
    private int iTotalBufferPos;
    private Token pPeekToken;
    /**
     * Skip state, separate from the main scanner's, holding the string and comment state, nesting
     * level, pending escape, whether c2 closed the block, and the two delimiters.
     */
    private int iSkipActionState;
    private int iSkipBlockLevel;
    private boolean bSkipStringEsc;
    private boolean bBlockEnd;
    private char cSkipStart;
    private char cSkipEnd;



    /**
     * Outputs of makeBuffer: where the token starts in the returned array, and its length.
     */
    private int iMakeBufferPos;
    private int iMakeBufferLen;


    /**
     * Returns a token to the pools, and the caller must stop using it because getToken may hand it
     * out again. Char tokens keep their value holder for reuse; other tokens give theirs back to
     * aAtomUnionCache first. Null is ignored.
     */
    public void releaseToken( Token token )
    {
        if( token != null) {
            if (token.getType() == Token.TT_CHAR) {
                aCharTokenCache.push(token);
            } else {
                 aAtomUnionCache.put( token.removeValue() );
                 aTokenCache.push( token);
            }
        }
    }


    /**
     * Unknown IDs give an empty string.
     */
    public String getErrorText( int nID )
    {
        String	strText	= "";

        switch( nID )	{
            case EID_LONG_FORMAT:
                strText	= "Long Format";
                break;
            case EID_DOUBLE_FORMAT:
                strText	= "Double Format";
                break;
            case EID_UNTERMINATED_STRING:
                strText	= "Unterminated String";
                break;
            case EID_UNTERMINATED_COMMENT:
                strText	= "Unterminated Comment";
                break;
            case EID_UNTERMINATED_SKIP:
                strText	= "Unterminated Skip-Token";
                break;
        }

        return strText;
    }

}
