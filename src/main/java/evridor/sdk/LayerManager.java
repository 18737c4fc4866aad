/*
 * Downloads and caches tiles for a map at one zoom level, and answers whether layer tiles exist
 * and whether single pixel bits are set. Callers of load queue batches of tiles under the
 * LayerManager monitor. A single worker thread runs one state object at a time: InitiationState
 * fetches the config and builds one QueuedRequest per layer, CachedConfigState follows when that
 * config came from cache, and RequestState hands batches to the PrefetchManager, tops pending
 * downloads up to eight and retries failures. The tileManagers array is shared through
 * synchronized getters and setters, with index 0 holding the base layer that isReady reads.
 * createItems and isReady only probe stored data, and destroy stops the worker before releasing
 * the download manager.
 */
package evridor.sdk;

import com.jalnetec.nb.NBException;
import com.jalnetec.nb.NBThread;
import com.jalnetec.nb.data.MapProjection;
import com.jalnetec.nb.tile.unifiedmap.config.ConfigManager;
import com.jalnetec.nb.tile.unifiedmap.config.TileSource;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Provides LAM layer tile data for the map.
 * <ol>
 * <li>Queue the tiles covering the requested points, download them on a worker thread.</li>
 * <li>Retry failed download requests after 2 seconds, give up after 3 retries.</li>
 * <li>Cache LAM tiles, accept request to one pixel check if exist tile data.</li>
 * </ol>
 */
public class LayerManager implements DataLoader {

    /**
     * layer manager log prefix
     */
    private static final String LOG_PREFIX = "[3DLM] ";

    /**
     * Map the x y coordinate to one LAM tile
     */
    private int tileZoomShift = 7;

    /**
     * The zoom level of the map user application set.
     */
    private int zoomLevel;

    /**
     * Tile count for each row on the map, retrieve from zoom level.
     */
    private int tilesPerSide;

    /**
     * The map provider configuration information
     */
    private TileRequestConfig mapHost;

    /**
     * Request factory for create store tile request.
     */
    private StoreRequestFactory tileRequestFactory = new StoreRequestFactory();

    /**
     * Tile scheme of the map.
     */
    private SpatialIndexer tileScheme;

    /**
     * State of the map.
     */
    private MapViewState2 tileIndexer;

    /**
     * Pending batch request queue.
     */
    private Vector pendingBatches = new Vector();

    /**
     * True if the batches requests queue is not empty.
     */
    private boolean hasPendingBatches = false;

    /**
     * Request manager of layers.
     */
    private QueuedRequest[] tileManagers = null;

    /**
     * Cached tiles.
     */
    private Hashtable tileCache = new Hashtable(CACHE_CAPACITY);

    /**
     * Provider of the unified map config.
     */
    private ConfigManager configManager;

    /**
     * Download request manager.
     */
    private DownloadManager2 downloadManager;

    /**
     * Worker thread run request task.
     */
    private NBThread workerThread = null;

    /**
     * Worker run task periodically.
     */
    private LayerWorker layerWorker = null;

    /**
     * Flag of the worker thread to be stop.
     */
    private volatile boolean stopped = false;

    /**
     * Maximum tile cache number
     */
    private static final int CACHE_CAPACITY = 4;

    /**
     * Maximum pending downloading request.
     */
    private static final int MAX_PENDING_REQUESTS = 8;

    /**
     * Value of the lam layer type A.
     */
    private static final int TYPE_A = 3;

    /**
     * Timer task in the worker loop.
     */
    private Completable2 cacheTimer;

    /**
     * Flag check if has request metadata source.
     */
    private boolean metadataRequested = false;

    /**
     * Default task level for download task.
     */
    private static final int DEFAULT_PRIORITY = 5;

    /**
     * Flag of on status.
     */
    private static final int STATE_ON = 1;

    /**
     * Flag of off status.
     */
    private static final int STATE_OFF = 0;

    /**
     * Cache duration
     */
    private static final int CACHE_TTL_MS = 2 * 1000;

    /**
     * Tile request processor.
     */
    private PrefetchManager tileRequestQueue = new PrefetchManager();

    /**
     * Cached tile data and access time.
     */
    private static class CachedTile {

        /**
         * Tile position
         */
        private PrefetchTile tileKey;
        /**
         * Access time
         */
        private long lastAccessTime;

        /**
         * Binary content of tile data.
         */
        private byte[] data;

