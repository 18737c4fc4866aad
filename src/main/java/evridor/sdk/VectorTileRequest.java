/*
 * Fetches missing vector tiles into a TileCache. startRequest creates a VectorTileSource that
 * reports back through the RequestStatusListener callbacks. Those callbacks parse tile nodes into
 * the cache and relay start, progress, completion, result, error, timeout and cancellation to the
 * RequestListener. The inProgress flag blocks a second start and is cleared by each terminal
 * callback; destroy cancels and releases the source, listener, session and cache.
 */
package evridor.sdk;

import com.jalnetec.nb.NBException;

import java.util.Enumeration;

public class VectorTileRequest extends AsyncRequest
        implements
        RequestStatusListener {

    private RouteSettings2 session;
    private VectorTileSource activeRequest;
    private TileCache tileList;
    private boolean inProgress;
    private RequestListener listener;

    public VectorTileRequest(RouteSettings2 session,
            RequestListener listener) {
        this.session = session;
        this.listener = listener;
        // The cache is built from the session and returned as the payload.
        tileList = new TileCache(session);
    }

    @Override
    public RequestFactory4 getPayload() {
        return tileList;
    }

    public void reset() {
        
    }

    public RouteSettings2 getSession() {
        return session;
    }

    @Override
    public void onRequestCancelled(LocationRequestCallback activeTileRequest2) {
        // Clears the flag but keeps activeRequest for destroy to release.
        inProgress = false;
        if (listener != null)
            listener.onRequestCancelled(this);
    }

    @Override
    public void onRequestProgress(
            LocationRequestCallback activeTileRequest2, int newProgress) {
        if (listener != null)
            listener.onRequestProgress(newProgress, this);
    }

    @Override
    public void onRequestError(
            LocationRequestCallback activeTileRequest2,
            NBException exception) {
        inProgress = false;
        if (listener != null)
            listener.onRequestError(exception, this);
    }

    @Override
    public void onRequestCompleted(
            LocationRequestCallback activeTileRequest2,
            com.jalnetec.tps.TpsNode responseNode) {
        try {
            com.jalnetec.nb.data.TileData tile;
            // Each vector-tile child becomes a TileData; the loop's update clause adds it to the
            // cache after the body builds it.
            for (Enumeration tiles = responseNode
                    .findChild("vector-tile");
                    tiles.hasMoreElements(); tileList
                    .addTile(tile))
                tile = new com.jalnetec.nb.data.TileData(
                        (com.jalnetec.tps.TpsNode) tiles.nextElement());

            if (listener != null) {
                // Completion is reported before the result.
                listener.onRequestComplete(this);
                listener.onResult(tileList, this);
            }

            activeRequest = null;
            inProgress = false;
        } catch (Exception ex) {
            DebugLog2.logMessage("Internal Exception on Map Handling",
                    256L, (byte) 2);
            DebugLog2.logExceptionLevel(ex,
                    256L, (byte) 2);
            inProgress = false;
            if (listener != null)
                listener.onRequestError(
                        new NBException(66,
                        ex), this);
        }
    }

    public void setListener(RequestListener listener) {
        this.listener = listener;
    }

    @Override
    public void onRequestTimedOut(LocationRequestCallback activeTileRequest2) {
        inProgress = false;
        if (listener != null) {
            listener.onRequestTimedOut(this);
        }
    }

    @Override
    public void cancelRequest() {
        if (inProgress) {
            // The flag is cleared before the source is cancelled.
            inProgress = false;
            activeRequest.cancel();
        }
    }

    public void destroy() {
        // An in-progress request is cancelled before its source is destroyed. Afterwards all
        // fields are null, so the instance cannot start again.
        if (activeRequest != null) {
            cancelRequest();
            activeRequest.destroy();
            activeRequest = null;
        }
        listener = null;
        session = null;
        if (tileList != null) {
            tileList.destroy();
            tileList = null;
        }
    }

    @Override
    public boolean isRequestInProgress() {
        return inProgress;
    }

    @Override
    public void startRequest() throws IllegalStateException {
        // Starting while in progress throws. With no missing tiles nothing happens: no callback,
        // and the flag stays false.
        if (inProgress)
            throw new IllegalStateException();
        if (tileList.getMissingCount() > 0) {
            // The flag and source are set before onRequestStart and start, so the listener already
            // sees the request in progress.
            inProgress = true;
            activeRequest = new VectorTileSource(session, tileList, this);
            if (listener != null)
                listener.onRequestStart(this);
            activeRequest.start();
        }
    }
}
