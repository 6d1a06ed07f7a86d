/*
 * Static pass-through that forwards a module and an identifier pool to the manager's
 * insertFunctions.
 */
package valnotia.js.ip;

import valnotia.js.base.IdentifierPool;

public
class _Dbg
{
	public static void RootTaskManager_insertFunctions( RootTaskManager	mgr,
														Module			tgtMod,
														IdentifierPool	iPool )
	{
		mgr.insertFunctions( tgtMod, iPool);
	}
}