        /**
         * Create cached tile data
         * 
         * @param tileKey The tile key
         * @param now Access time
         * @param data Binary content of tile data.
         */
        public CachedTile(PrefetchTile tileKey, long now, byte[] data) {
            // Keeps the key so that eviction in isReady can remove this entry from tileCache by
            // key.
            this.tileKey = tileKey;
            // The creation time counts as the first access; isReady compares these times to pick
            // the least recently used entry to evict.
            this.lastAccessTime = now;
            this.data = data;
        }

    }

    /**
     * Task container for prefetch task.
     * 
     */
    private static class PrefetchBatch {
        /**
         * Tiles derived from the requested ones by TileUtils.rescaleTiles, passed as the second
         * tile list to addDownloadTask.
         */
        PrefetchTile[] fallbackTiles;
        PrefetchTile[] requestedTiles;
        /**
         * Priority from the load call, kept as given and passed on to addDownloadTask.
         */
        byte priority;

        public PrefetchBatch(PrefetchTile[] requested, PrefetchTile[] fallback, byte priority) {
            fallbackTiles = fallback;
            requestedTiles = requested;
            this.priority = priority;
        }
    }

    /**
     * Base for the worker states; LayerWorker runs each one repeatedly until it posts a successor,
     * so run must return regularly and check isStopped.
     */
    private abstract class WorkerState implements Runnable {

        protected boolean isStopped() {
            // Reads the volatile stopped flag set by stopWorker, so the worker thread sees the
            // change without locking.
            return stopped;
        }
    }

    /**
     * Initiation state after worker is started.
     * 
     */
    private class InitiationState extends WorkerState implements ConfigManager.ConfigListener {

        /**
         * These fields are written by the config callbacks and read by run, both under this
         * state's monitor.
         */
        private ConfigManager.UnifiedMapConfiguration config;

        private boolean configReceived = false;

        /**
         * Set only by onCachedConfigReceived; it makes CachedConfigState the next step instead of
         * RequestState, so a fresh config is fetched later.
         */
        private boolean usingCachedConfig = false;

        private boolean tileManagersBuilt = false;

        private QueuedRequest[] builtTileManagers = null;

        @Override
        public void onConfigReceived(ConfigManager.UnifiedMapConfiguration response) {
            logDebug("Receive config in InitiationState");
            // Publishes under the monitor and calls notifyAll, so a run blocked in wait(5000)
            // resumes at once instead of timing out.
            synchronized (this) {
                configReceived = true;
                config = response;
                notifyAll();
            }
        }

        @Override
        public void onCachedConfigReceived(ConfigManager.UnifiedMapConfiguration response) {
            logDebug("Receive cached config in InitiationState");
            synchronized (this) {
                configReceived = true;
                usingCachedConfig = true;
                config = response;
                notifyAll();
            }
        }

        /**
         * Errors are not recorded, so run waits out its 5000 ms and is called again, which
         * requests the config anew.
         */
        @Override
        public void onConfigError(NBException cause) {
        }

        /**
         * Each pass requests the config and waits up to 5000 ms for a callback. Only when one
         * arrived does it build the tile managers and post the next state; otherwise LayerWorker
         * runs this same instance again, which requests once more.
         */
        @Override
        public void run() {
            logDebug("Will triger check unfiedmap config in InitiationState");
            // Passing this as the listener makes the callbacks above land on this instance.
            configManager.requestConfig(this, 0);

            synchronized (this) {
                try {
                    // Checked under the lock, so a callback that fired before the wait is not
                    // missed.
                    if (!configReceived && !isStopped()) {
                        wait(5000);
                    }
                }
                catch (InterruptedException e) {

                }

                if (configReceived && !isStopped()) {
                    // Building inside the lock keeps config consistent with configReceived.
                    builtTileManagers = createTileManagers(config);
                    tileManagersBuilt = true;
                }
            }

            if (tileManagersBuilt && !isStopped()) {
                // Published before the next state is posted, because RequestState reads
                // getTileManagers in its field initializer.
                setTileManagers(builtTileManagers);

                // A cached config is replaced later, since CachedConfigState asks again and
                // ignores further cached replies.
                if (usingCachedConfig) {
                    logDebug("Use cached config produced TileManager.");
                    postToWorker(new CachedConfigState());
                }
                else {
                    logDebug("Use latest config produced TileManager.");
                    postToWorker(new RequestState());
                }
            }
        }
    }

