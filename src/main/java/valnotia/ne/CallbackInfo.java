/*
 * Holds a callback ID together with a Task in package-visible fields.
 */
package valnotia.ne;

import valnotia.resource.Task;

class CallbackInfo  {

	CallbackInfo( int nCallbackID, Task aTask ) {
		this.nCallbackID = nCallbackID;
		this.aTask       = aTask;
		}

	int  nCallbackID;
	Task aTask;

	}
