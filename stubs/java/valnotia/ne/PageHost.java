// Stands in for the native host program: the page a browser held behind the natives of valnotia.ne.
package valnotia.ne;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Image;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import netscape.javascript.JSObject;
import valnotia.applet.AppletExecutionContext;
import valnotia.applet.LiveConnectable;

/**
 * The Java model of a plain page: one node per page object, each with its peer (created here by
 * reflection, so == holds), its properties and its items. Document output, dialogs, property
 * changes and DoCallback calls are recorded. Natives outside the model throw, naming the native.
 */
public class PageHost
{
	/** One object of the page. */
	static class Node
	{
		String sKind;
		String sName;
		JSbxObject pPeer;
		Node pParent;
		Map<String, Object> aProps = new LinkedHashMap<>();
		List<Node> aItems = new ArrayList<>();

		String label()
		{
			return sName == null ? sKind : sKind + " " + sName;
		}

		Node item( String sItemName )
		{
			for( Node aNode : aItems )
				if( sItemName.equals( aNode.sName ) )
					return aNode;
			return null;
		}
	}

	/** Every peer of every page, to its node. */
	private static final Map<Object, Node> aNodes = Collections.synchronizedMap( new IdentityHashMap<>() );
	/** Every script environment, to its page. */
	private static final Map<JavaScript, PageHost> aPages = Collections.synchronizedMap( new IdentityHashMap<>() );

	private JavaScript aJS;
	private Node aWindow;
	private Node aDocument;
	private long nNextHandle = 1;

	/** What the page received. */
	public final StringBuilder aOutput = new StringBuilder();
	public final List<String> aDialogs = Collections.synchronizedList( new ArrayList<>() );
	public final List<String> aChanges = Collections.synchronizedList( new ArrayList<>() );
	public final List<String> aCallbacks = Collections.synchronizedList( new ArrayList<>() );

	/** Answers of confirm and prompt; a null prompt answer gives the default text. */
	public boolean bConfirmAnswer = true;
	public String sPromptAnswer;

	/**
	 * Builds the page of a page file for the script environment aJS. Each line is
	 * "kind [name] | key=value | …"; window and document lines set their properties, a form
	 * holds the controls after it, a select the options after it.
	 */
	public PageHost( JavaScript aJS, Path aPageFile ) throws IOException
	{
		this.aJS = aJS;
		aPages.put( aJS, this );
		aWindow = newNode( "window", null, null );
		aDocument = newNode( "document", null, aWindow );
		Node aLocation = newNode( "location", null, aWindow );
		aWindow.aProps.put( "document", aDocument );
		aWindow.aProps.put( "location", aLocation );
		aWindow.aProps.put( "self", aWindow );
		aWindow.aProps.put( "top", aWindow );
		aWindow.aProps.put( "parent", aWindow );
		aWindow.aProps.put( "status", "" );
		aWindow.aProps.put( "defaultStatus", "" );
		aDocument.aProps.put( "location", aLocation );
		aDocument.aProps.put( "cookie", "" );
		for( String sArray : new String[] { "forms", "images", "links", "applets" } )
			aDocument.aProps.put( sArray, newNode( "JSbxArrayObject", sArray, aDocument ) );

		Node aForm = null, aSelect = null;
		for( String sLine : Files.readAllLines( aPageFile, StandardCharsets.UTF_8 ) )
		{
			if( sLine.isBlank() || sLine.startsWith( "#" ) )
				continue;
			String[] aParts = sLine.split( " \\| " );
			String[] aHead = aParts[0].trim().split( " ", 2 );
			String sKind = aHead[0], sName = aHead.length > 1 ? aHead[1] : null;
			Node aNode;
			switch( sKind )
			{
				case "window": aNode = aWindow; break;
				case "document": aNode = aDocument; break;
				case "form":
					aNode = aForm = newItem( (Node)aDocument.aProps.get( "forms" ), sKind, sName );
					aNode.aProps.put( "name", sName );
					break;
				case "option":
					aNode = newItem( aSelect, sKind, sName );
					aNode.aProps.put( "selected", false );
					aNode.aProps.put( "defaultSelected", false );
					break;
				case "image": case "link": case "applet":
					aNode = newItem( (Node)aDocument.aProps.get( sKind + "s" ), sKind, sName );
					aNode.aProps.put( "name", sName );
					break;
				default:	// a control of the last form
					aNode = newItem( aForm, sKind, sName );
					aNode.aProps.put( "name", sName );
					aNode.aProps.put( "type", sKind.equals( "select" ) ? "select-one" : sKind );
					aNode.aProps.put( "form", aForm );
					if( sKind.equals( "select" ) )
					{
						aSelect = aNode;
						aNode.aProps.put( "selectedIndex", 0 );
					}
			}
			for( int i = 1; i < aParts.length; i++ )
			{
				int iEq = aParts[i].indexOf( '=' );
				aNode.aProps.put( aParts[i].substring( 0, iEq ).trim(), aParts[i].substring( iEq + 1 ).trim() );
			}
		}
		aLocation.aProps.put( "href", aDocument.aProps.getOrDefault( "URL", "" ) );
		for( Node aApplet : ((Node)aDocument.aProps.get( "applets" )).aItems )
			startApplet( aApplet );
	}