    /**
     * State for process cached config realted logic.
     * 
     */
    private class CachedConfigState extends WorkerState implements ConfigManager.ConfigListener {
        private ConfigManager.UnifiedMapConfiguration config;

        private boolean configReceived = false;

        private boolean tileManagersBuilt = false;

        private QueuedRequest[] builtTileManagers = null;

        @Override
        public void onConfigError(NBException cause) {
        }

        @Override
        public void onConfigReceived(ConfigManager.UnifiedMapConfiguration response) {
            logDebug("Receive config in CachedConfigState");
            // When a session timer exists, it is completed and the config is published only after
            // 5000 ms through the NavContext worker; meanwhile run's wait may time out and request
            // the config again.
            if (cacheTimer != null) {
                cacheTimer.complete();

                NavContext.getInstance().getWorker().submitDelayed(new Task() {
                    @Override
                    public void execute() {
                        // Locks the outer state explicitly, because inside the anonymous Task
                        // "this" is the Task.
                        synchronized (CachedConfigState.this) {
                            configReceived = true;
                            config = response;
                            CachedConfigState.this.notifyAll();
                        }
                    }
                }, 5000L);
            }
            else {
                synchronized (this) {
                    configReceived = true;
                    config = response;
                    notifyAll();
                }
            }
        }

        @Override
        public void onCachedConfigReceived(ConfigManager.UnifiedMapConfiguration response) {
            // This state already runs on a cached config, so only a fresh one is accepted.
            logDebug("Receive cached config in CachedConfigState, ignore it.");
        }

        /**
         * Same wait-and-retry cycle as InitiationState, but the only next state is RequestState.
         */
        @Override
        public void run() {
            logDebug("Will triger check unfiedmap config in CachedConfigState");
            configManager.requestConfig(this, 0);

            synchronized (this) {
                try {
                    if (!configReceived && !isStopped()) {
                        wait(5000);
                    }
                }
                catch (InterruptedException e) {

                }

                if (configReceived && !isStopped()) {
                    builtTileManagers = createTileManagers(config);
                    tileManagersBuilt = true;
                }
            }

            if (tileManagersBuilt && !isStopped()) {
                // Swapping in the new managers replaces the cached-config ones; the RequestState
                // built next takes them from getTileManagers.
                setTileManagers(builtTileManagers);
                logDebug("Use latest config produced TileManager.");
                postToWorker(new RequestState());
            }
        }

    }

    /**
     * Worker state for download request related logic.
     * 
     */
    private class RequestState extends WorkerState implements RequestManager.RequestCallback {

        /**
         * Snapshot taken at construction; later setTileManagers calls do not change this field.
         */
        private QueuedRequest[] tileManagers = getTileManagers();

        /**
         * False at the start, so the first run does not block. It is set when nothing is pending
         * or failed, letting run sleep until load queues a batch.
         */
        private boolean idle = false;

        /**
         * Set by processFailedRequests on the first error with code 5400 or 5404; run then drops
         * this state and restarts from InitiationState.
         */
        private boolean refreshRequested = false;

        /**
         * Requests handed to their owner with this state as callback and not yet answered; guarded
         * by queueLock in submitRequest and in the callbacks.
         */
        private Vector pendingRequests = new Vector();

        /**
         * Failed requests waiting for a retry decision, in the order they failed.
         */
        private Vector failedRequests = new Vector();

        private Object queueLock = new Object();

        /**
         * Registers the tile managers and this manager with the PrefetchManager before run hands
         * it any batch.
         */
        public RequestState() {
            tileRequestQueue.setLevels(tileManagers, LayerManager.this);
        }

