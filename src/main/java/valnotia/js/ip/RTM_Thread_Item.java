/*
 * Pairs a root task manager with a thread, keeping both references as given.
 */
package valnotia.js.ip;

class RTM_Thread_Item
{
  RootTaskManager aRTM;
  Thread aThread;

  RTM_Thread_Item( RootTaskManager aMgr, Thread aThr )
  {
    aRTM = aMgr;
    aThread = aThr;
  }
}
