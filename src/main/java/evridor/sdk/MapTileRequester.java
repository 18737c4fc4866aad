/*
 * Serves map tile requests from two caches and downloads the rest through shared request queues.
 * query first takes every tile it can from the static tileStore or GlobalCache and returns those
 * directly, then enqueues the remainder on the base or overlay queue. Each finished download
 * arrives in onResult or onError, which cache the data by tile type, lower pendingCount and report
 * completion once it reaches zero. Progress, error and timeout events are forwarded to the
 * ResultListener3 only while requestInProgress is set. Layer source notifications replace the
 * stored source in MapInfoStore and clear dynamic cache data when it changes.
 */
package evridor.sdk;

import com.jalnetec.nb.NBException;
import com.jalnetec.nb.LogBase;
import com.jalnetec.pal.network.HttpClient;
import com.jalnetec.tps.TpsNode;

import java.util.Vector;

public class MapTileRequester extends KeyValueStore implements RequestStatusListener, StateListener2, ResultCallback
{
    /**
     * Applied both to traffic entries put into tileStore and to traffic tiles written to
     * GlobalCache.
     */
    private static final long  TRAFFIC_TTL_MS    = 290000;                  // 4m50s
    /**
     * Tile store capacity used when the context property lookup returns -1.
     */
    private static final int   DEFAULT_CACHE_MODE = 121;
    
    private RequestQueue       overlayCache;
    private RequestQueue       baseCache;
    private MapLayerLoader     connection;
    /**
     * Set when tiles are queued for download and cleared on completion, cancellation or timeout;
     * progress, error, timeout and per-tile byte notifications are only forwarded while it is
     * true.
     */
    private boolean            requestInProgress;
    private ResultListener3    callback;
    private ItemList2          currentRequest;
    /**
     * Number of queued tiles not yet resolved; changed under this instance's lock, raised in query
     * and lowered in onResult, onError and cancelRequest.
     */
    private int                pendingCount;
    private HttpClient         transport;
    private LogBase           sourceInfo;
    /**
     * Static, so one store is shared by every instance; the first constructor creates it and later
     * instances reuse it whatever capacity they read.
     */
    private static RecordStore tileStore = null;

    /**
     * Does nothing.
     */
    public static void init()
    {
    }
    
    public MapTileRequester(ResultListener3 callback, HttpClient transport, 
            LogBase sourceInfo)
    {
        super();
        
        // Only sourceInfo is validated; callback and transport are stored as given.
        if ((sourceInfo == null) || !sourceInfo.isValid())
        {
            throw new IllegalArgumentException("Input parameters are invalid");
        }

        this.callback = callback;
        this.transport = transport;
        this.sourceInfo = sourceInfo;

        // This runs before baseCache and overlayCache are assigned, which is why cancelRequest
        // null-checks both queues.
        resetConnection();

        baseCache = RequestQueue.getInstance();
        overlayCache = RequestQueue.getSecondaryInstance();
        
        int tileStoreCapacity = NavContext.getInstance().getIntProperty(27);
        // A property value of -1 is replaced by DEFAULT_CACHE_MODE before the store is built.
        if (tileStoreCapacity == -1)
        {
            tileStoreCapacity = DEFAULT_CACHE_MODE;
        }
        
        if (tileStore == null)
        {
            // Capacity 0 installs a NoOpCache instead of a MemoryCache; any other value becomes
            // the MemoryCache capacity, wrapped in a SynchronizedStore.
            if (tileStoreCapacity == 0)
            {
                setTileStore(new NoOpCache());
            }
            else
            {
                setTileStore(new SynchronizedStore(new MemoryCache(new RecordComparator(), tileStoreCapacity)));
            }
        }
    }


    /**
     * Cancels any running request and creates a new layer loader if there 
     * is none yet or one of its layers is missing.
     */
    private void resetConnection()
    {
        // Cancelling first drops this instance's queued tiles and their share of pendingCount
        // before the loader may be replaced.
        cancelRequest();

        if (connection == null || (connection != null &&
                (connection.getBaseMapLayer() == null)
                || (connection.getRouteLayer() == null)
                || (connection.getTrafficLayer() == null)))
        {
            connection = new MapLayerLoader(this, sourceInfo);
        }
    }

