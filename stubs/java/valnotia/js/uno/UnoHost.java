// Stands in for the native host program of valnotia.js.uno (component scripting): the plain
// component objects behind the natives of UnoObject2, UnoSequence2, UnoLibItem, UnoClassObject2,
// IntroAccess and DbgListener.
package valnotia.js.uno;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import valnotia.js.ip.BaseObj;
import valnotia.js.ip.RootTaskManager;
import valnotia.memory.UnionAccess;

/**
 * Java model of plain component objects, reached from the natives through
 * valnotia.host.NativeHost. A model file holds one line per value, "path = value", the path
 * dotted with [i] for indexed items, e.g. "doc.items[1].name". Values:
 * "text", 12.5, true, object, index (object with read-only items), container (object with
 * writable items), ref path (the same object again), sequence v1 v2 ..., method behaviour
 * (sum, concat, echo, self, invoke, fail), library, module file.js (under a library path; the
 * file is read beside the model file), class (its values are named values, copied into each
 * instance it creates).
 */
public class UnoHost
{
	/** One plain component object of the model. */
	static class Node
	{
		String sPath;
		String sKind;
		Map<String,Object> aProps = new LinkedHashMap<>();
		Map<String,String> aMethods = new LinkedHashMap<>();
		List<Object> aItems;
		boolean bContainer;
		Object aSeq;
		Map<String,String> aModules;
		Object pPeer;
		int nInstances;

		Node( String sP, String sK )
		{
			sPath = sP;
			sKind = sK;
		}
	}

	/** The engine the libraries compile in and the invoke behaviour calls back. */
	static Engine oEngine;
	/** Breaks are held (Engine.stop) for the start to debug them. */
	static boolean bHoldBreaks;
	/** Where received calls are printed. */
	static PrintStream aOut = System.out;
	/** What the objects received, one line each. */
	static final List<String> aLog = new ArrayList<>();
	/** Debug events for the start: "breaking ...", "running", "ready". */
	static final LinkedBlockingQueue<String> aEvents = new LinkedBlockingQueue<>();

	private static final Map<Long,Object> aHandles = new HashMap<>();
	private static long nNextHandle = 1;
	private static final Pattern aTokens = Pattern.compile( "\"[^\"]*\"|\\S+" );

