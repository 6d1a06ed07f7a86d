package valnotia.js.ide;

/** lists every thread group and thread of the virtual machine as text
*/

class ThreadLister
{
	/**
	 * One line per group and per thread, indented by depth, starting at the root group.
	 */
	static String listAllThreads()
	{
		// Climbs to the top group, so that every group is listed, not only the caller's.
		ThreadGroup aRoot = Thread.currentThread().getThreadGroup();
		while( aRoot.getParent() != null )
			aRoot = aRoot.getParent();

		StringBuffer aBuf = new StringBuffer();
		listGroup( aRoot, "", aBuf );
		return aBuf.toString();
	}

	private static void listGroup( ThreadGroup aGroup, String sIndent, StringBuffer aBuf )
	{
		aBuf.append( sIndent + "Thread Group: " + aGroup.getName()
			+ "  Max Priority: " + aGroup.getMaxPriority() + "\n" );

		// enumerate fills at most the array size, so the arrays get room to spare
		Thread[] aThreads = new Thread[aGroup.activeCount() + 10];
		// false lists only this group's own threads; listGroup descends itself, and a recursive
		// enumerate would list nested threads twice.
		int nThreads = aGroup.enumerate( aThreads, false );
		for( int i = 0; i < nThreads; i++ )
		{
			Thread aThread = aThreads[i];
			aBuf.append( sIndent + "    Thread: " + aThread.getName()
				+ "  Priority: " + aThread.getPriority()
				+ ( aThread.isDaemon() ? "  Daemon" : "" ) + "\n" );
		}

		// Subgroups are likewise taken one level at a time.
		ThreadGroup[] aGroups = new ThreadGroup[aGroup.activeGroupCount() + 10];
		int nGroups = aGroup.enumerate( aGroups, false );
		for( int i = 0; i < nGroups; i++ )
			listGroup( aGroups[i], sIndent + "    ", aBuf );
	}
}
