/*
 * Runtime class for Array objects. It registers join, reverse and sort as runtime functions, plus
 * a length property, and dispatches calls on them by numeric id. Any other id falls back to the
 * base class. Elements live as positional index properties on the target object. toString, join,
 * reverse and sort all render their result through Make_toString, so each of them returns a string
 * rather than the array. The constructor id fills a fresh target from its arguments.
 */
package valnotia.js.ne;

import valnotia.js.base.Identifier;
import valnotia.js.base.IdentifierPool;
import valnotia.js.base.JSException;
import valnotia.js.ip.BaseClass;
import valnotia.js.ip.BaseObj;
import valnotia.js.ip.CallJava;
import valnotia.js.ip.Ip;
import valnotia.js.ip.RTLFunction;
import valnotia.js.ip.RootTaskManager;
import valnotia.memory.AtomUnion;
import valnotia.memory.UnionAccess;

public class ArrayClass extends BaseClass
{
	/**
	 * Private ids for the functions registered below. call() switches on these, so each must stay
	 * distinct from the ids the base class handles.
	 */
	private static final int	ID_LENGTH = 0x101;
	
	private static final int	ID_JOIN = 0x102;
	
	private static final int	ID_REVERSE = 0x103;
	
	private static final int	ID_SORT = 0x104;
	
	/**
	 * Id under which call() builds a new array on the target.
	 */
	public static final	int		ID_ARRAY_CTOR	= 288;
	
	// private instance member
	
	private Identifier aLengthId;

	public ArrayClass( RootTaskManager arootmgr )
	{
		super( arootmgr, "Array" );

		// join
		Identifier aTemp = IdentifierPool.aGlobalPool.addIdentifier( "join" );		// exact Name
		this.newRTLFunctionProperty( aTemp, new RTLFunction( arootmgr, ID_JOIN, this, aTemp.getString() ) );
			
		// reverse
		aTemp = IdentifierPool.aGlobalPool.addIdentifier( "reverse" );				// exact Name
		this.newRTLFunctionProperty( aTemp, new RTLFunction( arootmgr, ID_REVERSE, this, aTemp.getString() ) );
			
		// sort
		aTemp = IdentifierPool.aGlobalPool.addIdentifier( "sort" );					// exact Name
		this.newRTLFunctionProperty( aTemp, new RTLFunction( arootmgr, ID_SORT, this, aTemp.getString() ) );
		
		// Kept so that getValue can recognise a read of length by reference instead of by name.
		aLengthId= IdentifierPool.aGlobalPool.addIdentifier("length");
		this.newRTLObjectProperty(this.aLengthId,null, 9, 9);
		
	
		// Taken after every property above is added, so the count includes them.
		this.iPropCount = getIdentArrayCount();
	}

    public boolean isArrayClass(){ return true; };

	public boolean call( RTLFunction afunc, BaseObj atarget, UnionAccess[] args, int idx, int soll, UnionAccess ret )
	throws JSException
	{
		int		nId		= afunc.getId();
		boolean bHandledIt	= true;

		switch( nId )
		{
			// toString
			case ID_TOSTRING:
				// The default rendering joins elements with a comma, so elements a and b give a,b.
				String aTemp = this.Make_toString(atarget,",");
				ret.setObject( aTemp );
			break;
		

			case ID_JOIN:
				// With an argument, that argument is converted in place to a string and used as
				// the separator. With none, a comma is used.
				if( soll > 0 )
				{
					CallJava.convertTo( args[idx], 10, null, args[idx] );
					aTemp = this.Make_toString( atarget, (String)args[idx].getObject() );
				}
				else
					aTemp = this.Make_toString( atarget, "," );
				ret.setObject( aTemp );
			break;
		
			case ID_REVERSE:
				// Reverses the elements in place, then returns the joined text rather than the
				// array.
				atarget.reverseIndexArray();
				aTemp = this.Make_toString( atarget , "," );
				ret.setObject( aTemp );
			break;

			case ID_SORT:
			{
				// The comparison function is optional. Without one, the sort compares the
				// elements' string forms.
				UnionAccess aFunc = soll > 0 ? args[idx] : null;
				this.BubbleSort( aFunc, atarget );
				aTemp = this.Make_toString( atarget , "," );
				ret.setObject( aTemp );
			}
			break;

			case ID_ARRAY_CTOR:
			{
				atarget.setClass( this );
				AtomUnion anUni;
				// A single numeric argument is a length, so new Array(3) stores 0.0 at indices 0,
				// 1 and 2. A single non-numeric argument becomes the only element. Two or more
				// arguments fill indices in order, and no arguments leave the target empty.
				if( soll == 1 )
				{
					anUni = new AtomUnion( 0.0 );
					if( args[idx].getType() == 8 )
					{
					    int nEnd = (int)args[idx].getDouble();
					    for( int n = 0; n < nEnd; n++ )
					    			atarget.newProperty( n, anUni );
					}
					else
					    atarget.newProperty( 0, args[idx] );
				}
				else
				    if( soll > 1 )
				    {
						for( int n = 0; n < soll; n++ )
							atarget.newProperty( n, args[idx + n] );
				}
				bHandledIt = false;
			}
			break;


			default:
				bHandledIt = super.call( afunc, atarget, args, idx, soll, ret );
		}

		return bHandledIt;
	}