    /**
     * Splits the request's tiles into those found in cache and those to download. It mutates tiles
     * in place: found tiles are removed and returned as KeyedBytes with their source cleared,
     * while missing tiles keep this instance as source and stay for download. When the request is
     * dirty no cache is consulted and every tile stays. For example, four tiles of which two hit
     * the cache leave two in tiles and return two.
     */
    private Vector takeCachedTiles(Vector tiles, ItemList2 request)
    {
        int size = tiles.size();
        Vector downloadTiles = new Vector();

        // Start from bottom of the list so removals keep the indices valid
        for (int i = size - 1; i >= 0; i--)
        {
            MarkerItem tile = (MarkerItem) tiles.elementAt(i);
            tile.setSource(this);
            if (!request.isDirty())
            {
                String tileKey = tile.getCacheKey();
                
                byte[] tileData;
                // Ordered requests check tileStore first and fall back to GlobalCache.getRaw;
                // other requests use only GlobalCache.get.
                if (request.isOrdered())
                {
                    CacheEntry entry;
                    entry = tileStore.get(tileKey);
                    if (entry != null)
                    {
                        tileData = (byte[])entry.getValue();
                    }
                    else
                    {
                        tileData = (byte[])GlobalCache.getRaw(tileKey);
                    }
                }
                else
                {
                    tileData = (byte[])GlobalCache.get(tileKey);
                }

                // Custom-sized tiles without usable data are also removed below but not returned,
                // so they are neither served nor downloaded.
                if ((tileData != null) && isUsableTile(tile, tileData))
                {
                    tile.setSource(null);
                    downloadTiles.addElement(new KeyedBytes(tile, tileData));
                }
                else if (!tile.isCustomSized())
                {
                    // Leave the tile in the list for download
                    continue;
                }

                tiles.removeElementAt(i);
            }
        }
        return downloadTiles;
    }

    private static void setTileStore(RecordStore tileStore)
    {
        MapTileRequester.tileStore = tileStore;
    }

    /**
     * Empty data counts as a hit only for non-base-map types; for example an empty traffic tile is
     * served from cache, while an empty satellite tile is left for download.
     */
    private boolean isUsableTile(MarkerItem tile, byte[] tileData)
    {
        return (tileData.length != 0 || !isBaseMapType(tile.getType()));
    }

    /**
     * Two sources match when they are the same object, or both non-null with equal type,
     * generation and url, each compared null-tolerantly; a type mismatch is also logged.
     */
    private boolean isSameSource(Overlay tileSource1, Overlay tileSource2)
    {
        if (tileSource1 == tileSource2)
        {
            return true;
        }

        if (tileSource1 == null || tileSource2 == null)
        {
            return false;
        }

        // compare type.
        if (!equalsNullable(tileSource1.getType(), tileSource2.getType()))
        {
            DebugLog2.logMessage("Comparing map source info with different types", 256L, (byte) 4);
           
            return false;
        }

        // compare generation.
        if (!equalsNullable(tileSource1.getGeneration(), tileSource2.getGeneration()))                    
        {
            return false;
        }

        // compare url.
        if (!equalsNullable(tileSource1.getUrl(), tileSource2.getUrl()))
        {
            return false;
        }
        
        return true;
    }
    
    private void checkRequest(ItemList2 request)
    {
        if (request == null)
        {
            throw new IllegalArgumentException("Invalid input parameter");
        }
    }
    
    /**
     * type must not be null; these four names are the base map types for which empty cached data
     * is rejected.
     */
    private boolean isBaseMapType(String type)
    {
        return (type.equals("base_map") || 
                type.equals("satellite") || 
                type.equals("hybrid") ||
                type.equals("custom_base_map"));
    }