	/** The window peer, the root of the page's scripts. */
	public window getWindow()
	{
		return (window)aWindow.pPeer;
	}

	/** The peer of a form control, found by its name in any form. */
	public JSbxObject getControl( String sName )
	{
		for( Node aForm : ((Node)aDocument.aProps.get( "forms" )).aItems )
			if( aForm.item( sName ) != null )
				return aForm.item( sName ).pPeer;
		return null;
	}

	/** A property of a peer's node, e.g. a control's "onclick" code. */
	public Object getProperty( JSbxObject pPeer, String sProp )
	{
		return aNodes.get( pPeer ).aProps.get( sProp );
	}

	/** The applet of the page with this name. */
	public Applet getApplet( String sName )
	{
		return ((applet)((Node)aDocument.aProps.get( "applets" )).item( sName ).pPeer).getJavaApplet();
	}

	/** Waits until nCount DoCallback calls have come, at most nMillis. */
	public boolean waitForCallbacks( int nCount, long nMillis ) throws InterruptedException
	{
		long nEnd = System.currentTimeMillis() + nMillis;
		synchronized( aCallbacks )
		{
			while( aCallbacks.size() < nCount && System.currentTimeMillis() < nEnd )
				aCallbacks.wait( 50 );
			return aCallbacks.size() >= nCount;
		}
	}

	private Node newNode( String sKind, String sName, Node aParent )
	{
		Node aNode = new Node();
		aNode.sKind = sKind;
		aNode.sName = sName;
		aNode.pParent = aParent;
		try
		{
			aNode.pPeer = (JSbxObject)Class.forName( "valnotia.ne." + sKind )
				.getConstructor( long.class ).newInstance( nNextHandle++ );
		}
		catch( ReflectiveOperationException aEx )
		{
			throw new IllegalArgumentException( "page: no peer class for " + sKind, aEx );
		}
		aNode.pPeer.setJavaScript( aJS );
		aNodes.put( aNode.pPeer, aNode );
		return aNode;
	}

	private Node newItem( Node aParent, String sKind, String sName )
	{
		if( aParent == null )
			throw new IllegalArgumentException( "page: " + sKind + " outside its container" );
		Node aNode = newNode( sKind, sName, aParent );
		aParent.aItems.add( aNode );
		return aNode;
	}

