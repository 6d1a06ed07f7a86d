/*
 * Native proxy for a select control whose options are not separate objects. They are reached by
 * index through paired native getters and setters, and getoptions returns the select itself, so
 * the control doubles as its own options collection. Blur, change and focus handlers each come as
 * a code string and as a function object.
 */
package valnotia.ne;

public class select extends AbstractControl
{
	public native int getlength();
	public native int getselectedIndex();
	public native void setselectedIndex( int selectedIndex );
	public native function getOnBlur_Fct();
	public native void setOnBlur_Fct( function Fct );
	public native function getOnChange_Fct();
	public native void setOnChange_Fct( function Fct );
	public native function getOnFocus_Fct();
	public native void setOnFocus_Fct( function Fct );
	public native String getonblur();
	public native void setonblur( String onblur );
	public native String getonchange();
	public native void setonchange( String onchange );
	public native String getonfocus();
	public native void setonfocus( String onfocus );
	public native void deleteOption( int index );
	/**
	 * Writes all five option fields at one index in a single call, whereas each per-field setter
	 * below changes only one.
	 */
	public native void setoption( int index, String text, String value, boolean defaultSelected, boolean selected );
	public native boolean getoptionDefaultSelected( int index );
	/**
	 * Every per-field setter takes the new value first and the index last.
	 */
	public native void setoptionDefaultSelected( boolean on, int index );
	public native boolean getoptionSelected( int index );
	public native void setoptionSelected( boolean on, int index );
	public native String getoptionText( int index );
	public native void setoptionText( String text, int index );
	public native void setoptionValue( String value, int index );
	public native String getoptionValue( int index );
	public native void focus();
	public native void blur();
	public JSbxObject getoptions()
	{
		// Returns this rather than a separate collection, so changes made through the result act
		// on this same select.
		return this;
	}
	public select( long _pData )
	{
		super( _pData );
	}
};
