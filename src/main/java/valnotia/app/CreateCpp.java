package valnotia.app;

/**
 * Name and type helpers for the C++ side of the JNI wrappers that CreateJava writes.
 */
class CreateCpp
{
  /**
   * Einen Namen von Punkten zu Slashes umwandeln
   */
  static String toSlashes( String aJavaClassName )
  {
    // JNI names classes with slashes, so "java.lang.String" becomes "java/lang/String".
    return aJavaClassName.replace( '.', '/' );
  }

  /**
   * Liefert den C-Typ, den ein JNI-Aufruf fuer die Klasse zurueckgibt.
   */
  static String getJNIType( Class aClassRef )
  {
    // Primitives map to their JNI C type and String to jstring; any other class, arrays included,
    // falls back to jobject.
    if( aClassRef == boolean.class )
      return "jboolean";
    else if( aClassRef == byte.class )
      return "jbyte";
    else if( aClassRef == char.class )
      return "jchar";
    else if( aClassRef == short.class )
      return "jshort";
    else if( aClassRef == int.class )
      return "jint";
    else if( aClassRef == long.class )
      return "jlong";
    else if( aClassRef == float.class )
      return "jfloat";
    else if( aClassRef == double.class )
      return "jdouble";
    else if( aClassRef == String.class )
      return "jstring";
    return "jobject";
  }
}
