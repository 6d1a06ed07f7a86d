/*
 * Builds a class descriptor for a wrapped object from an IntroAccess: the constructor names it
 * from the class name, keeps the IntroAccess, lets createProps register properties and then takes
 * the property count from the identifier array.
 */
package valnotia.js.uno;

import valnotia.js.base.Identifier;
import valnotia.js.base.JSException;
import valnotia.js.ip.BaseClass;
import valnotia.js.ip.BaseObj;
import valnotia.js.ip.RTLFunction;
import valnotia.js.ip.RootTaskManager;
import valnotia.memory.UnionAccess;

public class UnoWrapperClass2 extends BaseClass
{
	public static final String NAME = "UnoWrapperClass";
	
	private static final int ID_OFFSET=0x100;
	private Identifier aIdArr[];

	UnoProperty aPropArray[];
	UnoMethod   aMethArray[];
	IntroAccess m_aIntroAccess;  // Objekt muss den IntroAccess merken

	private int 	iIdCounter;

	private final void createProps( RootTaskManager rMgr, IntroAccess rMeta  )
	{
	}
	
    // methods
	public boolean call( RTLFunction rFunc, BaseObj rBaseObj,
							UnionAccess rAccessArr[], int nStart, int nLen,
							 UnionAccess rRetAccess )
										throws JSException
	{
		return true;
	}

	public void getValue ( BaseObj rBaseObj, Identifier aIdent, UnionAccess rAccess ) throws JSException
	{
	}

	public void setValue ( BaseObj rBaseObj, Identifier aIdent, UnionAccess rAccess ) throws JSException
	{
	}

	public UnoWrapperClass2( RootTaskManager rMgr, IntroAccess rMeta )
	{
		// A class name Foo yields the name "[object Foo]".
		super( rMgr, "[object " + rMeta.getClassName() +"]" );
		m_aIntroAccess = rMeta;

		createProps( rMgr, rMeta );

		// Read only after createProps so any identifiers it adds are counted.
		iPropCount = getIdentArrayCount();
	}
}
