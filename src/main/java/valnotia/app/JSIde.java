/*
 * Sets the Ip.bPopPrint flag, then constructs an Ide as the entry point.
 */
package valnotia.app;

import valnotia.js.ide.Ide;
import valnotia.js.ip.Ip;

  public class JSIde {
    public static final void main(String[] args) {
      Ip.bPopPrint = true;
      new Ide();
   }
  }
