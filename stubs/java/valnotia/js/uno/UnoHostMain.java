// Stands in for the native host program of valnotia.js.uno (component scripting): its start.
package valnotia.js.uno;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import valnotia.js.ip.BaseObj;
import valnotia.js.ip.RootTaskManager;

/**
 * Start of the component host: loads the host library, builds the objects of a model file (see
 * UnoHost), creates the engine over its root and runs the jobs given, in order, printing what the
 * objects received and what the scripts returned.
 * <pre>
 * UnoHostMain [-model file] [-debug "cmds | cmds ..."] jobs...
 * jobs: -compile name file | -break module line | -cancel ms (during the next job)
 *       -run file | -async file | -invoke name [args] | -event name [args]
 * cmds at each break: where, eval expr, stack, locals, set var value, then one of
 *       in, over, out, continue, cancel (continue when none is left)
 * </pre>
 */
public class UnoHostMain
{
	private static long nCancelMs = -1;
	private static List<String> aDebugCmds;

	public static void main( String[] args ) throws Exception
	{
		int i = 0;
		File aModel = null;
		if( i + 1 < args.length && args[i].equals( "-model" ) )
		{
			aModel = new File( args[i + 1] );
			i += 2;
		}
		Engine oEngine = start( aModel );
		if( i + 1 < args.length && args[i].equals( "-debug" ) )
		{
			debugWith( oEngine, args[i + 1] );
			i += 2;
		}

		while( i < args.length )
		{
			String sOpt = args[i++];
			String sArg = args[i++];
			List<Object> aParams = new ArrayList<>();
			while( i < args.length && !args[i].startsWith( "-" ) )
				aParams.add( UnoHost.value( args[i++] ) );
			switch( sOpt )
			{
				case "-compile":
					say( "compile " + sArg + ": " + oEngine.compile( sArg, read( (String)aParams.get( 0 ) ) ) );
					break;
				case "-break":
					int nLine = ((Double)aParams.get( 0 )).intValue();
					say( "breakpoint " + sArg + " " + nLine + ": line " + oEngine.setBreakPoint( sArg, nLine, true ) );
					break;
				case "-cancel":
					nCancelMs = Long.parseLong( sArg );
					break;
				case "-run":
				case "-async":
				case "-invoke":
				case "-event":
					Object aRet = job( oEngine, sOpt, sArg, aParams.toArray() );
					if( !sOpt.equals( "-async" ) )
						say( "result: " + UnoHost.describe( UnoHost.fromScript( aRet ) ) );
					break;
				default:
					throw new IllegalArgumentException( "unknown option " + sOpt );
			}
		}
		System.exit( 0 );
	}

	/**
	 * Loads the host library and creates the engine over the root of the model (an empty root
	 * without one).
	 */
	static Engine start( File aModel ) throws Exception
	{
		valnotia.ne.JavaScript.main( "jshost" );
		UnoHost.aLog.clear();
		UnoHost.aEvents.clear();
		UnoHost.bHoldBreaks = false;
		aDebugCmds = null;

		UnoHost.Node pModel = aModel != null ? UnoHost.load( aModel ) : new UnoHost.Node( "", "object" );
		Engine oEngine = new Engine( null );
		UnoHost.oEngine = oEngine;
		// the root is created over the engine's own task manager
		RootTaskManager pRTM = oEngine.getRootTaskManager();
		oEngine.setRootObj( (BaseObj)UnoHost.toScript( pModel, pRTM ) );
		return oEngine;
	}

	/**
	 * Adds a debug listener; the breaks are held and answered with the commands given for each.
	 */
	static void debugWith( Engine oEngine, String sCmds )
	{
		aDebugCmds = new ArrayList<>( Arrays.asList( sCmds.split( "\\|" ) ) );
		UnoHost.bHoldBreaks = true;
		oEngine.addDebuggingListener( new DbgListener( UnoHost.newHandle( "listener" ) ) );
	}

