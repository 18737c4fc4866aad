/*
 * Relays request lifecycle callbacks to the NBDispatcher as events tagged with a numeric code.
 * Each event passes this object as the source and any error or progress value as the extra
 * argument. Start, cancel, progress, time-out, complete and error map to codes 5, 6, 7, 8, 9 and
 * 10. Only onRequestStatusUpdate skips the dispatcher and calls the wrapped listener directly, on
 * the caller's thread.
 */
package evridor.sdk;

import com.evridor.connector.dispatch.IAppRequestListener;
import com.evridor.connector.dispatch.NBDispatcher;
import com.jalnetec.nb.NBException;
import com.jalnetec.nb.NBRequest;

/**
 * Forwards request callbacks to the dispatcher as numbered request events.
 */
public class DispatchingRequestListener
implements IAppRequestListener
{

    /**
     * Only status updates reach this listener from here, so a null one fails only in
     * onRequestStatusUpdate.
     */
    protected IAppRequestListener listener;


    protected DispatchingRequestListener(IAppRequestListener l)
    {
        listener = l;

    }

    public void onRequestCancelled(NBRequest request)
    {
        NBDispatcher.getDispatcher().putNBRequestEvent(request, this, 6);
    }

    public void onRequestComplete(NBRequest request)
    {
        NBDispatcher.getDispatcher().putNBRequestEvent(request, this, 9);

    }

    public void onRequestError(NBException e, NBRequest request)
    {
        NBDispatcher.getDispatcher().putNBRequestEvent(request, this, 10, e);
    }

    public void onRequestProgress(int percentage, NBRequest request)
    {
        NBDispatcher.getDispatcher().putNBRequestEvent(request, this, 7, percentage);
    }

    public void onRequestStart(NBRequest request)
    {
        NBDispatcher.getDispatcher().putNBRequestEvent(request, this, 5);
    }

    @Override
    public void onRequestStatusUpdate(NBRequest request, int requestId, NBException error, int status, Object data)
    {
        listener.onRequestStatusUpdate(request, requestId, error, status, data);
    }

    public void onRequestTimedOut(NBRequest request)
    {
        NBDispatcher.getDispatcher().putNBRequestEvent(request, this, 8);
    }

}
