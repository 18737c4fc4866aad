package evridor.sdk;

import com.jalnetec.nb.NBException;
import com.jalnetec.nb.NBRequest;

/**
 * Base of the place-sync listeners: a failed or timed-out request is reported to the event sink
 * as an error code and message (a time-out as 2002, as the request framework raises it).
 */
public abstract class StatusListenerBase {

    protected abstract EventSink getEventSink();

    public void onRequestStart(NBRequest request) {
    }

    public void onRequestProgress(int percentage, NBRequest request) {
    }

    public void onRequestComplete(NBRequest request) {
    }

    public void onRequestCancelled(NBRequest request) {
    }

    public void onRequestError(NBException exception, NBRequest request) {
        getEventSink().onError(exception.getErrorCode(), exception.getMessage());
    }

    public void onRequestTimedOut(NBRequest request) {
        getEventSink().onError(2002, "request timed out");
    }
}
