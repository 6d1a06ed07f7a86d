/*
 * Holds an optional AppletExecutionContext. getJavaApplet returns its applet, or null before
 * setAppletExcutionContext is called, and NeBaseObj gives scripts that applet in place of a
 * wrapper.
 */
package valnotia.ne;

import java.applet.Applet;

import valnotia.applet.AppletExecutionContext;

public class
applet extends JSbxObject {

    private AppletExecutionContext pAppletExecutionContext;

    public applet( long pCPtr ) { super( pCPtr ); }

    public Applet getJavaApplet() {
        if (pAppletExecutionContext == null)
            return null;
        return pAppletExecutionContext.getApplet();
    }

    public void setAppletExcutionContext( AppletExecutionContext pAppEx ) {
        pAppletExecutionContext = pAppEx;
    }
};