	/**
	 * Called by NativeHost for every native of valnotia.js.uno.
	 */
	public static Object invoke( Method m, Object oThis, Object[] aArgs ) throws Exception
	{
		String sName = m.getDeclaringClass().getSimpleName() + "." + m.getName();
		if( m.getName().equals( "onFinalize" ) )
		{
			synchronized( aHandles )
			{
				aHandles.remove( handleOf( oThis ) );
			}
			return null;
		}
		if( oThis instanceof DbgListener )
			return debugEvent( m.getName(), aArgs );

		Node pNode = nodeOf( oThis );
		switch( sName )
		{
			case "UnoObject2.hasProperty":
				return pNode.aProps.containsKey( aArgs[0] );
			case "UnoObject2.hasMethod":
				return pNode.aMethods.containsKey( aArgs[0] );
			case "UnoObject2.getValue":
			case "UnoClassObject2.getValueForName":
			{
				Object aVal = pNode.aProps.get( aArgs[1] );
				log( "get " + member( pNode, aArgs[1] ) + " -> " + describe( aVal ) );
				return toScript( aVal, (RootTaskManager)aArgs[0] );
			}
			case "UnoObject2.setValue":
			{
				Object aVal = fromScript( aArgs[1] );
				log( "set " + member( pNode, aArgs[0] ) + " = " + describe( aVal ) );
				pNode.aProps.put( (String)aArgs[0], aVal );
				return null;
			}
			case "UnoObject2.invoke":
				return call( pNode, (String)aArgs[1], (Object[])aArgs[2], (RootTaskManager)aArgs[0] );
			case "UnoObject2.isIndexAccess":
				return pNode.aItems != null;
			case "UnoObject2.isIndexContainer":
				return pNode.bContainer;
			case "UnoObject2.getByIndex":
			{
				int nIndex = (Integer)aArgs[1];
				Object aVal = nIndex >= 0 && nIndex < pNode.aItems.size() ? pNode.aItems.get( nIndex ) : null;
				log( "get " + pNode.sPath + "[" + nIndex + "] -> " + describe( aVal ) );
				return toScript( aVal, (RootTaskManager)aArgs[0] );
			}
			case "UnoObject2.setByIndex":
			{
				int nIndex = (Integer)aArgs[0];
				Object aVal = fromScript( aArgs[1] );
				log( "set " + pNode.sPath + "[" + nIndex + "] = " + describe( aVal ) );
				while( pNode.aItems.size() <= nIndex )
					pNode.aItems.add( null );
				pNode.aItems.set( nIndex, aVal );
				return null;
			}
			case "UnoObject2.unoEquals":
			{
				Object aOther = fromScript( aArgs[0] );
				log( "equals " + pNode.sPath + " == " + describe( aOther ) + " -> " + ( aOther == pNode ) );
				return aOther == pNode;
			}
			case "UnoSequence2.getSequenceArray":
				return pNode.aSeq instanceof Object[] ? toScript( pNode.aSeq, (RootTaskManager)aArgs[0] ) : pNode.aSeq;
			case "UnoLibItem.isFunction":
				return isFunction( pNode, (String)aArgs[0] );
			case "UnoLibItem.isValidPath":
			{
				String sPath = (String)aArgs[0];
				for( String sMod : pNode.aModules.keySet() )
					if( sMod.equals( sPath ) || sMod.startsWith( sPath + "." ) )
						return true;
				return false;
			}
			case "UnoLibItem.getModuleSource":
				log( "module source " + aArgs[0] );
				return pNode.aModules.get( aArgs[0] );
			case "UnoClassObject2.getTypeForName":
			{
				Object aVal = pNode.aProps.get( aArgs[0] );
				return aVal instanceof Boolean ? UnionAccess.BOOLEAN : aVal instanceof Double ? UnionAccess.DOUBLE : UnionAccess.OBJECT;
			}
			case "UnoClassObject2.create":
			{
				Node pNew = new Node( pNode.sPath + "#" + ++pNode.nInstances, "object" );
				pNew.aProps.putAll( pNode.aProps );
				log( "create " + pNew.sPath );
				return toScript( pNew, (RootTaskManager)aArgs[0] );
			}
			case "IntroAccess.getClassName":
				return pNode.sPath;
			case "IntroAccess.isNameAccess":
				return true;
			case "IntroAccess.isIndexAccess":
				return pNode.aItems != null;
			case "IntroAccess.getProperties":
			{
				List<UnoProperty> aProps = new ArrayList<>();
				for( String sProp : pNode.aProps.keySet() )
					aProps.add( new UnoProperty( sProp, aProps.size(), 0, 0 ) );
				return aProps.toArray( new UnoProperty[0] );
			}
			case "IntroAccess.getMethods":
			{
				List<UnoMethod> aMeths = new ArrayList<>();
				for( String sMeth : pNode.aMethods.keySet() )
					aMeths.add( new UnoMethod( sMeth, 0, null ) );
				return aMeths.toArray( new UnoMethod[0] );
			}
		}
		throw new UnsupportedOperationException( "native host stand-in: " + sName + " is not modelled" );
	}

