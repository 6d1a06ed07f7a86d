/*
 * Registers the global functions parseInt, parseFloat, isNaN, escape and unescape on a given
 * object, with this instance as their handler. call() implements them by switching on the function
 * id. All but isNaN read their first argument as a String. Both parsers trim trailing characters
 * until Java's parser accepts what is left.
 */
package valnotia.js.ne;

import java.math.BigInteger;

import valnotia.js.base.Identifier;
import valnotia.js.base.IdentifierPool;
import valnotia.js.base.JSException;
import valnotia.js.ip.BaseObj;
import valnotia.js.ip.CallJava;
import valnotia.js.ip.RTLCall;
import valnotia.js.ip.RTLFunction;
import valnotia.js.ip.RootTaskManager;
import valnotia.memory.UnionAccess;

public class BuildInFunctions implements RTLCall
{
	public static final int	ID_PARSEINT 		= 1;
	public static final int	ID_PARSEFLOAT		= 2;
	public static final int	ID_ISNAN			= 3;
	public static final	int ID_ESCAPE			= 4;
	public static final int ID_UNESCAPE			= 5;
	
	
	public BuildInFunctions( RootTaskManager rTaskMgr, BaseObj anObj )
	{
		Identifier aFuncName;
	
		// parameter type: string
		int[] p = { 10 };
		// parseInt
	    aFuncName = IdentifierPool.aGlobalPool.addIdentifier( "parseInt" );
		anObj.newRTLFunctionProperty( aFuncName, new RTLFunction( rTaskMgr, ID_PARSEINT, this, p, aFuncName.getString() ) );
		
		// parseFloat
	    aFuncName = IdentifierPool.aGlobalPool.addIdentifier( "parseFloat" );
		anObj.newRTLFunctionProperty( aFuncName, new RTLFunction( rTaskMgr, ID_PARSEFLOAT, this, p, aFuncName.getString() ) );
		
		// isNaN
	    aFuncName = IdentifierPool.aGlobalPool.addIdentifier( "isNaN" );
		anObj.newRTLFunctionProperty( aFuncName, new RTLFunction ( rTaskMgr, ID_ISNAN, this, new int[] { 8 }, aFuncName.getString() ) );
			
		// escape
	    aFuncName = IdentifierPool.aGlobalPool.addIdentifier( "escape" );
		anObj.newRTLFunctionProperty( aFuncName, new RTLFunction( rTaskMgr, ID_ESCAPE, this, p, aFuncName.getString() ) );
		
		// unescape
		aFuncName = IdentifierPool.aGlobalPool.addIdentifier( "unescape" );
		anObj.newRTLFunctionProperty( aFuncName, new RTLFunction( rTaskMgr, ID_UNESCAPE, this, p, aFuncName.getString() ) );
   
	}
	
	public void		setValue( BaseObj target, Identifier id, UnionAccess value ) throws JSException
	{
	} 
							
	public void		getValue( BaseObj target, Identifier id, UnionAccess ret )  throws JSException
	{
	}
	