    /**
     * Null-tolerant equality: two nulls are equal, null and a non-null string are not.
     */
    private boolean equalsNullable(String a, String b)
    {
        if (a == null)
        {
            return b == null;
        }

        return a.equals(b);
    }

    // Getters
    ItemList2 getCurrentRequest()
    {
        return currentRequest;
    }

    MapLayerLoader getConnection()
    {
        return connection;
    }

    /**
     * @return the object stored in the internal tile cache using the given map
     *         tile otherwise <code>null</code> if it is not available in the
     *         internal tile cache.
     */
    @Override
    public Object get(MarkerItem mapTile)
    {
        CacheEntry entry;
        entry = tileStore.get(mapTile.getCacheKey());
        if (entry != null)
        {
            return entry.getValue();
        }
        else
        {
            return null;
        }
    }

    @Override
    public Vector query(ItemList2 request) throws NBException
    {
        checkRequest(request);

        // Stored so onRequestProgress can compute percentages against this request's tile list.
        currentRequest = request;

        DebugLog3.logLongMaskObject(268435456L, "Requesting tiles in mode: " +
                                    ((request.isOrdered()) ? "" : "NOT ") +
                                    "fast cache only");

        // If authentication key is not the same as the key stored in cache, empty cache
        //
        String accessToken;
        MapInfoStore mapInfoStore;
        // Only non-ordered requests check the access token; a changed token is stored, and
        // tileStore plus the GlobalCache partition selected by clear(true) are emptied before any
        // lookup.
        if (!request.isOrdered())
        {
            accessToken = NavContext.getInstance().getSettings().getName(26);
            mapInfoStore = MapInfoStore.getInstance();
            if (!equalsNullable(accessToken, mapInfoStore.getMapAccessToken()))
            {
                mapInfoStore.setMapAccessToken(accessToken);
                clear(true);
            }
        }
        Vector tiles = request.getItems();
        int count = tiles.size();
        Vector cachedTiles = takeCachedTiles(tiles, request);

        DebugLog3.logLongMaskObject(268435456L, "Checked cache: " + 
                                    count + " tiles requested, " + 
                                    cachedTiles.size() + 
                                    " tiles found in cache");

        // Tiles with an overlay go to the second queue
        int source = 0;
        // The queue is chosen from the first remaining tile alone; if it has an overlay, every
        // remaining tile goes to overlayCache.
        if (tiles.size() > 0)
        {
            MarkerItem item = (MarkerItem) tiles.firstElement();
            if ((item != null) && (item.getOverlay() != null))
            {
                source = 1;
            }
        }


        // Exit if fast cache only mode
        //
        if (request.isOrdered())
        {
            // Ordered requests never download: tiles not found in cache stay in the list and
            // pendingCount is untouched.
            return cachedTiles;
        }

        // Queue them for download
        //
        count = tiles.size();
        // Accumulates across queries, and is lowered as tiles succeed, fail or are cancelled.
        synchronized (this)
        {
            pendingCount += count;
        }

        // When every tile came from cache, completion is reported synchronously inside query,
        // before the cached tiles are returned to the caller.
        if (count > 0)
        {
            // Queue list of tiles for download
            //
            requestInProgress = true;
            (source == 0 ? baseCache : overlayCache).enqueueAll(tiles);
        }
        else
        {
            //
            // all the tiles are found from cache, simulate 
            // a request complete action.
            callback.onRequestComplete(this);
        }

        if (DebugConfig.DEBUG || DebugConfig.networkEnabled) {
            CacheStats stats = CacheStats.getInstance();
            stats.cachedTileCount += cachedTiles.size(); // Number of cached tiles provided
                            // back to map overall
            if( DebugConfig.DEBUG ) {
                DebugLog2.dumpState();
            }
        }
        
        return cachedTiles;
    }

    @Override
    public void onRequestCancelled(LocationRequestCallback request)
    {
        requestInProgress = false;
        callback.onRequestCancelled(this);
    }

