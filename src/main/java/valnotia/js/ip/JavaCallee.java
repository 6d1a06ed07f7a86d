package valnotia.js.ip;

/**
 "Angerufener" einer Java-Funktion.
*/
public interface JavaCallee
{

//============================================================

Object invoke( Object aObj, String aMethodName, Object[] ap);


//============================================================


}// interface JavaCallee
