/*
 * Base for built-in constructor objects. At construction it registers a prototype property, any
 * static properties a subclass adds through createStaticProps, and toString, valueOf and eval
 * functions, then passes itself to setRTLAccess. call dispatches the toString and valueOf ids to
 * getDefToString and getDefValueOf, which by default yield the object name. The prototype object
 * is created on its first read through getValue and reused afterwards, and writes through setValue
 * are dropped.
 */
package valnotia.js.ip;

import valnotia.js.base.Identifier;
import valnotia.js.base.IdentifierPool;
import valnotia.js.base.JSException;
import valnotia.memory.AtomUnion;
import valnotia.memory.UnionAccess;

public class Ctor extends BaseObj implements RTLCall
{
	public static final String NAME = "Ctor";
	protected static final int ID_TOSTRING = 1;
	protected static final int ID_VALUEOF = 2;
	protected static final int ID_PROTOTYPE = 3;

	protected Identifier aPrototypeId;

	protected String aObjName;
	protected int iStaticPropCount;
	protected int iBasePropCount;

	BaseObj pPrototype;			// reference to prototype property

	public int getStaticPropCount() { return iStaticPropCount; }
	public int getBasePropCount() { return iBasePropCount; }

	protected int createStaticProps(RootTaskManager pRootMgr) { return 0; }

	protected Ctor(RootTaskManager pRootMgr, String aObjName)
	{
		super(pRootMgr);
		this.aObjName = aObjName;
		pPrototype = null;

		if (true)
		{
			aPrototypeId = IdentifierPool.aGlobalPool.addIdentifier("prototype");
			newRTLObjectProperty(aPrototypeId, null, 9, 9);
			// createStaticProps runs inside this constructor, so a subclass override executes
			// before the subclass's own field initializers; the 1 counts the prototype property.
			iStaticPropCount = 1 + createStaticProps(pRootMgr);
			newRTLFunctionProperty(Ip.aToStringId, new RTLFunction(pRootMgr, ID_TOSTRING, this));
			newRTLFunctionProperty(Ip.aValueOfId, new RTLFunction(pRootMgr, ID_VALUEOF, this));
			newRTLFunctionProperty(Ip.aEvalId, Ip.getEvalFunction());
			setRTLAccess(this);
			// Counts properties added after the static ones; for example, if createStaticProps
			// returns 2 and six identifiers exist, static is 3 and base is 3.
			iBasePropCount = getIdentArrayCount() - iStaticPropCount;
		}
	}
/**
 * @exception JSException if the called builtin function detects an error
 */
public boolean call(RTLFunction pRTLFunc, BaseObj pThisObject,
	UnionAccess[] ppUnoArgs, int iOff, int iArgCnt, UnionAccess pDest)
		throws JSException
{
	boolean bRet=true;

	// Any other id leaves pDest untouched and still returns true.
	switch (pRTLFunc.getId())
	{
	  case ID_TOSTRING :
		pDest.setObject(getDefToString(pThisObject));
	  break;
	  case ID_VALUEOF :
		pDest.setObject(getDefValueOf(pThisObject));
	  break;
	  default :
	}

	return bRet;
}
/**
 *	reads property values of the builtin object
 */
public void getValue(BaseObj pThisObj, Identifier $aId,
	UnionAccess pTarget) throws JSException
{
	// Identifiers other than the prototype leave pTarget unchanged.
	if ($aId == aPrototypeId)
	{
		if (pPrototype == null)
			pPrototype = new BaseObj(getRootMgr());
		pTarget.setObject(pPrototype);
	}
}

/**
 *	new assignments will be ignored
 */
public void setValue(BaseObj pThisObj, Identifier $aId,
	UnionAccess pSource) throws JSException
{
}
protected String getDefToString(BaseObj pThisObject)
{
	return aObjName;
}
protected UnionAccess getDefValueOf(BaseObj pThisObject)
{
	return new AtomUnion(getDefToString(pThisObject));
}
}
