/*
 * Runs one map request at a time for a caller-supplied listener. dispatch builds a MapRequest that
 * reports back to this object, and each callback from it is relayed to the listener with this
 * object as the source. The inProgress flag is set by dispatch and cleared by cancellation, error,
 * timeout and completion, so a new dispatch is only accepted once the previous request has ended
 * or been cancelled.
 */
package evridor.sdk;

import com.jalnetec.nb.NBException;

/**
 * Map request that reports its progress and result to a listener.
 */
public class MapSearchRequest extends RequestBase implements RequestStatusListener {
    /**
     * Replaced on each dispatch; onRequestCompleted and cancelRequest act on the latest one.
     */
    private MapRequest activeTask;
    private boolean inProgress;
    private RouteResultListener mapListener;

    /**
     * Creates new instance of MapSearchRequest 
     * 
     * @param listener
     * @param context
     */
    public MapSearchRequest(RouteResultListener listener, com.jalnetec.nb.NBContext context) {
        if ((context == null) || (!context.isValid())) {
            throw new IllegalArgumentException("Invalid Context");
        }
        if (listener == null) {
            throw new IllegalArgumentException("Map listener cannot be null");
        }
        
        mapListener = listener;
    }

    @Override
    public void onRequestCancelled(LocationRequestCallback request) {
        inProgress = false;
        mapListener.onRequestCancelled(this);
    }

    @Override
    public void onRequestProgress(LocationRequestCallback request, int percentComplete) {        
        // Progress leaves inProgress untouched; only the ending callbacks clear it.
        mapListener.onRequestProgress(percentComplete, this);
    }
    
    @Override
    public void onRequestError(LocationRequestCallback request, NBException error) {
        inProgress = false;
        mapListener.onRequestError(error, this);
    }
    
    @Override
    public void onRequestCompleted(LocationRequestCallback request,com.jalnetec.tps.TpsNode node) {
        try {
            // The flag is cleared before the result is read, so it stays cleared even when
            // building the result throws.
            inProgress = false;
            MapResult result = activeTask.getMapResult();                                             
            // The traffic information is built from the same result's items, so the listener
            // receives the result, its search result and its traffic data from one MapResult.
            mapListener.onResult(result, result.getSearchResult(), 
                    new com.jalnetec.nb.search.traffic.internal.TrafficInformation(result.items), this);

            mapListener.onRequestComplete(this);
        } catch(Exception exc) {
            // Any exception from reading the result or from the listener's own callbacks is
            // logged, then passed to onRequestError as an NBException with code 66.
            DebugLoggerFactory.logMessage("Internal Exception on Map Handling", 256L, (byte) 2);
            DebugLoggerFactory.logExceptionLevel(exc, 256L, (byte) 2);                
            mapListener.onRequestError(new NBException(66, exc), this);            
        }
    }
    
    @Override
    public void dispatch(MapViewState mapViewState) {
        if (inProgress) {
            throw new IllegalStateException("Another request is in progress");
        }                
        if (mapViewState == null) {
            throw new IllegalArgumentException("Map parameter cannot be null");
        }
                                    
        activeTask = new MapRequest(mapViewState, this);
        // The flag is set before onRequestStart and start, so a dispatch made from inside
        // onRequestStart is rejected with IllegalStateException.
        inProgress = true;
        mapListener.onRequestStart(this);        
        activeTask.start();        
    }

    @Override
    public void onRequestTimedOut(LocationRequestCallback request) {
        inProgress = false;
        mapListener.onRequestTimedOut(this);
    }

    @Override
    public void cancelRequest() {
        // Cancelling when nothing runs does nothing; otherwise the flag is cleared first, so
        // isRequestInProgress already reports false while the task is being cancelled.
        if (true == inProgress) {
            inProgress = false;
            activeTask.cancel();
        }
    }

    @Override
    public boolean isRequestInProgress() {
        return inProgress;
    }


    public void onInit() {
    }
    
}
