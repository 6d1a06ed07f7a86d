package valnotia.js.ide;

import valnotia.js.ip.Debugger;

/** a message from the JavaScript Debugger to the IDE
*/

class IdeMsg
{
	/**
	 * The debugger instance that sent the message.
	 */
	Debugger			aSource;			/* source module (JavaScript) */
	int					iMsgId;				/* message ID */
	/**
	 * Optional payload whose meaning depends on iMsgId; null when a constructor without it is
	 * used.
	 */
	Object				pObj;
	/**
	 * Optional integer arguments; they default to 0 when omitted.
	 */
	int					iVal1;
	int					iVal2;

	/** c'tor
	*/

	public IdeMsg(Debugger aSourceP, int iMsgIdP)
	{
		// All shorter constructors delegate to the five-argument one, so fields are set in one
		// place.
		this(aSourceP, iMsgIdP, null, 0, 0);
	}

	/** c'tor
	*/

	public IdeMsg(Debugger aSourceP, int iMsgIdP, int iValP1, int iValP2)
	{
		this(aSourceP, iMsgIdP, null, iValP1, iValP2);
	}

	/** c'tor
	*/

	public IdeMsg(Debugger aSourceP, int iMsgIdP, Object pObjP)
	{
		this(aSourceP, iMsgIdP, pObjP, 0, 0);
	}

	/** c'tor
	*/

	public IdeMsg(Debugger aSourceP, int iMsgIdP, Object pObjP, int iValP1)
	{
		this(aSourceP, iMsgIdP, pObjP, iValP1, 0);
	}

	/** c'tor
	*/

	public IdeMsg(Debugger aSourceP, int iMsgIdP, Object pObjP, int iValP1, int iValP2)
	{
		aSource		 = aSourceP;
		iMsgId		 = iMsgIdP;
		pObj     	 = pObjP;
		iVal1		 = iValP1;
		iVal2	 	 = iValP2;
	}
}
