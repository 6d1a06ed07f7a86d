package valnotia.js.ip;

import java.io.PrintStream;

import valnotia.js.base.JSException;
import valnotia.memory.Vector;

/**Das Module-Ojekt repräsentiert das Ergebnis einer Compilierung.
 *
 * <p>Ein Module besteht aus einem CodeBlock, das den "Main-Code", also den "Rest" des
 *    JavaScripts darstellt und (wenn Funktionen vorhanden sind) und einem Vector, der die vom
 *    JavaScript deklarierten SourceFunction-Objekte enthält.</p>
 *
 */
//============================================================

public class Module
{
	private String sSrcCode;
	private String sName;
	private int[] aLineStartArray;
	CodeBlock pMainCode;
	Vector pSrcFcnVector;

//============================================================

public String getSource()
{
	return sSrcCode;
}

public Module( String sSrcCode, CodeBlock pMainCode, Vector pSrcFcnVector )
{
	this.sSrcCode     = sSrcCode;
	this.pMainCode    = pMainCode;
	this.pSrcFcnVector = pSrcFcnVector;
}

//============================================================

/**Name des Modules zurückliefern
 *
 * @returns der Name des Modules
 */
public String getName()
{
	return sName;
}

public void setName( String sName )
{
	this.sName = sName;
}

//============================================================

/**Liefert ein Array von Integern, das die Positionen der Zeilenanfänge enthält.
 *
 * <p>Aus Effizienzgründen erzeugt Module da ein mal ein Array mit den Offsets der
 *    Zeilenanfänge im Quelltext und merkt es sich, damit bei der
 *    Fehlereinordnung nur mehr die Zeilennummer ausgerechnet werden muss.</p>
 *
 * @returns das int-Array mit den Zeilenanfängen
 * @see #createLineStartArray
 */
public int[] getLineStartArray()
{
	// Computed on first use and kept; the source must not change after that.
	if ( aLineStartArray == null )
	{
		// Es wird bei Bedarf das aLineStartArray berechnet.
		aLineStartArray = createLineStartArray( sSrcCode );
	}
	return aLineStartArray;
}

//============================================================

/**Berechnet ein Array mit den Offsets der Zeilenanfänge im Quellcode
 *
 *
 * <p>CR, LF bzw. CR LF oder LF CR werden als eine neue Zeile interpretiert</p>
 * @param pSrc String, der den Quellcode enthält
 * @returns das int-Array mit den Zeilenanfängen, null bei leerem Quellcode
 */
static public int [] createLineStartArray( String pSrc )
{
	//--- Der aktuelle Quelltext wird nun analysiert und in Zeilen aufgeteilt.
	//--- Dazu werden die Positionen, an denen eine Zeile beginnt in dem
	//    Array aLineStartArray gespeichert.
	char [] pStrBuf = null;
	int nLen = 0;
	int [] aLineStartArray = null;
	if ( pSrc != null )
	{
		nLen = pSrc.length();
	}
	if ( nLen > 0 )
	{
		pStrBuf = pSrc.toCharArray();
		// Initial capacity guesses one line per 10 chars, e.g. 95 chars gives 10 slots; grows when
		// full.
		int nBufferLen = nLen/10+1;
		int nArrayIndex = 0;
		aLineStartArray = new int[ nBufferLen ];
		aLineStartArray[ nArrayIndex++ ] = 0;
		char cCurrent;
		int i;
		for ( i=0; i < nLen; i++ )
		{
			cCurrent = pStrBuf[ i ];
			if ( cCurrent == '\r' || cCurrent == '\n' )
			{
				if ( i+1 < nLen )
				{
					// A CR LF or LF CR pair counts as one line break; two equal chars count as
					// two.
					if ( cCurrent != pStrBuf[ i+1 ] && ( pStrBuf[ i+1 ] == '\r' || pStrBuf[ i+1 ] == '\n' ) )
					{
						i++;   // \r\n oder \n\r
					}
				}
				if ( nArrayIndex == nBufferLen )
				{
					//--- Das aktuelle Array ist zu klein, ein neues wird angelegt und
					//    der Inhalt des alten hineinkopiert.
					int [] pTempArray = new int[ nBufferLen + nLen/20 + 1 ];
					int j;
					for ( j = 0; j < nArrayIndex; j++ )
					{
						pTempArray[ j ] = aLineStartArray[ j ];
					}
					nBufferLen = pTempArray.length;
					aLineStartArray = pTempArray;
				}
				// The stored offset is the position of the (last) break char, not the first char
				// of the next line.
				aLineStartArray[ nArrayIndex++ ] = i;
			}
		}
		//--- das Array wird nun auf die tatsächlich nötige Größe zurechtgestutzt
		int [] pTempArray = new int[ nArrayIndex ];
		int k;
		for ( k = 0; k < nArrayIndex; k++ )
		{
			pTempArray[ k ] = aLineStartArray[ k ];
		}
		aLineStartArray = pTempArray;
	}
	return aLineStartArray;
}

//============================================================

public final Vector getSourceFunctionVector()
{
	return pSrcFcnVector;
}

//============================================================

public final CodeBlock getMainCodeBlock()
{
	return pMainCode;
}

//============================================================

public final void dump( PrintStream aFile )
{
	try
	{
		aFile.println("MODULE CODE-BLOCK ANALYSE:");
		aFile.println("  CodeBlock pos="+pMainCode.getWritePos());
		aFile.println("  StackIndex: act="+pMainCode.getStackIndex()+" max="+pMainCode.getMaxStackIndex());
		aFile.println( pMainCode.dump() );

		if ( pSrcFcnVector != null )
		{

			int i, n = pSrcFcnVector.size();
			for ( i=0; i < n; i++ )
			{
				SourceFunction pSrcFcn = (SourceFunction)pSrcFcnVector.elementAt( i );
				CodeBlock pCode = pSrcFcn.getCodeBlock();
				aFile.println("FUNCTION "+pSrcFcn.getName()+" CODE-BLOCK ANALYSE:");
				aFile.println("  CodeBlock pos="+pCode.getWritePos());
				aFile.println("  StackIndex: act="+pCode.getStackIndex()+" max="+pCode.getMaxStackIndex());
				aFile.println( pCode.dump() );
			}
		}
	}
	catch( JSException e )
	{
		e.printStackTrace( System.out );
	}
}

//============================================================

public final String dumpCodeBlocks()
{
	String sDump = "";
	try
	{
		sDump = pMainCode.dump();
		// Stops after the first code block whose stack index is not back at 0.
		if ( pMainCode.getStackIndex() != 0 )
		{
			return sDump;
		}

		if ( pSrcFcnVector != null )
		{
			int i, n = pSrcFcnVector.size();
			for ( i=0; i < n; i++ )
			{
				SourceFunction pSrcFcn = (SourceFunction)pSrcFcnVector.elementAt( i );
				sDump += ";                      *** FUNCTION "+pSrcFcn.getName()+" ***                                                 \n";
				CodeBlock pCode = pSrcFcn.getCodeBlock();
				sDump += pCode.dump();

				if ( pCode.getStackIndex() != 0 )
				{
					return sDump;
				}
			}
		}

	}
	catch( JSException e )
	{
		e.printStackTrace( System.out );
	}

	return sDump;
}

//============================================================

} // class Module
