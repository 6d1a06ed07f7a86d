/*
 * Base checked exception for script errors. It carries an error code, a start and end position,
 * two message slots, an opaque module object and the source text.
 */
package valnotia.js.base;

public class JSException extends Exception
{
	protected int nError;
	protected int iStartPos;
	protected int iEndPos;
	protected String JSException_Msg1;
	protected String JSException_Msg2;
   private Object aModuleInfo;
   public void setModuleInfo( Object aModuleInfo )
   {
      this.aModuleInfo = aModuleInfo;
   }
   public Object getModuleInfo( )
   {
      return aModuleInfo;
   }
	private String SourceCode;
	public void setSourceCode( String SourceCode )
	{
		this.SourceCode = SourceCode;
	}
	public String getSourceCode( )
	{
		return SourceCode;
	}
	/**
	 * Uses -1 for both positions, marking them as unknown.
	 */
	public JSException( int nError )
  {
  	this( nError , -1 , -1 );
  }
	public JSException( int nError , int iStartPos , int iEndPos )
  {
    this.nError = nError;
		this.iStartPos = iStartPos;
		this.iEndPos = iEndPos;
		// Both message slots start null, and nothing in this class sets them later, so getMsg1 and
		// getMsg2 return null unless a subclass assigns them.
		JSException_Msg1 = null;
		JSException_Msg2 = null;
    aModuleInfo = null;
		SourceCode = null;
  }
  public int getError( )
  {
    return nError;
  }
	public int getStartPos( )
	{
		return iStartPos;
	}
	public int getEndPos( )
	{
		return iEndPos;
	}
	public String getMsg1( )
  {
    return JSException_Msg1;
  }
  public String getMsg2( )
  {
    return JSException_Msg2;
  }	
}
