/*
 * Interns strings as shared Identifier objects with reference counts. Adding a string returns the
 * existing entry or creates one, and each add is meant to be balanced by a release. When the count
 * falls to zero the entry leaves the table, so a later add of the same string yields a new
 * Identifier. The sync flag chooses between paths locked on the pool instance and unlocked ones;
 * it defaults to on, and one global pool is created at class load.
 */
package valnotia.js.base;

import java.util.Hashtable;

public class IdentifierPool
{
	public static IdentifierPool aGlobalPool;
	private Hashtable aHashtable;
	private boolean bSync;
	public void enableSynchronized( boolean bSync )
	{
		this.bSync = bSync;
	}
	public Identifier addIdentifier( String aStr )
							throws NullPointerException
	{
		return bSync ? implSyncAddIdentifier( aStr ) :
								implAddIdentifier( aStr );
	}
	public void releaseIdentifier( Identifier aIdentifier )
							throws NullPointerException
	{
		if( bSync )
		{
			implSyncReleaseIdentifier( aIdentifier );
		}
		else
		{
			implReleaseIdentifier( aIdentifier );
		}
	}
	/**
	 * Public and unlocked, so calling it directly skips the pool lock whatever the sync flag says.
	 * Removal happens only when the count lands exactly on zero.
	 */
	public void implReleaseIdentifier( Identifier aIdentifier )
							throws NullPointerException
	{
		if( aIdentifier != null )
		{
			if( aIdentifier.releaseRef( ) == 0 )
			{
				aHashtable.remove( aIdentifier.getString( ) );
			}
		}
		else
		{
			throw new NullPointerException( );
		}
	}
	private synchronized void implSyncReleaseIdentifier( Identifier aIdentifier )
	{
		implReleaseIdentifier( aIdentifier );
	}
	/**
	 * A new entry starts at zero, so the first add returns a count of 1. For example, adding "x"
	 * twice gives 2, and two releases then drop it from the table.
	 */
	private Identifier implAddIdentifier( String aStr )
							throws NullPointerException
	{
		if( aStr == null )
		{
			throw new NullPointerException( );
		}
		Identifier aIdentifier = ( Identifier )aHashtable.get( aStr );
		if( aIdentifier == null )
		{
			aIdentifier = new Identifier( aStr );
			aHashtable.put( aStr , aIdentifier );
		}
		aIdentifier.addRef( );
		return aIdentifier;
	}
	private synchronized Identifier implSyncAddIdentifier( String aStr )
							throws NullPointerException
	{
		return implAddIdentifier( aStr );
	}
	/**
	 * Bumps the count under the pool lock, as release counts down under it.
	 */
	public final synchronized void addRef( Identifier aIdentifier )
	{
		aIdentifier.addRef( );
	}
	public IdentifierPool( )
	{
		aHashtable = new Hashtable( );
		bSync = true;
	}
	static
	{
		aGlobalPool = new IdentifierPool( );
	}
}
