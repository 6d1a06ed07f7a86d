/*
 * AbstractControl subclass whose action, encoding, method and target, submit and reset, and event
 * handlers are native. getelements returns the form itself, so the form and its elements share one
 * JSbxObject and therefore one interpreter wrapper.
 */
package valnotia.ne;

public class
form extends AbstractControl {

        public form( long pCPtr ) { super( pCPtr ); }

        // HACK to get form.elements[] working: the form serves as its own elements
        public JSbxObject getelements() {
            return this;
        }

        // these are natively handled


        public native String getaction();
        public native void setaction( final String pValue );
        public native String getencoding();
        public native void setencoding( final String pValue );
        public native String getmethod();
        public native void setmethod( final String pValue );
        public native String gettarget();
        public native void settarget( final String pvalue );

        /**
         * Besides submit and reset, onselect is reached only as a function object, while onsubmit
         * and onreset are reached only as strings.
         */
        public native void submit();
        public native void reset();

        public native function getOnSelect_Fct();
        public native void setOnSelect_Fct(function pValue);
        public native String getonsubmit();
        public native void setonsubmit( final String pValue );
        public native String getonreset();
        public native void setonreset( final String pValue );

};
