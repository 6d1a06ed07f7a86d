/*
 * Resolves dotted Java names as script properties, one segment per lookup. Each Package node tries
 * to load the class named by the path built up its parent chain, and otherwise becomes a child
 * Package for that segment. The root node, named "Packages", adds nothing to the path.
 */
package valnotia.js.ip;

import valnotia.js.base.Identifier;
import valnotia.memory.AtomUnion;

public class Package extends BaseObj
{
  private String aName;
  private Package pParent;

  public Package( RootTaskManager aMgr )
  {
    super( aMgr );
    bQueryProperty = true;
    aName = "Packages";
  }

  public Package( Package pParent, String aNewName )
  {
    super( pParent.getRootMgr() );
    aName = aNewName;
    this.pParent = pParent;
    bQueryProperty = true;
  }

  protected int queryProperty( Identifier aName )
  {
    Object pPack;
    try
    {
      pPack = Class.forName( getPackagePath( aName.getString() ) );
    }
    catch( ClassNotFoundException ex )
    {
      pPack = new Package( this, aName.getString() );
    }
    return newProperty( aName, new AtomUnion( pPack ) );
  }

  private String getPackagePath( String aLastEntity )
  {
    // Example: a child "java" of the root, asked for "lang", calls
    // root.getPackagePath("java.lang"), which returns "java.lang" unchanged.
    if( pParent == null )
      return (aLastEntity);
    else
      return (pParent.getPackagePath( aName + '.' + aLastEntity ));
  }

  public String toString()
  {
    return ("Package: " + getPackagePath( "" ));
  }
}
