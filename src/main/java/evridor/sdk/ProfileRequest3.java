/*
 * Runs one asynchronous profile request at a time and relays its lifecycle to a ProfileListener2.
 * process builds a ProfileRequest2 with this object as its status listener, marks the request in
 * progress, tells the listener it started, then starts the task. The task's callbacks clear the
 * flag and forward completion, cancellation, errors and timeouts; progress is forwarded without
 * touching the flag.
 */
package evridor.sdk;

import com.jalnetec.nb.NBContext;
import com.jalnetec.nb.NBException;
import com.jalnetec.tps.TpsNode;

public class ProfileRequest3 extends NavigationRequest implements RequestStatusListener {
    private ProfileListener2 listener = null;
    private ProfileRequest2 profileTask = null;
    private boolean inProgress = false;
    
    /**
     * hostInfo is only validated here and is not kept.
     */
    public ProfileRequest3(ProfileListener2 listener, NBContext hostInfo) {
        if (listener == null || hostInfo == null || !hostInfo.isValid()) {
            throw new IllegalArgumentException("Input parameter is invalid");
        }

        this.listener = listener;
    }
    
    @Override
    public void process(UserSettings profile) {
        if (inProgress) {
            throw new IllegalStateException("Another request is in progress");
        }
        if (profile == null) {
            throw new IllegalArgumentException("Invalid input parameter");
        }

        profileTask = new ProfileRequest2(profile, this);

        // Set before the listener is told and the task starts, so a second process call made from
        // inside onRequestStart is rejected.
        inProgress = true;

        listener.onRequestStart(this);

        profileTask.start();
    }
    
    @Override
    public void onRequestCompleted(LocationRequestCallback request, TpsNode response) {
        try{
            // Cleared first, so the listener may start a new request from its completion
            // callbacks.
            inProgress = false;

            // notify caller
            listener.onProfile(profileTask.getResponse2(), this);
            listener.onRequestComplete(this);
        }
        catch (Exception e) {
            // Any exception from reading the response or from the listener is logged and reported
            // to the listener as error code 66 through onRequestError.
            DebugLog2.logMessage("Internal exception on Profile handling",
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

    @Override
    public void cancelRequest() {
        // Has no effect when no request is running, so a second call or a call after completion
        // does nothing.
        if (inProgress) {
            inProgress = false;
            profileTask.cancel();
        }
    }

    @Override
    public boolean isRequestInProgress() {
        return inProgress;
    }
}