	/** Creates the applet of its "code" class and hands the peer its execution context. */
	private void startApplet( Node aNode )
	{
		try
		{
			Applet aApplet = (Applet)Class.forName( (String)aNode.aProps.get( "code" ) )
				.getConstructor().newInstance();
			aApplet.setStub( new PageAppletContext( aNode ) );
			// Only init is called here; a browser calls start after init, so no applet's start
			// method runs on this page.
			aApplet.init();
			((applet)aNode.pPeer).setAppletExcutionContext( new AppletExecutionContext( aApplet ) );
		}
		catch( ReflectiveOperationException aEx )
		{
			throw new IllegalArgumentException( "page: applet " + aNode.sName + " not created", aEx );
		}
	}

	/**
	 * Called through NativeHost for every native of valnotia.ne; the result is converted to the
	 * native's return type.
	 */
	public static Object invoke( Method m, Object oThis, Object[] aArgs )
	{
		PageHost aPage;
		Node aNode = null;
		if( oThis instanceof JavaScript )
			aPage = aPages.get( oThis );
		else
		{
			aNode = aNodes.get( oThis );
			aPage = aNode == null ? null : aPages.get( aNode.pPeer.getJavaScript() );
		}
		if( aPage == null )
			throw fail( m, "no page holds this object" );
		return aPage.coerce( m, aPage.call( m, aNode, aArgs ) );
	}

	private Object call( Method m, Node aNode, Object[] aArgs )
	{
		String sName = m.getName();
		switch( sName )
		{
			case "DoCallback":
				synchronized( aCallbacks )
				{
					aCallbacks.add( "DoCallback error=" + aArgs[0] + " result=" + aArgs[1] + " id=" + aArgs[2]
						+ " message=" + aArgs[3] + " line=" + aArgs[7] + " column=" + aArgs[8] );
					aCallbacks.notifyAll();
				}
				return null;
			case "CreateImage":
			{
				Node aImage = newNode( "image", null, aDocument );
				aImage.aProps.put( "width", aArgs[0] );
				aImage.aProps.put( "height", aArgs[1] );
				aImage.aProps.put( "src", "" );
				return aImage;
			}
			case "write":
			case "writeln":
				synchronized( aOutput )
				{
					aOutput.append( aArgs[0] ).append( sName.equals( "writeln" ) ? "\n" : "" );
				}
				return null;
			case "alert":
				aDialogs.add( "alert: " + aArgs[0] );
				return null;
			case "confirm":
				aDialogs.add( "confirm: " + aArgs[0] + " -> " + bConfirmAnswer );
				return bConfirmAnswer;
			case "native_prompt":
			{
				String sAnswer = sPromptAnswer != null ? sPromptAnswer : (String)aArgs[1];
				aDialogs.add( "prompt: " + aArgs[0] + " -> " + sAnswer );
				return sAnswer;
			}
			case "GetObject":
				return getObject( aNode, (String)aArgs[0] );
			case "getlength":
				return aNode.aItems.size();
			case "getElement":
			{
				int i = (Integer)aArgs[0];
				return i >= 0 && i < aNode.aItems.size() ? aNode.aItems.get( i ) : null;
			}
			case "getElement_String":
				return aNode.item( (String)aArgs[0] );
			case "getindex":
				return aNode.pParent.aItems.indexOf( aNode );
			case "deleteOption":
				aNode.aItems.remove( (int)(Integer)aArgs[0] );
				aChanges.add( aNode.label() + ".options[" + aArgs[0] + "] = null" );
				return null;
			case "setoption":
			{
				int i = (Integer)aArgs[0];
				Node aOption = i < aNode.aItems.size() ? aNode.aItems.get( i ) : newItem( aNode, "option", null );
				aOption.aProps.put( "text", aArgs[1] );
				aOption.aProps.put( "value", aArgs[2] );
				aOption.aProps.put( "defaultSelected", aArgs[3] );
				aOption.aProps.put( "selected", aArgs[4] );
				aChanges.add( aNode.label() + ".options[" + aNode.aItems.indexOf( aOption ) + "] = " + aArgs[1] + "/" + aArgs[2] );
				return null;
			}
			case "setcookie":
			{
				// a cookie "name=value" replaces the one of that name and keeps the others
				String sCookie = (String)aArgs[0], sKey = sCookie.split( "=" )[0] + "=";
				StringBuilder aJar = new StringBuilder();
				for( String s : ((String)aDocument.aProps.get( "cookie" )).split( "; " ) )
					if( !s.isEmpty() && !s.startsWith( sKey ) )
						aJar.append( s ).append( "; " );
				aDocument.aProps.put( "cookie", aJar.append( sCookie ).toString() );
				aChanges.add( "document.cookie = " + sCookie );
				return null;
			}
			case "getoptionText": case "getoptionValue": case "getoptionSelected": case "getoptionDefaultSelected":
				return aNode.aItems.get( (Integer)aArgs[0] ).aProps.get( lowerFirst( sName.substring( 9 ) ) );
		}
		if( aNode != null && aNode.pPeer instanceof AbstractLink && sName.startsWith( "get" )
			&& !sName.equals( "gethref" ) && LINK_PARTS.contains( sName.substring( 3 ) ) )
			return linkPart( aNode, sName.substring( 3 ) );
		if( aNode != null && sName.startsWith( "get" ) && aArgs.length == 0
			&& aNode.aProps.containsKey( sName.substring( 3 ) ) )
			return aNode.aProps.get( sName.substring( 3 ) );
		if( aNode != null && sName.startsWith( "set" ) && aArgs.length == 1
			&& !( aNode.pPeer instanceof AbstractLink && LINK_PARTS.contains( sName.substring( 3 ) ) ) )
		{
			aNode.aProps.put( sName.substring( 3 ), aArgs[0] );
			aChanges.add( aNode.label() + "." + sName.substring( 3 ) + " = " + aArgs[0] );
			return null;
		}
		throw fail( m, "not modelled" );
	}