        /**
         * Process failed request, generally reset the request state to pending, add for next retry.
         * And also trigger metadata source synchronization when necessary.
         */
        private void processFailedRequests() {
            // Takes failures from the front; each case below drops a request, retries it or puts
            // it back at the end.
            while (!failedRequests.isEmpty() && !isStopped()) {
                TileRequest request = (TileRequest) failedRequests.elementAt(0);
                failedRequests.removeElementAt(0);

                NBException e = request.exception;

                // metadataRequested belongs to LayerManager and is never cleared here, so only the
                // first such error starts a refresh. The early return skips the remaining failures
                // and new downloads, since run then replaces this state.
                if (e.getErrorCode() == 5400 || e.getErrorCode() == 5404) {
                    if (!metadataRequested) {
                        logDebug("Encouter 400 or 404, will triger get metadatasource.");
                        metadataRequested = true;
                        refreshRequested = true;
                        return;
                    }
                    else {
                        logDebug("Encouter 400 or 404 again, ignor.");
                        continue;
                    }
                }

                // These codes are dropped without retry.
                if (e.getErrorCode() == 5204 || e.getErrorCode() == 5500
                        || e.getErrorCode() == 5502) {
                    continue;
                }

                // Code 2004 is retried with no limit. Any other code is dropped once retryCount
                // has reached 3, so a request that fails again after its third retry is not
                // resubmitted.
                if (e.getErrorCode() != 2004 && request.retryCount == 3) {
                    continue; // Give up
                }

                // Failures younger than 2000 ms go back to the end of the list. The loop keeps
                // cycling over them until each is due or dropped, so unless stopped this call does
                // not return while any remain.
                if (System.currentTimeMillis() - request.lastRetryTime < 2000) {
                    failedRequests.addElement(request);
                }
                else {
                    // The retry is counted and the exception cleared before resubmitting;
                    // submitRequest skips a request still in pendingRequests.
                    request.retryCount++;
                    request.exception = null;
                    submitRequest(request);
                }
            }

            try {
                // Tops up new downloads from the PrefetchManager until eight are pending or it
                // returns null.
                while (pendingRequests.size() < MAX_PENDING_REQUESTS && !isStopped()) {
                    TileRequest request = tileRequestQueue.nextTileToDownload();

                    if (request == null) {
                        break;
                    }

                    submitRequest(request);
                }

                // Set under queueLock together with the list check. idle is cleared only when run
                // hands over a batch, so callbacks arriving later wake the worker but do not end
                // its wait.
                synchronized (queueLock) {
                    if (pendingRequests.isEmpty() && failedRequests.isEmpty()) {
                        idle = true;
                    }
                }
            }
            catch (NBException e) {
                logError(e.getMessage());
            }

        }

        /**
         * Start retrieve data for specified tile.
         * 
         * @param request The tile request.
         */
        private void submitRequest(TileRequest request) {
            // Checking pendingRequests and submitting under one lock keeps retries and top-ups
            // from sending the same request twice.
            synchronized (queueLock) {
                // A non-null result from the owner's submitRequest is read as stored data, as in
                // createItems and isReady, so only a null result starts a download with this state
                // as the callback.
                if (!pendingRequests.contains(request)
                        && request.listener.submitRequest(request) == null) {
                    request.listener.submitRequestWithCallback(request, this);

                    if (isDebug()) {
                        logDebug("Add Request:" + request);
                    }

                    pendingRequests.addElement(request);
                }
            }
        }

        @Override
        public void onRequestFailed(Attributed request, NBException e) {
            // Moves the request from pending to failed and stamps the time used for the 2000 ms
            // retry delay.
            synchronized (queueLock) {
                logWarn("Donwload tile:" + request + " fail. ErrorCode:" + e.getErrorCode());
                pendingRequests.removeElement(request);
                TileRequest tileRequest = (TileRequest) request;
                tileRequest.exception = e;
                tileRequest.lastRetryTime = System.currentTimeMillis();
                failedRequests.addElement(tileRequest);
            }
            if (DebugConfig.networkEnabled) {
                TileRequest r = (TileRequest) request;
                ConfigLog.writeTileDownloadFailure(r.getTileX(), r.getTileY(), r.getTileZ(), r.getSource(), e
                        .getErrorCode());
            }
            // Wakes run from its one-second wait so the failure is handled sooner.
            notifyWorkers();
        }

        @Override
        public void onRequestSucceeded(Attributed r, VersionedDataSource response) {
            synchronized (queueLock) {
                logDebug("Request response:" + r);
                pendingRequests.removeElement(r);
            }
            // Wakes run so the freed slot is refilled without waiting out the pause.
            notifyWorkers();
        }

