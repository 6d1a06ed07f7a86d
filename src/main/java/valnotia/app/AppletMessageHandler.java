package valnotia.app;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * MessageHandler customized for the application handling applets.
 * Makes formatting of localized messages easier. To use this class
 * a ResourceBundle should exist under the name valnotia.app.MsgAppletViewer
 * which must contain the qualified keys (the base key, a dot and the
 * message key).
 */
public class AppletMessageHandler {
  /**
   * Stays null if the bundle is missing; every getMessage call then fails with a
   * NullPointerException.
   */
  private static ResourceBundle rb;

  static {
    try {
      rb = ResourceBundle.getBundle( "valnotia.app.MsgAppletViewer" );
    }
    catch ( MissingResourceException e ) {
      System.out.println( e.getMessage() );
    } 
  }
  private String baseKey;
  public AppletMessageHandler( String baseKey ) {
    this.baseKey = baseKey;
  }
  
  /**
   * Throws MissingResourceException when the qualified key is absent from the bundle.
   */
  public String getMessage( String key ) {
    return rb.getString( getQualifiedKey( key ) );
  } 
  /** formats the message using the given key and the given args
   * @param key the Message Key, qualified with the base key
   * @param arg the arg to put into the key string
   * @return the formatted message
   */
  public String getMessage( String key, Object arg ) {
    String mstr = rb.getString( getQualifiedKey( key ) );
    MessageFormat mf = new MessageFormat( mstr );
    Object[] args = new Object[ 1 ];
    // A null argument is shown as the text "null" in the formatted message.
    if ( arg == null )
      arg = "null";
    args[ 0 ] = arg;
    return mf.format( args );
  }
  /** formats the message using the given key and the given args
   * @param key the Message Key, qualified with the base key
   * @param arg1 the first arg to put into the key string
   * @param arg2 the second arg to put into the key string
   * @return the formatted message
   */
  public String getMessage( String key, Object arg1, Object arg2 ) {
    String mstr = rb.getString( getQualifiedKey( key ) );
    MessageFormat mf = new MessageFormat( mstr );
    Object[] args = new Object[ 2 ];
    // Each argument is replaced on its own, so (null, "x") formats as "null" and "x".
    if ( arg1 == null )
      arg1 = "null";
    if ( arg2 == null )
      arg2 = "null";
    args[ 0 ] = arg1;
    args[ 1 ] = arg2;
    return mf.format( args );
  }
  /** formats the message using the given key and the given args
   * @param key the Message Key, qualified with the base key
   * @param arg1 the arg to put into the key string
   * @param arg2 the second arg to put into the key string
   * @param arg3 the third arg to put into the key string
   * @return the formatted message
   */
  public String getMessage( String key, Object arg1, Object arg2, Object arg3 ) {
    String mstr = rb.getString( getQualifiedKey( key ) );
    MessageFormat mf = new MessageFormat( mstr );
    Object[] args = new Object[ 3 ];
    if ( arg1 == null )
      arg1 = "null";
    if ( arg2 == null )
      arg2 = "null";
    if ( arg3 == null )
      arg3 = "null";
    args[ 0 ] = arg1;
    args[ 1 ] = arg2;
    args[ 2 ] = arg3;
    return mf.format( args );
  }
  /** formats the message using the given key and the given args
   * @param key the Message Key, qualified with the base key
   * @param args the args to put into the key string
   * @return the formatted message
   */
  public String getMessage( String key, Object[] args ) {
    // Unlike the fixed-arity overloads, null elements here are passed to MessageFormat unchanged.
    String mstr = rb.getString( getQualifiedKey( key ) );
    MessageFormat mf = new MessageFormat( mstr );
    return mf.format( args );
  }
  
  /** creates the qualified Key: the base key, a dot and the given key,
   * e.g. getQualifiedKey( "File" ) would return MenuBar.File
   * if the AppletMessageHandler is constructed with the baseKey "MenuBar".
   */   
  public String getQualifiedKey( String key ) {
    // String.valueOf keeps a null baseKey from throwing: baseKey null with key "File" gives
    // "null.File".
    return new StringBuffer( String.valueOf( baseKey ) ).append( "." ).append( key ).toString();
  }
  
}
