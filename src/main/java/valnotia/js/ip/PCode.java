package valnotia.js.ip;

import valnotia.js.base.JSException;

/**
	Ein PCode besteht aus n Bytes, wobei jeder PCode einen OpCode darstellt,
	sowie die Daten darauf.
*/
public class PCode
{
	/**
	 * Each instance takes the current counter as nCount, then increments it; the counter starts at
	 * 5.
	 */
	public static int       nInstanceCount = 5;
	public String   aStrCount      = "1";
	public int   	 nCount         = nInstanceCount++;
	public int		 iArrayCount    = 10;
	public int[]	 aArray         = new int[iArrayCount];
	
	/**
	 * Private constructor: no instances can be created from outside.
	 */
	private PCode()
	{
		for(int i=0; i<iArrayCount; i++) aArray[i] = i;
	}
	
	public static int iRecallCount = 0; 
	public static Ip pRecallIp = null; 
	public static CodeBlock pRecallCodeBlock = null; 
	public static RootTaskManager pRecallRootTM = null; 
	
	/**
	 * Only counts the calls and prints the counter.
	 */
	public void recallJScript() throws JSException
	{
		iRecallCount++;
		System.out.println("Hier ist recallJScript(), iRecallCount"+iRecallCount);
	}

}