        /**
         * Each pass sleeps while there is nothing to do, moves queued batches into the
         * PrefetchManager, processes failures and tops up downloads, then either restarts
         * configuration or pauses up to 1000 ms. The LayerManager monitor is the one that load and
         * notifyWorkers signal.
         */
        @Override
        public void run() {
            synchronized (LayerManager.this) {
                try {
                    // Blocks with no timeout only after processFailedRequests found nothing
                    // pending or failed; load wakes it by setting hasPendingBatches.
                    while ((!hasPendingBatches && idle) && !isStopped()) {
                        LayerManager.this.wait();
                    }
                }
                catch (InterruptedException ie) {
                    // Restores the interrupt status; stopWorker sets stopped before interrupting,
                    // and the check below sees it.
                    Thread.currentThread().interrupt();
                }

                if (isStopped()) {
                    return;
                }

                // Hand the queued batches over to the request queue.
                if (hasPendingBatches) {
                    // Done under the LayerManager monitor, so load cannot add a batch between this
                    // hand-over and the clear below.
                    for (int i = 0; i < pendingBatches.size(); i++) {
                        PrefetchBatch batch = (PrefetchBatch) pendingBatches.elementAt(i);
                        tileRequestQueue.addDownloadTask(batch.requestedTiles,
                            batch.fallbackTiles, batch.priority);
                    }

                    pendingBatches.removeAllElements();
                    hasPendingBatches = false;
                    // Clearing idle sends the next pass straight to processing instead of
                    // sleeping.
                    idle = false;
                }
            }

            processFailedRequests();

            // With the managers cleared, createItems returns nothing and isReady throws 9502 until
            // InitiationState builds new ones. The config is requested with the extra true
            // argument before that state makes its own request.
            if (refreshRequested) {
                tileRequestQueue.reset();
                setTileManagers(null);

                configManager.requestConfig(null, 0, true);
                // Posting the new state replaces this one, so its pending and failed lists are
                // dropped.
                postToWorker(new InitiationState());
            }
            else {
                synchronized (LayerManager.this) {
                    try {
                        // Paces the loop; load and notifyWorkers cut the pause short.
                        LayerManager.this.wait(1000);
                    }
                    catch (InterruptedException ie) {
                        Thread.currentThread().interrupt();
                    }
                }
            }
        }

    }

    /**
     * Create layer manager company with unified map scheme.
     * 
     * @param host the map provider information
     */
    public LayerManager(TileRequestConfig host) {
        mapHost = host;
        zoomLevel = mapHost.getZoomLevel();
        // Example: zoomLevel 10 with a shift of 7 gives 1 << 3 = 8, the modulus isReady applies to
        // pixel coordinates.
        tilesPerSide = 1 << (zoomLevel - tileZoomShift);
        tileScheme = TileSchemes.create();

        tileIndexer = new MapViewState2();
        tileIndexer.setZoomLevel(zoomLevel);

        configManager = host.getConfigManager();
        // This manager reaches each layer's request factory through buildTileParams and is
        // released in destroy.
        downloadManager = new DownloadManager2(host.getNetwork(), null, 5, 1, false);

        // The session serves as the timer that CachedConfigState completes when a fresh config
        // arrives.
        cacheTimer = host.getSession();

        // Starts the worker last, once every field the states read has been set.
        startWorker();
    }

    private boolean isDebug() {
        return Logger2.debugEnabled;
    }

    /**
     * Locks this LayerManager, the monitor RequestState.run waits on, so notifyAll reaches it.
     */
    private synchronized void notifyWorkers() {
        notifyAll();
    }

    /**
     * Does nothing if a worker exists. The first state is set before the thread starts, so
     * takeTask does not return null on the first pass.
     */
    private void startWorker() {
        if (workerThread != null) {
            return;
        }

        stopped = false;
        layerWorker = new LayerWorker();

        layerWorker.setTask(new InitiationState());

        workerThread = new NBThread(layerWorker, layerWorker.getClass()
                .getName());
        workerThread.start();

        logDebug("LayerManagerWorker is started.");
    }

    private void stopWorker() {
        if (workerThread == null) {
            return;
        }

        // stopped is set before the interrupt, so a state woken from its wait sees it; the join
        // returns once no state runs any more.
        stopped = true;
        workerThread.interrupt();

        try {
            workerThread.join();
        }
        catch (InterruptedException ie) {
        }

        // Clearing layerWorker makes later postToWorker calls throw IllegalStateException.
        workerThread = null;
        layerWorker = null;

        logDebug("LayerManagerWorker is stopped.");
    }

