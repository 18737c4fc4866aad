package evridor.sdk;

import com.jalnetec.nb.NBContext;
import com.jalnetec.nb.NBException;
import com.jalnetec.tps.TpsNode;

/**
 * The ErsRequest class requests ERS information and reports it
 * to an ERSInformationListener.
 */

public class ErsRequest extends NbRequest implements RequestStatusListener{

    private ERSInformationListener listener = null;

    private ErsRequest2 ersTask = null;

    private boolean inProgress = false;

    /**
     * ErsRequest constructor.
     *
     * @param l  ERSInformationListener instance
     * @param hostInfo  HostInfo instance
     */
    public ErsRequest(ERSInformationListener l, NBContext hostInfo) {
        if (l == null || hostInfo == null || hostInfo.isValid() == false) {
            throw new IllegalArgumentException("Input parameter is invalid");
        }

        listener = l;
    }

    /**
     * Execute this web-services request.This is an async method.
     * This method returns immediately.Once the request is completed, listeners will
     * be notified through one of the On* call back methods.
     *
     * @param  profile  KeyRegistry instance
     * @throws IllegalArgumentException if the parameter passed is invalid
     */
    @Override
    public void process(KeyRegistry profile) {
        if (inProgress == true) {
            throw new IllegalStateException("Another request is in progress");
        }

        if (profile == null) {
            throw new IllegalArgumentException("Invalid input parameter");
        }

        // A fresh ErsRequest2 is created for every call, so no task state carries over between
        // requests.
        ersTask = new ErsRequest2(profile, this);

        // The flag is set before onRequestStart, so a nested process call from the listener throws
        // IllegalStateException.
        inProgress = true;

        listener.onRequestStart(this);

        ersTask.start();
    }

    @Override
    public void onRequestCompleted(LocationRequestCallback request, TpsNode response) {
        try{
        inProgress = false;

        // notify caller
        listener.onERSInformation(ersTask.getErrorInfo(), this);
        listener.onRequestComplete(this);
        }
        catch (Exception e) {
            DebugLog2.logMessage("Internal exception on ERS handling",
                1073741824L, (byte) 2);
            DebugLog2.logExceptionLevel(e, 1073741824L, (byte) 2);
            listener.onRequestError(new NBException(66, e), this);
        }
    }

    @Override
    public void onRequestCancelled(LocationRequestCallback request) {
        inProgress = false;
        listener.onRequestCancelled(this);
    }

    @Override
    public void onRequestError(LocationRequestCallback request, NBException error) {
        inProgress = false;
        listener.onRequestError(error, this);
    }

    @Override
    public void onRequestProgress(LocationRequestCallback request, int progress) {
        listener.onRequestProgress(progress, this);
    }

    @Override
    public void onRequestTimedOut(LocationRequestCallback request) {
        inProgress = false;
        listener.onRequestTimedOut(this);
    }

    /**
     * Cancel this request if it is in progress.
     */
    @Override
    public void cancelRequest() {
        // Does nothing when idle. The flag is cleared before the task is cancelled.
        if (inProgress == true) {
            inProgress = false;
            ersTask.cancel();
        }
    }

    @Override
    public boolean isRequestInProgress() {
        return inProgress;
    }

}
