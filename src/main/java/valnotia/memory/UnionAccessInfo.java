/*
 * Turns a UnionAccess value into text: a type name, a space, and the value read through the getter
 * that matches getType.
 */
package valnotia.memory;

public class UnionAccessInfo
{
	public static final String getInfo( UnionAccess access )
	{
		// Example: an INT holding 42 gives "int 42", VOID gives "void " with a trailing space, and
		// an unknown code gives "unknown unknown".
		return getTypeInfo( access ) + " " + getValueInfo( access );
	}

	public static final String getTypeInfo( UnionAccess access )
	{
		String type;

		switch( access.getType() ) {
		case UnionAccess.VOID		: type = "void"; break;
		case UnionAccess.BOOLEAN	: type = "boolean"; break;
		case UnionAccess.BYTE		: type = "byte"; break;
		case UnionAccess.CHAR		: type = "char"; break;
		case UnionAccess.SHORT		: type = "short"; break;
		case UnionAccess.INT		: type = "int"; break;
		case UnionAccess.LONG		: type = "long"; break;
		case UnionAccess.FLOAT		: type = "float"; break;
		case UnionAccess.DOUBLE		: type = "double"; break;
		case UnionAccess.OBJECT		: type = "Object"; break;
		case UnionAccess.PRIVATE_STRING: type = "String"; break;
		default						: type = "unknown";
		}

		return type;
	}

	public static final String getValueInfo( UnionAccess access )
	{
		// Starts empty so that += converts each primitive through string concatenation, and VOID
		// leaves it empty.
		String value = "";

		switch( access.getType() ) {
		case UnionAccess.VOID			: break;
		case UnionAccess.BOOLEAN		: value += access.getBoolean(); break;
		case UnionAccess.BYTE			: value += access.getByte(); break;
		case UnionAccess.CHAR			: value += access.getChar(); break;
		case UnionAccess.SHORT			: value += access.getShort(); break;
		case UnionAccess.INT			: value += access.getInt(); break;
		case UnionAccess.LONG			: value += access.getLong(); break;
		case UnionAccess.FLOAT			: value += access.getFloat(); break;
		case UnionAccess.DOUBLE			: value += access.getDouble(); break;
		case UnionAccess.OBJECT			: value += access.getObject(); break;
		// PRIVATE_STRING has no getter of its own, so it is read as an object.
		case UnionAccess.PRIVATE_STRING	: value += access.getObject(); break;
		default							: value = "unknown";
		}

		return value;
	}

}
