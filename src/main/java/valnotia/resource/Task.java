package valnotia.resource;

/**
 * Klasse der St&auml;U-Tasks
 *
 */
public class Task
{
	/**
	 * definiert asynchronen Task, d.h. run() wird beim
	 * Schedulen des Tasks ausgef&uuml;hrt
	 */
	public final static int ASYNCHRON = 1;
	/**
	 * Flag f&uuml;r schnell auszuf&uuml;hrende Tasks
	 */
	public final static int FAST = 2;
	/**
	 * wird ein Task mit diesem Flag gesetzt, so wird er
	 * auf einem eigenen Thread ausgef&uuml;hrt.
	 */
	public final static int HASTHREAD = 4;
	/**
	 * der Task wird transaktetiert ausgef&uuml;hrt.
	 */
	public final static int TRANSACTED = 8;

	/**
	 * enth&auml;lt ein paar Flags, die Art des Tasks;
	 * TRANSACTED kann mit changeToNotTransacted() entfernt werden.
	 */
	private int iTypeFlags;

	/**
	 * Wird ein Task aktiviert, so wird dieses Flag gesetzt.
	 */
	private boolean bActive;
	/**
	 * Wurde der Task mit setTerminated() beendet,
	 * so wird dieses Flag gesetzt
	 */
	private boolean bTerminated;

	/**
	 * wird mit setError() gesetzt, wenn ein Fehler aufgetreten ist
	 */
	private boolean bError;

	/**
	 * Task ist fertig ausgefuehrt worden und wird abgeraeumt
	 */
	private boolean bReady;

	/**
	 * Liste der belegten Resourcen
	 */
	private ResourceList xResources;

	/**
	 * der Name dieses Tasks
	 */
	private String aName;

	/**
	 * der Scheduler, unter dem dieser Task scheduled wird.
	 * Dient dem "R&uuml;ckverweis" des Tasks
	 */
	TaskManager xCurMgr;
	/**
	 * vor diesem Task m&uuml;ssen die anderen ausgef&uuml;hrt worden sein
	 */
	Task[] xPrevTasks;

	/**
	 * Konstruktor eines Tasks
	 * @param aName Name des Tasks
	 * @param xResources Liste der Resourcen, die gelockt werden sollen
	 * @param iTypeFlags Konstanten ORed zusammen, die den Typ eines Tasks angeben
	 */
	public Task( String aName, ResourceList xResources, int iTypeFlags )
	{
		// init sets the name and flags, and a null resource list is replaced by an empty one, so
		// xResources is never null after construction.
		init( aName, iTypeFlags );
		this.xResources = xResources;
		if( this.xResources == null )
			this.xResources = new ResourceList();
	}

	final void init( String aName, int iTypeFlags )
	{	this.aName = aName; this.iTypeFlags = iTypeFlags;
	}
	/**
	 * Clears all state so the object can be used again; init must then be called before the next
	 * use.
	 */
	final void reset()
	{	this.iTypeFlags = 0;
		this.bActive = false;
		this.bTerminated = false;
		this.bError = false;
		this.bReady = false;
		this.xResources.removeAll();
		this.aName = null;
		xCurMgr = null;
		xPrevTasks = null;
	}

	/**
	 * Dieser Task soll intransacted ausgef&uuml;hrt werden
	 */
	public final void changeToNotTransacted()
	{
		// Nothing to do unless the task is transacted, active and bound to a manager.
		if( (iTypeFlags & TRANSACTED ) == 0 || !isActive() || xCurMgr==null )
			return;

		// The shared lock Resource.pShouldSync, when set, is taken before the manager, so every
		// path that holds both locks takes them in the same order.
		synchronized( Resource.pShouldSync != null ? Resource.pShouldSync : xCurMgr )
		{	synchronized( xCurMgr )
			{	iTypeFlags &= ~TRANSACTED;
				// The flag is cleared before the manager is told, so the manager already sees the
				// task as not transacted.
				xCurMgr.changeToNotTransacted( this );
			}
		}
	}

	public final void setPreviousTasks( Task[] xPrevTasks )
	{	this.xPrevTasks = xPrevTasks;
	}

	/**
	 * schaltet diesen Task aktiv/inaktiv. Beim Aktivieren wird
	 * ein in schedule() wartender Thread geweckt, beim
	 * Deaktivieren gilt der Task als fertig.
	 */
	public final void setActive( boolean bActive )
	{
		// Setting the same state twice is treated as a caller error and throws, so every
		// activation must be paired with one deactivation.
		if( this.bActive == bActive )
			throw new IllegalArgumentException( "setActive status equal" );
		this.bActive = bActive;
		if( this.bActive )
		{	// den in schedule() wartenden Thread wecken
			synchronized( this )
			{	notify();
			}
		}
		else
			// ich kann das hier setzen, da ich der einzige bin,
			// der den READY Status veraendert.
			bReady = true;
	}

	/**
	 * Gibt zur&uuml;ck ob der Task momentan als aktiv gekennzeichnet ist. Ist das
	 * der Fall bedeutet das, da&szlig; der Task aktiv an der Arbeit ist.
	 * @return Wahrheitswert, ob der Task aktiviert wurde
	 */
	public final boolean isActive()
	{	return bActive;
	}