	public boolean  call( RTLFunction afunc, BaseObj atarget, UnionAccess[] args, int idx, int soll, UnionAccess ret )
	throws JSException
	{
		boolean bHandledIt = true; 
		
		// A call with no arguments is reported as unhandled.
		if( soll == 0 )
			return false;
		
		int nId 			= afunc.getId();
		
		String S = null;
		
		// isNaN is excluded because its argument is read as a double, not a String.
		if( nId != ID_ISNAN )
			S = (String) args[idx].getObject();
		
		switch( nId )
		{
			
			case ID_PARSEINT:
			{
				int k = 0;
				boolean bDoIt = true;
			    double nIntRet = 0;
 
				// The radix is used only when a second argument exists. With one argument, parsing
				// is decimal.
				if( soll > 1 )		// radix
				{
					CallJava.convertTo( args[idx + 1], 5, null, args[idx + 1] );
				   	k = args[idx + 1].getInt();
				}
				
				// Drops the last character until BigInteger accepts the rest, so "12px" becomes
				// "12p" and then "12", giving 12.0. If the string empties first, the result is
				// NaN. That covers a leading space and a radix outside the range BigInteger
				// allows, since both throw on every length.
				while( bDoIt && S.length() > 0 )
				{
						try
						{								 
							if( soll == 1 )
								nIntRet = new BigInteger( S ).doubleValue();
							
							if( soll > 1 )
								nIntRet = new BigInteger( S, k ).doubleValue();
							
							bDoIt= false;
						}
						catch( NumberFormatException  e)
						{
							S = S.substring( 0 , S.length() - 1 );
						}

				}	// while
				
				double aDblRet = Double.NaN;
				if( bDoIt == false )
					aDblRet = nIntRet;
				
				ret.setDouble( aDblRet );
				
			}
			break;
			
			case ID_PARSEFLOAT :
			{
				boolean bDoIt = true;
				double fTemp = 0.0;
							
				// Same trimming with Double.valueOf, so "3.5kg" gives 3.5. Java's parser also
				// accepts surrounding spaces, NaN, Infinity and a trailing d or f.
				while ( bDoIt && S.length() > 0)
				{
					try
					{								 
						
						fTemp = Double.valueOf( S ).doubleValue();
							
						bDoIt = false;
					}
					catch( NumberFormatException e )
					{
						S = S.substring( 0 , S.length() - 1 );
					}
				}
					
				double aDblRet = Double.NaN;
				if( bDoIt == false )
					aDblRet = fTemp;
					
				ret.setDouble( aDblRet );
			}
			break;
					
			case ID_ISNAN :
			{
				// The argument is read directly as a double, matching the numeric parameter type
				// declared for isNaN.
				double aCheckDouble = args[idx].getDouble(); 
				ret.setBoolean( Double.isNaN(aCheckDouble) );
			}
			break;
					
			case ID_ESCAPE :
			{
				// Build encoded String
				StringBuffer encodingStr = new StringBuffer();	
			
				int strL = S.length();
				
				for( int i = 0; i < strL ; i++ )
				{
					char ch = S.charAt(i);
				
					// ASCII letters and digits pass unchanged. Other characters become lowercase
					// hex. A space gives %20, a tab gives %09, 0xE9 gives %e9, and 0x4E2D gives
					// %u4e2d: adding 0x10000 forces five digits, and the leading 1 is then cut
					// off.
					if( (ch < 'a' || ch > 'z') && (ch < 'A' || ch > 'Z')
										                    && (ch < '0' || ch > '9'))
						encodingStr.append( ch > 255 ? "%u" + Integer.toString( 0x10000 + ch, 16 ).substring( 1 )
											: ( ch < 16 ? "%0" : "%" ) + Integer.toString(ch, 16));
					else
						encodingStr.append(ch);
				}
				
				ret.setObject( new String(encodingStr) );
			}
			break;
			
			case ID_UNESCAPE:
			{
				// Build decoded String
				String decodingStr = "";	
			
				int strL = S.length();
				int i = 0;
				
				while ( i < strL )
				{
					char ch;
					if ((ch = S.charAt(i)) == '%')
					{
						i++;
						if (strL-i > 1)
							{
								String tmp = S.substring( i , i + 2 );
								// %uXXXX is a character above 255, as escape writes it
								if( tmp.charAt( 0 ) == 'u' && strL-i > 4 )
									tmp = S.substring( i , i + 5 );
								try
								{
									// The five-character u form drops its u before parsing. On
									// success the index moves past the digits, so %41 gives A.
									decodingStr += "" +(char)Integer.parseInt( tmp.length() > 2 ? tmp.substring( 1 ) : tmp, 16 ) ;
									i += tmp.length();
								}
								catch( NumberFormatException e)
								{
									// no escape: the percent sign stays and what follows is read as text
									decodingStr += ch;
								}
							}
							
						else if ( strL-i == 1 )
						{
							// A percent sign with exactly one character left reads that character
							// as a single hex digit. If it is not one, both are kept as text.
							String tmp = S.substring( i , i + 1 );
							i++;
							try
							{
								decodingStr += "" +(char)Integer.parseInt( tmp, 16 ) ;
								}
								catch( NumberFormatException e)
								{
									decodingStr += "" + ch + tmp;
								}
							}
						else
							decodingStr+= ""+ ch;
						}	
						else
						{
							decodingStr += "" + ch;
							i++;
						}
				}
				ret.setObject( decodingStr );
				
			}
			break;
		}
	
		return bHandledIt;
	}
}
