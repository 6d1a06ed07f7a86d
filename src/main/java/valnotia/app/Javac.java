package valnotia.app;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import valnotia.tokenizer.Token;
import valnotia.tokenizer.Tokenizer;

public class Javac
	{
	private static final String aDbgsUpper [] = { "WARNING", "ASSERT", "ERROR", "TRACE" };
	/**
	 * Parallel to aDbgsUpper: index i pairs a comment marker with its method name, so "ASSERT"
	 * maps to "assert_".
	 */
	private static final String aDbgsLower [] = { "warning", "assert_", "error", "trace" };
	private static final String aIfDef [] = { "DEBUG", "PRODUCT", "JDK10", "JDK11" };
	/**
	 * Parallel to aIfDef; each option switches one pair, DEBUG/PRODUCT or JDK10/JDK11, and the
	 * defaults are DEBUG and JDK10.
	 */
	private static boolean aIfDefOn[] = new boolean[] { true, false, true, false };
	private static final String aDbgPrefix = "valnotia.debug.dbg.";

	public static void main( String[] args )
				throws Throwable
		{
		boolean bProduct = false;
		int i = 0;
        for( ; i < args.length; i++ )
        {
			if( ( '-' == args[i].charAt(0) ) )
			{
				if( args[i].equalsIgnoreCase( "-debug"))
				{
					aIfDefOn[0] = true;
					aIfDefOn[1] = false;
					bProduct = false;
				}
				else if( args[i].equalsIgnoreCase( "-product" ))
				{
					aIfDefOn[0] = false;
					aIfDefOn[1] = true;
					bProduct = true;
				}
				else if( args[i].equalsIgnoreCase( "-jdk10"))
				{
					aIfDefOn[2] = true;
					aIfDefOn[3] = false;
				}
				else if( args[i].equalsIgnoreCase( "-jdk11" ))
				{
					aIfDefOn[2] = false;
					aIfDefOn[3] = true;
				}
				else
				{
					// An unknown option sets i to the last index; the loop's i++ then makes i
					// equal args.length, which triggers the usage message below.
					i = args.length - 1;
				}
			}
			else
			{
				break;
			}
		}
		// Also reached when there are no arguments or only options.
		if( i == args.length )
		{
			System.out.println( "valnotia.lang.Javac [-product -debug -jdk10 -jdk11] *.java" );
			System.exit( -1 );
		}
        for( ; i < args.length; i++ )
        {
			File aFile = new File( args[ i ] );
			// Fixed temporary name in the source's directory; a name with no parent resolves it
			// against the working directory.
			File aJavaGen = new File( aFile.getParent(), "javagen.tmp" );
			RandomAccessFile aIn = null, aOut = null;
			try
			{
				aIn = new RandomAccessFile( aFile, "r" );
				aOut = new RandomAccessFile( aJavaGen, "rw" );
                        
				boolean bChanged = generateJava( aIn, aOut, bProduct );
				aIn.close();
				// When nothing changed aOut stays non-null, so the finally block closes and
				// deletes the temporary file and the source is left untouched; nulling it keeps
				// the renamed file from being deleted.
				if( bChanged )
				{
					aOut.close();
					aFile.delete();
					aJavaGen.renameTo( aFile );
					aOut = null;
				}
			}
			catch( Throwable e )
			{
				System.out.println( "cannot cross compile " + args[ i ] );
				System.out.println( e.toString() );
				// Rethrowing stops processing of any remaining files.
				throw e;
			}
			finally
			{
				if( aOut != null )
				{
					aOut.close();
					aJavaGen.delete();
				}
				if( aIn != null )
					aIn.close();
			}
		}
	}

	private static boolean generateJava( RandomAccessFile aIn, RandomAccessFile aOut,
										 boolean bProduct )
			throws IOException
		{
		boolean bChanges = false;
		int nLen = ( int ) aIn.length();
		byte[] pData = new byte[ nLen ];
		aIn.readFully( pData );
		// One char per byte, as the output writes them back.
		char[] pUData = new String( pData, "ISO-8859-1" ).toCharArray();

		Tokenizer aTokenizer = new Tokenizer();
		aTokenizer.setData( pUData, 0, nLen );
		Token aToken;
		int i;
		int nDbgIndex = 0;
		// Scratch buffer for copying raw token chars; it is replaced with a larger one when a
		// token is longer.
		byte[] pOutData = new byte[ 256 ];
		
		while( ( aToken = aTokenizer.nextToken()) != null )
		{
			if( bProduct )
			{
				// remove DBG wrapper
				if( nDbgIndex == aDbgPrefix.length() )
				{
					if( aToken.getType() == Token.TT_IDENTIFIER )
					{
						String s = aToken.getIdentifier();
						for( i = aDbgsLower.length -1; i >= 0; i-- )
						{
							// A prefix test, searched from the last name to the first; only the
							// upper-case marker is written, not the identifier itself.
							if( s.startsWith( aDbgsLower[i], 0 ))
								break;
						}
						if( i >= 0 )
						{
							bChanges = true;
							aOut.writeBytes( "/*DBG_" );
							aOut.writeBytes( aDbgsUpper[ i ] );
							do	{
								aTokenizer.releaseToken( aToken );
								aToken = aTokenizer.nextToken();
								aOut.writeBytes( aToken.getRepresentation() );
								} while( !( aToken.getType() == Token.TT_CHAR
										&& aToken.getChar() == ';' ));
							aOut.writeBytes( "*/" );
							aTokenizer.releaseToken( aToken );
							nDbgIndex = 0;
							continue;
						}
					}
				}
				else if( aDbgPrefix.charAt( nDbgIndex ) == '.' )
				{
					if( aToken.getType() == Token.TT_CHAR
						&& aToken.getChar() == '.' )
					{
						nDbgIndex++;
						aTokenizer.releaseToken( aToken );
						continue;
					}
				}
				else
				{
					if( aToken.getType() == Token.TT_IDENTIFIER )
					{
						String s = aToken.getIdentifier();
						if( aDbgPrefix.startsWith( s, nDbgIndex ))
						{
							nDbgIndex += s.length();
							aTokenizer.releaseToken( aToken );
							continue;
						}
					}
				}
				// A partial match that fails writes the matched prefix back before the current
				// token, so "valnotia.debug" is not lost.
				if( nDbgIndex != 0 )
				{
					aOut.writeBytes( aDbgPrefix.substring( 0, nDbgIndex ));
					nDbgIndex = 0;
				}
			}

			// test #ifdef
			if( aToken.getType() == Token.TT_COMMENT )
			{
				String s = aToken.getComment();
				if( s.startsWith( "#ifdef ", 2 ))
				{
					for( i = aIfDef.length -1; i >= 0; i-- )
					{
						if( s.startsWith( aIfDef[i], 9 ))
							break;
					}
					if( i >= 0 )
					{
						boolean bShort = s.startsWith( "//", 0 );
						int nEndIndex;
						if( bShort )
							nEndIndex = s.length();
						else
							nEndIndex = s.length() - 2;

						if( aIfDefOn[ i ] )
						{
							// is the token ON ?
							if( s.startsWith( "#endif", nEndIndex - 6 ))
							{
								// the endif at the end of the String must be removed
								bChanges = true;
								aOut.writeBytes( "/*#ifdef " + aIfDef[ i ] + "*/" );

								aOut.writeBytes( s.substring( 9 + aIfDef[ i ].length(),
												nEndIndex - 6 ));

								aOut.writeBytes( "/*#endif " + aIfDef[ i ] + "*/" );
								continue;
							}
							else
							{
								aOut.writeBytes( s );
								continue;
							}
						}
						else
						{
							// is the token OFF ?
							if( !s.startsWith( "#endif", nEndIndex - 6 ))
							{
								// the endif at the end of the String must not removed
								bChanges = true;
								s = "/*#ifdef " + aIfDef[ i ];
								aOut.writeBytes( s );

								aTokenizer.releaseToken( aToken );
								continue;
							}
						}
					}
				}
				// test #endif
				else if( s.startsWith( "#endif", 2 ))
				{
					for( i = aIfDef.length -1; i >= 0; i-- )
					{
						if( s.startsWith( aIfDef[i], 9 ))
							break;
					}
					// An endif marker for a symbol that is on is written unchanged.
					if( i >= 0 && !aIfDefOn[ i ] )
					{
						bChanges = true;
						aOut.writeBytes( "#endif*/" );

						aTokenizer.releaseToken( aToken );
						continue;
					}
				}
			}

			// translate DBG_* macros
			if( !bProduct && aToken.getType() == Token.TT_COMMENT )
			{
				String s = aToken.getComment();
				boolean bShort = s.startsWith( "//", 0 );
				int nEndIndex;
				if( bShort )
					nEndIndex = s.length();
				else
					nEndIndex = s.length() - 2;

				if( s.startsWith( "DBG_", 2 ))
				{
					for( i = aDbgsUpper.length -1; i >= 0; i-- )
					{
						if( s.startsWith( aDbgsUpper[i], 6 ))
							break;
					}
					if( i >= 0 )
					{
						bChanges = true;
						aOut.writeBytes( aDbgPrefix );
						aOut.writeBytes( aDbgsLower[ i ] );
						aOut.writeBytes( s.substring( 6 + aDbgsUpper[ i ].length(),
												nEndIndex ));
						if( s.charAt( nEndIndex -1 ) != ';' )
							aOut.writeByte( ';' );
					}
					else
					{
						// A DBG_ comment naming no known marker is copied unchanged.
						aOut.writeBytes( s );
					}
					aTokenizer.releaseToken( aToken );
					continue;
				}
			}
			// Raw token chars pRepresentation[iPos .. iPos+iLen) are narrowed to bytes, the
			// reverse of the ISO-8859-1 decoding above.
			if( aToken.pRepresentation != null )
			{
				if( aToken.iLen > pOutData.length )
					pOutData = new byte[ aToken.iLen ];
				int nStart = 0;
				int nEnd = aToken.iPos + aToken.iLen;
				for( i = aToken.iPos; i < nEnd; pOutData[ nStart++ ] = ( byte ) aToken.pRepresentation[ i++ ] )
					;
				aOut.write( pOutData, 0, aToken.iLen );
			}
			else if( aToken.getType() == Token.TT_CHAR )
			{
				aOut.writeByte( aToken.getChar() );
			}
			else
			{
				aOut.writeBytes( aToken.getRepresentation() );
			}
			aTokenizer.releaseToken( aToken );
		}
		return bChanges;
	}
}
