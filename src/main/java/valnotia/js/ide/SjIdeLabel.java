/*
 * Gives AWT labels one shared TimesRoman font, its size read from Debugger.nIdeFontSize once when
 * the class loads.
 */
package valnotia.js.ide;

import java.awt.Font;
import java.awt.Label;

import valnotia.js.ip.Debugger;

/** javascript IDE help class: Label
*/

class SjIdeLabel extends Label
{
	static int aLabelFontSize = Debugger.nIdeFontSize;

	static Font aLabelFont = new Font(
								"TimesRoman",Font.PLAIN, aLabelFontSize);

	SjIdeLabel(String sLabel)
	{
		super(sLabel);
		setFont(aLabelFont);
	}
}
