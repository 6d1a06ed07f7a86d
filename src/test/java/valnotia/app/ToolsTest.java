/*
 * Runs the command-line tools on files written into a temporary folder and checks their printed or
 * written output. Tools are run either in this JVM with ToolRun.captured or, through
 * ToolRun.child, as a separate java or javac process in the temporary folder. Each test builds its
 * own inputs, so the tests do not depend on one another.
 */
package valnotia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import valnotia.js.ip.ConstantPool;

/**
 * The command-line tools, each run on input made here.
 */
public class ToolsTest
{
	/**
	 * A fresh folder for each test, deleted afterwards.
	 */
	@Rule
	public TemporaryFolder aTmp = new TemporaryFolder();

	/**
	 * Creates any missing parent folders, so names such as "docs/index.html" work, and writes the
	 * text as UTF-8.
	 */
	private File write( String sName, String sText ) throws Exception
	{
		File aFile = new File( aTmp.getRoot(), sName );
		aFile.getParentFile().mkdirs();
		Files.write( aFile.toPath(), sText.getBytes( StandardCharsets.UTF_8 ) );
		return aFile;
	}

	@Test
	public void classListerDumpsFlagsAndConstants() throws Throwable
	{
		write( "Sample.java", "public abstract class Sample implements Runnable {\n"
				+ " protected volatile transient int nCount = 3;\n"
				+ " public static final long MAX = 1234567890123L;\n"
				+ " static double dVal = 2.5;\n"
				+ " public static String hello( int[] a ) { return \"x\" + a.length; }\n}\n" );
		// With --release 8 the class file has major version 52, which the "Version: 52.0" check
		// relies on.
		ToolRun.child( aTmp.getRoot(), "javac", "--release", "8", "Sample.java" );
		String sOut = ToolRun.captured( () -> ClassLister.main(
				new String[] { new File( aTmp.getRoot(), "Sample.class" ).getPath() } ) );
		assertTrue( sOut, sOut.contains( "Version: 52.0" ) );
		// The trailing space before the newline shows that every flag name is printed followed by
		// a space.
		assertTrue( sOut, sOut.contains( "Access: PUBLIC SUPER ABSTRACT \n" ) );
		assertTrue( sOut, sOut.contains( "PROTECTED VOLATILE TRANSIENT  Type=I Name=nCount" ) );
		assertTrue( sOut, sOut.contains( "Long: 1234567890123" ) );
		assertTrue( sOut, sOut.contains( "Double: 2.5" ) );
		assertTrue( sOut, sOut.contains( "Fieldref: Class=Sample NameType=" ) );
		assertTrue( sOut, sOut.contains( "0: java/lang/Runnable" ) );
	}

	/** A constant tag of later class files stops the pool with an error instead of misreading it. */
	@Test
	public void constantPoolStopsAtAnUnknownTag() throws Throwable
	{
		write( "Later.java", "public class Later { String s( int i ) { return \"n\" + i; } }\n" );
		// Compiled for the running JDK, the string concatenation becomes an invokedynamic call,
		// whose constant pool entry has tag 18.
		ToolRun.child( aTmp.getRoot(), "javac", "Later.java" );
		DataInputStream aIn = new DataInputStream( new FileInputStream( new File( aTmp.getRoot(), "Later.class" ) ) );
		// Skips the 4-byte magic number and the 2-byte minor and 2-byte major versions, so the
		// stream starts at the constant pool count.
		aIn.skipBytes( 8 );
		String sErr = null;
		try
		{
			new ConstantPool().read( aIn );
		}
		catch( IOException ex )
		{
			sErr = ex.getMessage();
		}
		aIn.close();
		assertEquals( "error: Tag = 18", sErr );
	}

