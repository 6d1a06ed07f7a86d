/*
 * Wraps a string with its cached hash and a reference count that only same-package code can
 * change.
 */
package valnotia.js.base;

public class Identifier
{
	private String aStr;
	private int iHashCode;
	private int iRefCount;
	public final String getString( )
	{
		return aStr;
	}
	public final int hashCode( )
	{
		return iHashCode;
	}
	public final int getRefCount( )
	{
		return iRefCount;
	}
	final void addRef( )
	{
		iRefCount++;
	}
	final int releaseRef( )
	{
		return --iRefCount;
	}
	/**
	 * Starts at zero references; a null string throws at the hash call.
	 */
	Identifier( String aStr )
	{
		this.aStr = aStr;
		iHashCode = aStr.hashCode( );
		iRefCount = 0;
	}
}
