/*
 * Adds only a constructor that passes the native handle to AbstractControl.
 */
package valnotia.ne;

public class
fileUpload extends AbstractControl {
        public fileUpload( long pCPtr ) { super( pCPtr ); }

};
