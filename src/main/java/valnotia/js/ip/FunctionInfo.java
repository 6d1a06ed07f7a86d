package valnotia.js.ip;

/**
 * Translates between local or parameter variable names and numeric ids, and declares -1 as the
 * NOT_FOUND value.
 */
public interface FunctionInfo 
{
	public static final int NOT_FOUND = -1;

 	public int getLocalVarId( String aName );

 	public int getParamVarId( String aName );

 	public String getLocalVarName( int iId );

 	public String getParamVarName( int iId );
}
