/*
 * Groups three strings, each empty at construction, with an unset Class array.
 */
package valnotia.app;

class CreateArgOut {
	String aHxxOut = new String();
	String aCxxOut = new String();
	String aParamNames = new String();
	Class[]	aArgs;
}
