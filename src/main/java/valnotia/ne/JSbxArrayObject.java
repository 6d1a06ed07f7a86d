package valnotia.ne;

/*************  A R R A Y   I N T E R F A C E  ************************************************/

public class JSbxArrayObject  extends JSbxObject 
	{

	public JSbxArrayObject( long aNativePtr ) 
		{
		super( aNativePtr );
		}

	/**
	 * GenObjWrp exposes getlength to script as the read-only property length.
	 */
	public native int  getlength();

	public native JSbxObject getElement( int iIndex );

	public native JSbxObject getElement_String( String sIndex );

	}
