/*
 * Serves as the shared class of native runtime functions; its default string form for a function
 * named foo is "function foo() { [native code] }".
 */
package valnotia.js.ip;

public class RTLBaseClass extends BaseClass
{
  public RTLBaseClass( RootTaskManager aRTM )
  {
    super( aRTM, "RTLFunction" );
    iPropCount = getIdentArrayCount();
  }

  protected String getDefToString( BaseObj pBase )
  {
    RTLFunction aRTLFct = (RTLFunction) pBase;
    String aRet = "function ";

    aRet += aRTLFct.getName();
    aRet += "() { [native code] }";

    return (aRet);
  }
}
