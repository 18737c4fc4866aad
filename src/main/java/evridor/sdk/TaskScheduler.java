/*
 * Runs tasks in the background using a single time-ordered queue that a dispatcher thread drains.
 * Every submit variant turns its request into an absolute run time and hands the task to the
 * queue. The thread is created in the constructor but does not run until start or resume is
 * called. After destroy, both the queue and the thread reference are null, so destroy has to be
 * the last call made on the object.
 */
package evridor.sdk;

/**
 * Provides functions to submit and manage background tasks.
 * 
 */
public class TaskScheduler implements TaskQueue {
    /**
     * Name of task queue
     */
    private String name = null;
    private TaskQueue2 taskQueue;
    private DispatcherThread workerThread;
    
    protected TaskScheduler(String name) {
        this.name = name;
        taskQueue = new TaskQueue2();
        workerThread = new DispatcherThread(name, taskQueue);
    }
    
    /**
     * 
     * @see evridor.sdk.TaskQueue#submit(evridor.sdk.Task, long)
     */
    @Override
    public boolean submit(Task task, long delayMillis) {
        // A negative delay is clamped to zero, so the task is due right away. For example, a delay
        // of -500 at time T is scheduled at T.
        if (delayMillis < 0) delayMillis = 0;
        taskQueue.schedule(task, System.currentTimeMillis() + delayMillis);
        return true;
    }    
    
    /**
     * 
     * @see evridor.sdk.TaskQueue#submitDelayed(evridor.sdk.Task, long)
     */
    @Override
    public boolean submitDelayed(Task task, long time) {
        // Here time is an absolute timestamp on the same clock as System.currentTimeMillis, not a
        // delay. It is passed through without any clamping.
        taskQueue.schedule(task, time);
        return true;
    }
    
    /**
     * 
     * @see evridor.sdk.TaskQueue#submitWith(evridor.sdk.Task, java.lang.Object)
     */
    @Override
    public boolean submitWith(Task task, Object context) {
        // The context is written onto the task itself before it is queued. The dispatcher can
        // therefore read it when the task runs.
        task.target = context;
        taskQueue.schedule(task, System.currentTimeMillis());
        return true;
    }
    
    /**
     * @see evridor.sdk.TaskQueue#post(evridor.sdk.Task)
     */
    @Override
    public boolean post(Task task) {
        taskQueue.schedule(task, System.currentTimeMillis());
        return true;
    }
    
    /**
     * @see evridor.sdk.TaskQueue#isRunning(evridor.sdk.Task)
     */
    @Override
    public boolean isRunning(Task task) {
        // This queues the task with an absolute time of 0 and always returns true.
        taskQueue.schedule(task, 0);
        return true;
    }
    
    /**
     * @see evridor.sdk.TaskQueue#destroy()
     */
    @Override
    public void destroy() {
        // The worker is stopped before its queue is torn down.
        end();
        taskQueue.destroy();
        taskQueue = null;
        workerThread = null;
    }
    
    /**
     * @see evridor.sdk.TaskQueue#remove(evridor.sdk.Task)
     */
    @Override
    public void remove(Task task) {
        taskQueue.removeTask(task);
    }
    
    /**
     * @see evridor.sdk.TaskQueue#end()
     */
    @Override
    public void end() {
        if (workerThread.isAlive()) {
            workerThread.end();
        }
    }
    
    /**
     * @see evridor.sdk.TaskQueue#setContext(java.lang.Object)
     */
    @Override
    public void setContext(Object context) {
        taskQueue.remove(context);
    }
    
    /**
     * @see evridor.sdk.TaskQueue#resume()
     */
    @Override
    public void resume() {
        if (workerThread.isAlive()) {
            return;
        }
        // A new dispatcher is built over the same queue instead of the ended one being reused.
        // Tasks still waiting in the queue therefore survive the restart.
        workerThread = new DispatcherThread(name, taskQueue);
        workerThread.start();
    }
    
    /**
     * @see evridor.sdk.TaskQueue#start()
     */
    @Override
    public void start() {
        if (!workerThread.isAlive()) {
            workerThread.start();
        }
    }
    
}
