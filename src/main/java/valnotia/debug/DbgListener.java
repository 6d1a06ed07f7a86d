/*
 * Callback contract for the three debug severities; each dispatch hands the listener one DbgEvent.
 */
package valnotia.debug;

public interface DbgListener extends java.util.EventListener
{
	void dbgTrace( DbgEvent aEvent );
	void dbgWarning( DbgEvent aEvent );
	void dbgError( DbgEvent aEvent );
}
