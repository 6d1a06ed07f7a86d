/*
 * Holds the anchor names and link strings collected from one document, filled by
 * DocCheck.analyseDocFile and read by DocCheck.checkDocFile.
 */
package valnotia.app;

import java.util.Hashtable;

class DocFile {
	public Hashtable  aNameTable = new Hashtable();
	public String aFileName;

	public String aRefList[] = new String[100];  // number of estimated Refs
	public int iRefStrCount;

	public DocFile( String aFileName ) {
		this.aFileName = aFileName;
		}

	public final void addName( String aName )
		{
		// A name stored twice is kept only once, as both key and value.
		aNameTable.put( aName, aName );
		}


	public final void addRef( String aStr )
		{
		if( iRefStrCount >= aRefList.length )   {
			// Grows by a fixed 100 slots, so the 101st reference enlarges the array from 100 to
			// 200.
			int nNewLength = aRefList.length + 100;
			String[] pRefList = new String[nNewLength];
			System.arraycopy( aRefList, 0, pRefList, 0, aRefList.length );
			aRefList = pRefList;
			}
		aRefList[iRefStrCount++] = aStr;
		}

	}