    private QueuedRequest createTileManager(TileSource source) {
        if (isDebug()) {
            logDebug("Create TileManager for layer:" + source.getType());
            logDebug("FullURL:" + source.getUrlTemplate());
            logDebug("TileTemplate:" + source.getPathTemplate());
            logDebug("LamIndex:" + source.getTileHeight());
            logDebug("Buget:" + source.getScale() * 1024);
            logDebug("DownloadPriority:" + source.getTileWidth());
            logDebug("Storepath:" + source.getStorageKey());
            logDebug("MinZoom:" + source.getMinZoom());
            logDebug("MaxZoom:" + source.getMaxZoom());
            logDebug("DsGenId:" + source.getAttribution());
        }

        LabeledTextPair factory = new LabeledTextPair(source.getUrlTemplate(), source
                .getPathTemplate());
        // Arguments follow the debug labels above: tile width as download priority, the type, tile
        // height as the layer index, the storage key, and whether the type is in the host's
        // fallback URL list.
        return new QueuedRequest(tileRequestFactory.create(factory,
                buildTileParams(source)), source.getTileWidth(), // Download task priority
            source.getType(), source.getTileHeight(), source
                    .getStorageKey(), isLayerListed(source.getType()));
    }

    /**
     * Keeps, in their order, the sources whose type is not in the host's base URL list and whose
     * zoom range includes zoomLevel. For example, zoomLevel 12 with minZoom 13 turns a layer off.
     */
    private Vector filterLayers(Vector list) {
        String[] excludedLayers = mapHost.getBaseUrls();

        if (isDebug() && excludedLayers != null) {
            for (int i = 0; i < excludedLayers.length; i++) {
                logDebug("Disable layer:" + excludedLayers[i]);
            }
        }

        Vector filterdList = new Vector();
        for (int i = 0; i < list.size(); i++) {
            TileSource source = (TileSource) list.elementAt(i);

            int state = STATE_ON;

            if (excludedLayers != null) {
                for (int j = 0; j < excludedLayers.length; j++) {
                    if (excludedLayers[j].equals(source.getType())) {
                        state = STATE_OFF;
                    }

                }
            }

            // Both bounds are inclusive: minZoom 12 and maxZoom 12 keep a layer on at zoomLevel
            // 12.
            if (zoomLevel < source.getMinZoom() || zoomLevel > source.getMaxZoom()) {
                if (isDebug()) {
                    logWarn("Zoom level not suitable, disable " + source.getType()
                            + "  userzoom:" + zoomLevel + " minzoom:" + source.getMinZoom()
                            + " maxzoom:" + source.getMaxZoom());
                }
                state = STATE_OFF;
            }

            if (state == STATE_ON) {
                filterdList.addElement(source);
            }
        }

        return filterdList;
    }

    /**
     * Parameters for the store request factory. Capacity is scale times 1024 as text, so scale 50
     * gives "51200".
     */
    private Hashtable buildTileParams(TileSource config) {
        Hashtable parameter = new Hashtable();

        parameter.put("PARA_KEY_DOWNLOAD_LEVEL", String.valueOf(0));
        parameter.put("PARA_KEY_DOWNLOAD_MANAGER", downloadManager);
        parameter.put("PARA_KEY_LAYERID", config.getType());
        parameter.put("PARA_KEY_STORE_ROOT", config.getStorageKey());
        parameter.put("PARA_KEY_STORE_CAPACITY",
            String.valueOf(config.getScale() * 1024));
        parameter.put("PARA_KEY_DS_GEN_ID", config.getAttribution());

        return parameter;
    }

    private void handleException(Exception e) {
        Logger2.logExceptionBit43Level1(e);
    }

    /**
     * Index 0 holds the base layer, and indices 1 onward hold the filtered layers sorted by
     * requestId. When no layer passes the filter, the array has length 1.
     */
    private QueuedRequest[] createTileManagers(ConfigManager.UnifiedMapConfiguration config) {
        logDebug("Start initiate TileManager.");

        Vector layers = filterLayers(config.layers);

        QueuedRequest requests[] = new QueuedRequest[layers.size() + 1];

        requests[0] = createTileManager(config.baseLayer);

        for (int i = 1; i < requests.length; i++) {
            requests[i] = createTileManager((TileSource) layers.elementAt(i - 1));
        }

        // Sort by sequence
        for (int i = 1; i < requests.length - 1; i++) {
            // Selection sort over indices 1 onward that leaves the base layer in place; requestIds
            // 3, 1, 2 after the base end as 1, 2, 3. The outer bound stops one short because the
            // last slot is settled by then.
            int smallest = i;
            for (int j = i + 1; j < requests.length; j++) {
                if (requests[j].requestId < requests[smallest].requestId) {
                    smallest = j;
                }
            }

            if (smallest != i) {
                QueuedRequest temp = requests[smallest];
                requests[smallest] = requests[i];
                requests[i] = temp;
            }
        }

        return requests;
    }

