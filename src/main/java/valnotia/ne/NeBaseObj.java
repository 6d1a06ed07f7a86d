/*
 * Interpreter object standing for one JSbxObject, which it keeps as its class data. Property names
 * it does not yet have are resolved in queryProperty. For array objects the element is looked up
 * by name; for others the native GetObject is asked. A found object is stored as a new property
 * holding either its wrapper or, for applets, the Java applet. Index reads on arrays go through
 * getCppIndexValue. Writes marked with user data 1 on a select object replace or delete options;
 * every other write goes to BaseObj.
 */
package valnotia.ne;

import valnotia.js.base.Identifier;
import valnotia.js.base.JSException;
import valnotia.js.ip.BaseObj;
import valnotia.js.ip.IpRef;
import valnotia.js.ip.RootTaskManager;
import valnotia.js.ne.OptionData;
import valnotia.memory.AtomUnion;
import valnotia.memory.UnionAccess;

// Class to handle properties of our native wrapper objects
public class
NeBaseObj extends BaseObj {

    public NeBaseObj( RootTaskManager pRootTaskMgr, JSbxObject pBxObj ) {
        super( pRootTaskMgr );
        setClassData( pBxObj );
        bQueryProperty = true;
        // Fixed at construction; chooses element lookup by name in queryProperty.
        bJSbxArrayObject = pBxObj instanceof JSbxArrayObject;
    }

    // sets or deletes options at a select object, other cases go to the superclass
    public void setValue( IpRef pRef, UnionAccess pValue ) throws JSException {

        // Only a reference carrying user data 1 on a select object is treated as an option slot,
        // and iRefIndex is the option index.
        if( pRef.iRefUserData == 1 ) {
            Object aOptionClass = getClassData();
            if( aOptionClass instanceof select ) {
                select pSelect = (select) aOptionClass;
                int iOptionInd = pRef.iRefIndex;
                if( pValue.getType() == UnionAccess.OBJECT ) {
                    Object pObj = pValue.getObject();
                    if( pObj == null ) {
                        // Object to new option is null: delete option at given index
                        pSelect.deleteOption( iOptionInd );
                        return;
                    }
                    else if( pObj instanceof BaseObj ) {
                        Object pJSbxObj = ((BaseObj)pObj).getClassData();
                        if( pJSbxObj instanceof OptionData ) {
                            OptionData pOptionData = (OptionData)pJSbxObj;
                            pSelect.setoption(iOptionInd, pOptionData.aOptionText, pOptionData.aOptionValue,
                                                    pOptionData.bDefaultSelected, pOptionData.bSelected );
                            return;
                        }
                    }
                }
            }
        }
        // Standard handling for other cases
        super.setValue( pRef, pValue );
    }

    /**
     * Returns the result of newRTLObjectProperty, or -1 when there is no class data or nothing
     * exists under that name.
     */
    protected int queryProperty( Identifier aId )
        {
            JSbxObject	pThis = (JSbxObject)getClassData();
            if( pThis != null ) {
                JSbxObject pJSbxObj = null;

                if( bJSbxArrayObject )
                    pJSbxObj = ((JSbxArrayObject)getClassData()).getElement_String( aId.getString() );
                else
                    pJSbxObj = pThis.GetObject( aId.getString() );

                if( pJSbxObj != null ) {
                    AtomUnion	aRetUnion;
                    // An applet is exposed as its Java applet, which is null when no execution
                    // context has been set.
                    if (pJSbxObj instanceof applet) {
                        applet	pJSbxApplet = (applet)pJSbxObj;
                        aRetUnion = new AtomUnion( pJSbxApplet.getJavaApplet() );
                    }
                    else {
                        BaseObj pBaseObj = pJSbxObj.getJSNativeWrapperObj();
                        aRetUnion = new AtomUnion( pBaseObj );
                    }
                    return newRTLObjectProperty( aId, aRetUnion,
                                40, UnionAccess.OBJECT );
                }
            }

            return -1;
    }

    /** get a fetched property by index

        @param iIndex				the index of the property
        @param pValue				receives the element, an applet or the native wrapper
    */
    protected void getCppIndexValue( int iIndex, UnionAccess pValue )
    {
        // The class data must be a JSbxArrayObject, otherwise the cast fails; a missing element
        // yields a null object.
        JSbxObject	pJSbxObj = ((JSbxArrayObject)getClassData()).getElement(iIndex);
        if (pJSbxObj == null)
        {
            pValue.setObject(null);
            return;
        }
        else if (pJSbxObj instanceof applet)
        {
            applet	pJSbxApplet = (applet)pJSbxObj;
            pValue.setObject(pJSbxApplet.getJavaApplet());
            return;
        }
        BaseObj pBaseObj = pJSbxObj.getJSNativeWrapperObj();
        pValue.setObject(pBaseObj);
    }

}
