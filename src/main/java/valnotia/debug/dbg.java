/*
 * Static debug dispatcher: trace, warning and error messages go to every registered DbgListener in
 * registration order. Each listener gets its own new DbgEvent whose source is the dbg class. A
 * shared product flag, when set, stops all dispatch, including failed assertions. Every public
 * static method synchronizes on the dbg class, so registration changes from another thread cannot
 * interleave with a dispatch.
 */
package valnotia.debug;

public class dbg
{
	/**
	 * Duplicates are allowed: a listener added twice is called twice per message, and one removal
	 * drops only its first occurrence.
	 */
	private static java.util.Vector aListeners = new java.util.Vector( );
	private static boolean bProduct = false;
	
	public dbg( )
	{
	}
	static public final synchronized void trace( String sMsg )
	{
		if( !bProduct )
		{
			java.util.Enumeration aEnum = aListeners.elements( );
			while( aEnum.hasMoreElements( ) )
			{
				((DbgListener)aEnum.nextElement())
						.dbgTrace( new DbgEvent( sMsg , dbg.class ) );
			}
		}
	}						
	static public final synchronized void warning( String sMsg )
	{
		if( !bProduct )
		{
			java.util.Enumeration aEnum = aListeners.elements( );
			while( aEnum.hasMoreElements( ) )
			{
				((DbgListener)aEnum.nextElement())
						.dbgWarning( new DbgEvent( sMsg , dbg.class ) );
			}
		}
	}
	static public final synchronized void error( String sMsg )
	{
		if( !bProduct )
		{
			java.util.Enumeration aEnum = aListeners.elements( );
			while( aEnum.hasMoreElements( ) )
			{
				((DbgListener)aEnum.nextElement() )
						.dbgError( new DbgEvent( sMsg , dbg.class ) );
			}
		}
	}
	public final static synchronized void setProduct( boolean bProduct )
	{
		dbg.bProduct = bProduct;
	}
	/**
	 * Reports a false test through error; a true test, or product mode, does nothing.
	 */
	public final static synchronized void assert_( boolean bTest , String sAssertMsg )
	{
		if( !bTest )
		{					
			if( !bProduct )
			{
				error( sAssertMsg );
			}
		}
	}
	public static final synchronized void addDbgListener( DbgListener l )
	{
		aListeners.addElement( l );
	}
   public static final synchronized void removeDbgListener( DbgListener l )
   {
       aListeners.removeElement( l );
   }
}
