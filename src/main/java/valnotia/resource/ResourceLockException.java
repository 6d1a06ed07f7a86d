package valnotia.resource;

/**
 * Exception, die ein Task werfen kann, um anzuzeigen, da&szlig;
 * er Resourcen <b>nicht</b> lockt und &uuml;ber die Resourcen,
 * die zuerst gelockt werden sollen, wart bis diese gelockt
 * wurden.
 *
 */
public class ResourceLockException extends Exception
{
	/**
	 * die vom Task angeforderte Resource
	 */
	private Resource xRes;

	/**
	 * Art der Sperrung
	 */
	private int iLockType;

	/**
	 * @param xRes angeforderte Resource
	 * @param iLockType Art der Sperrung
	 */
	public ResourceLockException( Resource xRes, int iLockType )
	{
		// Resource.status is called only after both fields are set, so it sees the requested
		// resource and lock type of this exception.
		this.xRes = xRes;
		this.iLockType = iLockType;
		Resource.status(this);
	}

	/**
	 * Same as the other constructor, but with a message; note the resource comes last here.
	 */
	public ResourceLockException( String aMsg, int nLockType, Resource xRes )
	{
		super( aMsg );
		this.xRes = xRes;
		this.iLockType = nLockType;
		Resource.status(this);
	}

	/**
	 * gibt die vom Task angeforderte Resource zur&uuml;ck
	 * @return Task angeforderte Resource
	 */
	public Resource getResource()
	{	return xRes;
	}

	/**
	 * @return Art, wie die Resource gelockt werden sollte
	 */
	public int getLockType()
	{	return iLockType;
	}
}


/* vi:set tabstop=4 shiftwidth=4: */