	private static final List<String> LINK_PARTS =
		List.of( "protocol", "host", "hostname", "port", "pathname", "search", "hash" );

	/** A part of a link's or location's href, in the form scripts see it ("http:", "?q=1", "#top"). */
	private static String linkPart( Node aNode, String sPart )
	{
		URL aURL;
		try
		{
			aURL = new URL( (String)aNode.aProps.get( "href" ) );
		}
		catch( MalformedURLException aEx )
		{
			return "";
		}
		switch( sPart )
		{
			case "protocol": return aURL.getProtocol() + ":";
			case "host": return aURL.getPort() == -1 ? aURL.getHost() : aURL.getHost() + ":" + aURL.getPort();
			case "hostname": return aURL.getHost();
			case "port": return aURL.getPort() == -1 ? "" : String.valueOf( aURL.getPort() );
			case "pathname": return aURL.getPath();
			case "search": return aURL.getQuery() == null ? "" : "?" + aURL.getQuery();
			default: return aURL.getRef() == null ? "" : "#" + aURL.getRef();
		}
	}

	/** A named object of the node: a form, image, link or applet of the document, else an item. */
	private Node getObject( Node aNode, String sName )
	{
		if( aNode != aDocument )
			return aNode.item( sName );
		for( String sArray : new String[] { "forms", "images", "links", "applets" } )
		{
			Node aFound = ((Node)aDocument.aProps.get( sArray )).item( sName );
			if( aFound != null )
				return aFound;
		}
		return null;
	}

	/** Nodes become their peers, and values the types the native returns. */
	private Object coerce( Method m, Object oValue )
	{
		Class<?> aType = m.getReturnType();
		if( oValue instanceof Node )
			oValue = ((Node)oValue).pPeer;
		if( aType == void.class || oValue == null )
			return null;
		if( aType == int.class )
			return oValue instanceof Number ? ((Number)oValue).intValue() : Integer.valueOf( oValue.toString() );
		if( aType == boolean.class )
			return oValue instanceof Boolean ? oValue : Boolean.valueOf( oValue.toString() );
		if( aType == String.class || aType == Object.class && !( oValue instanceof JSbxObject ) )
			return oValue.toString();
		if( !aType.isInstance( oValue ) )
			throw fail( m, "holds a " + oValue.getClass().getName() );
		return oValue;
	}

