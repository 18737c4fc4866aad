/*
 * Runs one places-database status request at a time on a SyncPlacesDbStatusRequest worker, guarded
 * by an inProgress flag that start sets and that finish, a successful cancelRequest, release and
 * clearInProgress clear. finish hands the items and the completion to the listener only while the
 * flag is still set.
 */
package evridor.sdk;

public class AsyncRequest4 extends ServiceRequest {

    private boolean inProgress = false;
    private SyncPlacesDbStatusRequest worker;
    private SyncListener2 callback;

    public AsyncRequest4(SyncListener2 callback) {
        this.callback = callback;
    }

    @Override
    public void start(StringArrayHolder params) throws IllegalStateException {
        if (inProgress) {
            throw new IllegalStateException("Another request is in progress");

        } else if (params == null || params.getValues() == null || params.getValues().length == 0) {
            throw new IllegalArgumentException("Invalid input parameter");

        } else {
            worker = new SyncPlacesDbStatusRequest(
                    params.getValues(), callback, this);
            // The listener hears onRequestStart before the flag is set and before the worker runs.
            callback.onRequestStart(this);
            inProgress = true;
            worker.start();
        }
    }

    @Override
    public void cancelRequest() {
        if (inProgress) {
            if (worker != null) {
                boolean r = worker.cancel();
                // When the worker refuses to cancel, the flag stays set, so a later finish still
                // delivers its results.
                if (r) {
                    inProgress = false;
                }
            }
        }
    }
    
    void finish(Syncable[] items) {
        // Results arriving after a successful cancel or a release are dropped with no callbacks.
        if (inProgress) {
            worker = null;
            callback.onStatusUpdate(items, this);
            callback.onRequestComplete(this);
        }

        inProgress = false;
    }
    
    @Override
    public boolean isRequestInProgress() {
        return inProgress;
    }
    
    public void release() {
        worker = null;
        callback = null;
        inProgress = false;
    }
    
    void clearInProgress() {
        inProgress = false;
    }
}
