/*
 * Runs one location request at a time on a LocationRequestListener worker, keeping an in-progress
 * flag so that a second startRequest is refused until cancelRequest or clear resets it.
 */
package evridor.sdk;

public class LocationConnection extends ListenerRequest {

    private LocationRequestListener worker;
    private boolean requestInProgress;
    private SearchListener config;



    public LocationConnection(SearchListener config) {
        this.config = config;
    }

    @Override
    public boolean isRequestInProgress() {
        return requestInProgress;
    }

    @Override
    public void startRequest(RouteResult result) throws IllegalStateException {

        if (requestInProgress) {
            throw new IllegalStateException("Another request in progress");
        }
        // A fresh worker is built for each request from the result, the SearchListener given at
        // construction and this connection.
        worker = new LocationRequestListener(result, config, this);
        if (DebugConfig.networkEnabled)
            ConfigLog.writeCellSignals(result);
        // The flag is set before the worker starts, so a call that fails the check above leaves
        // the running request untouched.
        requestInProgress = true;
        worker.start();
    }

    @Override
    public void cancelRequest() {
        // When no request is running this does nothing, so calling it again is harmless.
        if (requestInProgress) {
            requestInProgress = false;
            worker.cancel();
            worker = null;
        }
    }

    /**
     * Unlike cancelRequest, this resets the state without calling cancel on the worker.
     */
    void clear() {
        requestInProgress = false;
        worker = null;
    }

}
