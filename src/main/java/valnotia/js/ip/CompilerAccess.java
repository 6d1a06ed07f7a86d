/*
 * Declares operations that turn source text into a SourceFunction or Module, the eval variant
 * taking an existing SourceFunction, plus compileFcn; each may throw JSException.
 */
package valnotia.js.ip;

import valnotia.js.base.JSException;

public interface CompilerAccess
{
  public SourceFunction genAnonymousFunction( String sSource) throws JSException;

  public Module genModule( String source ) throws JSException; 

  public Module genModuleForEval( String source, SourceFunction sourcefunc ) throws JSException;

  public void compileFcn( SourceFunction pFunction, Object container ) throws JSException;

}
