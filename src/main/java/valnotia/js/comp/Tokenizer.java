/*
 * Turns the base tokenizer's raw tokens into JavaScript tokens: identifiers found in a shared
 * keyword table become keyword, operator, boolean or null tokens, and punctuation characters
 * become operator tokens by longest match. Static tables built once at class load map strings and
 * characters to the TID_ constants, and map operator IDs back to their text. nextToken runs a
 * two-state machine; in the operator state it collects character tokens in a small buffer, and any
 * token read past the end of an operator is queued there and replayed before the base is asked
 * again. peekToken stores one token that the next nextToken call returns first. switchStringEscape
 * separately decodes backslash escapes in a string.
 */
package valnotia.js.comp;

import java.util.Hashtable;

import valnotia.memory.AtomUnion;
import valnotia.memory.CharBuffer;
import valnotia.memory.UnionAccess;
import valnotia.tokenizer.Token;

/** Tokenizer for the &gt;StarView-JavaScript&lt;-mode
*/
public class Tokenizer extends valnotia.tokenizer.Tokenizer
{
/**
 * States of iJSActionState as read by nextToken: ACTION_BEGIN classifies the next token on its
 * own, while ACTION_OPERATOR means character tokens of an unfinished operator are held in
 * pInTokenBuffer.
 */
private static final short ACTION_BEGIN=0;
private static final short ACTION_OPERATOR=1;
private static final short ACTION_HTML_COMMENT1=2;
private static final short ACTION_HTML_COMMENT2=3;
private static final short ACTION_HTML_COMMENT3=4;

// Token-IDs
// Keywords
public static final int TID_ABSTRACT      =     1;
public static final int TID_BOOLEAN       =     2;
public static final int TID_BREAK         =     3;
public static final int TID_BYTE          =     4;
public static final int TID_CASE          =     5;
public static final int TID_CATCH         =     6;
public static final int TID_CHAR          =     7;
public static final int TID_CLASS         =     8;
public static final int TID_CONST         =     9;
public static final int TID_CONTINUE      =    10;
public static final int TID_DEFAULT       =    11;
public static final int TID_DELETE        =    12;
public static final int TID_DO            =    13;
public static final int TID_DOUBLE        =    14;
public static final int TID_ELSE          =    15;
public static final int TID_EXTENDS       =    16;
public static final int TID_FINAL         =    17;
public static final int TID_FINALLY       =    18;
public static final int TID_FLOAT         =    19;
public static final int TID_FOR           =    20;
public static final int TID_FUNCTION      =    21;
public static final int TID_GOTO          =    22;
public static final int TID_IF            =    23;
public static final int TID_IMPLEMENTS    =    24;
public static final int TID_IMPORT        =    25;
public static final int TID_IN            =    26;
public static final int TID_INSTANCEOF    =    27;
public static final int TID_INT           =    28;
public static final int TID_INTERFACE     =    29;
public static final int TID_LONG          =    30;
public static final int TID_NATIVE        =    31;
public static final int TID_NEW           =    32;
public static final int TID_PACKAGE       =    33;
public static final int TID_PRIVATE       =    34;
public static final int TID_PROTECTED     =    35;
public static final int TID_PUBLIC        =    36;
public static final int TID_RETURN        =    37;
public static final int TID_SHORT         =    38;
public static final int TID_STATIC        =    39;
public static final int TID_SUPER         =    40;
public static final int TID_SWITCH        =    41;
public static final int TID_SYNCHRONIZED  =    42;
public static final int TID_THIS          =    43;
public static final int TID_THROW         =    44;
public static final int TID_THROWS        =    45;
public static final int TID_TRANSIENT     =    46;
public static final int TID_TRY           =    47;
public static final int TID_TYPEOF        =    48;
public static final int TID_VAR           =    49;
public static final int TID_VOID          =    50;
public static final int TID_WHILE         =    51;
public static final int TID_WITH          =    52;

/**
 * Operator IDs run from 64 to 109 and double as indexes into pOperatorStrTab, which is sized
 * TID_MAX; keyword IDs stay below 64.
 */
public static final int TID_LOG_NOT       =    64;
public static final int TID_NE            =    65;
public static final int TID_MOD           =    66;
public static final int TID_ASS_MOD       =    67;
public static final int TID_BIT_AND       =    68;
public static final int TID_LOG_AND       =    69;
public static final int TID_ASS_AND       =    70;
public static final int TID_LPAREN        =    71;
public static final int TID_RPAREN        =    72;
public static final int TID_MUL           =    73;
public static final int TID_ASS_MUL       =    74;
public static final int TID_PLUS          =    75;
public static final int TID_INC           =    76;
public static final int TID_ASS_PLUS      =    77;
public static final int TID_COMMA         =    78;
public static final int TID_MINUS         =    79;
public static final int TID_DEC           =    80;
public static final int TID_ASS_MINUS     =    81;
public static final int TID_DIV           =    82;
public static final int TID_ASS_DIV       =    83;
public static final int TID_COND_SEL      =    84;
public static final int TID_LT            =    85;
public static final int TID_LSHIFT        =    86;
public static final int TID_ASS_LSHIFT    =    87;
public static final int TID_LE            =    88;
public static final int TID_ASSIGNMENT    =    89;
public static final int TID_EQ            =    90;
public static final int TID_GT            =    91;
public static final int TID_RSHIFT        =    92;
public static final int TID_ASS_RSHIFT    =    93;
public static final int TID_RSHIFT_Z      =    94;
public static final int TID_ASS_RSHIFT_Z  =    95;
public static final int TID_GE            =    96;
public static final int TID_COND_QUEST    =    97;
public static final int TID_BIT_XOR       =    98;
public static final int TID_ASS_XOR       =    99;
public static final int TID_BIT_OR        =   100;
public static final int TID_ASS_OR        =   101;
public static final int TID_LOG_OR        =   102;
public static final int TID_BIT_NOT       =   103;
public static final int TID_START_BLOCK   =   104;
public static final int TID_END_BLOCK     =   105;
public static final int TID_START_INDEX   =   106;
public static final int TID_END_INDEX     =   107;
public static final int TID_END_OF_STMT   =   108;
public static final int TID_ELEM_POINT    =   109;

// diverse
public static final int TID_TRUE          =   110;
/**
 * Literal words share aTokenTab with the keywords, but nextToken turns them into boolean or null
 * tokens instead of keyword tokens.
 */
public static final int TID_FALSE         =   111;
public static final int TID_NULL          =   112;



// UEBERPRUEFEN ????
public static final int TID_MAX           =   112;

/**
 * Maps keyword and literal words, and every operator string except the one-character single
 * operators, to a boxed TID_ value; nextToken looks up both identifiers and growing operator
 * strings here.
 */
private static final Hashtable aTokenTab = new Hashtable();

private static void PutKeywordToken(String str, int tId)
{
    Integer pId = new Integer(tId);
    aTokenTab.put(str, pId);
}

/**
 * One entry per 7-bit character; nextToken checks nC < CHAR_TYPE_TAB_SIZE before indexing, so
 * characters from 128 up are never treated as operators.
 */
private static final int CHAR_TYPE_TAB_SIZE = 128;
private static final short aOperatorCharTab[] = new short[CHAR_TYPE_TAB_SIZE];
/**
 * Bit flags in aOperatorCharTab: OPERATOR_CHAR marks any character that can start or continue an
 * operator, SINGLE_OPERATOR_CHAR one that always forms a complete operator alone and is never
 * merged with its neighbours.
 */
private static final short OPERATOR_CHAR = 1;
private static final short SINGLE_OPERATOR_CHAR = 2;

/**
 * Must run before the registration block further down, since PutOperatorToken reads these flags
 * and Java runs static initializers in source order.
 */
static
{
    aOperatorCharTab['!'] |= OPERATOR_CHAR;
    aOperatorCharTab['%'] |= OPERATOR_CHAR;
    aOperatorCharTab['&'] |= OPERATOR_CHAR;
    aOperatorCharTab['('] |= OPERATOR_CHAR;
    aOperatorCharTab[')'] |= OPERATOR_CHAR;
    aOperatorCharTab['*'] |= OPERATOR_CHAR;
    aOperatorCharTab['+'] |= OPERATOR_CHAR;
    aOperatorCharTab[','] |= OPERATOR_CHAR;
    aOperatorCharTab['-'] |= OPERATOR_CHAR;
    aOperatorCharTab['/'] |= OPERATOR_CHAR;
    aOperatorCharTab[':'] |= OPERATOR_CHAR;
    aOperatorCharTab['<'] |= OPERATOR_CHAR;
    aOperatorCharTab['='] |= OPERATOR_CHAR;
    aOperatorCharTab['>'] |= OPERATOR_CHAR;
    aOperatorCharTab['?'] |= OPERATOR_CHAR;
    aOperatorCharTab['^'] |= OPERATOR_CHAR;
    aOperatorCharTab['|'] |= OPERATOR_CHAR;
    aOperatorCharTab['~'] |= OPERATOR_CHAR;
    aOperatorCharTab['{'] |= OPERATOR_CHAR;
    aOperatorCharTab['}'] |= OPERATOR_CHAR;
    aOperatorCharTab['['] |= OPERATOR_CHAR;
    aOperatorCharTab[']'] |= OPERATOR_CHAR;
    aOperatorCharTab[';'] |= OPERATOR_CHAR;
    aOperatorCharTab['.'] |= OPERATOR_CHAR;

    // Each single operator character also has OPERATOR_CHAR set, so nextToken's first test accepts
    // it before the single check.
    aOperatorCharTab['('] |= SINGLE_OPERATOR_CHAR;
    aOperatorCharTab[')'] |= SINGLE_OPERATOR_CHAR;
    aOperatorCharTab[','] |= SINGLE_OPERATOR_CHAR;
    aOperatorCharTab[':'] |= SINGLE_OPERATOR_CHAR;
    aOperatorCharTab['?'] |= SINGLE_OPERATOR_CHAR;
    aOperatorCharTab['~'] |= SINGLE_OPERATOR_CHAR;
    aOperatorCharTab['{'] |= SINGLE_OPERATOR_CHAR;
    aOperatorCharTab['}'] |= SINGLE_OPERATOR_CHAR;
    aOperatorCharTab['['] |= SINGLE_OPERATOR_CHAR;
    aOperatorCharTab[']'] |= SINGLE_OPERATOR_CHAR;
    aOperatorCharTab[';'] |= SINGLE_OPERATOR_CHAR;
    aOperatorCharTab['.'] |= SINGLE_OPERATOR_CHAR;
}

/**
 * pSingleOperatorIDTab gives the token ID for a single operator character; pOperatorStrTab gives
 * the text for an operator token ID, used by setRepresentation when nextToken builds operator
 * tokens.
 */
private static Integer pSingleOperatorIDTab[] = new Integer[CHAR_TYPE_TAB_SIZE];
private static CharBuffer pOperatorStrTab[] = new CharBuffer[TID_MAX];

/**
 * Records the operator text under its ID, then files the ID by character when the string is one
 * SINGLE_OPERATOR_CHAR, else in aTokenTab. For example "(" lands in pSingleOperatorIDTab['('],
 * while "<", "<<" and "<<=" all go into aTokenTab so the collector can grow a match.
 */
private static void PutOperatorToken(String str, int tId)
{
    Integer pId = new Integer(tId);
    int nStrLen = str.length();
    pOperatorStrTab[tId] = new CharBuffer(nStrLen);
    pOperatorStrTab[tId].append(str.toCharArray(), 0, nStrLen);
    char nC = str.charAt(0);
    if (nStrLen == 1 && (aOperatorCharTab[nC] & SINGLE_OPERATOR_CHAR) != 0)
        pSingleOperatorIDTab[nC] = pId;
    else
        aTokenTab.put(str, pId);
}

/**
 * Every multi-character operator registered here also has each of its prefixes registered (">",
 * ">>", ">>>", ">>>="), which nextToken needs because it extends a match only while the longer
 * string is in aTokenTab.
 */
static
{
    PutKeywordToken("abstract", TID_ABSTRACT);
    PutKeywordToken("boolean", TID_BOOLEAN);
    PutKeywordToken("break", TID_BREAK);
    PutKeywordToken("byte", TID_BYTE);
    PutKeywordToken("case", TID_CASE);
    PutKeywordToken("catch", TID_CATCH);
    PutKeywordToken("char", TID_CHAR);
    PutKeywordToken("class", TID_CLASS);
    PutKeywordToken("const", TID_CONST);
    PutKeywordToken("continue", TID_CONTINUE);
    PutKeywordToken("default", TID_DEFAULT);
    PutKeywordToken("do", TID_DO);
    PutKeywordToken("double", TID_DOUBLE);
    PutKeywordToken("else", TID_ELSE);
    PutKeywordToken("extends", TID_EXTENDS);
    PutKeywordToken("final", TID_FINAL);
    PutKeywordToken("finally", TID_FINALLY);
    PutKeywordToken("float", TID_FLOAT);
    PutKeywordToken("for", TID_FOR);
    PutKeywordToken("function", TID_FUNCTION);
    PutKeywordToken("goto", TID_GOTO);
    PutKeywordToken("if", TID_IF);
    PutKeywordToken("implements", TID_IMPLEMENTS);
    PutKeywordToken("import", TID_IMPORT);
    PutKeywordToken("in", TID_IN);
    PutKeywordToken("instanceof", TID_INSTANCEOF);
    PutKeywordToken("int", TID_INT);
    PutKeywordToken("interface", TID_INTERFACE);
    PutKeywordToken("long", TID_LONG);
    PutKeywordToken("native", TID_NATIVE);
    PutKeywordToken("package", TID_PACKAGE);
    PutKeywordToken("private", TID_PRIVATE);
    PutKeywordToken("protected", TID_PROTECTED);
    PutKeywordToken("public", TID_PUBLIC);
    PutKeywordToken("return", TID_RETURN);
    PutKeywordToken("short", TID_SHORT);
    PutKeywordToken("static", TID_STATIC);
    PutKeywordToken("super", TID_SUPER);
    PutKeywordToken("switch", TID_SWITCH);
    PutKeywordToken("synchronized", TID_SYNCHRONIZED);
    PutKeywordToken("this", TID_THIS);
    PutKeywordToken("throw", TID_THROW);
    PutKeywordToken("throws", TID_THROWS);
    PutKeywordToken("transient", TID_TRANSIENT);
    PutKeywordToken("try", TID_TRY);
    PutKeywordToken("var", TID_VAR);
    PutKeywordToken("void", TID_VOID);
    PutKeywordToken("while", TID_WHILE);
    PutKeywordToken("with", TID_WITH);
    // These three are stored as keywords, but nextToken converts them to operator tokens with the
    // same IDs.
    PutKeywordToken("delete", TID_DELETE);
    PutKeywordToken("new", TID_NEW);
    PutKeywordToken("typeof", TID_TYPEOF);

    PutOperatorToken("!", TID_LOG_NOT);
    PutOperatorToken("!=", TID_NE);
    PutOperatorToken("%", TID_MOD);
    PutOperatorToken("%=", TID_ASS_MOD);
    PutOperatorToken("&", TID_BIT_AND);
    PutOperatorToken("&&", TID_LOG_AND);
    PutOperatorToken("&=", TID_ASS_AND);
    PutOperatorToken("(", TID_LPAREN);
    PutOperatorToken(")", TID_RPAREN);
    PutOperatorToken("*", TID_MUL);
    PutOperatorToken("*=", TID_ASS_MUL);
    PutOperatorToken("+", TID_PLUS);
    PutOperatorToken("++", TID_INC);
    PutOperatorToken("+=", TID_ASS_PLUS);
    PutOperatorToken(",", TID_COMMA);
    PutOperatorToken("-", TID_MINUS);
    PutOperatorToken("--", TID_DEC);
    PutOperatorToken("-=", TID_ASS_MINUS);
    PutOperatorToken("/", TID_DIV);
    PutOperatorToken("/=", TID_ASS_DIV);
    PutOperatorToken(":", TID_COND_SEL);
    PutOperatorToken("<", TID_LT);
    PutOperatorToken("<<", TID_LSHIFT);
    PutOperatorToken("<<=", TID_ASS_LSHIFT);
    PutOperatorToken("<=", TID_LE);
    PutOperatorToken("=", TID_ASSIGNMENT);
    PutOperatorToken("==", TID_EQ);
    PutOperatorToken(">", TID_GT);
    PutOperatorToken(">>", TID_RSHIFT);
    PutOperatorToken(">>=", TID_ASS_RSHIFT);
    PutOperatorToken(">>>", TID_RSHIFT_Z);
    PutOperatorToken(">>>=", TID_ASS_RSHIFT_Z);
    PutOperatorToken(">=", TID_GE);
    PutOperatorToken("?", TID_COND_QUEST);
    PutOperatorToken("^", TID_BIT_XOR);
    PutOperatorToken("^=", TID_ASS_XOR);
    PutOperatorToken("|", TID_BIT_OR);
    PutOperatorToken("|=", TID_ASS_OR);
    PutOperatorToken("||", TID_LOG_OR);
    PutOperatorToken("~", TID_BIT_NOT);
    PutOperatorToken("{", TID_START_BLOCK);
    PutOperatorToken("}", TID_END_BLOCK);
    PutOperatorToken("[", TID_START_INDEX);
    PutOperatorToken("]", TID_END_INDEX);
    PutOperatorToken(";", TID_END_OF_STMT);
    PutOperatorToken(".", TID_ELEM_POINT);

    PutKeywordToken("true", TID_TRUE);
    PutKeywordToken("false", TID_FALSE);
    PutKeywordToken("null", TID_NULL);
}

/**
 * Either ACTION_BEGIN or ACTION_OPERATOR; reset to ACTION_BEGIN by newSource and whenever an
 * operator is finished.
 */
private int iJSActionState;
/**
 * Set when an end-of-line token is handed out and kept until clrStatusEOL; newSource does not
 * touch it.
 */
private boolean bStatusEOL = false;
/**
 * Token fetched by peekToken and not yet consumed; nextToken returns and clears it before doing
 * any other work.
 */
private Token pJSPeekToken;

/**
 * Four fits the longest operator, ">>>="; once a match ends, the operator characters are released
 * and the slots are reused for the token that ended it.
 */
private static final int TOKEN_ARRAY_SIZE = 4;
private Token pInTokenBuffer[] = new Token[TOKEN_ARRAY_SIZE];
/**
 * Number of tokens collected for the operator being built; slots 0 to iTokenArrayWritePos-1 are
 * occupied.
 */
private int iTokenArrayWritePos;
/**
 * iTokenArrayCount and iTokenArrayPos form a replay queue: tokens from position iTokenArrayPos up
 * to iTokenArrayCount are returned before the base tokenizer is read again.
 */
private int iTokenArrayCount;
private int iTokenArrayPos;
/**
 * Operator text matched so far and its ID from aTokenTab, or a null ID if the text is not a
 * registered operator.
 */
private String aOperatorStr;
private Integer pOperatorTokenID;
/**
 * Start position of the first character of the operator being collected, given to the operator
 * token built at the end.
 */
private int iTokenStartPos;

/**
 * Hands each collected character token back to the base tokenizer and empties the slots; used once
 * a multi-character operator token replaces them.
 */
private void releaseInTokenBuffer()
{
    for (int i = 0; i < iTokenArrayWritePos; i++)
    {
        super.releaseToken(pInTokenBuffer[i]);
        pInTokenBuffer[i] = null;
    }
    iTokenArrayWritePos = 0;
}

/**
 * Call before reading a new input; after the base is reset, the state machine, the peek slot and
 * all three buffer cursors start from zero.
 */
public void newSource()
{
    super.newSource();
    iJSActionState = ACTION_BEGIN;
    pJSPeekToken = null;
    iTokenArrayWritePos = 0;
    iTokenArrayCount = 0;
    iTokenArrayPos = 0;
}

/**
 * Discards a token obtained from peekToken so that the next nextToken reads fresh input; does
 * nothing when no token is pending.
 */
public  void            readAndReleasePeekedToken()
{
    if (pJSPeekToken != null)
    {
        releaseToken(pJSPeekToken);
        pJSPeekToken = null;
    }
}

/** @return Next token as look ahead (only the next!). You should free the token with <code>releaseToken(...)</code>.
*/
public  Token           peekToken()
{
    // Stores the result so that the next nextToken returns it; calling peekToken twice in a row
    // yields the same token, since nextToken hands back the stored one and it is stored again.
    pJSPeekToken = nextToken();
    return pJSPeekToken;
}

/** @return Next token. You should free the token with <code>releaseToken(...)</code>.
*/
public  Token           nextToken()
{
    Token   pTmp;
    Token   pSingleOperatorToken = null;
    // A peeked token is returned as is, because it was already classified when peekToken read it.
    if (pJSPeekToken != null)
    {
        pTmp = pJSPeekToken;
        pJSPeekToken = null;
        return pTmp;
    }
    while (true)
    {
        // Wenn Token im Array zur Verfuegung, das holen
        if (iTokenArrayPos < iTokenArrayCount)
        {
            // Replays tokens queued by an earlier call; once the queue is drained, both cursors go
            // back to zero so the buffer can collect again.
            pTmp = pInTokenBuffer[iTokenArrayPos++];
            if (iTokenArrayPos == iTokenArrayCount)
                iTokenArrayPos = iTokenArrayCount = 0;
        }
        else
            pTmp = baseNextToken();
        // EOD behandeln
        if (pTmp == null)
        {
            // End of data: null is passed on unless the base reports query data state 2 and
            // character tokens are still collected.
            if (getQueryDataState() != 2 || iTokenArrayWritePos <= 0)
                return null;
            // With a registered operator pending, pTmp stays null, so the operator branch below
            // emits the operator and queues the null, which yields end of data on the next call;
            // otherwise the first collected token is taken as current.
            if (iJSActionState != ACTION_OPERATOR || pOperatorTokenID == null)
            {
                pTmp = pInTokenBuffer[0];
                iTokenArrayPos = 1;
                iTokenArrayWritePos = 0;
            }
        }
        switch (iJSActionState)
        {
            case ACTION_BEGIN:
            switch (pTmp.getType())
            {
                case Token.TT_IDENTIFIER:
                {
                    // Unknown identifiers fall through unchanged; only words registered by
                    // PutKeywordToken are converted here.
                    Integer pId = (Integer) aTokenTab.get(pTmp.getIdentifier());
                    if (pId != null)
                    {
                        int tId = pId;
                        if (tId == TID_DELETE || tId == TID_NEW || tId == TID_TYPEOF)
                            pTmp.identifierToOperator(tId);
                        else
                        {
                            if (tId == TID_TRUE || tId == TID_FALSE)
                            {
                                // AtomUnion aus dem Cache holen, damit bei Konstanten
                                // nicht dauernd neue Atomunions erzeugt werden muessen
                                AtomUnion pAtomUnion = aAtomUnionCache.get(UnionAccess.BOOLEAN);
                                pAtomUnion.setBoolean(tId == TID_TRUE);
                                pTmp.identifierToBoolean(pAtomUnion);
                            }
                            else if (tId == TID_NULL)
                                pTmp.identifierToNull();
                            else
                                pTmp.identifierToKeyword(tId);
                        }
                    }
                    break;
                }
                case Token.TT_STRING:
                    break;
                case Token.TT_CHAR:
                {
                    char nC = pTmp.getChar();
                    // A character that is not an operator character, including any at 128 or
                    // above, is returned as a plain character token.
                    if (! (nC < CHAR_TYPE_TAB_SIZE && (aOperatorCharTab[nC] & OPERATOR_CHAR) != 0))
                        break;
                    iTokenStartPos = pTmp.getStartPos();
                    int tId;
                    if ((aOperatorCharTab[nC] & SINGLE_OPERATOR_CHAR) != 0)
                    {
                        // Single operators are finished at once: a fresh operator token carries
                        // the text from pOperatorStrTab, and the raw character token is given back
                        // to the base.
                        tId = pSingleOperatorIDTab[nC];
                        pSingleOperatorToken = getToken(Token.TT_OPERATOR, tId, iTokenStartPos);
                        CharBuffer pCB = pOperatorStrTab[tId];
                        pSingleOperatorToken.setRepresentation(pCB.getCharArray(), 0, pCB.length());
                        super.releaseToken(pTmp);
                        pTmp = pSingleOperatorToken;
                        break;
                    }
                    // Operator kann mehrere Zeichen lang sein: Token puffern und weiterlesen
                    pInTokenBuffer[iTokenArrayWritePos++] = pTmp;
                    // For each non-single operator character the table holds its one-character
                    // operator, so pOperatorTokenID starts non-null and a match exists even if
                    // nothing extends it.
                    iJSActionState = ACTION_OPERATOR;
                    aOperatorStr = String.valueOf(nC);
                    pOperatorTokenID = (Integer) aTokenTab.get(aOperatorStr);
                    continue;
                }
                case Token.TT_EOL:
                {
                    // The EOL flag stays set until a caller clears it with clrStatusEOL.
                    bStatusEOL = true;
                    return pTmp;
                }
            }// End switch
            return pTmp;

            case ACTION_OPERATOR:
            {
            // Tries to extend the collected operator by the current token; the match continues
            // only when the token is an operator character and the extended string is registered.
            Token pNextToken = null;
            Integer pNextId = null;
            String aNextOperatorStr = null;
            if (pTmp != null)
            if (pTmp.getType() == Token.TT_CHAR)
            {
                char nNextC = pTmp.getChar();
                if (nNextC < CHAR_TYPE_TAB_SIZE && (aOperatorCharTab[nNextC] & OPERATOR_CHAR) != 0)
                {
                    // For example, with ">>" collected, a further '>' gives ">>>", which is
                    // registered, so the token is kept and collecting goes on.
                    aNextOperatorStr = new StringBuffer(aOperatorStr).append(nNextC).toString();
                    pNextId = (Integer) aTokenTab.get(aNextOperatorStr);
                }
            }            
            if (pNextId != null)
            {
                pInTokenBuffer[iTokenArrayWritePos++] = pTmp;
                aOperatorStr = aNextOperatorStr;
                pOperatorTokenID = pNextId;
                break;
            }
            else if (pOperatorTokenID != null)
            {
                // No longer match is possible: the collected characters become one operator token,
                // and the token that ended the match is queued for replay. For "a<=b" the tokens
                // '<' and '=' yield TID_LE, and the identifier b is returned by the next call.
                iJSActionState = ACTION_BEGIN;
                releaseInTokenBuffer();
                pInTokenBuffer[iTokenArrayWritePos++] = pTmp;
                iTokenArrayCount = iTokenArrayWritePos;
                iTokenArrayWritePos = iTokenArrayPos = 0;
                int tId = pOperatorTokenID;
                pTmp = getToken(Token.TT_OPERATOR, tId, iTokenStartPos);
                CharBuffer pCB = pOperatorStrTab[tId];
                pTmp.setRepresentation(pCB.getCharArray(), 0, pCB.length());
                return pTmp;
            }
            // Jetzt das 1. Token zurueckgeben und die Reihenfolge aendern.
            pNextToken = pInTokenBuffer[0];
            // No registered operator: the first collected token is returned, and the rest,
            // followed by the current token, are shifted forward to become the replay queue.
            iTokenArrayWritePos--;
            for (int i = 0; i < iTokenArrayWritePos; i++)
                pInTokenBuffer[i] = pInTokenBuffer[i + 1];
            pInTokenBuffer[iTokenArrayWritePos] = pTmp;
            iTokenArrayCount = iTokenArrayWritePos;
            iTokenArrayWritePos = iTokenArrayPos = 0;
            iJSActionState = ACTION_BEGIN;
            return pNextToken;
            }

        }
    }
}

/**
 * True once an end-of-line token has been returned since the last clrStatusEOL call.
 */
public  boolean         getStatusEOL()
{
    return bStatusEOL;
}

public  void            clrStatusEOL()
{
    bStatusEOL = false;
}

/**
 * Turns a keyword token for this back into an identifier token with the text "this"; null and any
 * other token are left unchanged.
 */
public		void		thisToIdentifier( Token pToken )
{
    if ((pToken == null) || (pToken.getType() != Token.TT_KEYWORD)
            || (pToken.getID() != TID_THIS))
        return;
    pToken.setType(Token.TT_IDENTIFIER);
    char aText[] = "this".toCharArray();
    pToken.setRepresentation(aText, 0, aText.length);
}

/**
 * Decodes backslash escapes in one pass into a buffer of the input's length, which suffices
 * because each escape shrinks to one character. Octal digits, an x followed by hex digits and the
 * named escapes are handled; a trailing backslash is copied as is.
 */
public static String switchStringEscape(String aString)
{
    char[] aSourceStr = aString.toCharArray();
    int nSourceStrLen = aSourceStr.length;
    char[] aDestStr = new char[nSourceStrLen];
    int nSource = 0;
    int nDest = 0;
    while (nSource < nSourceStrLen)
    {
        char nC = aSourceStr[nSource++];
        if (nC == '\\' && nSource < nSourceStrLen)
        {
            char nC1 = aSourceStr[nSource];
            // Octal escape: the loop reads the whole run of characters flagged CHAR_IN_OCT_NUMBER,
            // shifting so that only the last three digits count, and leaves nSource after the run.
            if (nC1 < 128 && (aCharTypeTab[nC1] & CHAR_IN_OCT_NUMBER) != 0)
            {
                int nOctal1 = 0;
                int nOctal2 = 0;
                int nOctal3 = 0;
                do
                {
                    nOctal1 = nOctal2;
                    nOctal2 = nOctal3;
                    nOctal3 =  nC1 - '0';
                } while (++nSource < nSourceStrLen
                    && (nC1 = aSourceStr[nSource]) < 128
                    && (aCharTypeTab[nC1] & CHAR_IN_OCT_NUMBER) != 0);
                // Digits 1, 0, 1 give 1*64 + 0*8 + 1 = 65; with only two digits, 7 and 7, the
                // first slot stays zero and the result is 63.
                nC =  (char)
                   ((nOctal1 % 4) * 64 + nOctal2 * 8 + nOctal3);
                aDestStr[nDest++] = nC;
                continue;
            }
            else if (nC1 == 'x')
            {
                char aHexChar[] = { '0', '0' };
                // Hex-Ziffern nach dem 'x' einlesen, die letzten zwei zaehlen
                while (nSource + 1 < nSourceStrLen
                    && aSourceStr[nSource + 1] < 128
                    && (aCharTypeTab[aSourceStr[nSource + 1]] & CHAR_IN_HEX_NUMBER) != 0)
                {
                    // Sliding window: each further hex digit pushes the older one out, so with the
                    // digits 1, 4, 1 after the x only 4 and 1 are kept.
                    nSource++;
                    aHexChar[0] = aHexChar[1];
                    aHexChar[1] = aSourceStr[nSource];
                }
                // Steps past the last hex digit, or past the x itself when none follow, in which
                // case "00" decodes to character 0. The digits 4 and 1 give 0x41 = 65.
                nSource++;
                nC = (char) Integer.parseInt(new String(aHexChar, 0, 2), 16);
                aDestStr[nDest++] = nC;
                continue;
            }
			boolean bKnowEscape = true;
            switch (aSourceStr[nSource])
            {
                case '\'': nC1 = '\''; break;
                case '"':  nC1 = '"';  break;
                case 'b':  nC1 = '\b'; break;
                case 'f':  nC1 = '\f'; break;
                case 'n':
                // A backslash followed by an actual line break yields that line break; the same
                // holds for a carriage return.
                case '\n': nC1 = '\n'; break;
                case 'r':
                case '\r': nC1 = '\r'; break;
                case 't':  nC1 = '\t'; break;
                case '\\': nC1 = '\\'; break;
                // An unknown escape writes nothing and leaves nSource on the character after the
                // backslash, so the backslash is dropped and that character is copied by the next
                // pass, as "\q" becomes "q".
                default:   bKnowEscape = false;
            }
			if (bKnowEscape)
			{
                aDestStr[nDest++] = nC1;
				nSource++;
			}
        }
        else
            aDestStr[nDest++] = nC;
    }
    // Only the filled part of the buffer is returned.
    return new String(aDestStr, 0, nDest);
}

}
