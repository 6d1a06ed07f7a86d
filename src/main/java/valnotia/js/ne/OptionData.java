/*
 * Mutable record of one option's text, value and two selection flags.
 */
package valnotia.js.ne;

public class OptionData
{
	public OptionData()
	{ bSelected = bDefaultSelected = false; }

	public String aOptionText;
	public String aOptionValue;
	public boolean bDefaultSelected;
	public boolean bSelected;
}
