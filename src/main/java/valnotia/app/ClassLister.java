/*
 * Reads the compiled Java class file named by the first argument and prints its structures in file
 * order. The order is magic number, version, constant pool, access flags, class and superclass,
 * interfaces, fields, methods and class attributes. The constant pool is read into the shared
 * static ConstantPool before any index lookup, because every later name is printed through it. The
 * file position is the other shared state. Each list method must consume exactly the bytes of its
 * structure so that the next read lines up.
 */
package valnotia.app;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import valnotia.js.ip.ConstantPool;

public class ClassLister {
	/**
	 * Filled by read in listClass, and then used by every method to turn two-byte pool indices
	 * into text.
	 */
	static ConstantPool aConstPool = new ConstantPool();

	public static void main(String[] args) throws Throwable {
		
		// With no argument, only a usage line is printed and no file is opened.
		if ( args.length == 0 ) {
			System.out.println( "valnotia.lang.ClassLister *.class" );
			return;
		}
		
		File aFile = new File( args[ 0 ] );
		RandomAccessFile aStrm = new RandomAccessFile( aFile, "r" );
		listClass( aStrm );
		aStrm.close();
	}


	private static void listClass( RandomAccessFile aChannel ) throws IOException {
		// read magic number
		int nMagic = aChannel.readInt();
		// readInt is signed, so a magic value with the high bit set prints as a negative decimal.
		System.out.println( "Magic: " + nMagic );

		// The minor version comes before the major one in the file, but the output shows
		// major.minor.
		short nVerMinor = aChannel.readShort();
		short nVerMajor = aChannel.readShort();

		System.out.println( "Version: " 
				+ nVerMajor + "."  
				+ nVerMinor );

		aConstPool.read( aChannel );
		System.out.println( aConstPool.toString() );

		short nAccessFlags = aChannel.readShort();
		System.out.println( "Access: " + getAccessText( nAccessFlags ) );
		short nCLass = aChannel.readShort();
		System.out.println( "Class: " + aConstPool.toString( nCLass ) );
		short nSuperClass = aChannel.readShort();
		System.out.println( "SuperClass: " + aConstPool.toString( nSuperClass ) );

		short nInter = aChannel.readShort();
		System.out.println( "Interfaces: " + nInter );
		// Each interface entry is a single two-byte constant-pool index.
		for( short i = 0; i < nInter; i++ ) {
			short nInter2 = aChannel.readShort();
			System.out.println( "\t" + i + ": " + aConstPool.toString( nInter2 ) );
		}

		short nFields = aChannel.readShort();
		System.out.println( "Fields: " + nFields );
		for( short i = 0; i < nFields; i++ ) {
			listFields( aChannel, i );
		}

		short nMethods = aChannel.readShort();
		System.out.println( "Methods: " + nMethods );
		for( short i = 0; i < nMethods; i++ )
			listMethods( aChannel, i );

		// Class-level attributes go through the same routine as field and method attributes, but
		// their count is not printed.
		short nAttrFields = aChannel.readShort();
		for( short i = 0; i < nAttrFields; i++ )
			listAttribute( aChannel );
	}

