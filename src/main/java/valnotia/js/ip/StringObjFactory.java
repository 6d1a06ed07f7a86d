/*
 * Declares two hooks: one takes a parent object and a string, the other a constructor accessor.
 */
package valnotia.js.ip;

public
interface StringObjFactory
{
	public void	makeToStringObj( BaseObj par, String str );
	public void setStringCtor( CtorAccess s ); 
}
