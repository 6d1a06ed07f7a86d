/*
 * Forwards events from a native listener adapter, which is known only by a long handle, to script.
 * fire calls the function named after the event on the bound script object and passes the event
 * name as its one argument. setJavaData must bind that object before fire is used, because fire
 * dereferences it.
 */
package valnotia.ne;

import valnotia.js.base.JSException;
import valnotia.js.ip.BaseObj;
import valnotia.resource.ResourceLockException;

public class JSAllListener 
    {
    public JSAllListener( long nCppAllListenerAdapter )
        {
        this.nCppAllListenerAdapter = nCppAllListenerAdapter;
        }

    public void setJavaData( BaseObj aJSObject )
        {
        this.aJSObject = aJSObject;
        }

    public long getListenerAdapter()
        {
        return nCppAllListenerAdapter;
        }

    public void fire( String  sEventName )
        {
        try
            {
            Object[] aParams = new Object[] { sEventName };
            // Script errors and resource lock failures are printed and swallowed here, so the
            // caller of fire never sees them.
            aJSObject.getRootMgr().call( aJSObject, sEventName, aParams );
            }
        catch( JSException  e )
            {
            System.out.println( "EXCEPTION in fire " + e );
            e.printStackTrace( System.out );
            }
        catch( ResourceLockException e )
            {
            System.out.println( "EXCEPTION in fire " + e );
            e.printStackTrace( System.out );
            }
        }

    private long    nCppAllListenerAdapter;
    private BaseObj aJSObject;
    }
