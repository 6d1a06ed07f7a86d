package valnotia.js.ip;

import valnotia.memory.UnionAccess;

/**
 * Filled in by a property lookup: an index with user data, an optional prototype-chain object with
 * its index, a required type or class, and name and method-flag fields. setRefData clears the
 * prototype object, so setPrototypeData must come after it. setRequiredClass forces the type to
 * OBJECT, and setRequiredType clears the class.
 */
public class IpRef {
	int iRequiredType;
	Class pRequiredClass;

	public int iRefIndex;
	public int iRefUserData;

	BaseObj pProtRefObj;		// reference into the prototype chain
	int iProtRefIndex;

	public String aUnoName;
	public boolean bUnoIsMethod;

public IpRef()
{
	iRefIndex = 0;
	iRefUserData = 0;
	pProtRefObj = null;
	iProtRefIndex = 0;
}
public void setRequiredClass( Class pClass )
{
	iRequiredType = UnionAccess.OBJECT;
	pRequiredClass = pClass;
}
public void setRequiredType( int iReqType )
{
	iRequiredType = iReqType;
	pRequiredClass = null;
}
public void setRefData( int iIndex, int iRefUserData )
{
	this.iRefIndex = iIndex;
	this.iRefUserData = iRefUserData;
	pProtRefObj = null;
}
public void setPrototypeData( int iIndex, BaseObj pProtRefObj )
{
	this.iProtRefIndex = iIndex;
	this.pProtRefObj = pProtRefObj;
}
}
