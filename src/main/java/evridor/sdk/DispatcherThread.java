package evridor.sdk;

import com.jalnetec.nb.NBThread;

/**
 * Thread that executes tasks taken from a queue.
 */
class DispatcherThread extends NBThread
{
	DebugLogger debug = DebugLoggerFactory.createCategory(2305843009213693952L);	
	private TaskQueue2 queue;
	/**
	 * volatile so the loop sees a stop requested from another thread.
	 */
	volatile boolean stopRequested;
	
	DispatcherThread(String dispatcherName, TaskQueue2 q)
	{
		super("Dispatcher Thread: " + dispatcherName);
		queue = q;
	}
	private void clearQueue()
	{
		queue = null;
	}
	
	/**
	 * Takes tasks from the queue and executes them until stopped.
	 */
	private void dispatchLoop()
	{
		// A task that throws is logged, and the loop goes on with the next task.
		while (!stopRequested)
		{
			try
			{
				Task task = queue.waitForNextTask();
				if(task != null)
					task.execute();
			}
			catch(Throwable t) {debug.logFatal(t);}
		}
	}
	
	/**
	 * Ends the dispatcher thread.
	 */
	public final synchronized void end()
	{
		stopRequested = true;
		// When called on the dispatcher thread itself, only the flag is set, since joining itself
		// would never return.
		if (Thread.currentThread() != this)
		{
			// Notifying the queue lets a waiting take return so the flag is rechecked; a loop that
			// has already ended has released its queue.
			TaskQueue2 q = queue;
			if (q != null)
				synchronized (q) 
				{
					q.notify();
				}
			try
			{
				join();
			}
			catch (InterruptedException e) { }
		}
	}
	
	/**
	 * Dispatcher thread run.
	 */
	@Override
	public void run()
	{
		try 
		{
			dispatchLoop();
			// The queue is released only after the loop has ended.
			clearQueue();
		}
		catch(Throwable t) {debug.logWarning(t);}
	}
	

}
