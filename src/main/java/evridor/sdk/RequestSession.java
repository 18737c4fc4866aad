package evridor.sdk;

/**
 * Runs at most one MessageRequest at a time for a MessageListener: start builds the request from
 * LocationRequestParams, and handleResponse or cancelRequest clears the in-progress flag so that
 * another start is allowed.
 */
public class RequestSession extends NavRequest {
    private boolean inProgress = false;
    private MessageRequest activeRequest;
    private MessageListener callback;

    public RequestSession(MessageListener listener) {
        callback = listener;
    }

    private void beginRequest(LocationRequestParams params) {
        // Checked before the null test, so a start while busy throws IllegalStateException even
        // when params is null.
        if (inProgress) {
            throw new IllegalStateException("Another request is in progress");
        }
        if (params == null) {
            throw new IllegalArgumentException("Invalid input parameter");
        }
        // Set before onRequestStart runs, so a start called from inside that callback is rejected.
        inProgress = true;

        callback.onRequestStart(this);
        activeRequest = new MessageRequest(
            params.getLastTimeStamp(), params.getLanguage(), callback, this);
        activeRequest.setWantMessageNotification(params.getWantMessageNotification());
        activeRequest.start();
    }

    @Override
    public void start(LocationRequestParams request) {
        beginRequest(request);
    }

    void handleResponse(MessageList m) {
        // Cleared before the callbacks run, so the listener may start the next request from
        // onMessage or onRequestComplete.
        inProgress = false;
        callback.onMessage(m, this);
        callback.onRequestComplete(this);
    }

    @Override
    public void cancelRequest() {
        if (inProgress) {
            if (activeRequest != null) {
                activeRequest.cancel();
                inProgress = false;
            }
        }
    }

    @Override
    public boolean isRequestInProgress() {
        return inProgress;
    }

    void resetInProgress () {
        inProgress = false;
    }

    public void onRequestIdle() {
    }
}
