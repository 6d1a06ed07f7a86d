package valnotia.js.ip;

/**
 * Carries the interpreter and the thrown Throwable of an exception
 * raised while running a JavaScript program.
 */

class InternalJSException extends Exception
{
	Ip pCIp;		// The interpreter where the exception happened
	Throwable pException;	// The Java Throwable or exception
	
InternalJSException( Ip pCIp, Throwable pException )
{
	this.pCIp = pCIp;
	this.pException = pException;
}
}
