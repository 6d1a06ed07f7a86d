package valnotia.js.ide;

import valnotia.js.ip.Debugger;

/** This module contains all JavaScript related info which is needed by the IDE.
	It is used for JS info messages and new scripts
*/

class JSInfo
{
	/* data to be passed via message */

	Debugger				aDbg;				/* the JS module */
	/**
	 * Source text of the module as handed over, carried alongside its debugger.
	 */
	String					sSource;  			/* module's source code */

	/** c'tor
	*/

	public  JSInfo(Debugger aDbgP, String sSourceP)
	{	
		aDbg 	= aDbgP;
		sSource = sSourceP;
	}
}