    @Override
    public void onRequestProgress(LocationRequestCallback request, int progress)
    {
        // Percent done is (total - pendingCount) * 100 / total with integer division; for example
        // 10 tiles with 4 pending reports 60.
        if (requestInProgress && currentRequest.getItems().size() > 0)
        {
            int total = currentRequest.getItems().size();
            int percent = (total - pendingCount) * 100 / total;
            callback.onRequestProgress(percent, this);
        }
    }

    @Override
    public void onRequestError(LocationRequestCallback request, NBException exception)
    {
        // Errors are dropped once the request has completed, been cancelled or timed out.
        if (requestInProgress)
        {
            callback.onRequestError(exception, this);
        }
    }

    @Override
    public void onRequestCompleted(LocationRequestCallback request, TpsNode response)
    {
        try
        {
            // The flag is cleared before notifying, so later results no longer pass bytes or
            // errors on. If the listener throws, the exception is logged and reported as an
            // NBException with code 66.
            requestInProgress = false;
            callback.onRequestComplete(this);
        }
        catch (Exception e)
        {
            DebugLog2.logMessage("Internal Exception on Map Tile Handling", 256L, (byte) 2);
            DebugLog2.logExceptionLevel(e, 256L, (byte) 2);
            callback.onRequestError(new NBException(66, e), this);
        }
    }

    @Override
    public synchronized void onError(MarkerItem tile, Exception e)
    {
        tile.setSource(null);
        // As in onResult, reaching zero here triggers completion.
        pendingCount -= 1;

        NBException nbe;
        // Non-NBException failures are wrapped with the loader's last error code, or 2001 when it
        // has none, and the tile key in the message.
        if (e instanceof NBException)
        {
            nbe = (NBException) e;
        }
        else
        {
            int lastError;
            lastError = (connection.getLastError() == null ? 2001 : connection.getLastError().getErrorCode());
            nbe = new NBException(
                    lastError,
                    "Failed to retrieve tile, key=" + tile.getCacheKey() + ", exception=" + e.getMessage(),
                    tile);
        }
        
        // Routed through onRequestError so the error reaches the listener only while a request is
        // in progress.
        onRequestError((LocationRequestCallback) null, nbe);

        if (requestInProgress && pendingCount == 0)
        {
            onRequestCompleted((LocationRequestCallback) null, (TpsNode) null);
        }

        if (DebugConfig.DEBUG || DebugConfig.networkEnabled) {
            CacheStats stats = CacheStats.getInstance();
            stats.errorCount += 1; // Number of errors thrown
            if( DebugConfig.DEBUG ) {
                DebugLog2.dumpState();
            }
        }

    }

    @Override
    public void put(MarkerItem mapTile, Object tileImage)
    {
        CacheEntry entry;
        
        entry = new CacheEntry(mapTile.getCacheKey(), tileImage);
        // Traffic entries get TRAFFIC_TTL_MS as timeout; other types are stored without one.
        if (mapTile.getType().equals("traffic"))
        {
            entry.setTimeout(TRAFFIC_TTL_MS);
        }
        tileStore.put(entry);
    }

    @Override
    public void onRequestTimedOut(LocationRequestCallback request)
    {
        // The listener hears of a timeout only while a request is in progress; the flag is cleared
        // either way.
        if (requestInProgress)
        {
            callback.onRequestTimedOut(this);
        }

        requestInProgress = false;
    }

    @Override
    public boolean contains(MarkerItem mapTile)
    {
        // Removes the tile's queued download, trying the base queue first and the overlay queue
        // only if that found nothing; the result says whether either queue removed it, and
        // pendingCount is left unchanged.
        boolean removed = baseCache.removeRequest(mapTile);
        if (!removed)
        {
            removed = overlayCache.removeRequest(mapTile);
        }

        return removed;
    }

    @Override
    public void commit()
    {
        // Resets the loader and empties tileStore before cancelling; GlobalCache is left as is.
        connection.reset();
        tileStore.clear();
        cancelRequest();
    }

