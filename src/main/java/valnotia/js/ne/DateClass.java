/*
 * Exposes java.util.Date to the script runtime as the Date class. The constructor registers the
 * getter, setter and string methods as RTL functions under numeric ids, createStaticProps adds
 * parse and UTC to the constructor object, and call dispatches on the function id. Each instance
 * keeps its java.util.Date as the object's class data, which the constructor case stores; the
 * getters answer NaN when that data is not a Date. Year arguments of 100 or more are taken as full
 * years and shifted to the 1900-based offset that Date expects. Ids the switch does not handle go
 * to BaseClass.call.
 */
package valnotia.js.ne;

import java.util.Date;

import valnotia.js.base.Identifier;
import valnotia.js.base.IdentifierPool;
import valnotia.js.base.JSException;
import valnotia.js.ip.BaseClass;
import valnotia.js.ip.BaseObj;
import valnotia.js.ip.CallJava;
import valnotia.js.ip.RTLFunction;
import valnotia.js.ip.RootTaskManager;
import valnotia.memory.UnionAccess;

public class DateClass extends BaseClass
{
	public static final String NAME	= "Date";

	private static final int ID_GETDATE							= 0x101;
	private static final int ID_GETDAY							= 0x102;
	private static final int ID_GETHOURS						= 0x103;
	private static final int ID_GETMINUTES					    = 0x104;
	private static final int ID_GETMONTH						= 0x105;
	private static final int ID_GETSECONDS						= 0x106;
	private static final int ID_GETTIME							= 0x107;
	private static final int ID_GETTIMEZONEOFFSET				= 0x108;
	private static final int ID_GETYEAR							= 0x109;
	private static final int ID_SETDATE							= 0x10b;
	private static final int ID_SETHOURS						= 0x10c;
	private static final int ID_SETMINUTES						= 0x10d;
	private static final int ID_SETMONTH						= 0x10e;
	private static final int ID_SETSECONDS						= 0x10f;
	private static final int ID_SETTIME						= 0x110;
	private static final int ID_SETYEAR							= 0x111;
	private static final int ID_TOGMTSTRING						= 0x112;
	private static final int ID_TOLOCALESTRING					= 0x113;
	private static final int ID_PARSE							= 0x115;
	private static final int ID_UTC								= 0x116;

	/**
	 * Id matched by the constructor case in call, which also handles Date being called on an
	 * object whose class data is not a Date.
	 */
	public static final int ID_DATE_CTOR						= 0x120;

	/**
	 * Registers each instance method under an identifier from the global pool, passing the setters
	 * the extra int array a8; iPropCount then records how many identifiers the class holds after
	 * all of them are added.
	 */
	public	DateClass( RootTaskManager r )
	{
		super( r, NAME );
		int[] a8 = { 8 };
		Identifier xId = IdentifierPool.aGlobalPool.addIdentifier( "getDate" );
		newRTLFunctionProperty( xId, new RTLFunction( r, ID_GETDATE, this, xId.getString() ) );
		xId = IdentifierPool.aGlobalPool.addIdentifier( "getDay" );
		newRTLFunctionProperty( xId, new RTLFunction( r, ID_GETDAY, this, xId.getString() ) );
		xId = IdentifierPool.aGlobalPool.addIdentifier( "getHours" );
		newRTLFunctionProperty( xId, new RTLFunction( r, ID_GETHOURS, this, xId.getString() ) );
		xId = IdentifierPool.aGlobalPool.addIdentifier( "getMinutes" );
		newRTLFunctionProperty( xId, new RTLFunction( r, ID_GETMINUTES, this, xId.getString() ) );
		xId = IdentifierPool.aGlobalPool.addIdentifier( "getMonth" );
		newRTLFunctionProperty( xId, new RTLFunction( r, ID_GETMONTH, this, xId.getString() ) );
		xId = IdentifierPool.aGlobalPool.addIdentifier( "getSeconds" );
		newRTLFunctionProperty( xId, new RTLFunction( r, ID_GETSECONDS, this, xId.getString() ) );
		xId = IdentifierPool.aGlobalPool.addIdentifier( "getTime" );
		newRTLFunctionProperty( xId, new RTLFunction( r, ID_GETTIME, this, xId.getString() ) );
		xId = IdentifierPool.aGlobalPool.addIdentifier( "getTimezoneOffset" );
		newRTLFunctionProperty( xId, new RTLFunction( r, ID_GETTIMEZONEOFFSET, this, xId.getString() ) );
		xId = IdentifierPool.aGlobalPool.addIdentifier( "getYear" );
		newRTLFunctionProperty( xId, new RTLFunction( r, ID_GETYEAR, this, xId.getString() ) );
		xId = IdentifierPool.aGlobalPool.addIdentifier( "setDate" );
		newRTLFunctionProperty( xId, new RTLFunction( r, ID_SETDATE, this, a8, xId.getString() ) );
		xId = IdentifierPool.aGlobalPool.addIdentifier( "setHours" );
		newRTLFunctionProperty( xId, new RTLFunction( r, ID_SETHOURS, this, a8, xId.getString() ) );
		xId = IdentifierPool.aGlobalPool.addIdentifier( "setMinutes" );
		newRTLFunctionProperty( xId, new RTLFunction( r, ID_SETMINUTES, this, a8, xId.getString() ) );
		xId = IdentifierPool.aGlobalPool.addIdentifier( "setMonth" );
		newRTLFunctionProperty( xId, new RTLFunction( r, ID_SETMONTH, this, a8, xId.getString() ) );
		xId = IdentifierPool.aGlobalPool.addIdentifier( "setSeconds" );
		newRTLFunctionProperty( xId, new RTLFunction( r, ID_SETSECONDS, this, a8, xId.getString() ) );
		xId = IdentifierPool.aGlobalPool.addIdentifier( "setTime" );
		newRTLFunctionProperty( xId, new RTLFunction( r, ID_SETTIME, this, a8, xId.getString() ) );
		xId = IdentifierPool.aGlobalPool.addIdentifier( "setYear" );
		newRTLFunctionProperty( xId, new RTLFunction( r, ID_SETYEAR, this, a8, xId.getString() ) );
		xId = IdentifierPool.aGlobalPool.addIdentifier( "toGMTString" );
		newRTLFunctionProperty( xId, new RTLFunction( r, ID_TOGMTSTRING, this, xId.getString() ) );
		xId = IdentifierPool.aGlobalPool.addIdentifier( "toLocaleString" );
		newRTLFunctionProperty( xId, new RTLFunction( r, ID_TOLOCALESTRING, this, xId.getString() ) );

		iPropCount	= getIdentArrayCount();
	}