    /**
     * Replaces the task LayerWorker runs: the current state finishes its pass, and the next loop
     * iteration runs the new one.
     */
    private void postToWorker(Runnable task) {
        if (layerWorker == null) {
            throw new IllegalStateException("LayerManager worker is null.");
        }
        layerWorker.setTask(task);
    }

    /**
     * The worker thread to emulate message loop.
     * 
     * 
     */
    private class LayerWorker implements Runnable {
        /**
         * The current state, guarded by this worker's monitor through takeTask and setTask.
         */
        Runnable task = null;

        private synchronized Runnable takeTask() {
            return task;
        }

        public synchronized void setTask(Runnable r) {
            task = r;
        }

        @Override
        public void run() {
            // The same task runs again and again until it is replaced, which is why each state
            // re-checks its own flags on every run.
            while (!stopped) {
                try {
                    takeTask().run();
                }
                catch (Exception e) {
                    // An exception ends only the current pass; the same state is run again on the
                    // next iteration.
                    logError("Error in LayerManagerWorker:" + e.getMessage());
                    handleException(e);
                }
            }
        }
    }

    /**
     * True when type equals an entry of the host's fallback URL list; a null list gives false.
     */
    private boolean isLayerListed(String type) {
        String[] traffic = mapHost.getFallbackUrls();
        if (traffic != null) {
            for (int i = 0; i < traffic.length; i++) {
                if (type.equals(traffic[i])) {
                    return true;
                }
            }
        }

        return false;
    }

    private void logDebug(Object msg) {
        Logger2.logObjectBit43Level8(LOG_PREFIX + msg);
    }

    private void logError(Object msg) {
        Logger2.logObjectBit43Level1(LOG_PREFIX + msg);
    }

    private void logWarn(Object msg) {
        Logger2.logObjectBit43Level4(LOG_PREFIX + msg);
    }

    /**
     * Retrieve the request managers.
     * 
     * @return The tile/request pair list.
     */
    public synchronized QueuedRequest[] getTileManagers() {
        return tileManagers;
    }

    @Override
    public void load(MapProjection[] points, byte priority) {
        // Update cached map status and triger request if necessary
        PrefetchTile[] tiles = TileUtils.collectTiles(points, tileScheme, tileIndexer);
        // Tile conversion runs on the caller's thread; the batch is then queued and
        // RequestState.run is woken under the LayerManager monitor, and downloading happens later
        // on the worker.
        PrefetchTile[] fallbackTiles = TileUtils.rescaleTiles(tiles, zoomLevel, tileZoomShift);

        synchronized (this) {
            if (isDebug()) {
                logDebug("PrefetchActiveTiles:" + priority);
            }
            // Batches build up until the worker's next pass, which hands every queued batch over
            // in order.
            pendingBatches.addElement(new PrefetchBatch(tiles, fallbackTiles, priority));
            hasPendingBatches = true;
            notifyAll();
        }

        // Only when DebugConfig.networkEnabled is each requested and fallback tile written to the
        // request log.
        if (DebugConfig.networkEnabled) {
            for (int i = 0; i < tiles.length; i++) {
                ConfigLog.writeRequestTile((short) 47, tiles[i].level, tiles[i].column,
                    tiles[i].row);
            }

            for (int i = 0; i < fallbackTiles.length; i++) {
                ConfigLog.writeRequestTile(
                    (short) 47,
                    fallbackTiles[i].level,
                    fallbackTiles[i].column,
                    fallbackTiles[i].row);
            }
        }
    }

    /**
     * Switch layer requests queue.
     * 
     * @param managers The new request queue.
     */
    public synchronized void setTileManagers(QueuedRequest[] managers) {
        tileManagers = managers;
    }

