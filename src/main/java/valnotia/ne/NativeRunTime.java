/*
 * Runtime bound to one JavaScript instance and its root window. When image creation is requested
 * it calls the native JavaScript.CreateImage and returns the interpreter wrapper of the new image.
 */
package valnotia.ne;

import valnotia.js.ip.BaseObj;
import valnotia.js.ip.RootTaskManager;
import valnotia.js.ne.RunTime;

class
NativeRunTime extends RunTime {
        JavaScript aJS;
        public NativeRunTime( JavaScript aJS, BaseObj pWindow, RootTaskManager aRootMgr ) {
                super( pWindow, aRootMgr );
                this.aJS = aJS;
        }

        public BaseObj createImage( int nWidth, int nHeight ) {
                image pImage = aJS.CreateImage( nWidth, nHeight );
                return pImage.getJSNativeWrapperObj();
        }
}
