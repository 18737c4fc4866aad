package evridor.sdk;

import com.jalnetec.nb.NBException;
import com.jalnetec.tps.TpsNode;

/**
 * Receives notifications when the status of a request changes.
 */
public interface RequestStatusListener {

	/**
	 * Notifies that the request is cancelled.
	 * 
	 * @param source
	 *            The source that originated the request.
     */
	public void onRequestCancelled(LocationRequestCallback source);
	
	/**
	 * Notifies that the request is still in progress.
	 * 
	 * @param status
	 *            A status code or percent complete (i.e. 0-100 percent
	 * @param source
	 *            The source that originated the request.
     */
	public void onRequestProgress(LocationRequestCallback source, int status);
	
	/**
	 * Notifies that the request ends but having an error.
	 * 
	 * @param exception
	 *            The exception associated with the error.
	 * @param source
	 *            The source that originated the request. 
     */
	public void onRequestError(LocationRequestCallback source, NBException exception);

	/**
	 * Notifies that the request is completed.
	 * 
	 * @param result
	 *            The response from the server.
	 * @param source
	 *            The source that originated the request. 
     */
	public void onRequestCompleted(LocationRequestCallback source,TpsNode result);

	/**
	 * Notifies that the request is timed-out.
	 * 
	 * @param source
	 *            The source that originated the request. 
     */
	public void onRequestTimedOut(LocationRequestCallback source);

}