	public void getValue( BaseObj atarget, Identifier aIdent, UnionAccess aRet )
	throws JSException
	{
		// Compared by reference to the identifier kept at construction. The length is the count of
		// positional entries.
		if ( aIdent == this.aLengthId )
			aRet.setDouble((double) atarget.getPosIndexSize());
			
		else
			super.getValue( atarget, aIdent, aRet );
	}





	/**
	 * Walks indices 0 to size-1, converts each element to a string and puts the separator between
	 * neighbours. An empty array gives an empty string. If reading or converting an element
	 * throws, that element adds nothing but its separator is still written, so a failing middle
	 * element of three gives a,,c.
	 */
	private final String Make_toString( BaseObj par, String Seperator )
	{
		String			ret	= "";
		int				n;
		int				nS = par.getPosIndexSize();
		AtomUnion			anUni	= new AtomUnion();

		for( n = 0; n < nS; n++ )
		{
			try{
				par.getArrayIndexValue( n, anUni );

				CallJava.convertTo( anUni, 10, null, anUni );

				ret += (String) anUni.getObject();
			}
			catch( JSException e )
			{}


			if( n < nS - 1 )
			    ret += Seperator;
		}

		return ret;
	}

	protected String getDefToString( BaseObj aBase )
	
	{
		
		return this.Make_toString( aBase, "," );
	}


	/**
	 * In-place bubble sort. Each outer pass moves the largest remaining element to position n-1
	 * and shrinks the unsorted range by one. A pair is swapped only when the comparison is
	 * positive, so equal elements keep their order. With a comparator, it is called with the pair
	 * and its result is converted to an int. Without one, string forms are compared, so 10 sorts
	 * before 9 because "10" is less than "9".
	 */
	private final void BubbleSort( UnionAccess aFunct, BaseObj par ) throws JSException
	{
		int n, k;
		int nS = par.getPosIndexSize();
		
		AtomUnion	aValue1		= new AtomUnion();
		AtomUnion	aValue2		= new AtomUnion();
		
		UnionAccess	aStart1	= new AtomUnion();
		UnionAccess	aStart2	= new AtomUnion();
		
		AtomUnion	aOut	= new AtomUnion();
		UnionAccess[] agUn = new UnionAccess[2];
		int nSolln = 2;
		String S1, S2;
		int Result;

		// The current interpreter is fetched once and reused for every comparator call.
		Ip anIp = par.getRootMgr().getCurIp();
		
		for( n = nS; n > 0; n-- )
		{
			try
			{
				for( k = 0; k < n - 1; k++ )
				{
					// phase 1 : get the numbers
					par.getArrayIndexValue( k + 0, aValue1 );
					par.getArrayIndexValue( k + 1, aValue2 );

					// phase 2 : compare them
					if( aFunct != null )
					{
						agUn[0] = aValue1;
						agUn[1] = aValue2;
						try{
						    // An exception from the comparator aborts the sort and leaves the
						    // swaps made so far in place.
						    anIp.callMethod( par, aFunct.getObject(), agUn, 0, nSolln, aOut );
						}
						catch( JSException e)
						{
							throw e;
						}

						CallJava.convertTo( aOut, 5, null, aOut );
					
						Result = aOut.getInt();
					}
					else
					{
						CallJava.convertTo( aValue1, 10, null, aStart1 );	S1 = (String)aStart1.getObject();
						CallJava.convertTo( aValue2, 10, null, aStart2 );	S2 = (String)aStart2.getObject();
						Result = S1.compareTo( S2 );
					}

					// phase 3 : eventually swap them
					if( Result > 0 )
					{
						par.setArrayIndexValue( k + 0, aValue2 );
						par.setArrayIndexValue( k + 1, aValue1 );
					}
				}
			}
			catch( JSException e )
			{
				throw e;
			}
		}
	}
}
