/*
 * Builds a vector-tile query from the tile cache's missing tiles and relays request events to a
 * RequestStatusListener. populateQuery adds the "passes" priority and one descriptor per missing
 * tile. The cancel, progress, error and timeout callbacks call the base class first and then the
 * listener, while completion goes only to the listener. A null listener turns populateQuery into a
 * no-op and stops all forwarding; destroy sets it to null.
 */
package evridor.sdk;

import com.jalnetec.nb.NBException;
import com.jalnetec.tps.TpsElement;
import com.jalnetec.tps.TpsNode;
import com.jalnetec.tps.attrio.FloatAttribute;
import com.jalnetec.tps.attrio.IntAttribute;
import com.jalnetec.tps.attrio.ValueAttribute;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Requests vector tiles and forwards the request events to a listener.
 */
public class VectorTileSource extends AbstractRequest {

    private TileCache tileCache;
    private RouteSettings2 tileRequest;
    /**
     * This is the same Hashtable object as the cache's missingTiles, not a copy. Changes made
     * through either reference, such as the clear in destroy, show in both.
     */
    private Hashtable tiles;
    private RequestStatusListener listener;
    /**
     * This logger is used only when DebugConfig.DEBUG is on.
     */
    private DebugLogger debug = DebugLoggerFactory.createCategory(4096L);

    VectorTileSource(RouteSettings2 tq, TileCache c, RequestStatusListener listener) {
        this.tileRequest = tq;
        this.tileCache = c;
        this.tiles = c.missingTiles;
        this.listener = listener;
    }

    /**
     * The tile coordinates are cast to int. The priority range and minimum scale are the same
     * constants for every tile.
     */
    private TpsElement buildTileDescriptor(SegmentProjector t) {
        TpsElement descriptor = new TpsElement(
                "vector-tile-descriptor");
        IntAttribute.set(descriptor, "tx", (int) t.x);
        IntAttribute.set(descriptor, "ty", (int) t.y);
        IntAttribute.set(descriptor, "tz", (int) t.z);
        IntAttribute.set(descriptor, "min-priority", RouteSettings2.MIN_PRIORITY);
        IntAttribute.set(descriptor, "max-priority", RouteSettings2.MAX_PRIORITY);
        FloatAttribute.set(descriptor, "min-scale", (float)RouteSettings2.DEFAULT_RATIO);
        if (DebugConfig.networkEnabled)
            ConfigLog.writeRequestTile((short) 47, (int) t.x, (int) t.y, (int) t.z);
        return descriptor;
    }

    @Override
    public void populateQuery(TpsElement request) {
        // With no listener, which is the case after destroy, the request is left with no passes
        // and no tiles.
        if (listener == null)
            return;

        ValueAttribute.set(request, "passes", tileRequest.getPriority());

        // Hashtable enumeration order is unspecified, so the order of the descriptors can vary
        // between calls.
        Enumeration tiles = this.tiles.elements();
        while (tiles.hasMoreElements()) {
            SegmentProjector t = (SegmentProjector) tiles.nextElement();
            request.addChild(buildTileDescriptor(t));
        }

        if (DebugConfig.DEBUG) {
            // The logged total is the sum of the three counts, so 5 stored, 3 missing and 2 failed
            // tiles give total=10. The "downloading" figure is the size of failedTiles, and
            // "discard" is the cache's eviction count.
            int successCount = tileCache.getParams().size();
            int pendingCount = tileCache.getMissingCount();
            int downloadingCount = tileCache.failedTiles.size();
            int dropCount = tileCache.evictionCount;

            if (DebugConfig.networkEnabled)
                ConfigLog.writeVectorTileState((short) 49, successCount + pendingCount + downloadingCount, successCount, pendingCount, downloadingCount, dropCount, 0, 0);
            debug.info("total=" + successCount + "," + "pending=" + pendingCount + "," + "downloading=" + downloadingCount + "," + "discard=" + dropCount);
        }
    }

    @Override
    protected String getType() {
        return "vector-tile";
    }

    @Override
    public void onRequestCancelled(LocationRequestCallback request) {
        super.onRequestCancelled(request);
        if (listener != null) {
            listener.onRequestCancelled(request);
        }
    }

    @Override
    public void onRequestProgress(LocationRequestCallback request, int bytesRead) {
        super.onRequestProgress(request, bytesRead);
        if (listener != null) {
            listener.onRequestProgress(request, bytesRead);
        }
    }

    @Override
    public void onRequestError(LocationRequestCallback request, NBException exception) {
        super.onRequestError(request, exception);
        if (listener != null) {
            listener.onRequestError(request, exception);
        }
    }

    @Override
    public void onRequestCompleted(LocationRequestCallback request, TpsNode payload) {
        // Unlike the other callbacks, this one skips the base class and does nothing when the
        // listener is null.
        if (listener != null) {
            listener.onRequestCompleted(request, payload);

            // The state is gathered if either flag is on. ConfigLog writes only with
            // networkEnabled, and the debug line only with DEBUG.
            if (DebugConfig.DEBUG || DebugConfig.networkEnabled) {
                int successCount = tileCache.getParams().size();
                int pendingCount = tileCache.getMissingCount();
                int downloadingCount = tileCache.failedTiles.size();
                int dropCount = tileCache.evictionCount;

                if (DebugConfig.networkEnabled)
                    ConfigLog.writeVectorTileState((short) 49, successCount + pendingCount + downloadingCount, successCount, pendingCount, downloadingCount, dropCount, 0, 0);

                if (DebugConfig.DEBUG)
                    debug.info("total=" + successCount + "," + "pending=" + pendingCount + "," + "downloading=" + downloadingCount + "," + "discard=" + dropCount);
            }
        }
    }

    @Override
    public void onRequestTimedOut(LocationRequestCallback request) {
        super.onRequestTimedOut(request);
        if (listener != null) {
            listener.onRequestTimedOut(request);
        }
    }

    public void destroy() {
        // Clearing empties the cache's missingTiles table too. Setting the field to null makes a
        // second destroy skip this step.
        if (tiles != null) {
            tiles.clear();
            tiles = null;
        }
        listener = null;
        tileCache = null;
        tileRequest = null;
    }
}