	@Test
	public void docCheckReportsBrokenLinksAndAnchors() throws Throwable
	{
		// Of the six links here, page.html, page.html#sec and #top resolve; the other three are
		// expected as unresolved below, each with its reason.
		write( "docs/index.html", "<html><a name=\"top\">T</a>\n<a href=\"page.html\">1</a>"
				+ " <a href=\"page.html#sec\">2</a> <a href=\"page.html#nosuch\">3</a>\n"
				+ "<a href=\"missing.html\">4</a> <a href=\"#top\">5</a> <a href=\"#gone\">6</a></html>\n" );
		// Its only link points back to an existing anchor, so its report is the header alone.
		write( "docs/page.html", "<html><a name=\"sec\">S</a><a href=\"index.html#top\">b</a></html>\n" );
		// The comment inside the first tag must not swallow the rest of the file, or the "#gone"
		// link after it would go unreported.
		write( "docs/note.html", "<html><a name=\"n\" /** note **/>N</a> <a href=\"#gone\">x</a></html>\n" );
		String sDir = new File( aTmp.getRoot(), "docs" ).getPath();
		String sOut = ToolRun.captured( () -> DocCheck.main( new String[] { sDir } ) );
		assertTrue( sOut, sOut.contains( "Checking File \"index.html\"\n"
				+ "  - Unresolved Link \"page.html#nosuch\"\n    No target \"nosuch\" in File \"page.html\"\n"
				+ "  - Unresolved Link \"missing.html\"\n    No File \"missing.html\"\n"
				+ "  - Unresolved Link \"#gone\"\n    No local target \"gone\"\n\n" ) );
		assertTrue( sOut, sOut.contains( "Checking File \"page.html\"\n\n" ) );
		// a comment in a tag ending in "**/" ends there
		assertTrue( sOut, sOut.contains( "Checking File \"note.html\"\n  - Unresolved Link \"#gone\"\n" ) );

		// A folder that does not exist produces no "Checking" line at all.
		String sNone = ToolRun.captured( () -> DocCheck.main( new String[] { sDir + "/nodir" } ) );
		assertFalse( sNone, sNone.contains( "Checking" ) );

		// ProcessBuilder passes "pa*" without a shell, so DocCheck has to match the pattern
		// itself; the output must end with page.html alone.
		String sBare = ToolRun.child( new File( sDir ), "java", "-cp", ToolRun.CLASS_PATH, "valnotia.app.DocCheck", "pa*" );
		assertTrue( sBare, sBare.endsWith( "Checking File \"page.html\"\n\n" ) );
	}

	@Test
	public void javacProductThenDebugGivesBackTheSource() throws Throwable
	{
		// Holds an active DEBUG block, a commented-out PRODUCT block, two dbg calls and non-ASCII
		// text, so that every kind of rewrite is exercised.
		String sOrig = "public class Prog\n{\n\t// Gr\u00fc\u00dfe\n\tpublic static void main( String[] args )\n\t{\n"
				+ "\t\t/*#ifdef DEBUG*/ System.out.println( \"debug\" ); /*#endif DEBUG*/\n"
				+ "\t\t/*#ifdef PRODUCT System.out.println( \"product\" ); #endif*/\n"
				+ "\t\tvalnotia.debug.dbg.trace( \"tracing\" );\n"
				+ "\t\tvalnotia.debug.dbg.assert_( args != null, \"args\" );\n\t}\n}\n";
		File aFile = write( "Prog.java", sOrig );
		// Rewrites the file in place: the DEBUG block becomes a comment, the PRODUCT block becomes
		// code, and the assertion is wrapped in a DBG_ASSERT comment.
		Javac.main( new String[] { "-product", aFile.getPath() } );
		String sProduct = new String( Files.readAllBytes( aFile.toPath() ), StandardCharsets.UTF_8 );
		assertTrue( sProduct, sProduct.contains( "/*#ifdef DEBUG System.out.println( \"debug\" ); #endif*/" ) );
		assertTrue( sProduct, sProduct.contains( "/*#ifdef PRODUCT*/ System.out.println( \"product\" ); /*#endif PRODUCT*/" ) );
		assertTrue( sProduct, sProduct.contains( "/*DBG_ASSERT( args != null, \"args\" );*/" ) );
		assertTrue( sProduct, sProduct.contains( "Gr\u00fc\u00dfe" ) );
		Javac.main( new String[] { "-debug", aFile.getPath() } );
		// The -debug pass must give back the original byte for byte, including the umlauts, so the
		// two modes are exact inverses.
		assertEquals( sOrig, new String( Files.readAllBytes( aFile.toPath() ), StandardCharsets.UTF_8 ) );
	}

