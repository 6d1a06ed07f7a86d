/*
 * Prints strings to standard output; writelnx adds a newline on top of the one println already
 * writes.
 */
package valnotia.ne;

public class testdoc
{
	public void writex( java.lang.String str )
	{
		System.out.println( str );
	}
	public void writelnx( java.lang.String str )
	{
		writex( str + "\n" );
	}
};
