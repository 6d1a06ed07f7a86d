/*
 * Native proxy for a layer, covering position, stacking order, visibility and background. Layers
 * link to one another through the sibling, above, below and parent accessors and a layers array. A
 * layer can be restacked relative to another layer with moveAbove and moveBelow. Geometry is in
 * ints, unlike image's string sizes.
 */
package valnotia.ne;

public class layer extends JSbxObject
{
	public native String getname();
	/**
	 * Width and height have no setters here, so size changes go through resize.
	 */
	public native int getwidth();
	public native int getheight();
	public native int getleft();
	public native void setleft( int left );
	public native int gettop();
	public native void settop( int top );
	public native int getzIndex();
	public native void setzIndex( int z );
	public native String getvisibility();
	public native void setvisibility( String visibility );
	public native image getbackground();
	public native String getbgColor();
	public native void setbgColor( String bgcolor );
	public native layer getsiblingAbove();
	public native layer getsiblingBelow();
	public native layer getabove();
	public native layer getbelow();
	public native layer getparentLayer();
	public native JSbxArrayObject getlayers();
	public native String getsrc();
	public native clip getclip();
	public native void offset( int x, int y );
	public native void moveTo( int x, int y );
	public native void resize( int width, int height );
	public native void moveAbove( layer layer );
	public native void moveBelow( layer layer );
	public layer( long _pData )
	{
		super( _pData );
	}
};
