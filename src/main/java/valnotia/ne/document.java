/*
 * JSbxObject subclass whose colors, cookie, metadata, element collections and open, close and
 * write calls are all native methods. The only Java data is the static NetscapeHistoryList of
 * property names.
 */
package valnotia.ne;

public class
document extends JSbxObject {
        public document( long pCPtr ) { super( pCPtr ); }

        /**
         * Each of the 18 names has a matching getter below; layers has a getter but is not in the
         * list.
         */
        public static String[] NetscapeHistoryList =
        {   "location",
            "forms",
            "links",
            "anchors",
            "applets",
            "embeds",
                "images",

            "title",
            "URL",
            "referrer",
            "lastModified",
            "cookie",
            "domain",
            "bgColor",
            "fgColor",
            "linkColor",
            "vlinkColor",
            "alinkColor"
        };

        public native String getalinkColor();
        public native void setalinkColor( final String pNewValue );
        public native String getlinkColor();
        public native void setlinkColor( final String pNewValue );
        public native String getbgColor();
        public native void setbgColor( final String pNewValue );
        public native String getfgColor();
        public native void setfgColor( final String pNewValue );
        public native String getvlinkColor();
        public native void setvlinkColor( final String pNewValue );

        /**
         * Collections come back as JSbxArrayObject, which NeBaseObj resolves by name and by index.
         */
        public native JSbxArrayObject getanchors();
        public native JSbxArrayObject getforms();
        public native JSbxArrayObject getlinks();
        public native JSbxArrayObject getapplets();
        public native JSbxArrayObject getimages();
        public native JSbxArrayObject getembeds();
        public native JSbxArrayObject getlayers();

        public native String getcookie();
        public native void setcookie( final String pNewValue );
        /**
         * lastModified, referrer, title, URL, location and domain have getters only, so they
         * cannot be set from here.
         */
        public native String getlastModified();
        public native String getreferrer();
        public native String gettitle();
        public native String getURL();
        public native location getlocation();
        public native String getdomain();


        public native void clear();
        public native void close();
        /**
         * Returns a JSbxObject rather than a specific subclass.
         */
        public native JSbxObject open( final String pPropertyName );
        public native void write( final String pPropertyName );
        public native void writeln( final String pPropertyName );

};
