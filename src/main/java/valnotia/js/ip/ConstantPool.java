/*
 * Keeps a list of constant entries indexed from 1, with slot 0 held by a null placeholder, and
 * hands out the index of each entry. The get methods first search for an equal entry and append a
 * new one only when none matches, so repeated requests share one index. Composite entries such as
 * String, Class and NameAndType first obtain the indices of their Utf8 parts. read appends entries
 * after the placeholder, so it expects a freshly constructed pool, and write emits the slot count
 * followed by each non-null entry, with Long and Double entries occupying two slots.
 */
package valnotia.js.ip;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

import valnotia.memory.Vector;

public class ConstantPool
{
/**
 * Position in this vector equals the pool index; null appears only at slot 0 and as the second
 * slot after a Long or Double.
 */
Vector aAtoms;

public ConstantPool()
{
	aAtoms = new Vector();
	aAtoms.addElement(null);	// dummy for position 0
}
/**
 * Counts every slot, including slot 0 and the null second slots, which is the same count that
 * write emits; the cast to short truncates above 32767.
 */
public short size()
{
	return (short)aAtoms.size();
}
private short addElement(PoolConstant pTmp)
{
	// The position returned by the vector is used as the pool index, so the second slot of a Long
	// or Double lands at that index plus one.
	int iPos = aAtoms.addElement(pTmp);
	// long and double constants take two slots
	if( pTmp.iTag == PoolConstant.CONSTANT_Long || pTmp.iTag == PoolConstant.CONSTANT_Double )
		aAtoms.addElement(null);
	return (short)iPos;
}
public short getUtf8(String aUtf)
{
	// Linear search starting after the placeholder, so the lookup cost grows with the pool size.
	for( short i = 1; i < aAtoms.size(); i++ ) {
		PoolConstant pTmp = (PoolConstant)aAtoms.elementAt(i);
		if( pTmp != null )
			if( pTmp.iTag == PoolConstant.CONSTANT_Utf8 )
				if( aUtf.equals(pTmp.aUTF) )
					return i;
	}
	PoolConstant pTmp = new PoolConstant();
	pTmp.iTag = PoolConstant.CONSTANT_Utf8;
	pTmp.aUTF = aUtf;
	return addElement(pTmp);
}
/**
 * An entry matches only on tag and both index fields; single-index kinds pass 0 as the second
 * value, so they match only entries whose second field is also 0.
 */
private short get(byte iTag, short sValue1, short sValue2)
{
	for( short i = 1; i < aAtoms.size(); i++ ) {
		PoolConstant pTmp = (PoolConstant)aAtoms.elementAt(i);
		if( pTmp != null )
			if( pTmp.iTag == iTag )
				if( pTmp.index == sValue1 && pTmp.index2 == sValue2 )
					return i;
	}
	PoolConstant pTmp = new PoolConstant();
	pTmp.iTag = iTag;
	pTmp.index = sValue1;
	pTmp.index2 = sValue2;
	return addElement(pTmp);
}
public short getString(String aStr)
{
	// Example on a new pool: getString("a") adds Utf8 "a" at 1, then a String entry at 2 that
	// points to 1; a second call finds both and returns 2 without adding anything.
	return get(PoolConstant.CONSTANT_String, getUtf8(aStr), (short)0);
}
public short getClass(String aName)
{
	return get(PoolConstant.CONSTANT_Class, getUtf8(aName), (short)0);
}
public short getMethodRef(short sClass, short sNameType)
{
	return get(PoolConstant.CONSTANT_Methodref, sClass, sNameType);
}
public short getInterfaceMethodRef(short sClass, short sNameType)
{
	return get(PoolConstant.CONSTANT_InterfaceMethodref, sClass, sNameType);
}
public short getFieldRef(short sClass, short sNameType)
{
	return get(PoolConstant.CONSTANT_Fieldref, sClass, sNameType);
}
public short getNameAndType(short aName, short aType)
{
	return get(PoolConstant.CONSTANT_NameAndType, aName, aType);
}
public short getNameAndType(String aName, String aType)
{
	// Java evaluates arguments left to right, so the name's Utf8 entry is created before the
	// type's entry.
	return get(PoolConstant.CONSTANT_NameAndType, getUtf8(aName), getUtf8(aType));
}
public void read(DataInput pIDat) throws IOException
{
	// The count includes slot 0, so reading starts at 1; for example, a count of 3 reads two
	// single-slot entries.
	short iLen = pIDat.readShort();
	for( short i = 1; i < iLen; i++ ) {
		PoolConstant pTmp = new PoolConstant();
		pTmp.read(pIDat);
		aAtoms.addElement(pTmp);
		if( pTmp.iTag == PoolConstant.CONSTANT_Long || pTmp.iTag == PoolConstant.CONSTANT_Double ) {
			aAtoms.addElement(null);
			// Skips the second slot so the loop consumes the same number of slots that the count
			// declared.
			i++;
		}
	}
}
public void write(DataOutput pODat) throws IOException
{
	pODat.writeShort(aAtoms.size());
	for( short i = 1; i < aAtoms.size(); i++ ) {
		PoolConstant pTmp = (PoolConstant)aAtoms.elementAt(i);
		// null marks the second slot of a long or double
		if( pTmp != null )
			pTmp.write(pODat);
	}
}
/**
 * Utf8 slots yield their text and Class or String slots recurse into their Utf8 index; any other
 * kind, and null slots, yield the number itself.
 */
public String toString(short iNumber)
{
	PoolConstant pTmp = (PoolConstant)aAtoms.elementAt(iNumber);
	short idx;
	if( pTmp != null )
		switch( pTmp.iTag ) {
		case PoolConstant.CONSTANT_Utf8:
			return pTmp.aUTF;
		case PoolConstant.CONSTANT_Class:
		case PoolConstant.CONSTANT_String:
			idx = pTmp.index;
			return toString(idx);
		}
	return String.valueOf(iNumber);
}
/**
 * Builds one line per non-null slot; an unknown tag prints to standard output and leaves only the
 * index on its line.
 */
public String toString()
{
	String aMsg;
	short iMax = size();
	aMsg = "Constant Pool: " + iMax + "\n";
	aMsg = aMsg + "\t0: VM entry\n";
	for( short i = 1; i < iMax; i++ ) {
		PoolConstant pTmp = (PoolConstant)aAtoms.elementAt(i);
		if( pTmp != null ) {
			short t1,t2;
			aMsg = aMsg + "\t" + i + ": ";
			switch( pTmp.iTag ) {
			case PoolConstant.CONSTANT_Fieldref:
				t1 = pTmp.index;
				t2 = pTmp.index2;
				aMsg = aMsg + "Fieldref: Class=" + toString(t1) + " NameType=" + toString(t2);
				break;
			case PoolConstant.CONSTANT_Methodref:
				t1 = pTmp.index;
				t2 = pTmp.index2;
				aMsg = aMsg + "Methodref: Class=" + toString(t1) + " NameType=" + toString(t2);
				break;
			case PoolConstant.CONSTANT_InterfaceMethodref:
				t1 = pTmp.index;
				t2 = pTmp.index2;
				aMsg = aMsg + "InterfaceMethodref: Class=" + toString(t1) + " NameType=" + toString(t2);
				break;
			case PoolConstant.CONSTANT_Integer:
				aMsg = aMsg + "Integer: " + pTmp.intValue;
				break;
			case PoolConstant.CONSTANT_Float:
				aMsg = aMsg + "Float: " + pTmp.floatValue;
				break;
			case PoolConstant.CONSTANT_Long:
				aMsg = aMsg + "Long: " + pTmp.longValue;
				break;
			case PoolConstant.CONSTANT_Double:
				aMsg = aMsg + "Double: " + pTmp.doubleValue;
				break;
			case PoolConstant.CONSTANT_String:
				aMsg = aMsg + "String: " + toString(pTmp.index);
				break;
			case PoolConstant.CONSTANT_Class:
				aMsg = aMsg + "Class: " + toString(pTmp.index);
				break;
			case PoolConstant.CONSTANT_NameAndType:
				aMsg = aMsg + "NameAndType: " + toString(pTmp.index) + ", " + toString(pTmp.index2);
				break;
			case PoolConstant.CONSTANT_Utf8:
				aMsg = aMsg + "Utf8: " + pTmp.aUTF;
				break;
			default:
				System.out.println("error: Tag = " + pTmp.iTag);
			}
			aMsg = aMsg + "\n";
		}
	}
	return aMsg;
}
}
