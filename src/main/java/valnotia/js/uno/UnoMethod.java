/*
 * Holds a method's name, return type code and array of parameter type codes.
 */
package valnotia.js.uno;

class UnoMethod
{
    public String Name;
    int nRetType;
    int[] nParamTypes;

    public UnoMethod( String pName, int nType, Object pParams )
    {
	Name = pName; nRetType = nType; nParamTypes = (int[])pParams;
    }
}
