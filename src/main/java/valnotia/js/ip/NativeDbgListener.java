/*
 * Debugger callbacks: breaking reports a source range and error details, running a root object.
 */
package valnotia.js.ip;

public interface NativeDbgListener {
  void breaking(
    BaseObj pRoot, String sDbgModName,
    int iStartLine, int iStartColumn, int iEndLine, int iEndColumn,
    String sReason, int iErrorCode, String sFormatString,
    String sOperatorList, String sExceptionString
  );
  
  void running(BaseObj pRoot);
  
  void ready();
}