	/**
	 * Adds parse and UTC as properties of the given object o rather than of the class, on top of
	 * what BaseClass creates, so the returned count grows by exactly two.
	 */
	protected int createStaticProps( BaseObj o, RootTaskManager r )
	{
		int nCount = super.createStaticProps( o, r );
		int[] a1 = { 10 };
		Identifier xId = IdentifierPool.aGlobalPool.addIdentifier( "parse" );
		o.newRTLFunctionProperty( xId, new RTLFunction( r, ID_PARSE, this, a1, xId.getString() ) );
		xId = IdentifierPool.aGlobalPool.addIdentifier( "UTC" );
		o.newRTLFunctionProperty( xId, new RTLFunction( r, ID_UTC, this, xId.getString() ) );
		return nCount + 2;
	}

	public boolean call( RTLFunction f, BaseObj o, UnionAccess[] a, int nOff,
						 int nSize, UnionAccess hReturn )
	throws JSException
	{
		// The class data is used only when it is a Date; anything else leaves aDateDummy null,
		// which the getters turn into NaN and the setters into no-ops that still return void.
		Object oClassData = o.getClassData();
		Date	aDateDummy = null;
		if( oClassData instanceof Date )
			aDateDummy = (Date)oClassData;
		boolean bIsMember = true;
		int nId = f.getId();
		int nInt = 0;
		long ldTime = 0;
		// Setters and UTC read their first argument as an int, converted in place so the caller's
		// slot now holds the converted value. parse and the constructor read their own arguments,
		// and setTime reads a long so milliseconds keep their full range. With no argument nInt
		// stays 0, so setHours() with nothing passed sets the hour to 0.
		if( nSize > 0 &&
			nId != ID_PARSE	&&
			nId != ID_DATE_CTOR &&
			nId != ID_SETTIME	)
		{
			CallJava.convertTo( a[nOff], 5, null, a[nOff] );
			nInt = a[nOff].getInt();
		}
		else
			if( nId == ID_SETTIME && nSize > 0 )
			{
				CallJava.convertTo( a[nOff], 6, null, a[nOff] );
				ldTime = a[nOff].getLong();
			}
		switch( nId )
		{
			case ID_GETDATE:
				hReturn.setDouble( aDateDummy != null ? aDateDummy.getDate() : Double.NaN );
				break;
			case ID_GETDAY:
				hReturn.setDouble( aDateDummy != null ? aDateDummy.getDay() : Double.NaN );
				break;
			case ID_GETHOURS:
				hReturn.setDouble( aDateDummy != null ? aDateDummy.getHours() : Double.NaN );
				break;
			case ID_GETMINUTES:
				hReturn.setDouble( aDateDummy != null ? aDateDummy.getMinutes() : Double.NaN );
				break;
			case ID_GETMONTH:
				hReturn.setDouble( aDateDummy != null ? aDateDummy.getMonth() : Double.NaN );
				break;
			case ID_GETSECONDS:
				hReturn.setDouble( aDateDummy != null ? aDateDummy.getSeconds() : Double.NaN );
				break;
			case ID_GETTIME:
				hReturn.setDouble( aDateDummy != null ? aDateDummy.getTime() : Double.NaN );
				break;
			case ID_GETTIMEZONEOFFSET:
				if( aDateDummy != null )
				{
					double		nZone = aDateDummy.getTimezoneOffset();
					if( nZone != 0 )
						// Betrag um 1 vergroessern, Vorzeichen beibehalten
						nZone = Math.abs( nZone ) / nZone * ( Math.abs( nZone ) + 1 );
					hReturn.setDouble( nZone );
				}
				else
					hReturn.setDouble( Double.NaN );
				break;
			case ID_GETYEAR:
				if( aDateDummy != null )
				{
					double	nGetYear = aDateDummy.getYear();
					// Date.getYear is the year minus 1900. Results from 0 to 99 are returned
					// unchanged and any other result gets 1900 added back, so 1998 gives 98, 2005
					// gives 105 + 1900 = 2005, and 1850 gives -50 + 1900 = 1850.
					if( nGetYear < 0 || nGetYear >= 100 )
						nGetYear += (double)1900;
					hReturn.setDouble( nGetYear );
				}
				else
					hReturn.setDouble( Double.NaN );
				break;
			case ID_SETDATE:
				if( aDateDummy != null )
				{
					aDateDummy.setDate( nInt );
				}
                hReturn.setVoid();
				break;
			case ID_SETHOURS:
				if( aDateDummy != null )
				{
					aDateDummy.setHours( nInt );
				}
                hReturn.setVoid();
				break;
			case ID_SETMINUTES:
				if( aDateDummy != null )
				{
					aDateDummy.setMinutes( nInt );
				}
                hReturn.setVoid();
				break;
			case ID_SETMONTH:
				if( aDateDummy != null )
				{
					aDateDummy.setMonth( nInt );
				}
                hReturn.setVoid();
				break;
			case ID_SETSECONDS:
				if( aDateDummy != null )
				{
					aDateDummy.setSeconds( nInt );
				}
                hReturn.setVoid();
				break;
			case ID_SETTIME:
				if( aDateDummy != null )
				{
					aDateDummy.setTime( ldTime );
				}
                hReturn.setVoid();
				break;
			case ID_SETYEAR:
				// Mirrors getYear: 1998 becomes 98 and 98 stays 98, so both name 1998 for
				// Date.setYear, while 2005 becomes 105.
				if( nInt >= 100 )
					nInt -= 1900;
				if( aDateDummy != null )
				{
					aDateDummy.setYear( nInt );
				}
                hReturn.setVoid();
				break;
			case ID_TOGMTSTRING:
				if( aDateDummy != null )
					hReturn.setObject( aDateDummy.toGMTString() );
				break;
			case ID_TOLOCALESTRING:
				if( aDateDummy != null )
					hReturn.setObject( aDateDummy.toLocaleString() );
				break;
			case ID_PARSE:
				if( nSize > 0 )
				{
					double	nRet;
					try {
						// The argument is cast to String without conversion, because parse is left
						// out of the up-front int conversion; a string that Date.parse rejects
						// yields 0.
						nRet = Date.parse( (String)a[nOff].getObject() );
					}
					catch( IllegalArgumentException e )
					{
						nRet = 0;
					}
					hReturn.setDouble( nRet );
				}
				break;
			case ID_UTC:
				// Missing trailing arguments count as 0. nK is advanced before each read, so
				// argument i comes from a[nOff + i]. Date.UTC reads the year as an offset from 1900
				// and the month as 0-based.
				int nYear = 0, nMonth = 0, nDay = 0, nHours = 0, nMinutes = 0, nSeconds = 0;
				int nK = nOff;
				if( nSize > 0 )
				{
					CallJava.convertTo( a[nK], 5, null, a[nK] );
					nYear = a[nK].getInt();
					// Same year rule as the constructor: 1998 and 98 both mean 1998.
					if( nYear >= 100 )
						nYear -= 1900;
				}
				if( nSize > 1 )
				{
					CallJava.convertTo( a[++nK], 5, null, a[nK] );
					nMonth = a[nK].getInt();
				}
				if( nSize > 2 )
				{
					CallJava.convertTo( a[++nK], 5, null, a[nK] );
					nDay = a[nK].getInt();
				}
				if( nSize > 3 )
				{
					CallJava.convertTo( a[++nK], 5, null, a[nK] );
					nHours = a[nK].getInt();
				}
				if( nSize > 4 )
				{
					CallJava.convertTo( a[++nK], 5, null, a[nK] );
					nMinutes = a[nK].getInt();
				}
				if( nSize > 5 )
				{
					CallJava.convertTo( a[++nK], 5, null, a[nK] );
					nSeconds = a[nK].getInt();
				}
				hReturn.setDouble( Date.UTC( nYear, nMonth, nDay, nHours, nMinutes, nSeconds ) );
				break;
			case ID_DATE_CTOR:
				// Starts from the current time. That value is kept when no arguments are given, or
				// when one or two arguments are given and the first has neither type 8 nor type 9.
				Date	aDate = new Date();
				// When the receiver already holds class data that is not a Date, the call answers
				// the current time as a string and leaves the object unchanged.
				if( oClassData != null && aDateDummy == null )
				{
					hReturn.setObject( aDate.toString() );
                    break;
				}
				o.setClass( this );
				if( nSize >= 1 && nSize < 3 )
				{
					// A type 8 argument is read as a double and truncated to long milliseconds,
					// and a type 9 argument goes to the String constructor; any second argument is
					// ignored.
					if( a[nOff].getType() == 8 )
						aDate = new Date( (long)a[nOff].getDouble() );
					else if( a[nOff].getType() == 9 )
					{
						try {
							aDate = new Date( (String)a[nOff].getObject() );
						}
						catch( IllegalArgumentException e )
						{
							aDate = null;
						}
					}
				}
				else
				{
					// The UTC case declares these variables, but its initialisers do not run when
					// control enters this case, so they must be assigned again here. With fewer
					// than three arguments they stay 0 and aDate remains the current time.
					nYear = 0; nMonth = 0; nDay = 0;
					if( nSize >= 3 )
					{
						nK = nOff;
						CallJava.convertTo( a[nK], 5, null, a[nK] );
						nYear = a[nK].getInt();
						if( nYear >= 100 )
							nYear -= 1900;
						CallJava.convertTo( a[++nK], 5, null, a[nK] );
						nMonth = a[nK].getInt();
						CallJava.convertTo( a[++nK], 5, null, a[nK] );
						nDay = a[nK].getInt();
					}
					// Three to five arguments build the date at local midnight and ignore any
					// fourth or fifth argument. Six or more also read hours, minutes and seconds
					// from offsets 3 to 5, and any further arguments are ignored.
					if( nSize >= 3 && nSize < 6 )
						try {
							aDate = new Date( nYear, nMonth, nDay );
						}
						catch( IllegalArgumentException e )
						{
							aDate = null;
						}
					else if( nSize >= 6 )
					{
						nHours = 0; nMinutes = 0; nSeconds = 0;
						CallJava.convertTo( a[nOff+3], 5, null, a[nOff+3] );
						nHours = a[nOff+3].getInt();
						CallJava.convertTo( a[nOff+4], 5, null, a[nOff+4] );
						nMinutes = a[nOff+4].getInt();
						CallJava.convertTo( a[nOff+5], 5, null, a[nOff+5] );
						nSeconds = a[nOff+5].getInt();
						try {
							aDate = new Date( nYear, nMonth, nDay, nHours, nMinutes, nSeconds );
						}
						catch( IllegalArgumentException e )
						{
							aDate = null;
						}
					}
				}
				// A rejected string or field set stores null here, after which the getters and
				// valueOf give NaN and toString gives an empty string.
				o.setClassData( aDate );
                break;
			default:
				// Unknown ids go to BaseClass, and its answer is returned in place of bIsMember.
				return super.call( f, o, a, nOff, nSize, hReturn );
		}
		return bIsMember;
	}

	/**
	 * Default string form: Date.toString of the stored date, or an empty string when the
	 * constructor stored null.
	 */
	protected String getDefToString( BaseObj o )
	{
		Date	aDate = (Date)o.getClassData();
		if( aDate != null )
			return aDate.toString();
		return "";
	}

	/**
	 * The time in ms as getTime gives it, or NaN when the class data is null, for example after a
	 * rejected constructor string.
	 */
	protected void getDefValueOf( BaseObj o, UnionAccess a )
	{
		Date aDate = (Date)o.getClassData();
		a.setDouble( aDate != null ? aDate.getTime() : Double.NaN );
	}
}
