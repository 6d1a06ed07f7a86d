package valnotia.memory;

/**
 * Bufor duomenims saugoti, kai gija siuncianti duomenis
 * spartesne nei gavejo.
 * Kaip datu saugykla naudoja tipine eile
 */


public class BlockingQueue
{
	private Queue aQueue;

	/**
	 * notify is enough here because every waiter is waiting in get() for the same condition.
	 */
	public synchronized void append( Object aObject )
	{
		aQueue.append( aObject );

		// jei gija laukia - is-jungiam
		notify();
	}

	public synchronized Object get() throws InterruptedException
	{
		// The loop rechecks the condition after each wake-up, to cover spurious wakeups and other
		// consumers taking the item first.
		while( aQueue.empty() )
			wait();

		return aQueue.get();
	}

	public synchronized Object peek()
	{
		return aQueue.peek();
	}

	public synchronized int size()
	{
		return aQueue.size();
	}

	public final synchronized boolean empty()
	{
		return aQueue.empty();
	}

	public BlockingQueue()
	{
		aQueue = new Queue( 8 );
	}

	public String toString()
	{
		 return  super.toString() + aQueue.toString();
	}
}
