/*
 * Defines a JavaScript object type in which every instance member except toString returns null or
 * does nothing. getWindow is the only member that does real work: it asks the applet's context for
 * the window object.
 */
package netscape.javascript;

import java.applet.Applet;

import valnotia.applet.LiveConnectable;

public class JSObject 
{
    public Object getMember( String name ){ return null; }
    public Object getSlot( int index ) { return null; }
    public void setMember( String name, Object value ) {}
    public void setSlot( int index, Object value ) {}
    public void removeMember( String name ){ return; }
    public Object call( String methodName, Object args[] ) { return null; }  
    public Object eval( String script ){ return null; }
    public String toString(){ return super.toString(); }
    /**
     * The result is null when the applet has no mayscript parameter. With the parameter, the
     * applet context must implement LiveConnectable, or the cast throws ClassCastException.
     */
    public static JSObject getWindow( Applet applet ) 
    { 
        JSObject aRet = null;
        // only applets marked "mayscript" get the window object from the LiveConnectable AppletContext
        if ( applet.getParameter( "mayscript" ) != null )
            aRet = (
                (LiveConnectable) applet.getAppletContext() ).
                    getJavaScriptJSObjectWindow();
        return aRet; 
    }
    public Object valueOf(){ return null; }
    public Object getJavaObject(){ return null; }

}
