package valnotia.js.uno;

import valnotia.js.base.Identifier;
import valnotia.js.base.IdentifierPool;
import valnotia.js.base.JSException;
import valnotia.js.ip.BaseObj;
import valnotia.js.ip.CallJava;
import valnotia.js.ip.IpException;
import valnotia.js.ip.IpRef;
import valnotia.js.ip.RootTaskManager;
import valnotia.memory.UnionAccess;
import valnotia.resource.Task;
import valnotia.resource.TaskManager;

/**
 * Script object that forwards property, method and index access to a native UNO object held
 * through pCppJavaOwner.
 */
public class UnoObject2 extends BaseObj
{
	// call to uno
	public native void onFinalize();

	// call to uno
	protected native boolean unoEquals( Object rValue );

	// call to uno
	protected native Object invoke( RootTaskManager rMgr, String aName, Object aArgs[], int nArgTypes[] );

	// call to uno
	protected native void setValue( String aName, Object rValue );

	// call to uno
	protected native Object getValue( RootTaskManager rMgr, String aName );

	// call to uno
	protected native boolean hasMethod( String aName );

	// call to uno
	protected native boolean hasProperty( String aName );

	// call to uno
	protected native boolean isIndexAccess();

	// call to uno
	protected native boolean isIndexContainer();

	// call to uno
	protected native Object getByIndex( RootTaskManager rMgr, int nIndex );

	// call to uno
	protected native void setByIndex( int nIndex, Object rData );

	protected boolean isUnoObject() { return true; }
	
	/**
	 * Native owner handle; zero means released, so onFinalize must not be called again.
	 */
	private long pCppJavaOwner;
	/**
	 * A root object resolves names through its base class first and accepts nothing beyond UNO
	 * names after that.
	 */
	private boolean bIsRoot;

	public UnoObject2 ( long pCppJava, boolean bRoot, RootTaskManager rMgr)
	{
		super( rMgr );
		
		pCppJavaOwner = pCppJava;
		bIsRoot = bRoot;
		setClass( rMgr.getUnoBaseClass() );
	}
	protected void finalize()
	{
		// Releases the native side at most once, since the handle is cleared right after.
		if( pCppJavaOwner != 0 )
			onFinalize();
		pCppJavaOwner = 0;
	}

	/**
	 * Turns a union into a plain object for UNO; a script array (type 9 object) is handed over as
	 * its index array, not as the wrapper.
	 */
	private static Object unionAccessToObject( UnionAccess rAccess )
												throws JSException
	{
		Object rValue;

		// Typ 9: Objekt
		if( rAccess.getType() == 9 )
		{
			rValue = rAccess.getObject();
			if( rValue != null && rValue instanceof BaseObj )
			{
				BaseObj rObj = (BaseObj)rValue;
				if( rObj.isJSArray() )	// Nur Arrays werden durch ihre Indizes gesetzt.
				{
					rValue = rObj.getIndexArray();
				}
			}
		}
		else
			rValue = CallJava.toObject( rAccess );

		return rValue;
	}

	/**
	 * Fills rAccess from rData and returns true only for a BaseObj, which callers use to decide
	 * whether to register the result; null and String are stored as objects, other values go
	 * through CallJava.
	 */
	public static boolean objectToUnionAccess( Object rData, UnionAccess rAccess )
												throws JSException
	{
		boolean bIsObject = false;
		if( rData != null )
		{	
			if( rData instanceof String )
				rAccess.setObject( rData );
			else if( rData instanceof BaseObj )
			{
				rAccess.setObject( rData );
				bIsObject = true;
			}
			else	// Primitive Objekte
				CallJava.toUnionAccess( rData, rAccess );
		}
		else
			rAccess.setObject( rData );

		return bIsObject;
	}

	/**
	 * call method
	 *
	 * @param		aName Method name
	 * @param		rAccessArr Array of UnionAccess
	 * @param		nStart Offset in array 
	 * @param		nLen Number of elements
	 * @param		rRetAccess Return access object for the return value
	 * @exception	JSException error occured during the call
	 */
	public boolean callMethod ( Object aName, UnionAccess rAccessArr[], int nStart, int nLen, UnionAccess rRetAccess )
		throws JSException
	{
		// Copies nLen unions starting at nStart, so rAccessArr must hold at least nStart + nLen
		// entries.
		Object aArgs[] = new Object[nLen];
		int i;
		i=0;
		while( i < nLen )
		{
			aArgs[i] = unionAccessToObject( rAccessArr[nStart+i] );
			i++;	
		}

		// All zero here; invoke receives the array as is.
		int aArgTypes[] = new int[ nLen ];

		try
		{
			// TaskSwitch durchfuehren
			Task aTask = TaskManager.suspend();

			Object rRet;
			try
			{
				// The cast fails if aName is not a String, which is turned into IpException 3001
				// below.
				rRet = invoke( aRootMgr, (String)aName, aArgs, aArgTypes );
			}
			finally
			{
				// TaskSwitch zuruecksetzen
				TaskManager.resume( aTask );
			}

			// Runs only if invoke returned normally.
			objectToUnionAccess( rRet, rRetAccess );
		}
		catch( ClassCastException rEx )
		{
			// Methodenname ist kein String
			throw new IpException( 3001, "?", "" );
		}
		catch( java.lang.Throwable rEx )
		{
			// A failed call ends the script with an error.
			throw ( rEx instanceof JSException ) ? (JSException)rEx : new IpException( 3008, rEx );
		}
		return true;
	}

