package valnotia.js.ip;

import valnotia.js.base.Identifier;
import valnotia.js.base.JSException;
import valnotia.memory.UnionAccess;

/**
 * Flag bits describe built-in properties; QUERY_ONCE is 0x3 and so also contains the QUERY_PROP
 * bit.
 */
public interface RTLCall
{
  int QUERY_PROP = 0x1;
  int QUERY_ONCE = 0x3;
  int CPP = 0x4;
  int NOT_IN_HISTORY = 0x8;
  int DEFAULT_PROP = 0x10;
  int TRANSIENT = 0x20;

  /**
   * pFct.getId() tells which built-in of a shared handler is meant; the arguments are the
   * iParamCount entries of pParams from iOffset on.
   */
  boolean call( RTLFunction pFct, BaseObj pThis, UnionAccess[] pParams, int iOffset, int iParamCount, UnionAccess pRet )
	throws JSException;

  void getValue( BaseObj pObj, Identifier aName, UnionAccess pRet )
	throws JSException;

  void setValue( BaseObj pObj, Identifier aName, UnionAccess pNewVal )
	throws JSException;
}
