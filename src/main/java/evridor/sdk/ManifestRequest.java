package evridor.sdk;

import com.jalnetec.nb.NBException;
import com.jalnetec.nb.NBRequest;
import com.jalnetec.nb.NBContext;
import com.jalnetec.tps.TpsNode;

/**
 * This class represents a manifest request.
 * <p>
 * A {@link RouteListener3} implementation provides a callback for monitoring the
 * request. Notification will be given when the request is initiated,
 * and completed when a response is received or request fails/cancels.
 * <p>
 * The lifecycle of this class begins with a call to
 * {@link #create(RouteListener3, RequestInfo) create()} which
 * verifies input parameters. The next required operation is a call to
 * {@link #start(RequestList) start()} to initiate the client workflow.
 * The request can also be cancelled by calling {@link #cancelRequest() cancelRequest()}.
 * <p>
 * A sample creation and start operation would look like
 * <p>
 * <code>
 * ManifestRequest request = ManifestRequest.create(routeListener, requestInfo);
 * request.start(requestList);
 * </code>
 */
public class ManifestRequest implements NBRequest, RequestStatusListener
{
    /**
     * Set only in start and cleared by every terminal callback and by cancelRequest. While it is
     * set, start throws.
     */
    private boolean inProgress;
    private MetadataManifestHandler worker;
    private RouteListener3 listener;

    /**
     * Request parameters are verified and an instance is created. However, the
     * data is not processed until a call to start is made. Failure to provide
     * valid parameters will result in an IllegalArgumentException.
     * 
     * @param listener - {@link RouteListener3} implementation to process request states
     * @param requestInfo - a valid RequestInfo instance
     * @return a valid ManifestRequest instance on success
     * @throws IllegalArgumentException
     */
    public static ManifestRequest create(RouteListener3 listener, NBContext requestInfo)
    {
        // Same checks as the constructor. Throws IllegalArgumentException on a null listener or an
        // invalid requestInfo.
        return new ManifestRequest(listener, requestInfo);
    }

    /**
     * @param listener
     * @param requestInfo
     */
    public ManifestRequest(RouteListener3 listener, NBContext requestInfo)
    {
        // requestInfo is only validated, not stored.
        if (listener == null || requestInfo == null || !requestInfo.isValid())
        {
            throw new IllegalArgumentException("Input parameter is invalid");
        }

        this.listener = listener;
    }
    
    @Override
    public void onRequestCancelled(LocationRequestCallback request)
    {
        // The flag is cleared before notifying, so the listener may call start again from inside
        // this callback.
        inProgress = false;
        listener.onRequestCancelled(this);
    }

    @Override
    public void onRequestProgress(LocationRequestCallback request, int code)
    {
    	listener.onRequestProgress(code, this);
    }

    @Override
    public void onRequestError(LocationRequestCallback request, NBException exception)
    {
        inProgress = false;
        listener.onRequestError(exception, this);
    }

    @Override
    public void onRequestCompleted(LocationRequestCallback request, TpsNode response)
    {
        try
        {
            // Datasets come from the worker, and the response node is not read here. An exception
            // from onDatasets or onRequestComplete also lands in the catch, so the listener can
            // get an error after its own completion callback.
            inProgress = false;
            listener.onManifest(worker.getDatasets(), this);
            // notify tracker
            listener.onRequestComplete(this);
        }
        catch (Exception e)
        {
            DebugLoggerFactory.logMessage("Internal exception on Manifest handling",
                    68719476736L, (byte) 2);
            DebugLoggerFactory.logExceptionLevel(e,
                    68719476736L, (byte) 2);
            listener.onRequestError(new NBException(66,e), this);
        }
    }

    public void start(RequestList requestList)
    {
        if (inProgress)
        {
            throw new IllegalStateException("Another request is in progress");
        }
        if (requestList == null)
        {
            throw new IllegalArgumentException("Invalid input parameter");
        }
        
        worker = new MetadataManifestHandler(requestList, this);
        // notify tracker
        inProgress = true;
        // The listener hears about the start before the worker begins.
        listener.onRequestStart(this);
        worker.start();
    }

    @Override
    public void cancelRequest()
    {
        // Does nothing when idle. The flag is cleared before the worker is told to cancel.
        if (inProgress)
        {
            inProgress = false;
            worker.cancel();
        }

    }

    @Override
    public boolean isRequestInProgress()
    {
        return inProgress;
    }
    
    @Override
    public void onRequestTimedOut(LocationRequestCallback request)
    {
    	inProgress = false;
        listener.onRequestTimedOut(this);
    }
}