	/**
	 * The method behaviours a model may give an object.
	 */
	private static Object call( Node pNode, String sMeth, Object[] aArgs, RootTaskManager rMgr ) throws Exception
	{
		List<Object> aVals = new ArrayList<>();
		for( Object aArg : aArgs )
			aVals.add( fromScript( aArg ) );
		String sArgs = describe( aVals.toArray() );
		String sCall = "call " + member( pNode, sMeth ) + "(" + sArgs.substring( 1, sArgs.length() - 1 ) + ")";
		Object aRet = null;
		switch( pNode.aMethods.get( sMeth ) )
		{
			case "sum":
			{
				double d = 0;
				for( Object aVal : aVals )
					d += ((Number)aVal).doubleValue();
				aRet = d;
				break;
			}
			case "concat":
			{
				StringBuilder aBuf = new StringBuilder();
				for( Object aVal : aVals )
					aBuf.append( aVal instanceof String ? aVal : describe( aVal ) );
				aRet = aBuf.toString();
				break;
			}
			case "echo":
				aRet = aVals.isEmpty() ? null : aVals.get( 0 );
				break;
			case "self":
				aRet = pNode;
				break;
			case "invoke":
				// the component calls back into the engine from inside the script's call
				log( sCall + " ..." );
				aRet = fromScript( oEngine.invoke( (String)aVals.get( 0 ), aVals.subList( 1, aVals.size() ).toArray() ) );
				break;
			case "fail":
				log( sCall + " -> fails" );
				throw new IllegalStateException( "component method " + sMeth + " fails" );
		}
		log( sCall + " -> " + describe( aRet ) );
		return toScript( aRet, rMgr );
	}

	private static boolean isFunction( Node pLib, String sPath )
	{
		int nPos = sPath.lastIndexOf( '.' );
		String sSource = nPos < 0 ? null : pLib.aModules.get( sPath.substring( 0, nPos ) );
		return sSource != null &&
			Pattern.compile( "function\\s+" + Pattern.quote( sPath.substring( nPos + 1 ) ) + "\\s*\\(" ).matcher( sSource ).find();
	}

	/**
	 * breaking, running and ready of DbgListener; a break is held with Engine.stop when the start
	 * debugs.
	 */
	private static Object debugEvent( String sName, Object[] aArgs )
	{
		String sEvent = sName;
		if( sName.equals( "breaking" ) )
		{
			String sReason = String.valueOf( aArgs[6] ).trim().replace( '\n', ' ' );
			sEvent = "breaking " + aArgs[1] + " " + aArgs[2] + ":" + aArgs[3] + "-" + aArgs[4] + ":" + aArgs[5]
				+ " error " + aArgs[7] + ( sReason.isEmpty() ? "" : ": " + sReason );
			if( bHoldBreaks )
				oEngine.stop();
		}
		else if( !sName.equals( "running" ) && !sName.equals( "ready" ) )
			throw new UnsupportedOperationException( "native host stand-in: DbgListener." + sName + " is not modelled" );
		log( sEvent );
		aEvents.add( sEvent );
		return null;
	}

	/**
	 * A model value as the engine takes it: objects become their peer, one per object.
	 */
	static Object toScript( Object aVal, RootTaskManager rMgr )
	{
		if( aVal instanceof Object[] )
		{
			Object[] aArr = ((Object[])aVal).clone();
			for( int i = 0; i < aArr.length; i++ )
				aArr[i] = toScript( aArr[i], rMgr );
			return aArr;
		}
		if( !( aVal instanceof Node ) )
			return aVal;
		Node pNode = (Node)aVal;
		synchronized( pNode )
		{
			if( pNode.pPeer == null )
			{
				long nHandle = newHandle( pNode );
				switch( pNode.sKind )
				{
					case "sequence":
						pNode.pPeer = new UnoSequence2( nHandle, rMgr );
						break;
					case "library":
						pNode.pPeer = new UnoLibItem( nHandle, rMgr, pNode.sPath, oEngine, null, null );
						break;
					case "class":
						pNode.pPeer = new UnoClassObject2( nHandle, rMgr );
						break;
					default:
						pNode.pPeer = new UnoObject2( nHandle, pNode.sPath.isEmpty(), rMgr );
				}
			}
			return pNode.pPeer;
		}
	}

	/**
	 * A value from the engine as the model keeps it: a peer becomes its object.
	 */
	static Object fromScript( Object aVal ) throws Exception
	{
		if( aVal instanceof Object[] )
		{
			Object[] aArr = ((Object[])aVal).clone();
			for( int i = 0; i < aArr.length; i++ )
				aArr[i] = fromScript( aArr[i] );
			return aArr;
		}
		if( aVal instanceof Number && !( aVal instanceof Double ) )
			return ((Number)aVal).doubleValue();
		if( aVal instanceof BaseObj && handleOf( aVal ) != 0 )
			return nodeOf( aVal );
		return aVal;
	}