    @Override
    public void cancelRequest()
    {
        // Removes only the requests queued by this instance, and takes them off pendingCount.
        int removed = 0;
        // Null checks cover the call made from the constructor, before the queues are assigned.
        if (baseCache != null)
        {
            removed += baseCache.removeByListener(this);
        }

        if (overlayCache != null)
        {
            removed += overlayCache.removeByListener(this);
        }

        synchronized (this)
        {
            // Only requests actually removed from the queues are subtracted; tiles no longer
            // queued stay counted until onResult or onError lowers the count.
            pendingCount -= removed;
        }

        requestInProgress = false;
    }

    @Override
    public void clear(boolean onlyDynamicPartition)
    {
        // tileStore is always emptied in full; the flag only affects GlobalCache.
        tileStore.clear();
        GlobalCache.clear(onlyDynamicPartition);
    }


    @Override
    public boolean remove(Vector mapTiles)
    {
        // Returns true only when every tile's key is non-null and GlobalCache holds non-empty data
        // for it; it stops at the first miss, and an empty vector gives true. No cache entry is
        // changed.
        if (mapTiles == null)
        {
            throw new IllegalArgumentException("Invalid input parameter");
        }
        
        boolean result = true;
        int count = mapTiles.size();
        String key;
        byte[] tileData;

        for(int i = 0; i < count; i++)
        {
            key = ((MarkerItem) mapTiles.elementAt(i)).getCacheKey();
            tileData = (byte[])GlobalCache.get(key);
            if (key == null || tileData == null || tileData.length == 0)
            {
                result = false;
                break;
            }
        }
        
        return result;
    }


    @Override
    public synchronized void onResult(KeyedBytes keyedBytes)
    {
        MarkerItem mapTile = keyedBytes.getKey();
        mapTile.setSource(null);

        // Place data in appropriate data cache
        
        String type;
        type = mapTile.getType(); 
        // custom_base_map is a base map type but is excluded here so it falls to the branch with
        // an index-derived expiry.
        if (isBaseMapType(type) && (!type.equals("custom_base_map")))
        {
            if( keyedBytes.getData() != null && 
                keyedBytes.getData().length > 0 ) {
            // Bad tiles are not added to the cache
                GlobalCache.putWithFlag(mapTile.getCacheKey(), keyedBytes.getData(), false);
            }
            else    
            {
                if( DebugConfig.DEBUG )
                    DebugLog2.logInfo
                        ("MapTileHandleImpl: Bad map tile downloaded.");
            }
        }
         
        else if (type.equals("traffic"))
        {
            // Bad tiles are not added to the cache
            
            if( keyedBytes.getData() != null && keyedBytes.getData().length > 0 ) {
                GlobalCache.putWithExpiry(mapTile.getCacheKey(), keyedBytes.getData(), TRAFFIC_TTL_MS);
            } else {
                if( DebugConfig.DEBUG ) {
                    DebugLog2.logInfo("MapTileHandleImpl: Bad traffic tile downloaded.");
                }
            }
        }
        else if (type.equals("routeselector1")
                || type.equals("routeselector2")
                || type.equals("routeselector3"))
        {
            // Route selector tiles go to tileStore unchecked, so empty or null data is cached too.
            tileStore.put(new CacheEntry(mapTile.getCacheKey(), keyedBytes.getData()));
        }
        else if (type.equals("auto_pin")
                || type.equals("custom_base_map")
                || type.equals("custom_overlay_map"))
        {
            // Bad tiles are not added to the cache, except for auto pins
            long ttl;
            // The expiry passed to GlobalCache comes from the tile index: values 1 to 9999 give 0,
            // values above 10000 lose 10000, and 10000 or anything at or below 0 is used as is;
            // for example 13600 gives 3600 and 500 gives 0.
            ttl = mapTile.getIndex();
            if (ttl > 0 && ttl < 10000)
            {
                ttl = 0;
            }
            else if (ttl > 10000)
            {
                ttl = ttl - 10000;
            }
            // auto_pin tiles are stored even with empty or null data; the custom types need data.
            if( (keyedBytes.getData() != null && 
                 keyedBytes.getData().length > 0 ) || type.equals("auto_pin")) {
                GlobalCache.putWithExpiry(mapTile.getCacheKey(), keyedBytes.getData(), ttl);
            }
        }
        else 
        {
            // Bad tiles are not added to the cache
            if( keyedBytes.getData() != null && 
                keyedBytes.getData().length > 0 ) {
                GlobalCache.put(mapTile.getCacheKey(), keyedBytes.getData());
            }
        }
       
        // Lowered for every result, even when nothing was cached; bytes are passed on and
        // completion fires at zero only while a request is in progress.
        pendingCount -= 1;

        if (requestInProgress)
        {
            callback.onBytesReceived(keyedBytes, this);
            if (pendingCount == 0)
            {
                onRequestCompleted((LocationRequestCallback) null, (TpsNode) null);
            }
        }
    
        if (DebugConfig.DEBUG || DebugConfig.networkEnabled)
        {
            CacheStats stats = CacheStats.getInstance();
            stats.downloadedTileCount += 1; // Number of tiles downloaded
            if( DebugConfig.DEBUG ) {
                DebugLog2.dumpState();
            }
        }
    }