    /**
     * For each position, probes every layer after the base one at the current zoom and returns
     * descriptors only where stored data exists; nothing is downloaded. Results are grouped by
     * layer, then by position order, and are empty when there are no managers.
     */
    @Override
    public TileDescriptor[] createItems(int[][] tilePositions) {
        Vector tiles = new Vector();

        QueuedRequest[] managers = getTileManagers();

        if (managers != null) {
            // managers[0] holds the LAM layer, so start from the second one.
            for (byte i = 1; i < managers.length; i++) {

                for (int j = 0; j < tilePositions.length; j++) {
                    int tilex = tilePositions[j][0];
                    int tiley = tilePositions[j][1];

                    TileRequest tileRequest = new TileRequest(tilex, tiley, zoomLevel,
                            managers[i].url, null, -1);

                    VersionedDataSource ds = managers[i].owner.submitRequest(tileRequest);

                    if (ds != null) {
                        // The path joins the manager tag with the source name, so tag "t" and name
                        // "a.png" give "t/a.png".
                        String path = managers[i].tag + "/"
                                + ds.getSourceName();
                        tiles.addElement(new TileDescriptor(path, managers[i].url, tilex,
                                tiley, zoomLevel));
                    }
                }
            }
        }

        TileDescriptor[] retArray = new TileDescriptor[tiles.size()];
        for (int k = 0; k < tiles.size(); k++) {
            retArray[k] = (TileDescriptor) tiles.elementAt(k);
        }
        if (isDebug()) {
            logDebug("tiledisplay ==========================");
            for (int j = 0; j < tilePositions.length; j++) {
                logDebug("RequestTile:    " + tilePositions[j][0] + "_"
                        + tilePositions[j][1]);
            }

            for (int i = 0; i < retArray.length; i++) {
                logDebug("ExistTile    :" + retArray[i]);
            }

            logDebug("tiledisplay  ==========================");

        }

        return retArray;
    }

    /**
     * Destroy and release system resources.
     */
    @Override
    public void destroy() {
        // The worker is stopped first, so no state uses the download manager after it is
        // destroyed.
        stopWorker();

        if (downloadManager != null) {
            downloadManager.destroy();
            downloadManager = null;
        }

        logDebug(LayerManager.class.getName() + " destroyed.");
    }

    /**
     * Check one pixel in specific layer type A
     * 
     * @param pixelx The pixel coordinate on X axle.
     * @param pixely The pixel coordinate on Y axle.
     * @param type The layer index of type A.
     */
    @Override
    public boolean isReady(int pixelx, int pixely, int type) throws NBException {
        // On a miss, the tile is read from the base layer's store and cached under this key; on a
        // hit, only its access time is refreshed.
        PrefetchTile tileKey = TileUtils.toTileIndex(pixelx, pixely, zoomLevel, tileZoomShift);

        CachedTile tile = (CachedTile) tileCache.get(tileKey);

        if (tile == null) {
            // Evicts the entry with the oldest lastAccessTime before loading, which keeps the
            // cache at four tiles or fewer. If the load below then throws, the cache stays one
            // short.
            if (tileCache.size() == CACHE_CAPACITY) /* Cache full */{
                Enumeration elements = tileCache.elements();
                CachedTile keep = (CachedTile) elements.nextElement();
                while (elements.hasMoreElements()) {
                    CachedTile temp = (CachedTile) elements.nextElement();

                    if (temp.lastAccessTime < keep.lastAccessTime) {
                        keep = temp;
                    }
                }

                tileCache.remove(keep.tileKey);
            }

            QueuedRequest[] managers = getTileManagers();
            // Before the first config, or during a refresh, there are no managers, and this is
            // reported like a missing tile with code 9502.
            if (managers == null) {
                throw new NBException(9502, "Lam tile is not exist:"
                        + tileKey + " when check:" + pixelx + "_" + pixely + " LamIndex:"
                        + type);
            }
            // toTileIndex stores x, y and zoom in level, column and row, the order TileRequest takes.
            TileRequest request = new TileRequest(tileKey.level, tileKey.column,
                    tileKey.row, managers[0].url, null, -1);

            // managers[0] is reserved for lam type a
            VersionedDataSource stream = managers[0].owner.submitRequest(request);

            // Only stored data is read; a missing tile is not downloaded here and throws 9502.
            if (stream == null) {
                throw new NBException(9502, "Lam tile is not exist:"
                        + tileKey + " when check:" + pixelx + "_" + pixely + " LamIndex:"
                        + type);
            }

            // Only the PNG content extracted from the stream is cached.
            tile = new CachedTile(tileKey, System.currentTimeMillis(), TileUtils2
                    .extractPng(stream));

            tileCache.put(tileKey, tile);
        }
        else {
            tile.lastAccessTime = System.currentTimeMillis();
        }
        // The bit is tested at coordinates taken modulo tilesPerSide; with tilesPerSide 8, pixel
        // (21, 9) is tested at (5, 1) in layer type.
        return TileUtils2.isBitSet(tile.data, type, pixelx % tilesPerSide,
            pixely % tilesPerSide);
    }
}
