/*
 * Runs one analytics request at a time for a listener that must be a GeocodeListener.
 * onDataReceived builds an AnalyticsEventsRequest with this object as its callback, sets the
 * in-progress flag, reports the start and starts the task. onRequestCompleted clears the flag,
 * passes the task's analytics config to onResult and reports completion. Any exception there is
 * logged and reported as an NBException with code 66; cancelRequest stops a running task.
 */
package evridor.sdk;

import com.jalnetec.nb.LogBase;
import com.jalnetec.nb.NBException;
import com.jalnetec.tps.TpsNode;

public class AuthenticationRequest extends AbstractNbRequest
        implements DataListener
{
    private AnalyticsEventsRequest authTask;

    public AuthenticationRequest(GeocodeListener listener, LogBase session)
    {
        super(listener, session);
    }

    @Override
    public void onRequestCompleted(LocationRequestCallback request,
                                   TpsNode reply)
    {
        try
        {
            // The flag is cleared before the callbacks run, so a listener can start a new request
            // from inside onResult without tripping the in-progress check.
            requestInProgress = false;
            ((GeocodeListener) listener).onResult(authTask
                    .getAnalyticsConfig(), this);
            // Send notification of request completed
            listener.onRequestComplete(this);
        }
        catch (Exception e)
        {
            DebugLog2.logMessage("Internal Exception on Auth Handling",
                                 16777216L,
                                 (byte) 2);
            DebugLog2.logExceptionLevel(e, 16777216L,
                                        (byte) 2);
            listener.onRequestError(new NBException(
                                            66, e),
                                    this);
        }
    }

    @Override
    public void onDataReceived(EventLog data)
    {
        // Each instance holds one task, so a second call while one runs throws instead of
        // replacing authTask.
        if (requestInProgress)
        {
            throw new IllegalStateException("Another request is in progress");
        }

        if (data == null)
        {
            throw new IllegalArgumentException("Invalid input parameter");
        }

        authTask = new AnalyticsEventsRequest(data, this);
        requestInProgress = true;

        // Send notification of request started
        listener.onRequestStart(this);
        // Start the task
        authTask.start();
    }

    @Override
    public void cancelRequest()
    {
        // When idle this does nothing, which also keeps cancel off authTask before the first
        // onDataReceived has set it.
        if (requestInProgress)
        {
            requestInProgress = false;
            authTask.cancel();
        }
    }
}
