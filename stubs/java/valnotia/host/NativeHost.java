// Stands in for the native host program: the Java end of stubs/jshost.c.
package valnotia.host;

import java.lang.reflect.Method;

/**
 * Receives every native call of valnotia.ne and valnotia.js.uno from the C library, finds the
 * native method that was called and hands it on to the page or component model.
 */
public class NativeHost
{
	private static final StackWalker aWalker =
		StackWalker.getInstance( StackWalker.Option.RETAIN_CLASS_REFERENCE );

	/**
	 * Called by the C library with the boxed arguments; returns the boxed result.
	 */
	public static Object call( Object oThisOrClass, Object[] aArgs ) throws Exception
	{
		// the frame below this one is the native method the C function is bound to
		StackWalker.StackFrame aFrame = aWalker.walk( s -> s
			.filter( f -> f.getDeclaringClass() != NativeHost.class ).findFirst().get() );
		Method m = aFrame.getDeclaringClass().getDeclaredMethod( aFrame.getMethodName(),
			aFrame.getMethodType().parameterArray() );
		Object oThis = ( oThisOrClass instanceof Class ) ? null : oThisOrClass;
		if( m.getDeclaringClass().getPackageName().equals( "valnotia.js.uno" ) )
			return valnotia.js.uno.UnoHost.invoke( m, oThis, aArgs );
		return valnotia.ne.PageHost.invoke( m, oThis, aArgs );
	}
}
