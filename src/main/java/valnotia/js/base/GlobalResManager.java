/*
 * Holds one process-wide instance and a shared Resource, both built in the static initializer. The
 * static getters expose them, and the task manager is reached only through the instance.
 */
package valnotia.js.base;

import valnotia.resource.Resource;
import valnotia.resource.TaskManager;

public class GlobalResManager
{
   private static GlobalResManager aGlobResMgr;
   private static Resource aGlobRes;
   public final static GlobalResManager getGlobalResManager( )
   {
      return aGlobResMgr;
   }
   public final static TaskManager getGlobalTaskManager( )
   {
      return aGlobResMgr != null ? aGlobResMgr.getTaskManager( ) : null;
   }
   public final static Resource getGlobalResource( )
   {
      return aGlobRes;
   }
   private GlobalResManager( )
   {
   }
   private TaskManager aTaskManager = new TaskManager( 5 );
   private final TaskManager getTaskManager( )
   {
      return aTaskManager;
   }
   /**
    * Order matters: the instance must exist before the Resource is built, or getGlobalTaskManager
    * would hand the Resource null.
    */
   static
   {
      aGlobResMgr = new GlobalResManager( );
      aGlobRes = new Resource( "GlobalResManager" , getGlobalTaskManager( ) );
   }
}
