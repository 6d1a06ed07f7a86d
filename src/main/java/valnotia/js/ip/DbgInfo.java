package valnotia.js.ip;

/**
 * Bundles a statement's start position, an opaque statement info object and an integer value; all
 * fields are public and can be changed after construction.
 */
public class DbgInfo
{
	public int	iStartPos;
	public int	iStmtValue;
	public Object pStmtInfo;

public DbgInfo(int iStartPos, Object pStmtInfo, int iStmtValue)
{
	this.iStartPos = iStartPos;
	this.iStmtValue = iStmtValue;
	this.pStmtInfo = pStmtInfo;
}
}
