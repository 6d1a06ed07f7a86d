/*
 * Callback interface for reporting when a task starts, finishes or fails, and for registering
 * tasks by type. Integer codes tell compile, run and invoke outcomes apart.
 */
package valnotia.js.ip;

import valnotia.resource.Task;

public interface TaskDoneHandler
{
	public static final int	COMPILE_DONE	= 1;
	public static final int	RUN_DONE		= 2;
	public static final int	ERROR			= 3;
	public static final int	COMPILE_ERROR	= 4;
	public static final int	RUN_ERROR		= 5;
	public static final int	INVOKE_ERROR	= 6;
	public static final int	INVOKE_DONE		= 7;

	public void	taskInitCallback();

	/**
	 * taskDoneType takes one of the constants above, and errObj carries any failure.
	 */
	public void taskDoneCallback( int taskDoneType, Object taskData, int sourceStart, Throwable errObj ) ;

	public void taskRegister( int type, Task task );

}
