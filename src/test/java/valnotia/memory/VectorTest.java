/*
 * Checks valnotia.memory.Vector: the index that addElement returns, order after insertion and
 * removal, enumeration, an independent clone and the bounds check on elementAt.
 */
package valnotia.memory;

import static org.junit.Assert.assertEquals;

import java.util.Enumeration;

import org.junit.Test;

/**
 * The rules callers rest on: addElement's index, insertion and removal order, a real copy.
 */
public class VectorTest
{
	@Test
	public void addElementGivesIndexAndKeepsOrder()
	{
		Vector aVec = new Vector( 1, 1 );
		assertEquals( 0, aVec.addElement( "a" ) );
		assertEquals( 1, aVec.addElement( "c" ) );
		aVec.insertElementAt( "b", 1 );
		// Inserting "b" at index 1 gives a, b, c, so "d" lands at index 3. Removing "c" and then
		// index 0 leaves b, d.
		assertEquals( 3, aVec.addElement( "d" ) );
		aVec.removeElement( "c" );
		aVec.removeElementAt( 0 );
		StringBuilder aSeen = new StringBuilder();
		for( Enumeration e = aVec.elements(); e.hasMoreElements(); )
			aSeen.append( e.nextElement() );
		assertEquals( "bd", aSeen.toString() );
		assertEquals( 1, aVec.indexOf( "d" ) );
	}

	@Test
	public void cloneIsIndependent()
	{
		Vector aVec = new Vector();
		aVec.addElement( "a" );
		Vector aCopy = ( Vector ) aVec.clone();
		// The original is cleared after the clone, but the copy still holds "a" and then gains
		// "b", so its size is 2.
		aVec.removeAllElements();
		aCopy.addElement( "b" );
		assertEquals( 0, aVec.size() );
		assertEquals( "a", aCopy.elementAt( 0 ) );
		assertEquals( 2, aCopy.size() );
	}

	@Test( expected = ArrayIndexOutOfBoundsException.class )
	public void elementAtPastTheEndFails()
	{
		Vector aVec = new Vector();
		aVec.addElement( "a" );
		// With one element, index 1 lies past the end.
		aVec.elementAt( 1 );
	}
}