	/**
	 * Gibt zur&uuml;ck, ob der Task seine Arbeit beendet hat.
	 * @return Wahrheitswert, ob der Task gearbeitet hat.
	 */
	public final boolean isReady()
	{	return bReady;
	}

	/**
	 * beendet den gesamten Task. Wird dieses Flag gesetzt, so
	 * ist disable(), sprich Aktiviert zu setzen, nicht mehr sinnvoll.
	 * Alles wird komplett beendet.
	 */
	public final void setTerminated()
	{
		// The flag is set before notify, so the thread waiting in schedule() leaves its loop
		// instead of going back to sleep.
		bTerminated = true;
		synchronized( this )
		{	notify();
		}
		terminate();
	}
	/**
	 * liefert zur&uuml;ck, ob der Task beendet wurde.
	 * @see setTerminated
	 * @return sollte der Task herunterfahren
	 */
	public final boolean isTerminated()
	{	return bTerminated;
	}
	/**
	 * markiert den Task als fehlerhaft.
	 */
	public final void setError()
	{	bError = true;
	}
	/**
	 * Prueft, ob waehrend der Ausfuehrung der run-Methode ein
	 * Fehler stattgefunden hat.
	 * @return Wahrheitswert, ob waehrend der run-Methode ein Fehler aufgetreten ist
	 */
	public final boolean getError()
	{	return bError;
	}

	/**
	 * <B>Muss &uuml;berladen werden!</B>
	 * <BR>
	 * Diese Methode f&uuml;hrt die Arbeit des Tasks aus. Sie wird von
	 * schedule() aufgerufen, wenn der Task ASYNCHRON ist.
	 * @see valnotia.resource.Resource
	 * @see valnotia.resource.Task
	 * @see valnotia.resource.TaskManager
	 * @exception ResourceLockException
	 */
	public void run() throws ResourceLockException
	{
	}

	/**
	 * Gibt den Namen des Tasks zur&uuml;ck
	 * @return the name of the current task
	 */
	public final String getName()
	{	return aName;
	}

	/**
	 * Gibt die aktuelle Resourcen-Liste zur&uuml;ck
	 * @return die Liste der Resourcenverwalter
	 */
	public final ResourceList getResources()
	{	return xResources;
	}

	/**
	 * liefert die Flags dieses Tasks zur&uuml;ck
	 * @return in welchem Modus wird der Task scheduled
	 * @see ASYNCHRON
	 * @see FAST
	 * @see HASTHREAD
	 */
	public final int getTypeFlags()
	{	return iTypeFlags;
	}

	/**
	 * tats&auml;chliche Schedule-Methode. Wartet auf die Aktivierung,
	 * lockt die Resourcen und ruft bei ASYNCHRON run() auf.
	 * @exception ResourceLockException throws this exception, auch der Aufruf von run
	 */
	public final void schedule() throws ResourceLockException
	{
		// auf die Aktivierung des Tasks warten
		synchronized( this )
		{	while( !bActive && !bTerminated )
			{	try {	wait(); } catch( InterruptedException e ) {}
			}
		}
		// The binding is made even for a terminated task, before the check below.
		TaskManager.newTaskBinding( this );

		// A terminated task neither locks its resources nor runs.
		if( !bTerminated )
		{
			if( xResources != null )
				xResources.waitLockAll();
			// Only ASYNCHRON tasks run their work here; for other tasks the caller does the work
			// after the locks are held.
			if( (iTypeFlags & ASYNCHRON) != 0 )
				run();
		}
	}

	public String toString()
	{
		String aBackStr = aName+'(';
		aBackStr += iTypeFlags;
		aBackStr += ',';
		aBackStr += (bActive ? 1 : 0);
		aBackStr += ',';
		aBackStr += (bError ? 1 : 0);
		aBackStr += ',';
		aBackStr += (bReady ? 1 : 0);
		// Builds e.g. "name(9,1,0,0,{a,b})" from the flags, active, error, ready and the names of
		// the previous tasks.
		if( xPrevTasks != null )
		{
			aBackStr += ",{";
			for( int i=0; i<xPrevTasks.length; i++ )
			{
				aBackStr += xPrevTasks[i].getName();
				if( i+1 != xPrevTasks.length )
					aBackStr += ',';
			}
			aBackStr += '}';
		}
		aBackStr += ')';
		return aBackStr;
	}
	/**
	 * wird aufgerufen, wenn der Task fertig ist.
	 * Kann in Ableitungen &uuml;berladen werden.
	 */
	public void ready()
	{
	}

	/**
	 * wird von setTerminated() aufgerufen, um dem Task
	 * mitzuteilen, da&szlig; er beendet werden soll.
	 */
	public void terminate()
	{
	}

	/**
	 * Diese Methode gibt an, ob dieser Task den angegebenen Task braucht.
	 */
	public final boolean needTasks( Task pTask )
	{
		// Follows the previous tasks recursively, so a cycle among them would never end.
		if( xPrevTasks != null )
		{
			int nMax = xPrevTasks.length;
			for( int i=0; i<nMax; i++ )
				if( xPrevTasks[i] == pTask
					|| xPrevTasks[i].needTasks(pTask) )
					return true;
			return false;
		}
		return false;
	}
}


/* vi:set tabstop=4 shiftwidth=4: */
