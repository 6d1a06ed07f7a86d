/*
 * Debug helper that prints an optional message and then the current call stack to a given print
 * stream.
 */
package valnotia.debug;

public class Tools
{

	/**
	 * The message line is skipped when null, and the printed stack starts at this method, because
	 * the exception is raised here.
	 */
	public final static void stackTrace( java.io.PrintStream o
			, String sMsg )
	{
		if( sMsg != null )
		{
			o.println( sMsg );
		}
		// provoke an exception to print the current call stack
		try
		{
			Object o2 = null;
			o2.toString( );
		}
		catch( NullPointerException e )
		{
			e.printStackTrace( o );
		}
		return;
	}
	
	/**
	 * Expects at least one argument; with none, reading args[0] throws.
	 */
	public static void main( String args[] )
	{
		System.out.println( "Check passed: Class valnotia/debug/Tools "
				+ "found in " + args[ 0 ] );
	}
}