    @Override
    public void onPending(Overlay tileSource)
    {
        MapInfoStore mapInfoStore;
        mapInfoStore = MapInfoStore.getInstance();
        // When the incoming source differs from the stored one of its type, dynamic cache data is
        // cleared if a source was stored before, then the new source is saved; the listener, when
        // set, is told afterwards.
        if (!isSameSource(tileSource, mapInfoStore.getTileSource(tileSource.getType())))
        {
            if (mapInfoStore.getTileSource(tileSource.getType()) != null)
            {
                clear(true);
            }
            if (tileSource != null)
            {
                mapInfoStore.setTileSource(tileSource);
            }
        }

        if (callback != null)
        {
            callback.onLayerReceived(tileSource, this);
        }
    }

    @Override
    public void onActive(Overlay tileSource)
    {
        MapInfoStore mapInfoStore = MapInfoStore.getInstance();
        // Here the incoming source is compared with the stored route source, while the clear check
        // still looks up the incoming source's type.
        if (!isSameSource(tileSource, mapInfoStore.getTileSource("route")))
        {
            if (mapInfoStore.getTileSource(tileSource.getType()) != null)
            {
                clear(true);
            }
            if (tileSource != null)
            {
                mapInfoStore.setTileSource(tileSource);
            }
        }

        if (callback != null)
        {
            callback.onLayerUpdated(tileSource, this);
        }
    }

    @Override
    public void onIdle(Overlay tileSource)
    {
        MapInfoStore mapInfoStore;
        mapInfoStore = MapInfoStore.getInstance();
        // Compared with the stored traffic source; otherwise handled like onPending, ending in
        // onLayerRemoved.
        if (!isSameSource(tileSource, mapInfoStore.getTileSource("traffic")))
        {
            if (mapInfoStore.getTileSource(tileSource.getType()) != null)
            {
                clear(true);
            }
            if (tileSource != null)
            {
                mapInfoStore.setTileSource(tileSource);
            }
        }

        if (callback != null)
        {
            callback.onLayerRemoved(tileSource, this);
        }
    }

    @Override
    public void onFailed(Overlay tileSource)
    {
    
        MapInfoStore mapInfoStore;
        mapInfoStore = MapInfoStore.getInstance();
        // Same replacement rule as onPending, followed by onLayerFailed.
        if (!isSameSource(tileSource, mapInfoStore.getTileSource(tileSource.getType())))
        {
            if (mapInfoStore.getTileSource(tileSource.getType()) != null)
            {
                clear(true);
            }
            if (tileSource != null)
            {
                mapInfoStore.setTileSource(tileSource);
            }
        }
        
        
        if (callback != null)
        {
            callback.onLayerFailed(tileSource, this);
        }
    }

    @Override
    public boolean isRequestInProgress()
    {
        return requestInProgress;
    }
    
    HttpClient getTransport()
    {
        return transport;
    }
}