	/**
	 * Resolves a name to a UNO property first, then a UNO method, setting iRefUserData to 2 and
	 * aUnoName on success.
	 */
	public boolean getRef( IpRef rRef, Identifier aIdent )
	{
		// A non-root object always tries UNO names first; a root object tries its own properties
		// first.
		if( !bIsRoot || !super.getRef( rRef, aIdent ) )
		{
			String UnoName;
			UnoName = aIdent.getString();
	 
			// 2: Referenz auf ein Uno-Property bzw. eine Uno-Methode
			rRef.iRefUserData = 2;
			rRef.aUnoName = UnoName;
			if( hasProperty( UnoName ) )
			{
				rRef.bUnoIsMethod = false;
				return true;
			}
	
			if( hasMethod( UnoName ) )
			{
				rRef.bUnoIsMethod = true;
				return true;
			}
			// Cleared so later getValue or setValue does not treat this ref as a UNO name.
			rRef.aUnoName = null;	// Sonst versuchen wegzuraeumen
			if( !bIsRoot )
				return super.getRef( rRef, aIdent );
			else	// Im Root-Level wird nur das hier zugelassen
				return false;
		}
		else
			return true;
	}
				
	/**
	 * Accepts any index when the object supports index access or is an index container; bounds are
	 * left to the native side.
	 */
	public boolean getRef( IpRef rRef, int nIndex )
	{
		if( !isIndexAccess() && !isIndexContainer() )
			return false;
		
		// 1: Referenz ueber Index
		rRef.setRefData( nIndex, 1 );
		return true;
	}

	/**
	 * Index refs (user data 1) read through getByIndex; refs without a UNO name fall back to the
	 * base class.
	 */
	public void getValue ( IpRef rRef, UnionAccess rRetAccess ) throws JSException
	{
		Object rRet;
		if( rRef.iRefUserData == 1 )
		{
			// TaskSwitch durchfuehren
			Task aTask = TaskManager.suspend();

			try
			{
				rRet = getByIndex( aRootMgr, rRef.iRefIndex );
			}
			finally
			{
				// TaskSwitch zuruecksetzen
				TaskManager.resume( aTask );
			}
				
			objectToUnionAccess( rRet, rRetAccess );
			return;
		}

		if( rRef.aUnoName == null )
		{
			super.getValue( rRef, rRetAccess );
			return;
		}

		boolean bIsObject;
		if( rRef.bUnoIsMethod )
		{
			// A method ref yields its name as a string, not a call result.
			rRetAccess.setObject( rRef.aUnoName );
		}
		else
		{
			// TaskSwitch durchfuehren
			Task aTask = TaskManager.suspend();

			try
			{
				rRet = getValue( aRootMgr, rRef.aUnoName );
			}
			finally
			{
				// TaskSwitch zuruecksetzen
				TaskManager.resume( aTask );
			}

			bIsObject = objectToUnionAccess( rRet, rRetAccess );

			// On the root, a UnoLibItem result is cached as a property so the next lookup by this
			// name finds it directly.
			if( bIsRoot && bIsObject && rRet instanceof UnoLibItem )
			{
				IdentifierPool aPool = IdentifierPool.aGlobalPool;
				Identifier aIdent = aPool.addIdentifier( rRef.aUnoName );
				newProperty( aIdent, rRetAccess );
			}
		}
		// Reset after each read so the ref cannot be reused for a stale UNO name.
		rRef.aUnoName = null;	// Sonst versuchen wegzuraeumen
	}

	public void setValue( IpRef rRef, UnionAccess rAccess )	throws JSException
	{
		// Index writes are silently dropped unless the object is an index container.
		if( rRef.iRefUserData == 1 )
		{
			if( isIndexContainer() )
			{
				Object rData = unionAccessToObject( rAccess );

				// TaskSwitch durchfuehren
				Task aTask = TaskManager.suspend();

				try
				{
					setByIndex( rRef.iRefIndex, rData );
				}
				finally
				{
					// TaskSwitch zuruecksetzen
					TaskManager.resume( aTask );
				}
			}
			return;
		}
		if( rRef.aUnoName == null )
		{
			super.setValue( rRef, rAccess );
			return;
		}

		// Converted before suspending so conversion errors are thrown outside the task switch.
		Object rData = unionAccessToObject( rAccess );

		// TaskSwitch durchfuehren
		Task aTask = TaskManager.suspend();

		try
		{
			setValue( rRef.aUnoName, rData );
		}
		finally
		{
			// TaskSwitch zuruecksetzen
			TaskManager.resume( aTask );
		}
		
		rRef.aUnoName = null;	// Sonst versuchen wegzuraeumen
	}

	protected String getPropWithClassInHistory(int nPropEnum)
	{
		return "";
	}

	/**
	 * Two UNO wrappers compare through the native side; anything else is equal only to this same
	 * instance.
	 */
	public boolean equals( Object rWith )
	{
		if( rWith == null )
			return false;

		if( rWith instanceof UnoObject2 )
			return unoEquals( rWith );
		else if( this != rWith )
			return false;

		return true;
	}    
}
