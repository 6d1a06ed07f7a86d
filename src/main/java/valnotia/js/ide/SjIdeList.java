/*
 * AWT lists using a shared fixed-width Courier font sized from Debugger.nIdeFontSize, with rows
 * and multiple selection passed through.
 */
package valnotia.js.ide;

import java.awt.Font;
import java.awt.List;

import valnotia.js.ip.Debugger;

/** javascript IDE help class: List
*/

class SjIdeList extends List
{
	static int aListFontSize = Debugger.nIdeFontSize;

	static Font aListFont = new Font(
								"Courier",Font.PLAIN, aListFontSize);


	SjIdeList (int nRows, boolean bMult)
	{
		super(nRows, bMult);
		setFont(aListFont);
	}
}