	@Test
	public void createJavaWritesJniWrappersAndDumps() throws Exception
	{
		// Each class name is followed by a braced list of constructor and method declarations with
		// fully qualified types.
		write( "defs.txt", "java.lang.StringBuffer\n{\n\tStringBuffer( java.lang.String );\n"
				+ "\tint indexOf( java.lang.String, int );\n}\n"
				+ "java.lang.String\n{\n\tjava.lang.Object toCharArray();\n"
				+ "\tstatic java.lang.String valueOf( int );\n}\n" );
		// Run in a child process, as ToolRun does for tools that end with System.exit; it writes
		// jsbase.cxx and jsbase.hxx into the temporary folder.
		String sOut = ToolRun.child( aTmp.getRoot(), "java", "-cp", ToolRun.CLASS_PATH, "valnotia.app.CreateJava", "-f", "defs.txt", "-o", "jsbase" );
		assertTrue( sOut, sOut.endsWith( "CreateJava done.\n" ) );
		String sCxx = new String( Files.readAllBytes( new File( aTmp.getRoot(), "jsbase.cxx" ).toPath() ), StandardCharsets.UTF_8 );
		// A constructor taking a String has the JNI descriptor (Ljava/lang/String;)V.
		assertTrue( sCxx, sCxx.contains( "char * cSignature = \"(Ljava/lang/String;)V\";" ) );
		assertTrue( sCxx, sCxx.contains( "t.pEnv->CallIntMethodA( object, mID, args );" ) );
		assertTrue( sCxx, sCxx.contains( "char * cSignature = \"()[C\";" ) );
		// The Object return type declared for toCharArray maps to jobject, and the String returned
		// by valueOf maps to jstring.
		assertTrue( sCxx, sCxx.contains( "\tjobject out = (jobject)NULL;" ) );
		assertTrue( sCxx, sCxx.contains( "\tjstring out = (jstring)NULL;" ) );
		assertTrue( sCxx, sCxx.contains( "jclass tempClass = t.pEnv->FindClass( \"java/lang/String\" );" ) );
		assertTrue( new File( aTmp.getRoot(), "jsbase.hxx" ).length() > 0 );

		// -d prints the methods of a loaded class instead of generating code.
		String sDump = ToolRun.child( aTmp.getRoot(), "java", "-cp", ToolRun.CLASS_PATH, "valnotia.app.CreateJava", "-d", "java.lang.Runnable" );
		assertTrue( sDump, sDump.contains( "Method: void run()" ) );
	}

	@Test
	public void savedFileReadsBackTheSameText() throws Exception
	{
		String sPath = new File( aTmp.getRoot(), "s.js" ).getPath();
		valnotia.tools.SimpleFileIO.writeStringToFile( sPath, "var s = 'Gr\u00fc\u00dfe';" );
		// as the platform's charset carries the text (all of it under UTF-8)
		assertEquals( new String( "var s = 'Gr\u00fc\u00dfe';\n".getBytes() ), valnotia.tools.SimpleFileIO.fileToString( sPath ) );
	}

	@Test
	public void toolsProbeReportsWhereItWasFound() throws Throwable
	{
		// The single argument is echoed back as the place where the class was found.
		String sOut = ToolRun.captured( () -> valnotia.debug.Tools.main( new String[] { "here" } ) );
		assertEquals( "Check passed: Class valnotia/debug/Tools found in here\n", sOut );
	}
}
