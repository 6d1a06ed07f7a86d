/*
 * Adds only a constructor that passes the native handle to JSbxObject.
 */
package valnotia.ne;

public class
anchor extends JSbxObject {
        public anchor( long pCPtr ) { super( pCPtr ); }

};