	static long newHandle( Object aTarget )
	{
		synchronized( aHandles )
		{
			aHandles.put( nNextHandle, aTarget );
			return nNextHandle++;
		}
	}

	private static long handleOf( Object oPeer ) throws Exception
	{
		for( Class<?> c = oPeer.getClass(); c != null; c = c.getSuperclass() )
		{
			try
			{
				Field f = c.getDeclaredField( "pCppJavaOwner" );
				f.setAccessible( true );
				return f.getLong( oPeer );
			}
			catch( NoSuchFieldException e ) {}
		}
		return 0;
	}

	private static Node nodeOf( Object oPeer ) throws Exception
	{
		long nHandle = handleOf( oPeer );
		synchronized( aHandles )
		{
			Node pNode = (Node)aHandles.get( nHandle );
			if( pNode == null )
				throw new IllegalStateException( "native host stand-in: no object for handle " + nHandle );
			return pNode;
		}
	}

	private static String member( Node pNode, Object sName )
	{
		return pNode.sPath.isEmpty() ? (String)sName : pNode.sPath + "." + sName;
	}

	static void log( String sLine )
	{
		synchronized( aLog )
		{
			aLog.add( sLine );
		}
		aOut.println( "> " + sLine );
	}

	/**
	 * A value as printed: text quoted, whole numbers without fraction, objects by their path.
	 */
	static String describe( Object aVal )
	{
		if( aVal instanceof String )
			return "\"" + aVal + "\"";
		if( aVal instanceof Double && (Double)aVal == Math.rint( (Double)aVal ) && !((Double)aVal).isInfinite() )
			return String.valueOf( ((Double)aVal).longValue() );
		if( aVal instanceof Node )
			return ((Node)aVal).sPath;
		if( aVal instanceof Object[] )
		{
			StringBuilder aBuf = new StringBuilder( "[" );
			for( Object a : (Object[])aVal )
				aBuf.append( aBuf.length() > 1 ? ", " : "" ).append( describe( a ) );
			return aBuf.append( "]" ).toString();
		}
		if( aVal instanceof double[] || aVal instanceof boolean[] )
			return describe( fromArray( aVal ) );
		return String.valueOf( aVal );
	}

	private static Object[] fromArray( Object aArr )
	{
		Object[] aRet = new Object[java.lang.reflect.Array.getLength( aArr )];
		for( int i = 0; i < aRet.length; i++ )
			aRet[i] = java.lang.reflect.Array.get( aArr, i );
		return aRet;
	}

	// ------------------------------------------------------------
	// the model file
	// ------------------------------------------------------------

	/**
	 * Reads a model file; returns the root object.
	 */
	static Node load( File aFile ) throws IOException
	{
		Node pRoot = new Node( "", "object" );
		int nLine = 0;
		for( String sLine : Files.readAllLines( aFile.toPath(), StandardCharsets.UTF_8 ) )
		{
			nLine++;
			sLine = sLine.trim();
			if( sLine.isEmpty() || sLine.startsWith( "#" ) )
				continue;
			int nEq = sLine.indexOf( '=' );
			if( nEq < 0 )
				throw new IOException( aFile + ":" + nLine + ": no '='" );
			try
			{
				define( pRoot, sLine.substring( 0, nEq ).trim(), sLine.substring( nEq + 1 ).trim(), aFile.getAbsoluteFile().getParentFile() );
			}
			catch( RuntimeException e )
			{
				throw new IOException( aFile + ":" + nLine + ": " + e.getMessage(), e );
			}
		}
		return pRoot;
	}

