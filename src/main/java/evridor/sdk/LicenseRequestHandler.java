package evridor.sdk;

import com.jalnetec.nb.NBException;
import com.jalnetec.tps.TpsNode;

/**
 * LicenseRequestHandler provides a way for the client application to request
 * license keys.
 */
public class LicenseRequestHandler extends NavRequest2 implements RequestStatusListener {

    private LicenseListener2 listener;
    private LicenseRequest4 worker;
    private boolean inProgress;

    /**
     * A null listener, a null log, or a log that is not valid all fail with
     * IllegalArgumentException.
     */
    public LicenseRequestHandler(LicenseListener2 listener,
            com.jalnetec.nb.LogBase log) {
        if ((listener == null) || (log == null) || !log.isValid()) {
            throw new IllegalArgumentException("Input parameter(s) are invalid");
        }
        this.listener = listener;
    }

    /**
     * Notifies that the request has been cancelled.
     */
    @Override
    public void onRequestCancelled(LocationRequestCallback request) {
        inProgress = false;
        listener.onRequestCancelled(this);
    }

    /**
     * Notifies a change of the request progress.
     */
    @Override
    public void onRequestProgress(LocationRequestCallback request,
            int percentComplete) {
        listener.onRequestProgress(percentComplete, this);
    }

    /**
     * Notify an error occurs during the processing of the request.
     */
    @Override
    public void onRequestError(LocationRequestCallback request, NBException e) {
        inProgress = false;
        listener.onRequestError(e, this);
    }

    /**
     * Notifies that the request has completed. The response node holds
     * the response returned from the server.
     */
    @Override
    public void onRequestCompleted(LocationRequestCallback request,
            TpsNode response) {
        try {
            // The flag is cleared before the listener is called, so the listener may call handle
            // again from onLicenses or onRequestComplete without an IllegalStateException.
            inProgress = false;
            listener.onLicenses(worker.getLicenseResponse(), this);
            listener.onRequestComplete(this);
        }
        catch (Exception e) {
            DebugLog2.logMessage("Internal Exception on License Handling",
                    8589934592L, (byte) 2);
            DebugLog2.logExceptionLevel(e, 8589934592L, (byte) 2);
            NBException nbe = new NBException(66, e);
            listener.onRequestError(nbe, this);
        }

    }

    /**
     * Starts handling a license request.
     */
    @Override
    public void handle(LicenseRequest2 request) {
        // The busy check comes first, so a null request on a busy handler gets
        // IllegalStateException.
        if (inProgress) {
            throw new IllegalStateException("Another request is in progress");
        }
        if (request == null) {
            throw new IllegalArgumentException("Invalid input parameter");
        }

        // worker is set and the flag is raised before start, so callbacks fired during start see
        // this request. worker is never null while inProgress is true.
        worker = new LicenseRequest4(request, this);
        inProgress = true;
        listener.onRequestStart(this);
        worker.start();
    }

    /**
     * Notifies that the request has timed out.
     */
    @Override
    public void onRequestTimedOut(LocationRequestCallback request) {
        inProgress = false;
        listener.onRequestTimedOut(this);
    }

    /**
     * Cancels an ongoing request.
     */
    @Override
    public void cancelRequest() {
        if (inProgress) {
            inProgress = false;
            worker.cancel();
        }
    }

    /**
     * Check if there is an outstanding request in progress.
     * 
     * @return boolean status , true if a request is in progress. False
     *         otherwise.
     */
    @Override
    public boolean isRequestInProgress() {
        return inProgress;
    }
}
