/*
 * Runs one metadata fetch at a time through a MapMetadataSource worker and relays the worker's
 * status callbacks to a MetadataCallback, passing itself as the request. execute sets inProgress.
 * Every terminal callback and cancelRequest clear it, so a new execute is allowed only after one
 * of those.
 */
package evridor.sdk;

import com.jalnetec.nb.CancellableRequest;
import com.jalnetec.nb.NBException;
import com.jalnetec.nb.NBContext;
import com.jalnetec.tps.TpsNode;

public class MetadataRequest3 implements CancellableRequest, RequestStatusListener {

    protected MetadataCallback callback;

    protected MapMetadataSource worker;

    protected boolean inProgress;

    public static MetadataRequest3 create(
            MetadataCallback metadataCallback,
            NBContext region) {
        return new MetadataRequest3(metadataCallback, region);
    }

    public MetadataRequest3(MetadataCallback callback,
            NBContext region) {
        // The region passed here is only checked for validity; the region actually fetched is the
        // one given to execute.
        if ((callback == null) || (region == null) || (!region.isValid())) {
            throw new IllegalArgumentException(
                    "Input parameter is invalid");
        }
        this.callback = callback;
    }

    /**
     * start fetching metadata for the given region.
     * 
     * @param region valid region to fetch metadata for
     */
    public void execute(RegionInfo region) {

        if (inProgress) {
            throw new IllegalStateException("Another request is in progress");
        }

        if (region == null) {
            throw new IllegalArgumentException("Invalid input parameter");
        }

        worker = new MapMetadataSource(region, this);
        // The flag is set before onRequestStart and before worker.start, so a nested execute made
        // from onRequestStart throws IllegalStateException.
        inProgress = true;

        callback.onRequestStart(MetadataRequest3.this);

        worker.start();
    }

    /*
     * callback functions from MapMetadataSource.
     */
    @Override
    public void onRequestProgress(LocationRequestCallback locReq, int percent) {
        callback.onRequestProgress(percent, MetadataRequest3.this);
    }

    @Override
    public void onRequestError(LocationRequestCallback locReq,
            NBException exception) {
        inProgress = false;
        callback.onRequestError(exception, MetadataRequest3.this);
    }

    @Override
    public void onRequestTimedOut(LocationRequestCallback locReq) {
        inProgress = false;
        callback.onRequestTimedOut(MetadataRequest3.this);
    }

    @Override
    public void onRequestCancelled(LocationRequestCallback locReq) {
        inProgress = false;
        callback.onRequestCancelled(MetadataRequest3.this);
    }

    @Override
    public void onRequestCompleted(LocationRequestCallback request,
            TpsNode result) {

        try {
            // The flag is cleared before the app callbacks, so they may call execute again. If
            // either callback throws, the exception is wrapped as NBException code 66 and sent to
            // onRequestError. onMetadataReceived may therefore already have run when an error is
            // reported.
            inProgress = false;

            // Notify the app that metadata has arrived
            callback.onMetadataReceived(worker.getCache(), MetadataRequest3.this);
            callback.onRequestComplete(MetadataRequest3.this);

        } catch (Exception e) {

            if (LogFlags.DEBUG) {
                DebugLog2.logMessage(
                        "MSH Internal exception on MetadataSource handling",
                        68719476736L, (byte) 2);
                DebugLog2.logExceptionLevel(e,
                        68719476736L, (byte) 2);
            }

            NBException ex = new NBException(66, e);
            callback.onRequestError(ex, MetadataRequest3.this);
        }

    }

    @Override
    public void cancelRequest() {
        // Cancelling an idle request does nothing. Otherwise the flag is cleared at once, before
        // the worker reports anything.
        if (inProgress) {
            inProgress = false;
            worker.cancel();
        }
    }

    @Override
    public boolean isRequestInProgress() {
        return inProgress;
    }
}
