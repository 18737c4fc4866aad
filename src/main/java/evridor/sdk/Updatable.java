package evridor.sdk;

/**
 * Work advanced in slices by repeated calls to run.
 */
public interface Updatable {
	/**
	 * Runs one time slice and returns.
	 */
	void run();
	/**
	 * Whether this is completed.
	 */
	boolean isFinished();
	/**
	 * Whether this is ready to run.
	 */
	boolean isReady();
}
