/*
 * Gives AWT buttons one shared TimesRoman font, its size read from Debugger.nIdeFontSize once when
 * the class loads.
 */
package valnotia.js.ide;

import java.awt.Button;
import java.awt.Font;

import valnotia.js.ip.Debugger;

/** javascript IDE help class: Button
*/

class	SjIdeButton extends Button
{
	static int aButtonFontSize = Debugger.nIdeFontSize;

	static Font aButtonFont = new Font(
								"TimesRoman",Font.PLAIN, aButtonFontSize);

	SjIdeButton(String sLabel)
	{
		super(sLabel);
		setFont(aButtonFont);
	}
}
