package valnotia.ne;

/**
 * Exposes one native method, getGulp, taking and returning a GenObjWrp.
 */
public class EnvTest  extends JSbxObject 
	{
	
	public EnvTest( long  nJSbxObject )
		{
		super( nJSbxObject );
		}

	/*************  M I N I   J Ä V A   C A L L B A C K   E N V I R O N M E N T  ********************/

	public native GenObjWrp  getGulp( GenObjWrp aGenObjWrp );

	}
