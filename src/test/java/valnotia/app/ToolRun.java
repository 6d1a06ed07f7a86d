package valnotia.app;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

/**
 * Runs a tool's main with standard output captured, in this JVM or, for tools that end with
 * System.exit, in a child process.
 */
class ToolRun
{
	interface Main
	{
		void run() throws Throwable;
	}

	static String captured( Main aMain ) throws Throwable
	{
		PrintStream aOld = System.out;
		ByteArrayOutputStream aBuf = new ByteArrayOutputStream();
		// Autoflush, and UTF-8 to match the decoding at the return.
		System.setOut( new PrintStream( aBuf, true, "UTF-8" ) );
		try
		{
			aMain.run();
		}
		finally
		{
			// Restored even when main throws, so later tests print to the real console.
			System.setOut( aOld );
		}
		return aBuf.toString( "UTF-8" );
	}

	/**
	 * Runs a program of the JDK, e.g. "java" with "-cp", CLASS_PATH, and the main class.
	 */
	static String child( File aDir, String sTool, String... aArgs ) throws Exception
	{
		String[] aCmd = new String[ aArgs.length + 1 ];
		// Takes the tool from the running JDK's java.home, not from PATH.
		aCmd[ 0 ] = System.getProperty( "java.home" ) + File.separator + "bin" + File.separator + sTool;
		System.arraycopy( aArgs, 0, aCmd, 1, aArgs.length );
		// stderr is merged into the returned text, so error messages show up in the asserts.
		Process aProc = new ProcessBuilder( aCmd ).directory( aDir ).redirectErrorStream( true ).start();
		// Read to the end before waitFor so a full pipe cannot block the child. The exit code is
		// not checked.
		String sOut = new String( aProc.getInputStream().readAllBytes(), "UTF-8" );
		aProc.waitFor();
		return sOut;
	}

	static final String CLASS_PATH = System.getProperty( "java.class.path" );
}
