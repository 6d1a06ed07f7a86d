/*
 * Holds eight values that setData sets together and that getters read back one by one: an error
 * code, a return string, a message ID with two values, a source string and a line and column.
 * Until setData is called, the getters return 0 or null.
 */
package valnotia.ne;

class JSResult 
	{
	public JSResult()
		{};

	public void setData( int nErrCode, String sReturnStrg, 
						 int nMessageID, String sVal1, String sVal2, 
						 String sSourceStrg, int nLine, int nColumn )
		{
		mnErrCode 		= nErrCode;
		msReturnStrg 	= sReturnStrg;
		mMessageID   	= nMessageID;
		mVal1        	= sVal1;
		mVal2        	= sVal2;
		msSourceStrg 	= sSourceStrg;
		mLine        	= nLine;
		mColumn      	= nColumn;
		}

	public int getErrCode()
		{ return mnErrCode; }

	public String getReturnStrg()
		{ return msReturnStrg; }

	public int getMessageID()
		{ return mMessageID; }

	public String getVal1()
		{ return mVal1; }

	public String getVal2()
		{ return mVal2; }

	public String getSourceStrg()
		{ return msSourceStrg; }

	public int getLine()
		{ return mLine; }

	public int getColumn()
		{ return mColumn; }

	int     mnErrCode;
	String  msReturnStrg;
	int     mMessageID;
	String  mVal1;
	String  mVal2;
	String  msSourceStrg;
	int     mLine;
	int     mColumn;
	}
