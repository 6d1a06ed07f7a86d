/*
 * Represents a built-in script function. It stores an id, a shared RTLCall handler that does the
 * work, optional parameter types and an optional name. Named functions created with a manager get
 * that manager's native-function class. prepareAsCtor marks the function as a constructor and lets
 * the given class attach its static properties to it.
 */
package valnotia.js.ip;

public class RTLFunction extends BaseObj implements CtorAccess
{
  private int iId;
  private int pParamTypes[];
  protected RTLCall aCallObj;
  private boolean bCtor = false;
  private BaseClass pRepresentedClass;
  private BaseObj pPrototype;

  /**
   * Returns null for functions built without a name.
   */
  public String getName()
  {
    return (aFctName);
  }

  public RTLFunction( RootTaskManager aRTM, int iId, RTLCall aCall )
  {
    this( aRTM, iId, aCall, null, null );
  }

  public RTLFunction( RootTaskManager aRTM, int iId, RTLCall aCall, String aFctName )
  {
    this( aRTM, iId, aCall, null, aFctName );
  }

  public RTLFunction( RootTaskManager aRTM, int iId, RTLCall aCall, int[] pParamTypes )
  {
    this( aRTM, iId, aCall, pParamTypes, null );
  }

  public RTLFunction( RootTaskManager aRTM, int iId, RTLCall aCall, int[] pParamTypes, String aFctName )
  {
    super( aRTM );

    this.iId = iId;
    this.aCallObj = aCall;
    this.pParamTypes = pParamTypes;
    this.aFctName = aFctName;
    // Without both a name and a manager, setClass is skipped here.
    if ( this.aFctName != null && aRTM != null )
      setClass( aRTM.getRTLBaseClass() );
  }

  private String aFctName;

  public final int getId()
  {
    return (iId);
  }

  public final int[] getParamTypes()
  {
    return (pParamTypes);
  }

  public void prepareAsCtor( BaseClass pNew )
  {
    // The flag and the class are set before createStaticProps runs, so that call already sees this
    // function as a constructor.
    bCtor = true;
    pRepresentedClass = pNew;
    pRepresentedClass.createStaticProps( this, getRootMgr() );
  }

  public boolean isCtor()
  {
    return (bCtor);
  }

  public BaseClass getRepresentedClass()
  {
    return (pRepresentedClass);
  }

  public BaseObj getPrototypeObj()
  {
    return (pPrototype);
  }

}
