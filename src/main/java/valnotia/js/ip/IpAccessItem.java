/*
 * Presents one slot of an interpreter's parallel arrays as a UnionAccess: aTypes holds the type
 * tag, aDbls holds numeric and boolean values, and aObjs holds objects, all at iArrayPos. Every
 * numeric setter widens its value to double and tags the slot DOUBLE, while the getters narrow it
 * with Java casts, so getInt on 2.9 gives 2. Setters do nothing when the item was built read-only,
 * and getters never check the type tag.
 */
package valnotia.js.ip;

import valnotia.memory.UnionAccess;

public class IpAccessItem implements UnionAccess {

	private Ip aIp;
	private boolean bWriteAccess;
	/**
	 * Package-visible so other code can point this item at a different slot before each access; it
	 * starts at 0.
	 */
	int iArrayPos;

IpAccessItem( Ip aIp, boolean bWriteAccess )	// Init
{
	this.aIp = aIp;
	iArrayPos = 0;
	this.bWriteAccess = bWriteAccess;
}
public int getType()
{
	return aIp.aTypes[iArrayPos];
}
public void setVoid()
{
	if( bWriteAccess )
		aIp.aTypes[iArrayPos] = VOID;
}
public boolean getBoolean()
{
	// Any non-zero value gives true, including NaN, because NaN != 0 holds.
	if( aIp.aDbls[iArrayPos] != 0 )
		return true;
	else
		return false;
}
public void setBoolean( boolean b )
{
	if( bWriteAccess ) {
		aIp.aDbls[iArrayPos] = (b) ? 1 : 0;
		aIp.aTypes[iArrayPos] = BOOLEAN;
	}
}
public byte getByte()
{
	return (byte)aIp.aDbls[iArrayPos];
}
public void setByte( byte b )
{
	if( bWriteAccess ) {
		aIp.aDbls[iArrayPos] = b;
		aIp.aTypes[iArrayPos] = DOUBLE;
	}
}
public char getChar()
{
	return (char)aIp.aDbls[iArrayPos];
}
public void setChar( char c )
{
	if( bWriteAccess ) {
		aIp.aDbls[iArrayPos] = c;
		aIp.aTypes[iArrayPos] = DOUBLE;
	}
}
public short getShort()
{
	return (short)aIp.aDbls[iArrayPos];
}
public void setShort( short n )
{
	if( bWriteAccess ) {
		aIp.aDbls[iArrayPos] = n;
		aIp.aTypes[iArrayPos] = DOUBLE;
	}
}
public int getInt()
{
	return (int)aIp.aDbls[iArrayPos];
}
public void setInt( int n )
{
	if( bWriteAccess ) {
		aIp.aDbls[iArrayPos] = n;
		aIp.aTypes[iArrayPos] = DOUBLE;
	}
}
public long getLong()
{
	return (long)aIp.aDbls[iArrayPos];
}
public void setLong( long n )
{
	if( bWriteAccess ) {
		aIp.aDbls[iArrayPos] = n;
		aIp.aTypes[iArrayPos] = DOUBLE;
	}
}
public float getFloat()
{
	return (float)aIp.aDbls[iArrayPos];
}
public void setFloat( float f )
{
	if( bWriteAccess ) {
		aIp.aDbls[iArrayPos] = f;
		aIp.aTypes[iArrayPos] = DOUBLE;
	}
}
public double getDouble()
{
	return aIp.aDbls[iArrayPos];
}
public void setDouble( double d )
{
	if( bWriteAccess ) {
		aIp.aDbls[iArrayPos] = d;
		aIp.aTypes[iArrayPos] = DOUBLE;
	}
}
public Object getObject()
{
	return aIp.aObjs[iArrayPos];
}
/**
 * A numeric setter leaves any earlier object in aObjs in place, so getObject reads that object
 * whatever the current tag is.
 */
public void setObject( Object aObj )
{
	if( bWriteAccess ) {
		aIp.aObjs[iArrayPos] = aObj;
		aIp.aTypes[iArrayPos] = OBJECT;
	}
}
}
