/*
 * JSbxObject whose width, height and four edge coordinates have native int getters and setters. No
 * value is stored in Java, so each read and write goes through the native handle.
 */
package valnotia.ne;

public class
clip extends JSbxObject {
        public clip( long pCPtr ) { super( pCPtr ); }

        public native int getWidth();
        public native void setWidth( int nNewVal );
        public native int getHeight();
        public native void setHeight( int nNewVal );
        public native int getLeft();
        public native void setLeft( int nNewVal );
        public native int getRight();
        public native void setRight( int nNewVal );
        public native int getTop();
        public native void setTop( int nNewVal );
        public native int getBottom();
        public native void setBottom( int nNewVal );

};
