package valnotia.js.ip;

import valnotia.js.base.Identifier;
import valnotia.js.base.JSException;
import valnotia.memory.UnionAccess;

/**
 * Property access by identifier or index: getRef fills an IpRef and returns a boolean, getValue
 * and setValue read or write through that IpRef, and newProperty adds a property by identifier or
 * id.
 */
public interface IpAccessable
{
	boolean getRef( IpRef pRef, Identifier aId );
	boolean getRef( IpRef pRef, int iIndex );
	int newProperty( Identifier aId, UnionAccess pObj );
	boolean newProperty( int iId, UnionAccess pObj );
	void getValue( IpRef pRef, UnionAccess pValue ) throws JSException;
	void setValue( IpRef pRef, UnionAccess pNewValue ) throws JSException;
	String getPropInHistory( int iIndex );
}
