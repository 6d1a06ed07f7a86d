/*
 * Reports hyperlinks in a set of HTML-like files whose target file or anchor cannot be found. main
 * turns its argument into a list of names (a whole directory, the names starting with the text
 * before a '*', or one file) and calls checkDocFile for each name. checkDocFile takes the file's
 * DocFile from the aFileTable cache or builds it with analyseDocFile, then resolves every
 * collected href: '#x' against the file's own anchor names, other links against a file in the same
 * directory, which is analysed on demand when a fragment must be looked up. The two static
 * tokenizers are reset for each file, so files are analysed one at a time.
 */
package valnotia.app;

import java.io.File;
import java.util.Hashtable;

import valnotia.tokenizer.Token;
import valnotia.tokenizer.Tokenizer;
import valnotia.tools.SimpleFileIO;

public class DocCheck {
	/**
	 * Cache of analysed files keyed by bare file name; a file analysed as a link target is reused
	 * when its own turn comes, so each readable file is parsed at most once per run.
	 */
	private static Hashtable aFileTable = new Hashtable();
	private static Tokenizer aTokenizer;
	private static Tokenizer aInnerTokenizer;
	/**
	 * Directory against which every listed name and every link target is resolved; set once in
	 * main.
	 */
	private static String aPath;


	public static void main( String args[] ) {
		aTokenizer = new Tokenizer();
		aInnerTokenizer = new Tokenizer();

		if( args != null && args.length >= 1)   {
			String[] aList = null;
			boolean bVerbose = false;
			// The verbose flag is honoured only as the second of exactly two arguments.
			if( args.length ==2 && args[1].equalsIgnoreCase("-v") )
				bVerbose = true;
			System.out.println("Output for DocCheck "+args[0]+"\n");
			File aFile = new File(args[0]);
			if( aFile.isDirectory() ) {
				aPath = aFile.getPath();
				aList = aFile.list();
				}
			else {
				// For a non-directory argument the parent of the absolute path is used, so a bare
				// name resolves against the working directory.
				aPath = aFile.getAbsoluteFile().getParent();
				String aName = aFile.getName();
				int nIndex = aName.indexOf('*');
				if( nIndex != -1)   {
					File aDir = new File( aPath );
					// Only the text before '*' is used as a prefix and anything after it is
					// ignored: "doc*.html" lists every name starting with "doc".
					aList = aDir.list(new MyFilenameFilter(aName.substring(0,nIndex)));
					}
				else    {
					aList = new String[1];
					aList[0] = aName;
					}
				}
			// check files
			int nFile, nCount;
			// The list is built before any file is checked; a directory that cannot be listed
			// leaves aList null and is reported.
			if( aList == null )	{
				System.out.println("Cannot list directory \""+aPath+"\"");
				return;
				}
			for( nFile = 0, nCount = aList.length; nFile < nCount; nFile++ ) {
				checkDocFile( aPath, aList[nFile], bVerbose );
				System.out.println("" );
			}
			}
		else    {
			System.out.println("use: java test.doccheck.Path [-v]" );
			System.out.println("     -v writes analysed files to stderr" );
			}
		}



	/**
	 * Prints each unresolved link of one file; resolving may add other files to aFileTable as a
	 * side effect.
	 */
	private static void checkDocFile( String aPath, String aFileName, boolean bVerbose ) {

		DocFile aFile = (DocFile) aFileTable.get(aFileName);
		if( aFile == null )     {
			// add file to list
			aFile = analyseDocFile( aPath, aFileName, bVerbose );
			if( aFile == null )
				return;
			aFileTable.put( aFileName, aFile );
			}
		System.out.println("Checking File \""+aFileName+"\"");
		String aRef;
		// Only the first iRefStrCount slots of aRefList hold references; the rest of the array is
		// spare capacity.
		int nRef , nRefStrCount = aFile.iRefStrCount;
		for( nRef = 0; nRef < nRefStrCount ; nRef++ )   {
			aRef = aFile.aRefList[nRef];
			// A reference starting with '#' is resolved against anchors in the same file; an empty
			// reference is this file itself.
			if( aRef.length() == 0 )
				continue;
			if( aRef.charAt(0) == '#' )     { // local referenz
				aRef = aRef.substring(1);
				if( aFile.aNameTable.get(aRef) == null )        {
					System.out.println("  - Unresolved Link \""+aFile.aRefList[nRef]+"\"");
					System.out.println("    No local target \""+aRef+"\"");
					}
				}
			else    {       // global referenz (link to other file)
				// The split is at the first '#': "b.html#sec" gives file "b.html" and target
				// "sec".
				int nIndex = aRef.indexOf('#');

				String aTargetFilename,aTargetRef;

				if( nIndex == -1 )      {
					// no '#' in name
					aTargetFilename = aRef;
					aTargetRef = null;
					}
				else    {
					// is '#'
					aTargetFilename = aRef.substring(0,nIndex);
					aTargetRef = aRef.substring(nIndex+1);
					}
				boolean bIsFileOk = false;
				DocFile aTest = (DocFile)aFileTable.get(aTargetFilename);
				if( aTest != null )     {
					bIsFileOk = true;
					}
				else if( aTargetRef != null ) {
					// reference into the file:
					// test file and add to file list
					aTest = analyseDocFile( aPath, aTargetFilename, bVerbose );
					if( aTest != null )     {
						bIsFileOk = true;
						aFileTable.put( aTargetFilename, aTest );
						}
					}
				else    {
					String aStr = new File( aPath, aTargetFilename ).getPath();
					File aFile2 = new File( aStr );
					// File.length() is 0 for a file that does not exist, so an existing but empty
					// file is reported as missing as well.
					if( aFile2.length() > 0 )
						{
						// yes file exists, but file name is not in list
						// (may be an export, binary or other file)

						bIsFileOk = true;
						}
					}
				if( !bIsFileOk )	{
					System.out.println("  - Unresolved Link \""+aFile.aRefList[nRef]+"\"");
					System.out.println("    No File \""+aTargetFilename+"\"");
					}
				else if( aTargetRef != null &&  aTest.aNameTable.get(aTargetRef) == null )      {
					System.out.println("  - Unresolved Link \""+aFile.aRefList[nRef]+"\"");
					System.out.println("    No target \""+aTargetRef+"\" in File \""+aTargetFilename+"\"");
					}
				}
			}
		}


