/*
 * Holds a string, a parameter-type character and a stack increment given to the constructor.
 */
package valnotia.js.ip;

class PCodeInfo {
	String pStr;
	char   cParamType;
	int    iStackInc;
	
PCodeInfo( String pStr, char cParamType, int iStackInc ) {
	this.pStr        = pStr;
	this.cParamType  = cParamType;
	this.iStackInc   = iStackInc;
	} // PCodeInfo()
} // class PCodeInfo
