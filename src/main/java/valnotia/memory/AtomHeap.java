/*
 * Offers static access to one shared LocalAtomHeap: a static initializer switches it to
 * synchronized mode before any method can run, and every method forwards to that single instance.
 * Values live in typed slots addressed by int indices: alloc stores a value and returns its index,
 * get and set use that index, and free releases it.
 */
package valnotia.memory;

public class AtomHeap
{
	/**
	 * AtomUnion's field initializer takes this instance through getHeap, so every union built
	 * without its own heap shares these slots with the static calls below.
	 */
	private static LocalAtomHeap aHeap = new LocalAtomHeap();
	
	static { aHeap.setSynchronized( true ); }
	
	public static LocalAtomHeap getHeap() { return aHeap; }

	/**
	 * The returned index is what getBoolean, setBoolean and freeBoolean of the same type expect;
	 * the other types follow the same pattern.
	 */
	public final static int allocBoolean(boolean b ) { return aHeap.allocBoolean( b ); }
	public final static void freeBoolean(int index) { aHeap.freeBoolean( index ); }
	public final static boolean getBoolean(int index) { return aHeap.getBoolean( index ); }
	public final static void setBoolean(int index,boolean b) { aHeap.setBoolean( index,b );}

	public final static int allocByte(byte n) { return aHeap.allocByte( n ); }
	public final static void freeByte(int index) { aHeap.freeByte( index ); }
	public final static byte getByte(int index) { return aHeap.getByte( index ); }
	public final static void setByte(int index,byte n) { aHeap.setByte( index, n ); }

	public final static int allocChar(char n) { return aHeap.allocChar( n ); }
	public final static void freeChar(int index) { aHeap.freeChar( index ); }
		public final static char getChar(int index) { return aHeap.getChar( index ); }
	public final static void setChar(int index,char n) { aHeap.setChar( index, n ); }

	public final static int allocShort(short n) { return aHeap.allocShort( n ); }
	public final static void freeShort(int index) { aHeap.freeShort( index ); }
	public final static short getShort(int index) { return aHeap.getShort( index ); }
	public final static void setShort(int index, short n) { aHeap.setShort( index, n ); }

	public final static int allocInt(int n) { return aHeap.allocInt( n ); }
	public final static void freeInt(int index) { aHeap.freeInt( index ); }
	public final static int getInt(int index) { return aHeap.getInt( index ); }
	public final static void setInt(int index,int n) { aHeap.setInt( index, n ); }

	public final static int allocLong(long n) { return aHeap.allocLong( n ); }
	public final static void freeLong(int index) { aHeap.freeLong( index ); }
	public final static long getLong(int index) { return aHeap.getLong( index ); }
	public final static void setLong(int index,long n) { aHeap.setLong( index,n );}

	public final static int allocFloat(float n) { return aHeap.allocFloat( n ); }
	public final static void freeFloat(int index) { aHeap.freeFloat( index ); }
	public final static float getFloat(int index) { return aHeap.getFloat( index ); }
	public final static void setFloat(int index,float n) { aHeap.setFloat( index,n );}

	/**
	 * AtomUnion calls these operations directly on its heap reference rather than through these
	 * statics, e.g. setDouble frees the old slot and calls allocDouble when the union held another
	 * type.
	 */
	public final static int allocDouble(double n) { return aHeap.allocDouble( n ); }
	public final static void freeDouble(int index) { aHeap.freeDouble( index ); }
	public final static double getDouble(int index) { return aHeap.getDouble( index ); }
	public final static void setDouble(int index, double n) { aHeap.setDouble( index,n );}

	/**
	 * AtomUnion packs such an index with type code 9 into one int as (9 << TYPE_SHIFT) | index.
	 */
	public final static int allocObject(Object o) { return aHeap.allocObject( o ); }
	public final static void freeObject(int index) { aHeap.freeObject( index ); }
	public final static Object getObject(int index) { return aHeap.getObject( index ); }
	public final static void setObject(int index,Object o) { aHeap.setObject( index,o );}
}
