/*
 * Contract for a scheduler that accepts tasks with a priority, a context, a delay or none, and
 * that can be started, resumed, ended or destroyed.
 */
package evridor.sdk;

/**
 * A queue of tasks
 */
public interface TaskQueue {
	public boolean submit(Task runner, long priority);

	public boolean submitWith(Task runner, Object context); 
	
	public boolean submitDelayed(Task runner, long millis);
	
	public boolean post(Task runner);

	public boolean isRunning(Task runner);

	public void destroy();
	
	public void remove(Task runner);
	
	public void end();
	
	public void setContext(Object context);
	
	public void resume();

	public void start();
}
