/*
 * Holds one entry of a JVM class-file constant pool, whose tag byte picks which value fields are
 * meaningful. read and write handle the same per-tag layout through DataInput and DataOutput, so
 * an entry that has been read can be written back as the same bytes. The constructors set only a
 * tag plus one or two indexes or a string, for building entries in code.
 */
package valnotia.js.ip;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

class PoolConstant
{
  final static byte CONSTANT_Class = 7;
  final static byte CONSTANT_Fieldref = 9;
  final static byte CONSTANT_Methodref = 10;
  final static byte CONSTANT_InterfaceMethodref = 11;
  final static byte CONSTANT_String = 8;
  final static byte CONSTANT_Integer = 3;
  final static byte CONSTANT_Float = 4;
  final static byte CONSTANT_Long = 5;
  final static byte CONSTANT_Double = 6;
  final static byte CONSTANT_NameAndType = 12;
  final static byte CONSTANT_Utf8 = 1;

  /**
   * Utf8 uses aUTF, String and Class use index, the four reference kinds use index and index2, and
   * each numeric kind uses its matching value field.
   */
  byte iTag;

  /**
   * Pool indexes are kept as signed shorts, and the constructors cut ints to 16 bits. For example,
   * 40000 is stored as -25536, yet writeShort still emits the same two bytes.
   */
  short index;
  short index2;
  int intValue;
  float floatValue;
  long longValue;
  double doubleValue;
  String aUTF;

  PoolConstant()
  {
  }

  PoolConstant( int iTagNew, int iIndexNew )
  {
    iTag = (byte) iTagNew;
    index = (short) iIndexNew;
  }

  PoolConstant( int iTagNew, int iIndexNew, int iIndex2New )
  {
    iTag = (byte) iTagNew;
    index = (short) iIndexNew;
    index2 = (short) iIndex2New;
  }

  PoolConstant( int iTagNew, String aUTFNew )
  {
    iTag = (byte) iTagNew;
    aUTF = aUTFNew;
  }

  void read( DataInput aIn )
       throws IOException
  {
    // The tag is read first because it alone decides how many bytes follow; readUTF consumes the
    // two-byte length prefix before the text.
    iTag = aIn.readByte();
    switch( iTag )
    {
      case CONSTANT_Utf8:
        aUTF = aIn.readUTF();
        break;
      case CONSTANT_String:
      case CONSTANT_Class:
        index = aIn.readShort();
        break;
      case CONSTANT_InterfaceMethodref:
      case CONSTANT_Methodref:
      case CONSTANT_Fieldref:
      case CONSTANT_NameAndType:
        index = aIn.readShort();
        index2 = aIn.readShort();
        break;
      case CONSTANT_Integer:
        intValue = aIn.readInt();
        break;
      case CONSTANT_Float:
        floatValue = aIn.readFloat();
        break;
      case CONSTANT_Long:
        longValue = aIn.readLong();
        break;
      case CONSTANT_Double:
        doubleValue = aIn.readDouble();
        break;
      // An unknown tag has a payload of unknown length, so no following entry can be read.
      default:
        throw new IOException( "error: Tag = " + iTag );
    }
  }

  void write( DataOutput aOut )
       throws IOException
  {
    // Writes the same fields in the same order as read does for each tag, so a read followed by a
    // write reproduces the entry.
    aOut.writeByte( iTag );
    switch( iTag )
    {
      case CONSTANT_Utf8:
        aOut.writeUTF( aUTF );
        break;
      case CONSTANT_String:
      case CONSTANT_Class:
        aOut.writeShort( index );
        break;
      case CONSTANT_InterfaceMethodref:
      case CONSTANT_Methodref:
      case CONSTANT_Fieldref:
      case CONSTANT_NameAndType:
        aOut.writeShort( index );
        aOut.writeShort( index2 );
        break;
      case CONSTANT_Integer:
        aOut.writeInt( intValue );
        break;
      case CONSTANT_Float:
        aOut.writeFloat( floatValue );
        break;
      case CONSTANT_Long:
        aOut.writeLong( longValue );
        break;
      case CONSTANT_Double:
        aOut.writeDouble( doubleValue );
        break;
      default:
        System.out.println( "error: Tag = " + iTag );
    }
  }
}