	/**
	 * Runs one job; while debugging it runs on a thread of its own and this thread answers the
	 * breaks.
	 */
	static Object job( Engine oEngine, String sOpt, String sArg, Object[] aParams ) throws Exception
	{
		if( nCancelMs >= 0 )
		{
			long nMs = nCancelMs;
			nCancelMs = -1;
			Thread aCancel = new Thread( () ->
			{
				try
				{
					Thread.sleep( nMs );
				}
				catch( InterruptedException e ) {}
				say( "cancel" );
				oEngine.cancel();
			} );
			aCancel.setDaemon( true );
			aCancel.start();
		}
		if( aDebugCmds == null )
			return jobImpl( oEngine, sOpt, sArg, aParams );

		Object[] aRet = new Object[1];
		Throwable[] aErr = new Throwable[1];
		Thread aJob = new Thread( () ->
		{
			try
			{
				aRet[0] = jobImpl( oEngine, sOpt, sArg, aParams );
			}
			catch( Throwable e )
			{
				aErr[0] = e;
			}
		} );
		aJob.start();
		while( aJob.isAlive() || !UnoHost.aEvents.isEmpty() )
		{
			String sEvent = UnoHost.aEvents.poll( 20, TimeUnit.MILLISECONDS );
			// a compile error is reported through breaking too, but holds nothing
			if( sEvent != null && sEvent.startsWith( "breaking" ) && oEngine.getStackTrace() != null )
				debug( oEngine, aDebugCmds.isEmpty() ? "continue" : aDebugCmds.remove( 0 ) );
		}
		if( aErr[0] instanceof Exception )
			throw (Exception)aErr[0];
		if( aErr[0] != null )
			throw (Error)aErr[0];
		return aRet[0];
	}

	private static Object jobImpl( Engine oEngine, String sOpt, String sArg, Object[] aParams ) throws Exception
	{
		switch( sOpt )
		{
			case "-run":
				return oEngine.run( read( sArg ), null, aParams );
			case "-async":
				oEngine.runAsync( read( sArg ), null, aParams );
				// the host learns the end when the engine's task chain is empty
				while( oEngine.getRootTaskManager().getFirstTask() != null )
					Thread.sleep( 10 );
				return null;
			case "-invoke":
				return oEngine.invoke( sArg, aParams );
			default:
				return oEngine.callEventMethod( null, sArg, aParams, true );
		}
	}

	/**
	 * Answers one break with the commands given for it.
	 */
	private static void debug( Engine oEngine, String sCmds )
	{
		for( String sCmd : sCmds.split( ";" ) )
		{
			sCmd = sCmd.trim();
			String[] aWords = sCmd.split( "\\s+", 3 );
			short nFrame = 0;
			switch( aWords[0] )
			{
				case "where":
					say( "where: " + oEngine.getContextModuleName( nFrame ) + " " + oEngine.getContextStartLine( nFrame )
						+ ":" + oEngine.getContextStartColumn( nFrame ) );
					break;
				case "eval":
					say( "eval " + sCmd.substring( 4 ).trim() + ": " + oEngine.eval( sCmd.substring( 4 ).trim(), nFrame ) );
					break;
				case "stack":
					say( "stack: " + UnoHost.describe( oEngine.getStackTrace() ) );
					break;
				case "locals":
					say( "locals: " + UnoHost.describe( oEngine.getLocalVariables( nFrame ) ) );
					break;
				case "set":
					oEngine.setVariable( aWords[1], aWords[2], nFrame );
					say( "set " + aWords[1] + " = " + aWords[2] );
					break;
				case "in":
					oEngine.stepIn();
					return;
				case "over":
					oEngine.stepOver();
					return;
				case "out":
					oEngine.stepOut();
					return;
				case "cancel":
					oEngine.cancel();
					return;
				case "continue":
				case "":
					break;
				default:
					throw new IllegalArgumentException( "unknown debug command " + sCmd );
			}
		}
		oEngine.doContinue();
	}

	/**
	 * Prints a line of the host's own and keeps it with what the objects received.
	 */
	private static void say( String sLine )
	{
		System.out.println( sLine );
		synchronized( UnoHost.aLog )
		{
			UnoHost.aLog.add( sLine );
		}
	}

	static String read( String sFile ) throws Exception
	{
		return new String( Files.readAllBytes( new File( sFile ).toPath() ), StandardCharsets.UTF_8 );
	}
}
