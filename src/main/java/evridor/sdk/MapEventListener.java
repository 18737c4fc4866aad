package evridor.sdk;

/**
 * An event listener for map rendering updates
 * 
 */
public abstract interface MapEventListener {
	/**
	 * State value: ready
	 */
	public static final int STATE_READY = 10001;
	
	/**
	 * State value: busy
	 */
	public static final int STATE_BUSY = 10002;
	
	/**
	 * Callback to report the map rendering progress.
	 * 
	 * @param progress Percentage number.
	 * @param completed List of completed areas.
	 */
	public void onProgressUpdate(double progress, double[] completed);
	
	/**
	 * Callback when map rendering completed successfully
	 * @param result the result
	 */
	public void onResult(TypedEntity result);
	
	/**
	 * Callback if any error occurred.
	 * @param errCode
	 * @param errMsg
	 */
	public void onError(int errCode, String errMsg);

	/**
	 * Callback when map rendering state changed
	 * @param state
	 */
	public void onStateChanged(int state);
}
