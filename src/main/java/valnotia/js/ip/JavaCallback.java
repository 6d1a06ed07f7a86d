package valnotia.js.ip;

import com.sun.star.lib.sandbox.ClassContextProxy;
import com.sun.star.lib.sandbox.ResourceProxy;

import java.io.ByteArrayOutputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Generates, in memory, a class file that implements a given interface and forwards every method
 * to JavaJSWrapper.invokeX.
 */
public class JavaCallback
{

//============================================================

private final static short ACC_PUBLIC =	1;
private final static short ACC_PRIVATE =2;

private final static short ACC_SUPER = 32;

/** Das Int, mit dem jedes Class beginnt ! */
private final static int iMagic = 0xcafebabe;
private final static short sMinorVersion = 3;
private final static short sMajorVersion = 45;

/** Die Access-Flags der Class, also public, super */
private final static short sAccessFlags = ACC_PUBLIC | ACC_SUPER;


private final static Class aObjClass = new Object().getClass();

private Class aInterface;
private ConstantPool aPool;

private short sCodeUtf8;
private short sThisUtf8;
private short sThisClass;
private short sSuperClass;
private short sInterface;
private short sSuperCtorMeth;


//============================================================

static public Class getJavaJSWrapperClass( Class aInterface )
/*
	Liefert ein Class-Objekt f³r den Namen, der sich aus dem Interfacenamen
	ergibt.
	Der Name wird mit dem Prefix 'JSGen' versehen, also z.B.
	com.example.Foo w³rde JSGencom.example.Foo

	Das Class-Objekt wird zuerst geladen, und wenn das nicht klappt, wird es erzeugt und geladen.
*/
{
	Class aClass=null;

	String ClassName = aInterface.getName();

	String NewClassName = "JSGen" + ClassName;

	try
	{
		// A class that is already loadable under the generated name is reused and not rebuilt.
		aClass = Class.forName(NewClassName);
	}
	catch( ClassNotFoundException aClassNotFound )
	{
		// Dann die Class selber bauen !
		ByteArrayOutputStream aBos = new ByteArrayOutputStream();
		DataOutputStream aDos = new DataOutputStream( aBos );
		JavaCallback aJB = new JavaCallback( aInterface );
		try
		{
			aJB.write( aDos );
		}
		catch(IOException e) {}

		byte[] ba = aBos.toByteArray();
		
		try {
			// The bytes are registered under a URL built from the class name, then loaded through
			// a class context; on failure null is returned.
			ResourceProxy.create(new URL("http:/" + NewClassName.replace('.', '/') + ".class"), ba, null );
			ClassContextProxy cp = ClassContextProxy.create( new URL("http://"), null, null );
			aClass = cp.loadClass( NewClassName );
		} catch (MalformedURLException ex) {	
		} catch (ClassNotFoundException ex) {	}
	}

	return aClass;
} // getJavaJSWrapperClass()

//============================================================
//============================================================
//============================================================

public JavaCallback( Class aInterface )
{
	this.aInterface = aInterface;
	this.aPool = new ConstantPool();
	// Constant pool entries are created in the constructor, so write can reference their indices
	// before the pool itself is serialized.
	this.sCodeUtf8 = this.aPool.getUtf8( "Code" );
	String ClassName = (this.aInterface.getName()).replace('.', '/');

	String NewClassName = "JSGen" + ClassName;
	this.sThisUtf8 = this.aPool.getUtf8( NewClassName );
	this.sThisClass = aPool.getClass( NewClassName );

	// Generated classes always extend JavaJSWrapper and implement exactly one interface.
	this.sSuperClass = aPool.getClass( "valnotia/js/ip/JavaJSWrapper" );

	this.sInterface = aPool.getClass( ClassName );

	// Das super() im Ctor
	short nType = aPool.getNameAndType( "<init>", "()V" );
	this.sSuperCtorMeth = aPool.getMethodRef( this.sSuperClass, nType );

} // Konstruktor

//============================================================

public void write( DataOutput out ) throws IOException
{
	// The constant pool must precede the body in the class file, but the body adds pool entries,
	// so the body is buffered first.
	out.writeInt( iMagic );
	out.writeShort( sMinorVersion );
	out.writeShort( sMajorVersion );

	// Wir wollen des per Zwischen-Stream, denn bevor was
	// geschrieben wird, m³ssen die Daten im ConstantPool angelegt werden,
	// der vorher geschrieben wird.

	ByteArrayOutputStream aBos = new ByteArrayOutputStream();
	DataOutputStream out2 = new DataOutputStream( aBos );

 // ClassAccessFlags
	out2.writeShort( sAccessFlags );
 // This-Class
	out2.writeShort( this.sThisClass );
 // SuperClass
	out2.writeShort( this.sSuperClass );
 // Number of Interfaces
	out2.writeShort( 1 );
 // Interfaces
	out2.writeShort( this.sInterface );
 // Number of Field-Infos
	out2.writeShort( 0 );

 // Number of Method-Infos: der Konstruktor plus eine Methode pro Interface-Methode
	Method aMethods[] = this.aInterface.getMethods();
	// Method count is the constructor plus one method per public interface method.
	out2.writeShort( 1 + aMethods.length );

 // Method 0: <init>
	out2.writeShort( ACC_PUBLIC );
	out2.writeShort( this.aPool.getUtf8( "<init>" ) );
	out2.writeShort( this.aPool.getUtf8( "()V" ) );
	out2.writeShort( 1 );
	out2.writeShort( this.sCodeUtf8 );  // Name des Method-Codes
	// 17 = 2 max_stack + 2 max_locals + 4 code length + 5 code bytes + 2 exception table + 2
	// attribute count.
	out2.writeInt( 17 );  // L‰nge des Code-Attributs

		out2.writeShort( 1 ); // max_stack
		out2.writeShort( 1 ); // max_locals
		out2.writeInt( 5 );  // Code-L‰nge

		// aload_0
		out2.writeByte( 0x2a );
		// invokespecial Method <super>::<init>()V
		out2.writeByte( 0xb7 );
		// invokespecial takes a big-endian two-byte constant pool index.
		out2.writeByte( (byte) (this.sSuperCtorMeth>>8) );
		out2.writeByte( (byte)  this.sSuperCtorMeth );
		// return
		out2.writeByte( 0xb1 );

	out2.writeShort( 0 ); // Exception-Table
	out2.writeShort( 0 ); // Unter-Attribute der Method

	for( int i=0; i<aMethods.length; i++ )
		this.writeMethod( out2, aMethods[i].getName(), aMethods[i].getParameterTypes(), aMethods[i].getReturnType() ); 

	// So, aber wir sind ja noch nicht am Ende, es fehlen noch die Attributes

	// Der ConstantPool, der muž jetzt geschrieben werden.
	this.aPool.write( out );

	// Jetzt den Rest, also bis jetzt, schreiben
	out.write( aBos.toByteArray() );


	out.writeShort( 0 );  // Number of Attributes.

} // write()

//============================================================

private void astore( DataOutput out, short sVar ) throws IOException
{
	// Indices 0 to 3 use one-byte astore_n; 4 to 255 use astore with an index byte; above 255
	// nothing is written.
	if( sVar < 4 )
	{
		out.writeByte( (byte)(0x4b+sVar) ); // astore_<n>
		return;
	}
	else if( sVar < 256 )
	{
		out.writeByte( 0x3a ); // astore
		out.writeByte( (byte)sVar );
		return;
	}
} // astore()

//============================================================

private void load( DataOutput out, int iOpcodeType, short sVar ) throws IOException
/**
 Eine LOAD-Anweisung schreiben.

 @param iOpcodeType   Der Opcode-Type, also aload_0, fload_0, iload_0, ...
*/
{
	// Same ranges as astore; iOpcodeType must be the _0 form of the load opcode.
	if( sVar < 4 )
	{
		// xload_<n>: iOpcodeType+Var
		out.writeByte( (byte)(iOpcodeType + sVar) );
	}
	else if( sVar < 256 )
	{
		// xload mit Index: (iOpcodeType-0x1a)/4 + 0x15
		out.writeByte( (byte) ((iOpcodeType - 0x1a)/4 + 0x15) );
		out.writeByte( (byte)sVar );
	}
} // load()

//============================================================

private void ldc( DataOutput out, String className ) throws IOException
/**
 Legt einen String auf den Stack

*/
{
	short sCpIdx = this.aPool.getString( className );
	// ldc only takes a one-byte index; larger indices need ldc_w with two bytes.
	if( sCpIdx < 256 )
		out.writeByte( 0x12 ); // ldc
	else
	{
		out.writeByte( 0x13 ); // ldc_w
		out.writeByte( (byte)(sCpIdx >> 8) );
	}
	out.writeByte( (byte)sCpIdx );

} // ldc()


//============================================================

private String getSig( Class aClass )
/**
	Liefert die Signatur zu einem Typ, also "I" oder "Ljava/lang/String;"
*/
{
	// Primitive types map to one-letter descriptors, arrays to their name with slashes, everything
	// else to L<name with slashes>;.
	String Sig = "";

	if( aClass.isPrimitive() )
	{
		if( aClass == java.lang.Boolean.TYPE )
			Sig = "Z";
		else if( aClass == java.lang.Byte.TYPE )
			Sig = "B";
		else if( aClass == java.lang.Short.TYPE )
			Sig = "S";
		else if( aClass == java.lang.Character.TYPE )
			Sig = "C";
		else if( aClass == java.lang.Integer.TYPE )
			Sig = "I";
		else if( aClass == java.lang.Long.TYPE )
			Sig = "J";
		else if( aClass == java.lang.Float.TYPE )
			Sig = "F";
		else if( aClass == java.lang.Double.TYPE )
			Sig = "D";
		else
		{
			// void
			Sig = "V";
		}
	}
	else if( aClass.isArray() )
		Sig = aClass.getName().replace('.', '/');
	else
	{
		Sig += 'L';
		Sig += aClass.getName().replace('.', '/');
		Sig += ';';
	}
	return Sig;
} // getSig()

//============================================================

private void writeMethod( DataOutput out2, String Name, Class aParams[], Class ReturnType ) throws IOException
{
	ByteArrayOutputStream aBos = new ByteArrayOutputStream();
	DataOutputStream out = new DataOutputStream( aBos );

	out2.writeShort( ACC_PUBLIC );
	out2.writeShort( this.aPool.getUtf8(Name) );

	// max_stack und max_locals ermitteln; wir gehen einfach alle
	// Parameter durch und schauen, ob welche gleich 'double' oder 'long' sind. 

	int iStack = 0;
	// Object-typed returns other than Object need the extra class name string, hence one more
	// stack slot.
	if( (ReturnType.isPrimitive()==false) &&
		(ReturnType != aObjClass))
		iStack = 1;
	short sLocals = 0;
	String Sig = "(";
	for( int pa=0; pa<aParams.length; pa++ )
	{
		// Each parameter uses one local; long and double use two.
		++sLocals;
		if( aParams[pa].isPrimitive() )
		{
			if( aParams[pa]==java.lang.Double.TYPE || aParams[pa]==java.lang.Long.TYPE )
			{++sLocals; iStack=3;}
			else if( iStack < 2)
				iStack = 2;
		}
		Sig += getSig(aParams[pa]);
	}
	Sig += ")";
	Sig += getSig( ReturnType );

	out2.writeShort( this.aPool.getUtf8(Sig) );

	out2.writeShort( 1 );
	out2.writeShort( this.sCodeUtf8 );
	
	this.writeMethod_Impl( out, Name, aParams, ReturnType, sLocals );

	byte ba[] = aBos.toByteArray();
	out2.writeInt( 8+ba.length + 4 );
	// Stack and locals are given slack: 3 extra stack slots, and 2 extra locals for this and the
	// argument array.
	out2.writeShort( (short)(iStack+3) );
	// Locals are this, the parameters and the Object[] that holds the arguments.
	out2.writeShort( (short)(2+sLocals) );
	out2.writeInt( ba.length );
	out2.write( ba );
	out2.writeShort( 0 );	// Exception-Table
	out2.writeShort( 0 );	// Unter-Attribute der Method

} // writeMethod()


//============================================================

private void writeMethod_Impl( DataOutput out, String Name, Class aParams[], Class ReturnType, short sLocals ) throws IOException
/*
 Der Java-Code, der dann irgendwann ablõuft, sieht in etwa so aus:

	public String test(String szIn, int i)
    {
       Object[] aObjArr = null;
       aObjArr = new Object[3];
       aObjArr[0] = new Integer(i);
	   aObjArr[1] = new Float(3.1415);
	   aObjArr[2] = "Hallo";

	   return (java.lang.String) invoke( "java.lang.String", "test", aObjArr );
    }
*/
{
	// Constant mit der Anzahl der Parameter auf den Stack pushen
	if( (aParams.length < 6) )
	{
		out.writeByte( (byte)(0x03 + aParams.length)); // 3 bedeutet iconst_0
	}
	else if( (aParams.length < 128 ) )
	{
		out.writeByte( 0x10 );
		out.writeByte( (byte)aParams.length ); // bipush
	}

	// Neues Array erzeugen: anewarray meth (See 6.5.anewarray in VmSpec)
	out.writeByte( (byte)0xbd );
	out.writeShort( this.aPool.getClass("java/lang/Object") );

	// und in die Local-Var hinter den Parametern schreiben (Local Var 0 ist der this-Ptr)

	short sArrPos = (short)(1+sLocals);
	this.astore( out, sArrPos );


	// Tracks the local slot of the current parameter; slot 0 is this.
	short sStackPos=1; // 1 = Pos der ersten Argument-Var

	for( short a=0; a<aParams.length; a++ )
	{
		// Das Array auf den Stack pushen
		this.load( out, 0x2a, sArrPos );  // 2a ist aload_0

		// Index ins Array pushen:
		if( (a < 6) )
		{
			out.writeByte( (byte)(0x03 + a)); // 3 bedeutet iconst_0
		}
		else if( (a < 128 ) )
		{
			out.writeByte( 0x10 );
			out.writeByte( (byte)a ); // bipush
		}

		// Jetzt das eigentliche Argument auf den Stack
		short sIncLocals = 0;
		if( aParams[a].isPrimitive() )
		{
		// ein Primitiv, also muž es in ein Wrapper-Objekt konvertiert werden.
			// Texte f³r das Erzeugen
			String WrapperType, Sig;
			// Der short, der die Load-Anweisung angibt
			short sObjPos2 = sStackPos;
			// 0x1a is iload_0; long, float and double switch to their own _0 load opcode.
			short sType=0x1a;

			// Das Bla in der NamesAndType-Struktur
			if( aParams[a]==java.lang.Boolean.TYPE )
			{ WrapperType = "java/lang/Boolean"; Sig="(Z)V";   }
			else if( aParams[a]==java.lang.Byte.TYPE )
			{ WrapperType = "java/lang/Byte"; Sig="(B)V";   }
			else if( aParams[a]==java.lang.Short.TYPE )
			{ WrapperType = "java/lang/Short"; Sig="(S)V";   }
			else if( aParams[a]==java.lang.Character.TYPE )
			{ WrapperType = "java/lang/Character"; Sig="(C)V";   }
			else if( aParams[a]==java.lang.Integer.TYPE )
			{ WrapperType = "java/lang/Integer"; Sig="(I)V"; }
			else if( aParams[a]==java.lang.Long.TYPE )
			{ sType=0x1e; WrapperType = "java/lang/Long"; Sig="(J)V"; sIncLocals=1; }
			else if( aParams[a]==java.lang.Float.TYPE )
			{ sType=0x22; WrapperType = "java/lang/Float"; Sig="(F)V"; }
			else
			{ sType=0x26; WrapperType = "java/lang/Double"; Sig="(D)V"; sIncLocals=1; }

			// Eine neue Instanz erzeugen des entsprechenden Types:
			short sWrapper = this.aPool.getClass( WrapperType );
			// new Xyz
			out.writeByte( (byte)0xbb );
			out.writeShort( sWrapper );
			// kopier die Objekt-Referenz
			// dup
			out.writeByte( (byte)0x59 );
			// Jetzt das Object On Stack pushen: 
			this.load( out, sType, sObjPos2 );  // 0x1a entspricht iload_0
			sStackPos++;
			// Konstruktor der Wrapper-Klasse aufrufen.
			// invokespecial Method Xyz::<init>
			out.writeByte( (byte)0xb7 );
			short sType2 = this.aPool.getNameAndType( "<init>", Sig );
			out.writeShort( this.aPool.getMethodRef(sWrapper, sType2) );
		}
		else
		{
			// Das Aload entsprechend der Position machen.
			this.load( out, 0x2a, sStackPos );
			sStackPos++;
		}

		// Zu guter letzt den Wert aus dem Stack in das Obj-Array schreiben
		out.writeByte( (byte)0x53 );  // 0x53 ist aastore

		// Dann noch gucken, ob noch weitere LocalVars zu zählen sind
		sStackPos = (short)(sStackPos+sIncLocals);
	}

	// Einen this-Pointer auf den Stack, damit wir gleich den invoke() aufrufen k÷nnen, der der
	// Nachbarmethode.
	// 2a ist aload, hier also aload_0
	out.writeByte( (byte)0x2a );


	// Jetzt bauen wir noch Stringn auf den Stack. Erst den ersten, Class-Name
	String ArgParams;
	// Such return types pass the class name so invoke can convert the result to it.
	if( (ReturnType.isPrimitive()==false) &&
		(ReturnType != aObjClass))
	{
		ArgParams = "(Ljava/lang/String;Ljava/lang/String;[Ljava/lang/Object;)";
		this.ldc( out, ReturnType.getName() );
	}
	else
		ArgParams = "(Ljava/lang/String;[Ljava/lang/Object;)";


	// Und noch den Methoden-Name auf den Stack:
	this.ldc( out, Name );


	// Und noch einen pointer auf die Parameter auf den Stack
	this.load( out, 0x2a, sArrPos );  // 0x2a entspricht aload_0


	String Arg2Name = "invoke";
	String Arg2Sig = getSig(ReturnType);
	// The invoke method name ends in the first descriptor char of the return type, e.g. invokeI
	// for int or invokeL for objects and arrays.
	Arg2Name += ReturnType.isArray() ? 'L' : Arg2Sig.charAt(0);

	String ArgSig;
	if( (ReturnType.isPrimitive()==false) &&
		(ReturnType != aObjClass))
		ArgSig = ArgParams + "Ljava/lang/Object;";
	else
		ArgSig = ArgParams+Arg2Sig;
	
	short sType = this.aPool.getNameAndType( Arg2Name, ArgSig );
	short sWrapper = this.aPool.getClass( "valnotia/js/ip/JavaJSWrapper" );
	short sMethRef = this.aPool.getMethodRef(sWrapper, sType);
	// jetzt den Aufruf der neu gebauten invoke-Methode:
	out.writeByte( (byte)0xb6 );  // 0xb6 iet invokevirtual
	out.writeShort( sMethRef );

	// DrŸck dich, Signatur
	if( ReturnType.isPrimitive() )
	{
		// ReturnType entsprechend auslesen. Wir wollen doof-Switch/case
		// vermeiden, deshalb mach mer des hier aufwendig
		if(ReturnType==java.lang.Long.TYPE)
		{
			out.writeByte((byte)0xad); // 0xad ist lreturn
		} else if(ReturnType==java.lang.Float.TYPE)
		{
			out.writeByte((byte)0xae); // 0xae ist freturn
		} else if(ReturnType==java.lang.Double.TYPE)
		{
			out.writeByte((byte)0xaf); // 0xaf ist dreturn
		} else if(ReturnType==java.lang.Void.TYPE)
		{
			out.writeByte((byte)0xb1); // 0xb1 ist return
		} else
		{
			// ireturn, hex ac
			out.writeByte((byte)0xac); // 0xac ist ireturn, alle Int-artigen Typen auch
		}
	}
	else
	{
		// Class-Objekt abchecken:
		if(ReturnType!=aObjClass)
		{
			// invokeL returns Object, so a cast to the declared return type is required before
			// areturn.
			out.writeByte((byte)0xc0); // 6.5.checkcast
			// checkcast braucht ein Class-Objekt in im ConstantPool
			String ClassName = (ReturnType.getName()).replace('.', '/');
			out.writeShort( this.aPool.getClass( ClassName ));
		}
		// Jetzt aber wieder weg mitm Typ
		// areturn, hex b0
		out.writeByte((byte)0xb0);
	}

} // writeMethod_Impl()

//============================================================
//============================================================
//============================================================

}	// class JavaCallback
