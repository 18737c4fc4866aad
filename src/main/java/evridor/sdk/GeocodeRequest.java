package evridor.sdk;

import com.jalnetec.nb.NBContext;

public class GeocodeRequest extends AbstractRequest2{

    private GeocodeRequestHandler geocodeTask;
    private CallbackHandler geocodeListener;
    private boolean requestInProgress;
    
    /**
     * <p>
     * Constructor.  Creates a GeocodeRequest object.
     * 
     * @param geocodeCallback the geocode listener.
     * @param context the NBContext.
     */
    public GeocodeRequest(CallbackHandler geocodeCallback, NBContext context) {
        if (null == geocodeCallback) {
            throw new IllegalArgumentException("Geocode listener cannot be null");
        }
        // The context must be non-null and report itself valid.
        if ((null == context) || !context.isValid()) {
            throw new IllegalArgumentException("Invalid Context");
        }

        this.geocodeListener = geocodeCallback;

    }

    /**
     * Cancel an in progress geocode request.
     */
    @Override
    public void cancelRequest() {
        // The task is cancelled only while a request is in progress, but the flag is always
        // cleared.
        if (requestInProgress && geocodeTask != null) {
            geocodeTask.cancel();
            geocodeTask = null;
        }
        requestInProgress = false;
    }

    void clear() {
        // Resets state without cancelling the task.
        requestInProgress = false;
        geocodeTask = null;
    }

    /**
     * Check if an geocode request is in progress.
     * 
     * @return true if an request in progress, false otherwise.
     */
    @Override
    public boolean isRequestInProgress() {
        return requestInProgress;
    }


    public void reset() {
    }

    /**
     * <p>
     * Execute this geocode request with the given input.
     * 
     * @param input the request input.
     * 
     * @throws IllegalStateException if another geocode request is still in
     *      progress.
     */
    @Override
    public void execute(RangeCursor input) throws IllegalStateException {
        // The state check comes first, so a null input during a running request gets
        // IllegalStateException.
        if (requestInProgress) {
            throw new IllegalStateException("Another request is in progress");
        }
        if (null == input) {
            throw new IllegalArgumentException("Invalid input parameter");
        }
        // Set before onRequestStart and before the handler starts. It stays true until
        // cancelRequest or clear.
        requestInProgress = true;
        // notify request started
        geocodeListener.onRequestStart(this);
        geocodeTask = new GeocodeRequestHandler(input, this, geocodeListener);
        geocodeTask.start();
    }

    
}
