/*
 * Backs the script Option type. The constructor case of call fills an OptionData from up to four
 * arguments and stores it as the object's class data. getValue answers the five registered
 * properties from that record and passes any other name to the base class.
 */
package valnotia.js.ne;

import valnotia.js.base.Identifier;
import valnotia.js.base.IdentifierPool;
import valnotia.js.base.JSException;
import valnotia.js.ip.BaseClass;
import valnotia.js.ip.BaseObj;
import valnotia.js.ip.CallJava;
import valnotia.js.ip.RTLFunction;
import valnotia.js.ip.RootTaskManager;
import valnotia.memory.UnionAccess;

	public class OptionClass extends BaseClass
	{
		public static final int  ID_OPTION_CTOR = 288;

		/**
		 * aDefaultSelectedId is already set here because field initializers run before this body.
		 * The other four identifiers are assigned just before they are registered, so each
		 * newRTLObjectProperty call gets a non-null identifier.
		 */
		public OptionClass( RootTaskManager rRoot, RunTime pRun )
		{
			super(rRoot, "[object Option]"  );

			newRTLObjectProperty( aDefaultSelectedId, null, 9, 8 );
			aSelectedId = IdentifierPool.aGlobalPool.addIdentifier("selected");
			newRTLObjectProperty( aSelectedId, null, 9, 8 );
			aIndexId = IdentifierPool.aGlobalPool.addIdentifier("index");
			newRTLObjectProperty( aIndexId, null, 9, 8 );
			aTextId = IdentifierPool.aGlobalPool.addIdentifier("text");
			newRTLObjectProperty( aTextId, null, 9, 9 );
			aValueId = IdentifierPool.aGlobalPool.addIdentifier("value");
			newRTLObjectProperty( aValueId, null, 9, 9 );

			iPropCount = getIdentArrayCount();
		}
		public boolean call( RTLFunction rFunc, BaseObj pThis, UnionAccess[] aArray, int nStart, int nArgs, UnionAccess aReturn ) throws JSException
		{
			OptionData aData = (OptionData)pThis.getClassData();
			int nArg = nStart;
			int nId = rFunc.getId();
			boolean bProcessed = true;
			switch( nId)
			{
			case ID_OPTION_CTOR:
				pThis.setClass(this );
				OptionData aData2 = new OptionData();
				// Arguments are taken by position, and each absent one leaves its default: new
				// Option("A") gives text "A", a null value and both flags false. The first two are
				// converted with code 10 and read as strings; the last two are converted with code
				// 1 and read as booleans.
				if( nArgs >= 1 )
				{
					UnionAccess u = aArray[nArg];
					CallJava.convertTo( u, 10, null, u );
					aData2.aOptionText = (String)u.getObject();
				}
				if( nArgs >= 2 )
				{
					UnionAccess u = aArray[nArg+1];
					CallJava.convertTo( u, 10, null, u );
					aData2.aOptionValue = (String)u.getObject();
				}
				if( nArgs >= 3 )
				{
					UnionAccess u = aArray[nStart+2];
					CallJava.convertTo( u, 1, null, u );
					aData2.bDefaultSelected = u.getBoolean();
				}
				if( nArgs >= 4)
				{
					UnionAccess u = aArray[nStart+3];
					CallJava.convertTo( u, 1, null, u );
					aData2.bSelected = u.getBoolean();
				}
				pThis.setClassData( aData2 );
				bProcessed = false;
				break;
			default:
				return super.call( rFunc, pThis, aArray, nStart, nArgs, aReturn );
			}
			return bProcessed;
		}
		/**
		 * Compares identifiers by reference, so a name matches only the exact Identifier object
		 * held in these fields. index always reads 0.
		 */
		public void getValue( BaseObj pThis, Identifier aIdent, UnionAccess uValue ) throws JSException
		{
			OptionData aData = (OptionData)pThis.getClassData();
			if( aIdent == aDefaultSelectedId )
				uValue.setBoolean(aData.bDefaultSelected);
			else if( aIdent == aSelectedId )
				uValue.setBoolean(aData.bSelected);
			else if( aIdent == aIndexId )
				uValue.setDouble(0);
			else if( aIdent == aTextId )
				uValue.setObject(aData.aOptionText);
			else if( aIdent == aValueId )
				uValue.setObject(aData.aOptionValue);
			else
			{
				super.getValue( pThis, aIdent, uValue );
				return;
			}
		}
		private Identifier aDefaultSelectedId = IdentifierPool.aGlobalPool.addIdentifier("defaultSelected");
		private Identifier aSelectedId, aIndexId, aTextId, aValueId;
	}
