/*
 * Bridges dispatcher status updates to a RequestListener. onRequestStatusUpdate maps the numeric
 * status to one protected onRequest method. Each of those passes a message to logMessage and then
 * forwards the request to the wrapped listener. A subclass can override a single protected method
 * to change or intercept one kind of event.
 */
package evridor.sdk;

import com.evridor.connector.dispatch.IAppRequestListener;
import com.jalnetec.nb.NBException;

public class AppRequestAdapter
    implements IAppRequestListener
{
    protected DebugLogger debug;
    /**
     * May be null; every forwarding method checks it, so with no listener each event only reaches
     * logMessage.
     */
    protected com.jalnetec.nb.RequestListener listener;

    public AppRequestAdapter(com.jalnetec.nb.RequestListener listener)
    {
        this.listener = listener;
    }

    /**
     * Has an empty body here, so the log messages are dropped unless a subclass overrides it.
     */
    protected void logMessage(String message)
    {
    }

    protected void onRequestCancelled(com.jalnetec.nb.NBRequest request)
    {
        logMessage("APP: Request cancelled posted");
        if(listener != null)
            listener.onRequestCancelled(request);
    }

    protected void onRequestComplete(com.jalnetec.nb.NBRequest request)
    {
        logMessage("APP: Request complete event posted");
        if(listener != null)
            listener.onRequestComplete(request);
    }

    protected void onRequestError(NBException exception, com.jalnetec.nb.NBRequest request)
    {
        logMessage("APP: Request error event posted");
        if(listener != null)
            listener.onRequestError(exception, request);
    }

    protected void onRequestProgress(int percent, com.jalnetec.nb.NBRequest request)
    {
        logMessage("APP: Request progress event posted");
        if(listener != null)
            listener.onRequestProgress(percent, request);
    }

    protected void onRequestStart(com.jalnetec.nb.NBRequest request)
    {
        logMessage("APP: Request start event posted");
        if(listener != null)
            listener.onRequestStart(request);
    }

    /**
     * Only status values 5 through 10 are handled, each reaching exactly one method; for example,
     * 7 forwards percent to onRequestProgress. Other values are ignored, exception and percent are
     * used only on the error and progress paths, and datum is never read.
     */
    public void onRequestStatusUpdate(com.jalnetec.nb.NBRequest request, int status, NBException exception, int percent, Object datum)
    {
        switch(status)
        {
            case 9:
                onRequestComplete(request);
                break;

            case 10:
                onRequestError(exception, request);
                break;

            case 6:
                onRequestCancelled(request);
                break;

            case 7:
                onRequestProgress(percent, request);
                break;

            case 5:
                onRequestStart(request);
                break;

            case 8:
                onRequestTimedOut(request);
                break;
        }
    }

    protected void onRequestTimedOut(com.jalnetec.nb.NBRequest request)
    {
        logMessage("APP: Request timed out event posted");
        if(listener != null)
            listener.onRequestTimedOut(request);
    }
}
