/*
 * Interpreter error whose numeric ids start at JSE_IP_OFFSET and index a message table; getMessage
 * returns the text fixed at construction. Constructors can take a source position range, a token
 * position, a wrapped Throwable kept for getTargetException, or two arguments substituted for '%'
 * placeholders. Ids outside the table range get a generic message naming the id.
 */
package valnotia.js.ip;

import valnotia.js.base.JSException;
import valnotia.tokenizer.TokenPosition;

public class IpException extends JSException
{
	public static final int JSE_IP_OFFSET = 3000;
	public static final int JSE_NONE = JSE_IP_OFFSET+0;
	public static final int JSE_NO_FUNCTION = JSE_IP_OFFSET+1;
	public static final int JSE_NO_OBJECT = JSE_IP_OFFSET+2;
	public static final int JSE_DIVISION_BY_ZERO = JSE_IP_OFFSET+3;
	public static final int JSE_ALL_PURPOSE = JSE_IP_OFFSET+4;
	public static final int JSE_NO_COMPILER = JSE_IP_OFFSET+5;
	public static final int JSE_UNKNOWN_TYPE = JSE_IP_OFFSET+6;
	public static final int JSE_TYPE1_TO_TYPE2 = JSE_IP_OFFSET+7;
	public static final int JSE_INVOCATION_TARGET = JSE_IP_OFFSET+8;
	public static final int JSE_INSTANTIATION = JSE_IP_OFFSET+9;
	public static final int JSE_ILLEGAL_ACCESS = JSE_IP_OFFSET+10;
	public static final int JSE_ILLEGAL_ARGUMENT = JSE_IP_OFFSET+11;
	public static final int JSE_ARRAY_INDEX_OUT_OF_BOUNDS = JSE_IP_OFFSET+12;
	public static final int JSE_SECURITY = JSE_IP_OFFSET+13;
	public static final int JSE_NO_JAVA_FIELD = JSE_IP_OFFSET+14;
	public static final int JSE_NOT_DEFINED = JSE_IP_OFFSET+15;
	public static final int JSE_NOT_A_NUMBER = JSE_IP_OFFSET+16;
	public static final int JSE_RETURN_NOT_ALLOWED_HERE = JSE_IP_OFFSET+17;
	public static final int JSE_READ_ONLY_PROP = JSE_IP_OFFSET+18;
	public static final int JSE_ILLEGAL_BREAKPOINT = JSE_IP_OFFSET+19;
	/**
	 * Equals the last id and is inclusive in getMessageForID; a new error needs this value raised
	 * and a message appended at the matching table position.
	 */
	public static final int JSE_IP_END = JSE_IP_OFFSET+19;

	// messages indexed by error id minus JSE_IP_OFFSET; '%' is replaced by an argument
	private static final String aIpErrMsgArray[] = new String[] {
		"",
		"% is not a function",
		"% is no Object",
		"Division by zero",
		"Fehler ohne Fehlermeldung",
		"No javascript compiler available",
		"Unknown type",
		"Cannot convert % to %",
		"Exception in java invocation",
		"Cannot create java object",
		"The underlying java method or field is inaccessible",
		"The number of actual and formal parameters differ, or a conversion fails",
		"Array index out of bounds",
		"Access to the information is denied",
		"no Java field found with name ",
		"% is not defined",
		"% is not a number",
		"return outside a function is not allowed",
		"% can't be set by assignment",
		"Illegal Breakpoint outside debug mode"
	};
	private String sMsg;
	private TokenPosition aTokPos;
	private Throwable aTargetExc;

public IpException( int iErr )
{
	this( iErr, getMessageForID( iErr ), null, 0, 0 );
}
public IpException( int iErr, String aMsg )		// exports Java error message directly
{
	// A null aMsg falls back to the table message for the id.
	this( iErr, (aMsg != null) ? aMsg : getMessageForID( iErr ), null, 0, 0 );
}
public IpException( int iErr, Throwable aException )
{
	// The table message is used as is, so a '%' stays literal; for example, JSE_NO_FUNCTION yields
	// "% is not a function".
	super( iErr, -1, -1 );

	sMsg = getMessageForID( iErr );
	aTargetExc = aException;
}
public IpException( int iErr, String aMsg1, String aMsg2 )
{
	super( iErr, -1, -1 );

	JSException_Msg1 = aMsg1;
	JSException_Msg2 = aMsg2;
	String aMsg = getMessageForID( iErr );
	sMsg = "";
	int iPos = 0;
	// Only the first two '%' are replaced. "Cannot convert % to %" with "a" and "b" becomes
	// "Cannot convert a to b"; a template with one '%' uses only aMsg1, and null arguments appear
	// as "null".
	int iPos2 = aMsg.indexOf( '%', iPos );
	if( iPos2 != -1 ) {
		sMsg += aMsg.substring( iPos, iPos2 );
		sMsg += aMsg1;
		iPos = iPos2 + 1;
		iPos2 = aMsg.indexOf( '%', iPos );
		if( iPos2 != -1 ) {
			sMsg += aMsg.substring( iPos, iPos2 );
			sMsg += aMsg2;
			iPos = iPos2 + 1;
		}
	}
	// Appends the text after the last replaced '%', or the whole message when the template has
	// none.
	if( iPos < aMsg.length() )
		sMsg += aMsg.substring( iPos );
}
public IpException( int iErr, TokenPosition aTokPos )
{
	// The position range defaults to 0 and 0.
	this( iErr, getMessageForID( iErr ), aTokPos, 0, 0 );
}
public IpException( int iErr, int iStartPos, int iEndPos )
{
	this( iErr, getMessageForID( iErr ), null, iStartPos, iEndPos );
}
private IpException( int iErr, String sMsg, TokenPosition aTokPos, int iStartPos, int iEndPos )
{
	super( iErr, iStartPos, iEndPos );
	this.sMsg = sMsg;
	this.aTokPos = aTokPos;
}
public String getMessage()
{
	return sMsg;
}
public void setStartPos( int iStartPos )
{
	// Lets callers set the range after construction; it overwrites the inherited fields.
	this.iStartPos = iStartPos;
}
public void setEndPos( int iEndPos )
{
	this.iEndPos = iEndPos;
}
public Throwable getTargetException()
{
	return aTargetExc;
}
protected static String getMessageForID( int iId )
{
	// Example: 3003 gives table entry 3, "Division by zero"; 2999 gives "no message for this error
	// (2999)".
	if( iId >= JSE_IP_OFFSET && iId <= JSE_IP_END )
		return aIpErrMsgArray[iId-JSE_IP_OFFSET];
	else
		return new String("no message for this error (" + iId + ')');
}
}