	private static void define( Node pRoot, String sPath, String sValue, File aDir ) throws IOException
	{
		// the last key of the path names the value in its parent
		Matcher aKey = Pattern.compile( "\\.?([^.\\[]+)|\\[(\\d+)\\]" ).matcher( sPath );
		List<Object> aKeys = new ArrayList<>();
		while( aKey.find() )
			aKeys.add( aKey.group( 1 ) != null ? aKey.group( 1 ) : Integer.valueOf( aKey.group( 2 ) ) );
		Node pParent = pRoot;
		for( int i = 0; i < aKeys.size() - 1; i++ )
			pParent = (Node)( aKeys.get( i ) instanceof String ? pParent.aProps.get( aKeys.get( i ) ) : pParent.aItems.get( (Integer)aKeys.get( i ) ) );
		Object aLast = aKeys.get( aKeys.size() - 1 );

		List<String> aWords = new ArrayList<>();
		Matcher aTok = aTokens.matcher( sValue );
		while( aTok.find() )
			aWords.add( aTok.group() );
		String sWord = aWords.get( 0 );
		if( sWord.equals( "method" ) )
		{
			pParent.aMethods.put( (String)aLast, aWords.get( 1 ) );
			return;
		}
		if( sWord.equals( "module" ) )
		{
			// a module of the library at the root of the path
			Node pLib = (Node)pRoot.aProps.get( aKeys.get( 0 ) );
			pLib.aModules.put( sPath, new String( Files.readAllBytes( new File( aDir, aWords.get( 1 ) ).toPath() ), StandardCharsets.UTF_8 ) );
			return;
		}
		Object aVal;
		switch( sWord )
		{
			case "object":
			case "index":
			case "container":
			case "library":
			case "class":
			case "sequence":
			{
				Node pNew = new Node( sPath, sWord.equals( "index" ) || sWord.equals( "container" ) ? "object" : sWord );
				if( sWord.equals( "index" ) || sWord.equals( "container" ) )
					pNew.aItems = new ArrayList<>();
				pNew.bContainer = sWord.equals( "container" );
				if( sWord.equals( "library" ) )
					pNew.aModules = new LinkedHashMap<>();
				if( sWord.equals( "sequence" ) )
					pNew.aSeq = sequence( aWords.subList( 1, aWords.size() ) );
				aVal = pNew;
				break;
			}
			case "ref":
				aVal = pRoot;
				for( String sName : aWords.get( 1 ).split( "\\." ) )
					aVal = ((Node)aVal).aProps.get( sName );
				break;
			default:
				aVal = value( sWord );
		}
		if( aLast instanceof String )
			pParent.aProps.put( (String)aLast, aVal );
		else
		{
			while( pParent.aItems.size() <= (Integer)aLast )
				pParent.aItems.add( null );
			pParent.aItems.set( (Integer)aLast, aVal );
		}
	}

	/**
	 * Elements all numbers give double[], all true/false boolean[], else Object[].
	 */
	private static Object sequence( List<String> aWords )
	{
		Object[] aVals = new Object[aWords.size()];
		boolean bNumbers = true, bBools = true;
		for( int i = 0; i < aVals.length; i++ )
		{
			aVals[i] = value( aWords.get( i ) );
			bNumbers &= aVals[i] instanceof Double;
			bBools &= aVals[i] instanceof Boolean;
		}
		if( aVals.length > 0 && bNumbers )
		{
			double[] a = new double[aVals.length];
			for( int i = 0; i < a.length; i++ )
				a[i] = (Double)aVals[i];
			return a;
		}
		if( aVals.length > 0 && bBools )
		{
			boolean[] a = new boolean[aVals.length];
			for( int i = 0; i < a.length; i++ )
				a[i] = (Boolean)aVals[i];
			return a;
		}
		return aVals;
	}

	/**
	 * A plain value written in a model or on the command line: "text", number, true, false,
	 * null; any other word is text.
	 */
	static Object value( String sWord )
	{
		if( sWord.length() >= 2 && sWord.startsWith( "\"" ) && sWord.endsWith( "\"" ) )
			return sWord.substring( 1, sWord.length() - 1 );
		if( sWord.equals( "true" ) || sWord.equals( "false" ) )
			return Boolean.valueOf( sWord );
		if( sWord.equals( "null" ) )
			return null;
		try
		{
			return Double.valueOf( sWord );
		}
		catch( NumberFormatException e )
		{
			return sWord;
		}
	}
}
