package evridor.sdk;

/**
 * Request lifecycle callbacks. uploadComplete is separate from onRequestComplete and also carries
 * a session ID and upload status.
 */
public interface RequestListener3 {
    //Called when a request has been started.
    public void onRequestStart();

    //Called when progress has been made.
    public void onRequestProgress(int percentCompleted);

    //Called when the request has completed.
    public void onRequestComplete();

    //Called when a request results in an error.
    public void onRequestError(int errorCode);

    //Called when a request has been cancelled.
    public void onRequestCancelled();

    //Called when the request has timed out.
    public void onRequestTimedOut();

    /**
     * Called when an upload has completed.
     * 
     * @param sessionID
     *            the session ID
     * @param status
     *            the status of the upload
     */
    public void uploadComplete(String sessionID, int status);

}
