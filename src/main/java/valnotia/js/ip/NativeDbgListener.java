package valnotia.js.ip;

/**
 * Debugger callbacks: breaking reports the stop position and exception, running and ready the
 * state changes.
 */
public interface NativeDbgListener {
  void breaking(
    BaseObj pThrowable, String sDbgModName,
    int iStartLine, int iStartColumn, int iEndLine, int iEndColumn,
    String sFunctionName, int iByteArrPos, String sFullFunctionName,
    String sCurrentFunctionLine, String sExceptionString
  );
  
  void running(BaseObj pThrowable);
  
  void ready();
}
