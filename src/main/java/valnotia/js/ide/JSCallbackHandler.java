package valnotia.js.ide;

/**
 * Implemented by the IDE side to receive parse, runtime and breakpoint notifications from the
 * JavaScript engine.
 */
public interface JSCallbackHandler
{
/////////////////////////////////////////////////////////////////////////
	/** handle callback from JavaScript
		@desc	 	 JS calls this routine if registered for callbacks
		@param nCode token ID
		@param sFile source path and name
		@param nLine line number in source [1ff.]
		@param nColumn optional; if > 0 column number in line
		@param sToken optional; if sFile is empty and nCode > 0, it is the token/command name
		               that cause the error
		@param sMsg optional; message string ("Found undefined variable" etc.)
		@param sExpr name/value of variable causing the error
		@param nSeverity 0 = info, 1 = warning, 2 = error; may be 0 if result is not 0 (NORMAL)
		@param nResult optional: 0 (NORMAL); 1 (BREAKPOINT) [only while running]
	 */
	 public void    DoCallback(int     nCode,
	 						   String  sFile,
							   int     nLine,
							   int     nColumn,
							   String  sToken,
							   String  sMsg,
							   String  sExpr,
							   int     nSeverity,
							   int     nResult);
///////////////////////////////////////////////////////////////////////// end of callback
}
