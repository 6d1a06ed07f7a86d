/*
 * Parser and expression-parser errors identified by numeric codes in two ranges, 1000 to 1011 and
 * 2000 to 2024. Each code maps to a fixed message in one shared array. Constructors take the code,
 * optional positions and an excerpt of the source near the error, then pass code and positions up
 * to JSException. getMessage looks the text up from the code on every call, and getSourceCode
 * returns the excerpt.
 */
package valnotia.js.base;

import valnotia.tokenizer.TokenPosition;

public class ParserException extends JSException
{
	/**
	 * Expression codes are offsets from 1000, and their messages fill the first array slots in the
	 * same order.
	 */
	public final static int JSE_EXPR_OFFSET = 1000;
	public final static int JSE_OPERATOR_NOT_ALLOWED_HERE = JSE_EXPR_OFFSET + 0;
	public final static int JSE_EXPR_ENDED_WITH_OPERATOR = JSE_EXPR_OFFSET + 1;
	public final static int JSE_TERMCONST_NOT_ALLOWED_HERE = JSE_EXPR_OFFSET + 2;
	public final static int JSE_PARENTHESES_NOT_ALLOWED_HERE = JSE_EXPR_OFFSET + 3;
	public final static int JSE_INTERNAL_DEBUG = JSE_EXPR_OFFSET + 4;
	public final static int JSE_OPERATOR_STARTS_EXPRESSION = JSE_EXPR_OFFSET + 5;
	public final static int JSE_BAD_OPERATOR = JSE_EXPR_OFFSET + 6;
	public final static int JSE_LEFT_OPERAND_MISSING = JSE_EXPR_OFFSET + 7;
	public final static int JSE_RIGHT_OPERAND_MISSING = JSE_EXPR_OFFSET + 8;
	public final static int JSE_OPTIONAL_OPERAND_MISSING = JSE_EXPR_OFFSET + 9;
	public final static int JSE_NO_L_VALUE = JSE_EXPR_OFFSET + 10;
	public final static int JSE_UNEXPECTED_OPERAND = JSE_EXPR_OFFSET + 11;
	/**
	 * The range end equals the last real code, so the inclusive check in getMessageForID covers
	 * 1000 to 1011, which makes JSE_EXPR_NO_OF_ERR 12.
	 */
	public final static int JSE_EXPR_END = JSE_EXPR_OFFSET + 11;
	public final static int JSE_EXPR_NO_OF_ERR = JSE_EXPR_END - JSE_EXPR_OFFSET + 1;
	/**
	 * Parser codes start at 2000; their messages come right after the twelve expression messages
	 * in the array.
	 */
	public final static int JSE_PARSER_OFFSET = 2000;
	public final static int JSE_CONTINUE_NOT_IN_LOOP = JSE_PARSER_OFFSET + 0;
	public final static int JSE_BREAK_OUTSIDE_LOOP = JSE_PARSER_OFFSET + 1;
	public final static int JSE_UNEXPECTED_EOS = JSE_PARSER_OFFSET + 2;
	public final static int JSE_EXPRESSION_EXPECTED = JSE_PARSER_OFFSET + 3;
	public final static int JSE_SEMICOLON_EXPECTED = JSE_PARSER_OFFSET + 4;
	public final static int JSE_FCN_IN_FCN = JSE_PARSER_OFFSET + 5;
	public final static int JSE_MISSING_FCN_NAME = JSE_PARSER_OFFSET + 6;
	public final static int JSE_INTERNAL_ERROR = JSE_PARSER_OFFSET + 7;
	public final static int JSE_MISSING_VAR_NAME = JSE_PARSER_OFFSET + 8;
	public final static int JSE_BEGIN_BLOCK_REQUIRED = JSE_PARSER_OFFSET + 9;
	public final static int JSE_FCN_CALL_CLOSE_REQUIRED = JSE_PARSER_OFFSET + 10;
	public final static int JSE_FCN_CALL_OPEN_EXPECTED = JSE_PARSER_OFFSET + 11;
	public final static int JSE_END_OF_BLOCK_EXPECTED = JSE_PARSER_OFFSET + 12;
	public final static int JSE_WHILE_EXPECTED = JSE_PARSER_OFFSET + 13;
   public final static int JSE_BAD_JAVASCRIPT_VERSION = JSE_PARSER_OFFSET + 14;
   public final static int JSE_NO_CASE_LABEL = JSE_PARSER_OFFSET + 15;
   public final static int JSE_CASE_NOT_ALLOWED = JSE_PARSER_OFFSET + 16;
   public final static int JSE_DEFAULT_NOT_ALLOWED = JSE_PARSER_OFFSET + 17;
   public final static int JSE_BLOCK_END_NOT_ALLOWED = JSE_PARSER_OFFSET + 18;
   public final static int JSE_RETURN_NOT_ALLOWED_HERE = JSE_PARSER_OFFSET + 19;
   public final static int JSE_CONTINUE_NOT_ALLOWED_HERE = JSE_PARSER_OFFSET + 20;
	public final static int JSE_UNKNOWN_LABEL = JSE_PARSER_OFFSET + 21;
	public final static int JSE_LABEL_ALLREADY_DEFINED = JSE_PARSER_OFFSET + 22;
   public final static int JSE_CONSTANT_EXPECTED = JSE_PARSER_OFFSET + 23;
   public final static int JSE_TOMANY_DEFAULT = JSE_PARSER_OFFSET + 24;
	/**
	 * Equal to the last parser code, giving 25 parser messages and 37 array slots in all.
	 */
	public final static int JSE_PARSER_END = JSE_PARSER_OFFSET + 24;
	/**
	 * Order must match the codes exactly: inserting or dropping an entry shifts every later
	 * message onto the wrong code.
	 */
	private final static String aParserErrMsgArray[] =
	{
		"operator not allowed here" , "expression ended with an operator" ,
		"term or const. not allowed here" , "parentheses not allowed here" ,
		"internal expression-parser debug statement" ,
		"operator can't start expression" , "bad operator found" ,
		"left operand missing" , "right operand missing" ,
		"optional operand missing" , "no valid l-value" ,
		"unexpected operand" ,
		"continue used outside a loop." , "break used outside a loop." ,
		"Unexpected End Of Script" , "Syntax Error: Expression expected" ,
		"Syntax Error: ; expected" , "Syntax Error: FUNCTION in FUNCTION!" ,
		"missing function name" , "Internal Error!" , "missing variable name" ,
		"{ required" , ") required" , "( expected" , "} expected" ,
		"while expected" , "bad version of JavaScript" , "no case label found",
      "case not allowed here", "default not allowed here",
      "} not allowed here", "" , "invalid continue" , "unknown label", "label allready defined"
		,"constant expression expected", "more than one default-statement in switch"
	};
  private String sMsg;
  private TokenPosition aTokPos;
	private int iStartPos;
	private int iEndPos;
	private String sSrcToErr;
  /**
   * Unlike JSException's one-argument constructor, which uses -1, this one records both positions
   * as 0.
   */
  public ParserException( int nError )
  {
  	this( nError , getMessageForID( nError ) , null , 0 , 0 , null );
  }
	public ParserException( int nError , int iStartPos , int iEndPos )
	{
		this( nError , getMessageForID( nError ) , null , iStartPos , iEndPos , null );
  }
	public ParserException( int nError , int iStartPos , int iEndPos
			, String sSrcToErr )
	{
		this( nError , getMessageForID( nError ) , null , iStartPos
				, iEndPos , sSrcToErr );
	}
	/**
	 * Every public constructor routes here with a null token position; the message is computed up
	 * front, but getMessage recomputes it from the code.
	 */
	private ParserException( int nError , String sMsg , TokenPosition aTokPos
			, int iStartPos , int iEndPos , String sSrcToErr )
   {
      super( nError , iStartPos , iEndPos );
      this.sMsg = sMsg;
      this.aTokPos = aTokPos;
		this.sSrcToErr = sSrcToErr;
   }

