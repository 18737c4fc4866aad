package evridor.sdk;

import com.jalnetec.nb.LogBase;

/**
 * Abstract work state.
 * 
 * 
 */
public abstract class WorkState {

	/**
	 * Returns a new DefaultWorkState on every call, so two callers never share one state.
	 */
	public static WorkState create(LogBase controller, MapTestListener worker) {
		return new BaseMapTester(controller, worker);
	}

	/**
	 * Start a new work, generally do some prepares here.
	 */
	public abstract void onStart();

    /**
     * Do something periodically for this state.
     *
     */
	public abstract void onUpdate();

    /**
     * Finish current work, generally do some cleanup here.
     */
	public abstract void onStop();

}