	/**
	 * Appends the name of each set bit in ascending bit order, each followed by a space. For
	 * example, 0x0021 gives "PUBLIC SUPER " and 0 gives an empty string. The same table is used
	 * for classes, fields and methods.
	 */
	private static String getAccessText( int nAccess ) {
		String sAccess = "";
		if ( ( nAccess & 0x0001 ) != 0 )
			sAccess += "PUBLIC ";
		if ( ( nAccess & 0x0002 ) != 0 )
			sAccess += "PRIVATE ";
		if ( ( nAccess & 0x0004 ) != 0 )
			sAccess += "PROTECTED ";
		if ( ( nAccess & 0x0008 ) != 0 )
			sAccess += "STATIC ";
		if ( ( nAccess & 0x0010 ) != 0 )
			sAccess += "FINAL ";
		if ( ( nAccess & 0x0020 ) != 0 )
			sAccess += "SUPER ";
		if ( ( nAccess & 0x0040 ) != 0 )
			sAccess += "VOLATILE ";
		if ( ( nAccess & 0x0080 ) != 0 )
			sAccess += "TRANSIENT ";
		if ( ( nAccess & 0x0100 ) != 0 )
			sAccess += "NATIVE ";
		if ( ( nAccess & 0x0200 ) != 0 )
			sAccess += "INTERFACE ";
		if ( ( nAccess & 0x0400 ) != 0 )
			sAccess += "ABSTRACT ";
		return sAccess;
	}
	/**
	 * Reads the access flags, name index and descriptor index, then that method's attributes. The
	 * output prints the descriptor before the name.
	 */
	private static void listMethods( RandomAccessFile aChannel, int nNum ) throws IOException {
		short nAccessFlags = aChannel.readShort();
		short nNameIndex = aChannel.readShort();
		short nDescriptorIndex = aChannel.readShort();

		System.out.println( "\t" + nNum + ": " + 
				" " + getAccessText( nAccessFlags ) +
				" Type=" + aConstPool.toString( nDescriptorIndex ) +
				" Name=" + aConstPool.toString( nNameIndex ) );

		short nAttrFields = aChannel.readShort();
		for( short i = 0; i < nAttrFields; i++ )
			listAttribute( aChannel );
	}

	/**
	 * Field entries share the method layout, so this body matches listMethods.
	 */
	private static void listFields( RandomAccessFile aChannel, int nNum ) throws IOException {
		short nAccessFlags = aChannel.readShort();
		short nNameIndex = aChannel.readShort();
		short nDescriptorIndex = aChannel.readShort();

		System.out.println( "\t" + nNum + ": " + 
				" " + getAccessText( nAccessFlags ) +
				" Type=" + aConstPool.toString( nDescriptorIndex ) +
				" Name=" + aConstPool.toString( nNameIndex ) );

		short nAttrFields = aChannel.readShort();
		for( short i = 0; i < nAttrFields; i++ )
			listAttribute( aChannel );
	}

	/**
	 * Every attribute starts with a name index and a four-byte body length. SourceFile and
	 * ConstantValue bodies are read as a single index. Code is parsed field by field. Any other
	 * attribute is skipped by its length, which keeps the stream aligned.
	 */
	private static void listAttribute( RandomAccessFile aChannel ) throws IOException {
		short nNameIndex = aChannel.readShort();
		String sName = aConstPool.toString( nNameIndex );
		int nLength = aChannel.readInt();
		System.out.println( "\tAttribute " + sName );
		if ( sName.equals( "SourceFile" ) ) {
			short nSrcIndex = aChannel.readShort();
			System.out.println( "\t\t" + aConstPool.toString( nSrcIndex ) );
		}
		else if ( sName.equals( "ConstantValue" ) ) {
			short nSrcIndex = aChannel.readShort();
			System.out.println( "\t\t" + aConstPool.toString( nSrcIndex ) );
		}
		else if ( sName.equals( "Code" ) ) {
			short nMaxStack = aChannel.readShort();
			System.out.println( "\t\t\tMaxStack: " + nMaxStack );
			short nMaxLocals = aChannel.readShort();
			System.out.println( "\t\t\tMaxLocals: " + nMaxLocals );

			int nCodeLength = aChannel.readInt();
			System.out.println( "\t\t\tCodeLength: " + nCodeLength );

			// The bytecode itself is not listed; the code length is printed and then passed over.
			aChannel.skipBytes( nCodeLength );

			short nExceptionTableLength = aChannel.readShort();
			System.out.println( "\t\t\tExceptionTableLength: " + nExceptionTableLength );

			// exception table entries are read past without being listed
			for( short j = 0; j < nExceptionTableLength; j++ ) {
				// Each exception table entry is four shorts, eight bytes in all; the values are
				// read only to advance the stream.
				short nStartPc = aChannel.readShort();
				short nEndPc = aChannel.readShort();
				short nHandlerPc = aChannel.readShort();
				short nCatchType = aChannel.readShort();
			}

			// Attributes nested inside Code recurse into listAttribute and are printed at the same
			// indentation.
			short nAttrFields = aChannel.readShort();
			for( short j = 0; j < nAttrFields; j++ )
				listAttribute( aChannel );
		}
		else {
			aChannel.skipBytes( nLength );
		}

	}
}