   public String getMessage( )
   {
   	return getMessageForID( nError );
   }
   /**
    * For example, 2004 falls in the parser range and maps to slot 2004 - 2000 + 12 = 16, "Syntax
    * Error: ; expected". 1007 maps to slot 7, "left operand missing". Codes such as 1500 or 3000
    * fall in neither range and get the fallback text.
    */
   protected static String getMessageForID( int nID )
	{
      if( nID >= JSE_PARSER_OFFSET && nID <= JSE_PARSER_END )
		{
			// parser messages follow the expression messages in the array
			return aParserErrMsgArray[ nID - JSE_PARSER_OFFSET + JSE_EXPR_NO_OF_ERR ];
		}
      else
		{
         return nID >= JSE_EXPR_OFFSET && nID <= JSE_EXPR_END ?
      					aParserErrMsgArray[ nID - JSE_EXPR_OFFSET ] :
      							new String( "no message for this error" );
      }
	}
	/**
	 * Overrides the inherited accessor. It returns the excerpt given at construction, or an empty
	 * string when none was given, never null; a value stored through setSourceCode is not returned
	 * here.
	 */
	public String getSourceCode( )
	{
		if( sSrcToErr != null )
		{
			return sSrcToErr;
		}
		else
		{
			return "";
		}
	}
}
