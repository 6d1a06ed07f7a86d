/*
 * Pairs one debug message string with the source object kept by the standard event base class.
 */
package valnotia.debug;

public class DbgEvent extends java.util.EventObject
{
	private String aMessageText;
	public DbgEvent( String aMessageText , Object aSource )
	{
		super( aSource );
		this.aMessageText = aMessageText;
	}
	public final String getMessageText( )
	{
		return aMessageText;
	}
}