	/**
	 * Returns null when the file cannot be read, leaving nothing cached, otherwise a DocFile
	 * holding every anchor name and href value found.
	 */
	private static DocFile analyseDocFile( String aPath, String aFileName, boolean bVerbose ) {
		String str = SimpleFileIO.fileToString( new File( aPath, aFileName ).getPath() );
		if( str == null )
			return null;
		if( bVerbose == true )
			System.err.println("Analysing \""+aFileName+"\"");

		DocFile aDocFile = new DocFile( aFileName );

		Token pHTMLMacro, pInnerTok, pName, pRef;
		String  aRepr, aStr;

		char[]  aData = str.toCharArray();
		aTokenizer.newSource();
		aTokenizer.setData( aData, 0, aData.length );
		while( ( pHTMLMacro = aTokenizer.skipToken('<','>') ) != null )    {
			if( pHTMLMacro.getType() == Token.TT_SKIP )    {
				aRepr = pHTMLMacro.getRepresentation();
				// The representation starts with '<', so index 1 is the first character of the tag
				// name; any tag name starting with 'a' or 'A' enters this branch.
				if( aRepr.charAt(1) == 'a' || aRepr.charAt(1) == 'A' )  {
					char[]  aInnerData = aRepr.toCharArray();
					aInnerTokenizer.newSource();
					// Offset 2 skips the "<a", so the inner tokenizer sees only the attributes.
					aInnerTokenizer.setData( aInnerData, 2, aInnerData.length-2 );

					pName = null; pRef = null;

					// the first identifier of the tag must be name or href
					while( ( pInnerTok = aInnerTokenizer.nextToken() ) != null && pInnerTok.getType() != Token.TT_IDENTIFIER )   {
						aInnerTokenizer.releaseToken( pInnerTok );
						}
					if( pInnerTok == null )  {
						System.err.println("Invalid Tag: Missing name/href in " + aRepr );
						continue;
						}
					aStr = pInnerTok.getIdentifier();
					if( aStr.equalsIgnoreCase("name") )
						{
						pName = pInnerTok;
						}
					else if( aStr.equalsIgnoreCase("href") )
						{
						pRef = pInnerTok;
						}
					else
						{
						System.err.println("Invalid Tag: Missing name/href in " + aRepr );
						continue;
						}
					if( pInnerTok != null )   {
						aInnerTokenizer.releaseToken( pInnerTok );
						}
					// The value is the next string token after the attribute name; tokens in
					// between, such as '=', are skipped.
					while( ( pInnerTok = aInnerTokenizer.nextToken() ) != null )   {
						if( (pInnerTok.getType() == Token.TT_STRING || pInnerTok.getType() == Token.TT_HTMLSTRING) )
							 break;
						aInnerTokenizer.releaseToken( pInnerTok );
						}
					// A name or href with no string value is ignored without a message.
					if( pInnerTok == null )
						continue;
					aStr = pInnerTok.getString();
					if( pName != null )     {
						aDocFile.addName( aStr );
						}
					else    {       /* pRef != null */
						aDocFile.addRef( aStr );
						}
					aInnerTokenizer.releaseToken( pInnerTok );
					}
				}
			// Each outer token is handed back to the tokenizer once its tag has been processed.
			aTokenizer.releaseToken( pHTMLMacro );
			}
		return aDocFile;
		}
	}