	private static String lowerFirst( String s )
	{
		return Character.toLowerCase( s.charAt( 0 ) ) + s.substring( 1 );
	}

	private static UnsupportedOperationException fail( Method m, String sWhy )
	{
		String sMsg = "stand-in host: native " + m.getDeclaringClass().getSimpleName() + "." + m.getName() + ": " + sWhy;
		System.err.println( sMsg );
		return new UnsupportedOperationException( sMsg );
	}

	/**
	 * The applet's stub and context: parameters from the page file, and the page's window for
	 * JSObject.getWindow.
	 */
	class PageAppletContext implements AppletStub, AppletContext, LiveConnectable
	{
		private Node aApplet;

		PageAppletContext( Node aApplet )
		{
			this.aApplet = aApplet;
		}

		public JSObject getJavaScriptJSObjectWindow()
		{
			return (JSObject)aWindow.pPeer.getAsJSObject();
		}

		public String getParameter( String sName )
		{
			Object oValue = aApplet.aProps.get( sName );
			return oValue == null ? null : oValue.toString();
		}

		public AppletContext getAppletContext()
		{
			return this;
		}

		/**
		 * Always reports active, whereas a browser's stub reports an applet active only between
		 * its start and stop calls.
		 */
		public boolean isActive()
		{
			return true;
		}

		/**
		 * This and getCodeBase throw here, where a browser's stub returns the URL of the page
		 * holding the applet and of the applet's code.
		 */
		public URL getDocumentBase()
		{
			throw new UnsupportedOperationException( "page applet: getDocumentBase" );
		}

		public URL getCodeBase()
		{
			throw new UnsupportedOperationException( "page applet: getCodeBase" );
		}

		/**
		 * Ignores the request, while a browser's stub resizes the applet to the given width and
		 * height.
		 */
		public void appletResize( int nWidth, int nHeight )
		{
		}

		/**
		 * getAudioClip and getImage throw here, while a browser's context returns the clip or
		 * image found at the URL.
		 */
		public AudioClip getAudioClip( URL aURL )
		{
			throw new UnsupportedOperationException( "page applet: getAudioClip" );
		}

		public Image getImage( URL aURL )
		{
			throw new UnsupportedOperationException( "page applet: getImage" );
		}

		public Applet getApplet( String sName )
		{
			return PageHost.this.getApplet( sName );
		}

		/**
		 * Throws, where a browser's context enumerates every applet of the document; only
		 * getApplet above finds one, by name.
		 */
		public Enumeration<Applet> getApplets()
		{
			throw new UnsupportedOperationException( "page applet: getApplets" );
		}

		/**
		 * Both showDocument forms throw here, while a browser may show the URL in the page or in
		 * the named target, or ignore the request.
		 */
		public void showDocument( URL aURL )
		{
			throw new UnsupportedOperationException( "page applet: showDocument" );
		}

		public void showDocument( URL aURL, String sTarget )
		{
			throw new UnsupportedOperationException( "page applet: showDocument" );
		}

		/**
		 * Stores the text as the window's status property instead of showing it in a status bar as
		 * a browser does.
		 */
		public void showStatus( String sStatus )
		{
			aWindow.aProps.put( "status", sStatus );
		}

		/**
		 * The stream methods throw here, while a browser's context keeps streams by key for the
		 * applets of one code base.
		 */
		public void setStream( String sKey, InputStream aStream )
		{
			throw new UnsupportedOperationException( "page applet: setStream" );
		}

		public InputStream getStream( String sKey )
		{
			throw new UnsupportedOperationException( "page applet: getStream" );
		}

		public Iterator<String> getStreamKeys()
		{
			throw new UnsupportedOperationException( "page applet: getStreamKeys" );
		}
	}
}
