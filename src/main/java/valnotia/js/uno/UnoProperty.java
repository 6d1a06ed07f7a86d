/*
 * Bundles a property's name, handle, type code and attribute bits as public fields set once by the
 * constructor; the five PROPERTY_ constants are distinct single bits, so nAttributes can combine
 * them, e.g. MAYBEVOID|READONLY is 0x0011, tested with &.
 */
package valnotia.js.uno;

class UnoProperty
{ // simple datatype to organize an array of properties to the uno class
    public String Name;
    public int    nHandle;
    public int    nType;
    public int    nAttributes;

    public UnoProperty(String aName, int nPropHandle, int nT, int nAttribs)
    {
        Name        = aName;
        nHandle     = nPropHandle;
        nType       = nT;
        nAttributes = nAttribs;
    }

    public static final int PROPERTY_MAYBEVOID     = 0x0001;
    public static final int PROPERTY_BOUND         = 0x0002;
    public static final int PROPERTY_CONSTRAINED   = 0x0004;
    public static final int PROPERTY_TRANSIENT     = 0x0008;
    public static final int PROPERTY_READONLY      = 0x0010;
};
