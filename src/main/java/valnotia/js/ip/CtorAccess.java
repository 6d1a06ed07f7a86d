package valnotia.js.ip;

/**
 * Lets callers test for a constructor and obtain its represented class and prototype object.
 */
public interface CtorAccess
{
	boolean isCtor();
	BaseClass getRepresentedClass();
	BaseObj getPrototypeObj();
}
