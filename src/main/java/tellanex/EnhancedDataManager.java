/*
 * Manages locally stored map datasets for selected cities. initialize() builds a metadata
 * repository, a dataset store, a download queue and a metadata sync from the supplied parameters.
 * Most public calls post a Task through NavContext.postEventSimple, so their state changes run
 * later on that dispatcher rather than on the caller's thread. Metadata and manifest replies
 * arrive through the listeners wired in createMetadataSync. Once the manifest is ready, city
 * preload runs as a chain: each onResult resolves the next dataset and hands it to
 * downloadNextDataset until none is left and onDownloadComplete sets status 3. Network events
 * drive pause, resume and the download policy through updateDownloadStatus. Calls guarded by
 * checkInitialized throw between reset and initialize, and selecting cities requires valid
 * metadata, so startLoading must have completed first.
 */
package tellanex;

import com.jalnetec.nb.DataManager;
import com.jalnetec.nb.NBException;
import com.jalnetec.nb.NBRequest;
import com.jalnetec.nb.RequestListener;
import com.jalnetec.nb.data.DataItem;
import com.jalnetec.nb.data.DataSource;
import com.jalnetec.nb.data.ProjectionInfo;
import com.jalnetec.nb.data.TileBox;
import com.jalnetec.pal.network.NetworkInfo2;
import com.jalnetec.pal.network.NetworkListener;

import java.util.Vector;

import evridor.sdk.CityInfo;
import evridor.sdk.ConnectionStatus;
import evridor.sdk.CouponResultListener;
import evridor.sdk.DataStorageStats;
import evridor.sdk.DatasetCache;
import evridor.sdk.EnhancedDataManagerParameters;
import evridor.sdk.LocalStore;
import evridor.sdk.LocationEventListener;
import evridor.sdk.Logger2;
import evridor.sdk.MetadataSync;
import evridor.sdk.NavContext;
import evridor.sdk.NetworkStatusMonitor;
import evridor.sdk.NodeFactory;
import evridor.sdk.PlaceRepository;
import evridor.sdk.QueryParams;
import evridor.sdk.RequestStats;
import evridor.sdk.ResponseListener3;
import evridor.sdk.ResultListener8;
import evridor.sdk.SessionController;
import evridor.sdk.Task;
import evridor.sdk.TileCallback2;
import evridor.sdk.ByteFolder;

/**
* 
* Local data items management
* 
*/
public class EnhancedDataManager extends evridor.sdk.EnhancedDataManager implements DataManager, NetworkListener, TileCallback2 {

    /**
     * cityDownloadStatus value while city preload runs; it is set when the manifest reply is ready
     * or on resume, and it gates progress reports and deleteItems scheduling.
     */
    private static final int STATUS_IN_PROGRESS = 1;

    /**
     * downloadPolicy value under which applyDownloadPolicy rolls the queue back when not paused
     * and opens it when paused.
     */
    private static final int PROCESS_ALL_POLICY = 0;

    /**
     * downloadPolicy value under which applyDownloadPolicy opens the queue in both paused and
     * unpaused states.
     */
    private static final int ONDEMAND_ONLY_POLICY = 1;

    /**
     * Serves two fields: as cityDownloadStatus it marks a paused preload, and as downloadPolicy
     * (set by flush) it makes applyDownloadPolicy close the queue and stops downloadNextDataset
     * from scheduling city items.
     */
    private static final int STATUS_PAUSED = 2;

    /**
     * Read through getCount(); changed only through setCityDownloadStatus, which takes 0 on init,
     * reset and cancel, 1 in progress, 2 paused and 3 after onDownloadComplete.
     */
    private int cityDownloadStatus;

    private static final String LOG_PREFIX = "[EDM] ";
    
    /**
     * 30 * 60 * 1000 = 1,800,000 ms, the length of the window in which shouldRetryAfterError
     * allows at most MAX_RETRY_COUNT restarts.
     */
    private static final long RETRY_WINDOW_MILLIS = 30L * 60 * 1000;
    
    /**
     * Used for two separate entries in buildMetadataKeys.
     */
    private static final String FORMAT_ZIP = "zip";
    
    /**
     * Created in initialize and nulled by reset. It supplies categories, base dataset ids, pinned
     * and shared checks, and the stats object that progress reports mutate.
     */
    private PlaceRepository metadata;

    /**
     * Derived from metadata in initialize. It receives the preload location, added and removed
     * cities, version updates and failures, and resolveRequest picks the next dataset to download.
     */
    private ResponseListener3 datasetStore;

    /**
     * Built from syncSettings. It reads stored bytes, paths and sources, and it is the target of
     * every download scheduling call (removeItems, deleteItems, updateItems, commit).
     */
    private LocalStore downloadQueue;

    private QueryParams syncSettings;

    /**
     * Created lazily by createManifestSync and set back to null by the manifest-ready path and by
     * several error and cancel callbacks, so each user checks for null and re-creates it.
     */
    private SessionController manifestSync;

    /**
     * Built once per initialize; createManifestSync wraps it, so it must exist before any
     * manifestSync is created.
     */
    private MetadataSync metadataSync;

    /**
     * Set through addCallback and cleared by reset. It receives progress, per-city status,
     * completion, cancel and error events; isEnabled restores it after its rebuild, while reset2
     * does not.
     */
    private LocationEventListener clientListener;
    
    /**
     * Set through addListener. It receives metadata request events and the copied city list after
     * each metadata reply.
     */
    private CouponResultListener dataSyncListener;

    /**
     * True once onStatusChanged reports readyState; requestManifestIfNeeded then returns true at
     * once. Selecting cities, a metadata reply, stopLoading and reset clear it.
     */
    private boolean manifestReceived;
    
    /**
     * Last dataset handed to downloadNextDataset, compared against the next one to tell a repeat
     * from a new dataset.
     */
    private DataItem currentDataset;
    
    /**
     * Defensive copy of the last list passed to addDataItems; the manifest error and timeout
     * handlers reuse it to re-run the selection.
     */
    private CityInfo[] selectedCities;
    
    /**
     * Tracks in-flight preload items and their received bytes; getTotal feeds the downloading
     * figure in progress reports and getStatus.
     */
    private DatasetCache progressTracker;

    /**
     * Set as the last step of initialize and cleared by reset; checkInitialized throws while it is
     * false.
     */
    private boolean initialized = false;

    /**
     * One of 0, 1 or 2 (see the policy constants); refresh, clearCache and flush set it and then
     * call applyDownloadPolicy.
     */
    private int downloadPolicy = 0;

    /**
     * Starts from config.getLocation() and can be replaced by applyRequest; it is handed to
     * datasetStore.onData in initialize and on every city selection.
     */
    private com.jalnetec.nb.data.Location preloadOptions;

    /**
     * Set by addFilter. onNetworkChanged ignores events until it is set, because
     * updateDownloadStatus dereferences it directly.
     */
    private ConnectionStatus networkStatus;

    /**
     * Counts retries granted inside the current window; reset does not touch it, so the count
     * survives a rebuild.
     */
    private int errorCount;

    /**
     * Starts at 0, so the first qualifying error always finds the window elapsed and opens a new
     * one.
     */
    private long lastErrorTime;
    
    /**
     * Counts consecutive re-requests of the same dataset in downloadNextDataset and goes back to 0
     * when a different dataset arrives; it is only logged.
     */
    private long retryCount = 0;
    
    private static final int MAX_RETRY_COUNT = 3;

    /**
     * NavContext's store; it supplies connection info for connection type 0, and destroy removes
     * this listener from it.
     */
    private NetworkStatusMonitor networkManager;

    /**
     * Parameters read by initialize and the builders it calls; reset leaves it set, so reset2 and
     * isEnabled can rebuild from it.
     */
    private EnhancedDataManagerParameters config;
    
    /**
     * The manager registers with NavContext and the network store before initialize() runs. The
     * listener registrations are never undone by reset(); destroy() undoes them.
     */
    public EnhancedDataManager(EnhancedDataManagerParameters params) {
        logError(params);
        // initialize reads config for every factory call, so it has to be assigned before
        // initialize runs.
        config = params;
        NavContext.getInstance().addListener(this);
        networkManager = NavContext.getInstance().getStore();
        networkManager.addListener(this);
        initialize();
    }

    /**
     * Returns true only when the manifest was already received; any other path returns false. With
     * valid metadata it ensures manifestSync exists and calls stop() when a manifest is still
     * needed. With refreshCache true a running sync counts as not needing one; with false only a
     * ready sync does. Invalid metadata returns false without creating anything.
     */
    private boolean requestManifestIfNeeded(boolean refreshCache) {
        if (this.manifestReceived) {
            return true;
        }
        if (!metadata.isValid()) {
            return false;
        }
        if (manifestSync == null) {
            createManifestSync();
        }
        boolean needsManifest = false;
        if (refreshCache) {
            needsManifest = (!manifestSync.isRunning() && !manifestSync.isReady());
        } else {
            needsManifest = !manifestSync.isReady();
        }
        if (needsManifest) {
            logError("manifest has not been received: requesting manifest");
            manifestSync.stop();
        }
        return false;
    }

    /**
     * The stats object comes from metadata.getSettings() and is updated in place. The error count
     * and city are captured before posting, so the task reports values from call time. The local
     * errorCount is the stats object's count, not the retry field. A null item skips the per-city
     * status.
     */
    private void notifyDownloadProgress(final DataItem downloadedItem) {
        if (clientListener == null) {
            return;
        }
        DataStorageStats stats = (DataStorageStats) metadata.getSettings();
        stats.setDownloading(progressTracker.getTotal());
        logError("onDownloadProgress: download progress: " + stats);
        final int errorCount = stats.getErrorCount();
        final CityInfo currentCity = downloadedItem != null ? metadata.getCategory(downloadedItem) : null;
        NavContext.postEventSimple(new Task() {
            @Override
            public void execute() {
                // Overall progress is reported only while in progress under policy 0, the same
                // condition isClosed returns; the per-city status below is sent regardless.
                if (getCount() == STATUS_IN_PROGRESS && downloadPolicy == PROCESS_ALL_POLICY) {
                    if (clientListener != null) {
                        clientListener.onRequestProgress(errorCount, null);
                    }
                } else {
                    logError("onDownloadProgress: city download not in progress, ignored");
                }
                if (currentCity != null && clientListener != null) {
                    // A copy is passed so the listener cannot change the city held in metadata.
                    clientListener.onFixStatus(currentCity.getDownloadPercent(), new CityInfo(currentCity));
                }
            }
        });
    }

    /**
     * A null item means the store has nothing left, which ends preload through onDownloadComplete.
     * A repeat of currentDataset that is still pending (a type 0 item while the queue is open, or
     * an item the queue still calls valid) returns without re-requesting; a repeat that is no
     * longer pending counts as a retry. Any other item resets retryCount.
     */
    private void downloadNextDataset(DataItem downloadedItem) {
        if (downloadedItem == null) {
            logError("No more dataset to update");
            onDownloadComplete();
            return;
        }
        if (currentDataset != null) {
            if (downloadedItem.equals(currentDataset)) {
                if ((downloadedItem.getDatasetType() == 0 && downloadQueue.isOpen())
                        || downloadQueue.isItemValid(downloadedItem)) {
                    logWarning("Current dataset still pending " + currentDataset);
                    return;
                }
                retryCount++;
                logWarning("Retry count: " + retryCount + " currentDataset:" + currentDataset);
            } else {
                logWarning("NewDataset:" + downloadedItem);
                retryCount = 0;
            }
        }
        logWarning("Download next dataset: " + downloadedItem);
        currentDataset = downloadedItem;
        final byte datasetType = downloadedItem.getDatasetType();
        final String datasetId = downloadedItem.getDatasetId();
        final String baseDatasetId = metadata.getPhone();
        // Type 2 items, and type 3 items whose id equals metadata.getPhone() (the id
        // getMjoDatasetId returns), go through removeItems in every status. Other items go through
        // deleteItems only while in progress and not under policy 2; otherwise the chain stops
        // here.
        if ((datasetType == 2)
                || ((datasetType == 3) && datasetId.equalsIgnoreCase(baseDatasetId))) {
            downloadQueue.removeItems(new DataItem[]{downloadedItem});
        } else if ((getCount() == STATUS_IN_PROGRESS) && (downloadPolicy != STATUS_PAUSED)) {
            downloadQueue.deleteItems(new DataItem[]{downloadedItem});
        } else {
            logError("City preload is not in progress, skip update next dataset");
        }
    }

    private void setSelectedCities(CityInfo[] aCityList) {
        // Stored as a copy so that later changes to the caller's array do not alter the retry
        // list.
        selectedCities = copyCities(aCityList);
        logError("Cities selected:");
        logCities(selectedCities);
    }
    
    private void setCityDownloadStatus(int newStatus) {
        logError("change city download status from " + cityDownloadStatus + " to " + newStatus);
        cityDownloadStatus = newStatus;
    }

    /**
     * Null or empty input yields an empty array, never null; each entry is cloned through the
     * CityInfo copy constructor.
     */
    private CityInfo[] copyCities(CityInfo[] cityList) {
        if (cityList == null || cityList.length == 0) {
            return new CityInfo[0];
        }
        CityInfo[] allCities = new CityInfo[cityList.length];
        for (int i = 0; i < cityList.length; i++) {
            allCities[i] = new CityInfo(cityList[i]);
        }
        return allCities;
    }
    
    /**
     * The three log helpers differ only in Logger2 level; logError also carries routine trace
     * messages, not only errors.
     */
    private void logError(Object message) {
        Logger2.logObjectBit38Level8(LOG_PREFIX + message);
    }

    /**
     * Collects the ids of entries whose isSelected is false and, if any exist, unlocks them in the
     * queue and drops them from the progress tracker. For example, cities A (selected) and B (not
     * selected) yield ["B"]. A list with every entry selected returns without touching the queue.
     */
    private void pauseUnselectedCities(CityInfo[] aCityList) {
        String cityId;
        Vector unselectedCities = new Vector();
        for (int i = 0; i < aCityList.length; i++) {
            cityId = aCityList[i].getCityId();
            if (!aCityList[i].isSelected()) {
                logError("Prepare to pause: " + cityId);
                unselectedCities.addElement(cityId);
            }
        }
        if (unselectedCities.size() == 0) {
            return;
        }
        String[] unselected = new String[unselectedCities.size()];
        unselectedCities.copyInto(unselected);
        downloadQueue.unlockNames(unselected);
        progressTracker.setDatasetIds(unselected);
        progressTracker.removeDatasets(unselected);
    }
    
    private void logInfo(Object message) {
        Logger2.logObjectBit38Level1(LOG_PREFIX + message);
    }

    private void logCities(CityInfo[] cities) {
        if (cities != null && cities.length > 0) {
            logError("Number of cities: " + cities.length);
            for (int i = 0; i < cities.length; i++) {
                logError("City " + i + " :" + cities[i]);
            }
        } else {
            logError("Number of cities: 0");
        }
    }

    /**
     * The order is required: metadata comes first because datasetStore, syncSettings.origin,
     * checkBaseDatasets and metadataSync all read it, and the queue needs syncSettings. Status,
     * manifest flag, tracker and policy are reset, but listeners are left as they are. The
     * constructor, reset2 and isEnabled all call this.
     */
    public void initialize() {
        logError("init");
        metadata = NodeFactory.createExpression(buildMetadataKeys(), config.getNbgmVersion());
        datasetStore = NodeFactory.asLiteral(metadata);
        preloadOptions = config.getLocation();
        if (preloadOptions != null) {
            datasetStore.onData(preloadOptions);
        }
        syncSettings = createSyncSettings();
        downloadQueue = NodeFactory.createCollection(syncSettings);
        checkBaseDatasets();
        metadataSync = createMetadataSync();
        setCityDownloadStatus(0);
        manifestReceived = false;
        progressTracker = new DatasetCache();
        downloadPolicy = 0;
        initialized = true;
    }

    private void logWarning(Object message) {
        Logger2.logObjectBit38Level4(LOG_PREFIX + message);
    }

    /**
     * Only codes 5404 and 9450 can be retried, and at most 3 times per window. Trace: the first
     * error at time T finds the window elapsed, sets the count to 0 and then 1, and starts the
     * window at T. Errors two and three within 30 minutes raise the count to 2 and 3. A fourth
     * fails 3 < 3 and is refused until the window measured from T has passed. A null exception
     * throws.
     */
    private boolean shouldRetryAfterError(NBException e) {
        if (e == null) {
            throw new IllegalArgumentException("invalid NBException");
        }
        int errorCode = e.getErrorCode();
        boolean shouldRetry = false;
        if ((errorCode == 5404)
                || (errorCode == 9450)) {
            long now = System.currentTimeMillis();
            // Allow 3 retries per 30 minute window
            if (now - lastErrorTime > RETRY_WINDOW_MILLIS) {
                // Reset the error count
                errorCount = 0;
                lastErrorTime = now;
                shouldRetry = true;
            } else if (errorCount < MAX_RETRY_COUNT) {
                shouldRetry = true;
            }
            if (shouldRetry) {
                errorCount++;
            }
        }
        return shouldRetry;
    }
    
    /**
    * Check whether the dataset is already downloaded.
    * 
    * @param datasetItem Dataset item to test if it is downloaded already
    * 
    * @return TRUE if the dataset was found on the storage
    */
    private boolean checkDatasetDownloaded(DataItem datasetItem) {
        // Returns false when persistent storage is unavailable or metadata is null. A missing item
        // with a non-null id also gets its pending request cancelled on datasetStore, so this
        // availability check has a side effect.
        if (!evridor.sdk.PersistentStore.storeAvailable) {
            return false;
        }
        if (metadata != null) {
            DataItem base = DataItem.create(datasetItem.getDatasetType(), datasetItem.getDatasetId());
            // Test if the dataset is already downloaded
            if (downloadQueue.isItemPresent(base)) {
                return true;
            }
            if (base.getDatasetId() != null) {
                datasetStore.cancelRequest(base);
            }
        }
        return false;
    }
    
    /**
     * Unlike onDestroy it calls masterClear on the sync and the queue, and hasInbox on metadata
     * (its result is discarded). reset then leaves the manager uninitialized, so reset2 calls
     * initialize right after.
     */
    private void masterClear() {
        logError("onMasterClear begin");
        setCityDownloadStatus(0);
        if (manifestSync != null) {
            manifestSync.masterClear();
            manifestSync = null;
        }
        if (downloadQueue != null) {
            downloadQueue.masterClear();
            downloadQueue = null;
        }
        datasetStore = null;
        if (metadata != null) {
            metadata.hasInbox();
            metadata = null;
        }
        reset();
        logError("onMasterClear end");
    }

    /**
     * Releases the sync, the queue and metadata through destroy() and resets all state. Listener
     * registrations are untouched, and nothing re-initializes, except in isEnabled, which calls
     * initialize itself.
     */
    private void onDestroy() {
        logError("onDestroy begin");
        if (manifestSync != null) {
            manifestSync.destroy();
            manifestSync = null;
        }
        if (downloadQueue != null) {
            downloadQueue.destroy();
            downloadQueue = null;
        }
        datasetStore = null;
        if (metadata != null) {
            metadata.destroy();
            metadata = null;
        }
        reset();
        logError("onDestroy end");
    }
    
    /**
     * Leaves config, networkStatus, networkManager, errorCount and lastErrorTime unchanged, so a
     * rebuild keeps its parameters, its network state and the current retry window.
     */
    private void reset() {
        metadata = null;
        datasetStore = null;
        downloadQueue = null;
        syncSettings = null;
        manifestSync = null;
        metadataSync = null;
        clientListener = null;
        dataSyncListener = null;
        progressTracker = null;
        downloadPolicy = 0;
        initialized = false;
        setCityDownloadStatus(0);
        manifestReceived = false;
        currentDataset = null;
        retryCount = 0;
        selectedCities = null;
        preloadOptions = null;
    }

    /**
     * Maps status and policy to one queue call. When paused, policies 0 and 1 open the queue and
     * policy 2 closes it. When not paused, policy 0 rolls back, policy 1 opens and policy 2
     * closes. Any other policy value is only logged. Each status or policy change in pause,
     * resume, refresh, clearCache and flush is followed by this call.
     */
    private void applyDownloadPolicy() {
        if (getCount() == STATUS_PAUSED) {
            if (downloadPolicy == PROCESS_ALL_POLICY) {
                logError("City download paused, process all requests -> on demand only");
                downloadQueue.open();
            } else if (downloadPolicy == ONDEMAND_ONLY_POLICY) {
                logError("City download paused, process on demand only");
                downloadQueue.open();
            } else if (downloadPolicy == STATUS_PAUSED) {
                logError("City download paused, process ondemand non-city requests only");
                downloadQueue.close();
            } else {
                logWarning("City download paused, allowed downloads unknown: " + downloadPolicy);
            }
        } else {
            if (downloadPolicy == PROCESS_ALL_POLICY) {
                logError("City download not paused, process all requests");
                downloadQueue.rollback();
            } else if (downloadPolicy == ONDEMAND_ONLY_POLICY) {
                logError("City download not paused, process ondemand requests only");
                downloadQueue.open();
            } else if (downloadPolicy == STATUS_PAUSED) {
                logError("City download not paused, process ondemand non-city requests only");
                downloadQueue.close();
            } else {
                logWarning("City download not paused, allowed downloads unknown: "
                    + downloadPolicy);
            }
        }
    }

    /**
     * The results are discarded; the effect is that checkDatasetDownloaded cancels any pending
     * request for a base dataset that is not present yet. The type 2 id is the one getEcmDatasetId
     * returns, and the type 3 id the one getMjoDatasetId returns.
     */
    private void checkBaseDatasets() {
        // checking for address always
        checkDatasetDownloaded(DataItem.create((byte) 2, metadata.getAddress()));
        // checking phone dataset always
        checkDatasetDownloaded(DataItem.create((byte) 3, metadata.getPhone()));
    }

    /**
     * Finds cities with some downloaded data whose type 0 item is not present in the queue and
     * reports them to datasetStore.onItemsRemoved. For example, with A (total 5, present), B
     * (total 3, absent) and C (total 0), only B is reported. It returns early when storage is
     * unavailable, when there are no categories, or when nothing is missing.
     */
    private void queueMissingCityItems() {
        if (!evridor.sdk.PersistentStore.storeAvailable) {
            return;
        }
        CityInfo category[] = metadata.getCategories();
        if (category == null) {
            return;
        }
        Vector v = new Vector(category.length);
        for (int i = 0; i < category.length; i++) {
            if (category[i].getDownloadedTotal() > 0) {
                DataItem base = DataItem.create((byte) 0, category[i].getCityId());
                if (!downloadQueue.isItemPresent(base)) {
                    v.addElement(category[i]);
                }
            }
        }
        if (v.isEmpty()) {
            return;
        }
        CityInfo missingItems[] = new CityInfo[v.size()];
        v.copyInto(missingItems);
        datasetStore.onItemsRemoved(missingItems);
    }

    /**
     * The seven entries are positional and go to NodeFactory.createExpression together with the
     * NBGM version; the third and fourth entries are both FORMAT_ZIP.
     */
    private String[] buildMetadataKeys() {
        return new String[]{
            config.getSarFormat(),
            config.getEcmFormat(),
            FORMAT_ZIP,
            FORMAT_ZIP,
            config.getTextureFormat(),
            config.getRealisticSignFormat(),
            config.getSpeedLimitSignFormat()
        };
    }

    /**
     * Each field is taken from the config getter on the same line. timeoutMs is fixed at 1, origin
     * requires metadata to be built already, and routeOptions passes this manager, which
     * implements TileCallback2.
     */
    private QueryParams createSyncSettings() {
        QueryParams settings = new QueryParams();
        settings.clientId = config.getEcmCachePath();
        settings.serverUrl = config.getMotorwayJunctionCachePath();
        settings.retryCount = config.getConnectionTimeout();
        settings.locale = config.getSarPath();
        settings.maxAlternatives = config.getMinZoom();
        settings.userAgent = config.getSpeedLimitSignPath();
        settings.priority = config.getMaxZoom();
        settings.transactionId = config.getSpecialRegionSignPath();
        settings.port = config.getThreadCount();
        settings.maxResults = config.getRetryCount();
        settings.apiKey = config.getTexturePath();
        settings.network = config.getConnectionHandler();
        settings.includeTraffic = config.isDownloadEnabled();
        settings.timeoutMs = 1;
        settings.origin = metadata;
        settings.routeOptions = this;
        // When a GUID is required and the session has an encoder, its password combines the
        // transport's authentication token, the device unique id and the configured GUID; a null
        // encoder leaves no password set.
        if (config.isGuidRequired()) {
            settings.filter = NavContext.getInstance().getSession().getEncoder();
            if (settings.filter != null) {
                settings.filter.setPassword(ByteFolder.combine(
                    NavContext.getInstance().getTransportInfo().getAuthenticationToken(),
                    NavContext.getInstance().getTransportInfo().getDeviceUniqueId(),
                    config.getGuid()));
            }
        }
        return settings;
    }

    /**
     * The client is notified and the queue reset only from status 1 or 2. The status becomes 3 in
     * every case, including from 0.
     */
    private void onDownloadComplete() {
        logError("onDownloadComplete: download complete");
        if (getCount() == STATUS_IN_PROGRESS || getCount() == STATUS_PAUSED) {
            if (clientListener != null) {
                clientListener.onRequestComplete(null);
            }
            downloadQueue.reset();
        } else {
            logError("onDownloadComplete: city download not in progress or paused, ignored");
        }
        setCityDownloadStatus(3);
    }

    private void selectCurrentCities() {
        // Restarts the chain from the first place in metadata; if there is none,
        // downloadNextDataset takes the completion path.
        DataItem nextDataset = metadata.getFirstPlace();
        downloadNextDataset(nextDataset);
    }

    /**
     * Reads metadata and datasetStore, so initialize calls it only after both exist. The three
     * listeners it installs drive the rest of the lifecycle: the sync listener advances downloads,
     * and the two request listeners forward events and clean up manifestSync.
     */
    private MetadataSync createMetadataSync() {
        MetadataSync metadataSync = new MetadataSync();
        metadataSync.setCountry(config.getCountry());
        metadataSync.setLanguage(config.getLanguage());
        metadataSync.setMetadata(metadata);
        metadataSync.setNbContext(config.getNbContext());
        metadataSync.setEcmEnabled(config.isEcmEnabled());
        metadataSync.setMjoEnabled(config.isMjoEnabled());
        metadataSync.setSarEnabled(config.isSarEnabled());
        metadataSync.setTextureEnabled(config.isTextureEnabled());
        metadataSync.setSpeedLimitSignEnabled(config.isSpeedLimitSignEnabled());
        metadataSync.setDatasetStore(datasetStore);
        metadataSync.setScreenHeight(config.getScreenHeight());
        metadataSync.setScreenWidth(config.getScreenWidth());
        metadataSync.setScreenResolution(config.getScreenResolution());
        metadataSync.setSyncListener(new ResultListener8() {
            @Override
            public void onStatusChanged(boolean readyState, java.lang.String cityFixed) {
                logError("manifest reply received, city download status: " + getCount()
                    + ",allManifestsDownloaded: " + readyState);
                // When every manifest is in, the flag is set and, unless paused, preload starts at
                // status 1. A paused preload keeps status 2 and continues on resume. manifestSync
                // is dropped in both cases, so the next use builds a new one.
                if (readyState) {
                    manifestReceived = true;
                    if (getCount() != STATUS_PAUSED) {
                        setCityDownloadStatus(STATUS_IN_PROGRESS);
                        selectCurrentCities();
                    }
                    manifestSync = null;
                } else {
                    // A partial reply still updates the items metadata lists as favorites and
                    // reports status for the city that was just fixed.
                    DataItem updated[] = metadata.getFavorites();
                    if (updated != null && updated.length != 0) {
                        downloadQueue.updateItems(updated);
                    }
                    if (cityFixed != null) {
                        CityInfo currentCity = metadata.findCategory(cityFixed);
                        if (currentCity != null && clientListener != null) {
                            clientListener.onFixStatus(currentCity.getDownloadPercent(),
                                    new CityInfo(currentCity));
                        }
                    }
                }
            }

            @Override
            public void onDataReceived(DataItem[] texture) {
                logError("metadata reply received");
                // Commits the queue, re-reports cities whose data is missing from the queue, sends
                // the city list, and starts updating each texture item through removeItems.
                // Afterwards the manifest flag is cleared and requestManifestIfNeeded(false) runs,
                // which calls stop() on a sync that is not ready.
                downloadQueue.commit();
                queueMissingCityItems();
                if (dataSyncListener != null) {
                    CityInfo aCityList[] = metadata.getCategories();
                    logError("Cities received:");
                    logCities(aCityList);
                    dataSyncListener.onResults(copyCities(aCityList));
                }
                if (texture != null) {
                    for (int i = 0; i < texture.length; i++) {
                        logError("start updating dataset " + texture[i]);
                    }
                    downloadQueue.removeItems(texture);
                } else {
                    logError("onMetadataReceived: no texture to update");
                }
                DataItem[] recents = metadata.getRecents();
                if (recents != null && recents.length != 0) {
                    downloadQueue.updateItems(recents);
                }
                manifestReceived = false;
                requestManifestIfNeeded(false);
            }
        });
        // Forwards metadata request events to dataSyncListener. Cancel, error and timeout drop
        // manifestSync and commit the queue, completion only commits, and a timeout is reported to
        // the listener as a cancel.
        metadataSync.setMetadataRequestListener(new RequestListener() {
            @Override
            public void onRequestCancelled(NBRequest request) {
                logError("metadata query cancelled");
                if (dataSyncListener != null) {
                    dataSyncListener.onRequestCancelled(request);
                } else {
                    logError("onRequestCancelled: dataSyncListener null");
                }
                manifestSync = null;
                downloadQueue.commit();
            }

            @Override
            public void onRequestComplete(NBRequest request) {
                logError("metadata query complete");
                if (dataSyncListener != null) {
                    dataSyncListener.onRequestComplete(request);
                } else {
                    logError("onRequestComplete: dataSyncListener null");
                }
                downloadQueue.commit();
            }

            @Override
            public void onRequestError(NBException e, NBRequest request) {
                logInfo("metadata query error:" + e);
                if (dataSyncListener != null) {
                    dataSyncListener.onRequestError(e, request);
                } else {
                    logError("onRequestError: dataSyncListener null");
                }
                manifestSync = null;
                downloadQueue.commit();
            }

            @Override
            public void onRequestProgress(int progress, NBRequest request) {
                logError("metadata query in progress " + progress);
                if (dataSyncListener != null) {
                    dataSyncListener.onRequestProgress(progress, request);
                } else {
                    logError("onRequestProgress: dataSyncListener null");
                }
            }

            @Override
            public void onRequestStart(NBRequest request) {
                logError("metadata query started");
                if (dataSyncListener != null) {
                    dataSyncListener.onRequestStart(request);
                } else {
                    logError("onRequestStart: dataSyncListener null");
                }
            }

            @Override
            public void onRequestTimedOut(NBRequest request) {
                logInfo("metadata query timedout");
                if (dataSyncListener != null) {
                    dataSyncListener.onRequestCancelled(request);
                } else {
                    logError("onRequestTimedOut: dataSyncListener null");
                }
                manifestSync = null;
                downloadQueue.commit();
            }
        });
        // Forwards manifest request events to clientListener. Error and timeout drop manifestSync
        // and run the city selection again with the stored list; addDataItems returns early when
        // that list is null.
        metadataSync.setManifestRequestListener(new RequestListener() {
            @Override
            public void onRequestCancelled(NBRequest request) {
                logError("manifest query cancelled");
                if (clientListener != null) {
                    clientListener.onRequestCancelled(request);
                }
                manifestSync = null;
            }

            @Override
            public void onRequestComplete(NBRequest request) {
                logError("manifest query complete");
            }

            @Override
            public void onRequestError(NBException e, NBRequest request) {
                logInfo("manifest query error: " + e);
                if (clientListener != null) {
                    clientListener.onRequestError(e, request);
                }
                manifestSync = null;
                logWarning("manifest query error -- retrying selectCities()...");
                addDataItems(selectedCities);
            }

            @Override
            public void onRequestProgress(int progress, NBRequest request) {
                logError("manifest query in progress " + progress);
            }

            @Override
            public void onRequestStart(NBRequest request) {
                logError("manifest query started");
            }

            @Override
            public void onRequestTimedOut(NBRequest request) {
                logInfo("manifest query timeout");
                if (clientListener != null) {
                    clientListener.onRequestTimedOut(request);
                }
                manifestSync = null;
                logWarning("manifest query timed out -- retrying selectCities()...");
                addDataItems(selectedCities);
            }
        });
        return metadataSync;
    }

    private void createManifestSync() {
        logError("Create syncManager");
        // Built from metadataSync, which initialize creates, so this only works between initialize
        // and reset.
        manifestSync = NodeFactory.createFilter(metadataSync);
    }

    /**
     * True only when the manifest is already received; otherwise it may create manifestSync and
     * call stop() on it, and the caller skips continuing the preload.
     */
    private boolean canProcessDownloads() {
        return requestManifestIfNeeded(true);
    }

    private synchronized void checkInitialized() {
        if (!initialized) {
            throw new IllegalArgumentException("Enhanced Data Manager not initialized!");
        }
    }

    /**
     * A null city returns immediately. The cached category is marked data-ready at once on the
     * caller's thread. The posted task drops the city from the progress tracker, reports it
     * removed to datasetStore, and updates the type 0 and type 3 queue items that carry the city's
     * id.
     */
    @Override
    public void addDataItem(final CityInfo aCityInfo) {
        checkInitialized();
        logError("uninstallCity: " + aCityInfo);
        if (aCityInfo == null) {
            logInfo("uninstallCity. Nothing to remove!");
            return;
        }
        CityInfo cached = metadata.findCategory(aCityInfo.getCityId());
        if (cached != null) {
            cached.setDataReady(true);
        }
        NavContext.postEventSimple(new Task() {
            @Override
            public void execute() {
                progressTracker.setDatasetIds(new String[]{aCityInfo.getCityId()});
                progressTracker.removeDatasets(new String[]{aCityInfo.getCityId()});
                String cityId = aCityInfo.getCityId();
                logError("Prepare to remove: " + cityId);
                datasetStore.onItemsRemoved(new CityInfo[]{aCityInfo});
                downloadQueue.updateItems(new DataItem[]{DataItem.create((byte) 0, cityId)});
                downloadQueue.updateItems(new DataItem[]{DataItem.create((byte) 3, cityId)});
            }
        });
    }

    @Override
    public void setDataVersion(DataItem mapTileItem, String version) {
        // Ignored while datasetStore is null, for example between masterClear or onDestroy and the
        // next initialize.
        if (datasetStore != null) {
            logError("update version to " + version + " item: " + mapTileItem);
            datasetStore.onMessage(mapTileItem, version);
        }
    }

    @Override
    public void addListener(CouponResultListener listener) {
        this.dataSyncListener = listener;
    }

    @Override
    public void addFilter(ConnectionStatus connectionStatus) {
        // Storing a status triggers an immediate re-evaluation, so the first addFilter already
        // posts pause, resume or policy tasks.
        this.networkStatus = connectionStatus;
        updateDownloadStatus();
    }

    @Override
    public void addCallback(LocationEventListener listener) {
        this.clientListener = listener;
    }

    /**
     * For a preload item (isBitMask true) the tracking entry is removed before the progress
     * report, so the reported total excludes it. resolveRequest supplies the next dataset, and a
     * null result ends the chain.
     */
    @Override
    public void onResult(final boolean isBitMask, final DataItem aDataItem) {
        logError("OnItemReadyTask: isPreloadRequest=" + isBitMask + " " + aDataItem);
        if (isBitMask) {
            progressTracker.removeEntry(aDataItem);
        }

        DataItem nextDataset = datasetStore.resolveRequest(aDataItem);
        // Send the status to the clientListener
        if (isBitMask) {
            notifyDownloadProgress(aDataItem);
        }
        downloadNextDataset(nextDataset);
        logError("OnItemReadyTask: exit");
    }

    @Override
    public void onResultWithSize(final boolean isBitMask, final DataItem aDataItem, long aBytesReceived) {
        // Byte counts are tracked only for preload items while in progress; others are ignored.
        if (isBitMask && getCount() == STATUS_IN_PROGRESS) {
            progressTracker.addEntry(aDataItem, aBytesReceived);
            notifyDownloadProgress(aDataItem);
        }
    }

    @Override
    public void onError(boolean isBitMask, final DataItem aDataItem, final NBException exception) {
        logWarning("OnItemFailedTask: isPreloadRequest=" + isBitMask + " " + aDataItem + "exception: " + exception);
        datasetStore.onFailure(aDataItem, exception);
        if (isBitMask) {
            progressTracker.removeEntry(aDataItem);
        }
        logError("OnItemFailedTask: download progress: " + metadata.getSettings());
        // download progress status notified with last error
        if (clientListener != null) {
            NavContext.postEventSimple(new Task() {
                @Override
                public void execute() {
                    if (clientListener != null) {
                        clientListener.onRequestError(exception, null);
                    }
                }
            });
        }

        int code = exception.getErrorCode();
        if (code == 6502) {
            logError("OnItemFailedRunnable encountered file system write error, aborting update of next datasets by datatype:"
                    + aDataItem.getDatasetType());
            downloadQueue.setMode(aDataItem.getDatasetType());
        } else if (code == 5404 || code == 9450) {
            logError("OnItemFailedRunnable encountered HTTP 404 error or unknown host exception, aborting update of next datasets");
            downloadQueue.sync();
            if (shouldRetryAfterError(exception)) {
                startLoading();
            }
        } else if (getCount() == STATUS_IN_PROGRESS
                || aDataItem.getDatasetId().equals(getEcmDatasetId())
                || (aDataItem.getDatasetId().equals(getMjoDatasetId()) && aDataItem
                        .isDataset())) {
            selectCurrentCities();
        } else {
            logError("OnItemFailedRunnable city preload is not in progress, do not download next data set");
        }
        logError("OnItemFailedTask: exit");
    }

    /**
     * Returns early on a null list or invalid metadata, so startLoading must have produced valid
     * metadata first. The copy is stored synchronously, and the posted task then pauses unselected
     * cities, re-sends the preload location, adds the selection, and calls manifestSync.stop(),
     * the same call requestManifestIfNeeded makes after logging that it requests a manifest. The
     * reply then arrives through onStatusChanged.
     */
    @Override
    public void addDataItems(final CityInfo[] aCityList) {
        checkInitialized();
        logError("selectCities");
        if (aCityList == null) {
            logInfo("selected city list empty");
            return;
        }
        if (!metadata.isValid()) {
            logInfo("metadata not vlid, data sync needs to be started first");
            return;
        }
        setSelectedCities(aCityList);
        NavContext.postEventSimple(new Task() {
            @Override
            public void execute() {
                manifestReceived = false;
                pauseUnselectedCities(selectedCities);
                datasetStore.onData(preloadOptions);
                datasetStore.onItemsAdded(selectedCities);
                if (manifestSync == null) {
                    createManifestSync();
                }
                if (clientListener != null) {
                    clientListener.onRequestStart(null);
                }
                manifestSync.stop();
            }
        });
    }

    @Override
    public void fetchData(DataItem ids[]) {
        checkInitialized();
        if (metadata != null && metadata.isValid()) {
            // removeItems is the same call read uses to start a download; without valid metadata
            // nothing is scheduled.
            downloadQueue.removeItems(ids);
        } else {
            logWarning("No valid metadata");
        }
    }

    /**
     * Requires an item id rather than a dataset (a dataset throws) and returns null when metadata
     * is invalid. Bytes are read only when isDataAvailable holds. If they are missing and
     * downloadIfMissing is set, a download is queued and null is still returned, so the caller has
     * to read again later.
     */
    @Override
    public byte[] read(DataItem mapIdDownloadRequested, boolean downloadIfMissing) {
        checkInitialized();
        if (mapIdDownloadRequested.isDataset()) {
            throw new IllegalArgumentException("Wrong data item received. Should provide data item ID");
        }
        if (metadata == null || !metadata.isValid()) {
            logWarning("metadata invalid");
            return null;
        }
        byte[] data = null;
        if (isDataAvailable(mapIdDownloadRequested)) {
            data = downloadQueue.readBytes(mapIdDownloadRequested);
        }
        if (downloadIfMissing && data == null) {
            logError("start download item: " + mapIdDownloadRequested);
            DataItem ids[] = {mapIdDownloadRequested};
            downloadQueue.removeItems(ids);
        }
        return data;
    }

    @Override
    public void onNetworkChanged() {
        if (networkStatus != null) {
            updateDownloadStatus();
        }
    }

    @Override
    public void onNetworkAvailable() {
        // onNetworkChanged follows every start event and updates the download status.
    }

    @Override
    public void onAppIdle() {
    }

    /**
     * Event 2 clears all data and re-initializes through reset2. Event 1 tears down without
     * re-initializing, leaving the listener registrations in place. Other values only log.
     */
    @Override
    public void onLifecycleEvent(short lifecycleEvent) {
        logError("onLifeCycleEvent begin");
        if (lifecycleEvent == 2) {
            reset2();
        } else if (lifecycleEvent == 1) {
            onDestroy();
        }
        logError("onLifeCycleEvent end");
    }

    @Override
    public void applyRequest(com.jalnetec.nb.data.Location newLocation) {
        // Only stored here; it reaches datasetStore on the next addDataItems task, not
        // immediately.
        preloadOptions = newLocation;
    }

    /**
     * Test the city dataset against the metadata
     * 
     * @param cityId The city id to test
     */
    @Override
    public boolean isCitySelected(String cityId) {
        checkInitialized();
        DataItem base = DataItem.create((byte) 0, cityId);
        // Throws if uninitialized; the answer comes from metadata.isShared for the city's type 0
        // item.
        return metadata.isShared(base);
    }

    /**
     * Test if the metadata item is pinned and its data is available
     * 
     * @param metadataItem Metadata item with a data set
     * 
     * @return TRUE if the dataset is pinned and its data is available
     */
    @Override
    public boolean isDataAvailable(DataItem metadataItem) {
        checkInitialized();
        // An unpinned item returns false before the type switch. Types 2 and 3 also pass through
        // checkDatasetDownloaded, which may cancel a pending request.
        boolean rv = metadata.isPinned(metadataItem);
        if (!rv) {
            return rv;
        }
        switch (metadataItem.getDatasetType()) {
            case 0:
                // city datasets only need to be pinned
                break;
            case 2:
            case 3:
                // check that the dataset file is on the storage
                rv = checkDatasetDownloaded(metadataItem);
                break;
            case 1:
            case 4:
            case 5:
            case 6: {
                rv = downloadQueue.isItemPresent(metadataItem);
                break;
            }
            default:
                // unknown dataset
                rv = false;
                logWarning("isDataAvailable: wrong data type Id: " + metadataItem.getDatasetType());
        }
        return rv;
    }

    @Override
    public TileBox getCityBounds(String guid) {
        // The three metadata lookups below share this guard: null for invalid metadata, otherwise
        // the metadata result for the GUID.
        checkInitialized();
        if (metadata == null || !metadata.isValid()) {
            logWarning("No valid metadata");
            return null;
        }
        return metadata.findPlace(guid);
    }

    @Override
    public TileBox[] getTiles(String guid) {
        checkInitialized();
        if (metadata == null || !metadata.isValid()) {
            logWarning("No valid metadata");
            return null;
        }
        return metadata.findPlaceList(guid);
    }

    @Override
    public ProjectionInfo getProjectionParameters(String guid) {
        checkInitialized();
        if (metadata == null || !metadata.isValid()) {
            logWarning("No valid metadata");
            return null;
        }
        return metadata.findDetail(guid);
    }

    /**
     * True when metadata has no category for the id or its download percent is exactly 0; any
     * other percent, for example 50, returns false.
     */
    @Override
    public boolean isCityDataPresent(String cityId) {
        checkInitialized();
        DataItem base = DataItem.create((byte) 0, cityId);
        CityInfo cityItem = metadata.getCategory(base);
        if (cityItem != null) {
            return cityItem.getDownloadPercent() == 0;
        }
        return true;
    }

    /**
     * Teardown and both listener removals run in a posted task. After it runs, initialized is
     * false and checked calls throw.
     */
    @Override
    public void destroy() {
        logError("Destroyed by client application");
        NavContext.postEventSimple(new Task() {
            @Override
            public void execute() {
                logError("Dispatcher: onDestroy");
                onDestroy();
                NavContext.getInstance().removeListener(EnhancedDataManager.this);
                networkManager.removeListener(EnhancedDataManager.this);
            }
        });
    }

    /**
     * Requires an item id (a dataset throws). Each type needs a chain of pinned items and then
     * presence in the queue. Type 0 needs the type 2 base with the metadata.getAddress id, the
     * type 3 item with the city's own id, and the item itself. Type 1 needs the type 3 base with
     * the metadata.getPhone id. Types 4, 5 and 6 need only the item. Other types give false.
     */
    @Override
    public boolean hasData(DataItem dataItem) {
        checkInitialized();
        boolean resultAvail = false;
        if (dataItem.isDataset()) {
            throw new IllegalArgumentException("Wrong data item received. Should provide data item ID for checking data availability");
        }
        if (dataItem.getDatasetType() == 0) {
            DataItem addressBaseItem = DataItem.create((byte) 2, metadata.getAddress());
            DataItem base = DataItem.create((byte) 3, dataItem.getDatasetId());
            resultAvail = (metadata.isPinned(addressBaseItem)) && (metadata.isPinned(base)) && (metadata.isPinned(dataItem));
            if (resultAvail) {
                resultAvail = downloadQueue.isItemPresent(dataItem);
            }
        } else if (dataItem.getDatasetType() == 1) {
            DataItem baseItem = DataItem.create((byte) 3, metadata.getPhone());
            resultAvail = metadata.isPinned(baseItem) && metadata.isPinned(dataItem);
            if (resultAvail) {
                resultAvail = downloadQueue.isItemPresent(dataItem);
            }
        } else if (dataItem.getDatasetType() == 4) {
            resultAvail = metadata.isPinned(dataItem);
            if (resultAvail) {
                resultAvail = downloadQueue.isItemPresent(dataItem);
            }
        } else if (dataItem.getDatasetType() == 5 || dataItem.getDatasetType() == 6) {
            resultAvail = metadata.isPinned(dataItem);
            if (resultAvail) {
                resultAvail = downloadQueue.isItemPresent(dataItem);
            }
        } else {
            logWarning("isDataAvailableForUse does not support this data type: " + dataItem);
        }
        return resultAvail;
    }

    @Override
    public String getItemFilePath(DataItem aMetadataDataItem) {
        checkInitialized();
        return downloadQueue.readString(aMetadataDataItem);
    }

    @Override
    public DataSource getDataItem(DataItem mapIdDownloadRequested) {
        // Same guards as read, but the source is returned without triggering any download.
        checkInitialized();
        if (mapIdDownloadRequested.isDataset()) {
            throw new IllegalArgumentException("Wrong data item received. Should provide data item ID");
        }
        if (metadata == null || !metadata.isValid()) {
            logWarning("metadata invalid");
            return null;
        }
        return downloadQueue.readItem(mapIdDownloadRequested);
    }

    @Override
    public int getCount() {
        return cityDownloadStatus; 
    }

    /**
     * Captures hasInbox before teardown and returns it. It saves both listeners and config,
     * rebuilds through onDestroy and initialize, and restores them, unlike reset2, which leaves
     * listeners null. It is synchronized with reset2 and checkInitialized.
     */
    @Override
    public synchronized boolean isEnabled() {
        boolean rv = metadata.hasInbox();
        CouponResultListener listener = dataSyncListener;
        LocationEventListener callback = clientListener;
        EnhancedDataManagerParameters params = config;
        onDestroy();
        initialize();
        dataSyncListener = listener;
        clientListener = callback;
        config = params;
        logError("clear Metadata & Manifest end");
        return rv;
    }

    @Override
    public boolean isRunning() {
        // True when the queue size exceeds the sum of the two config values; for example, with 5
        // and 10 it is true from size 16.
        return downloadQueue.getSize() > config.getConnectionTimeout()
            + config.getMinZoom();
    }

    @Override
    public boolean isClosed() {
        return getCount() == STATUS_IN_PROGRESS && downloadPolicy == PROCESS_ALL_POLICY;
    }

    /**
     * The posted task leaves a running sync alone. Otherwise it creates one if needed, syncs the
     * queue and starts it; the error handler in onError calls this to retry.
     */
    @Override
    public void startLoading() {
        checkInitialized();
        logError("startDataSync");
        NavContext.postEventSimple(new Task() {
            @Override
            public void execute() {
                if (manifestSync != null && manifestSync.isRunning()) {
                    logInfo("data sync already in progress, let it complete");
                    return;
                }
                if (manifestSync == null) {
                    createManifestSync();
                }
                downloadQueue.sync();
                logError("start metadata sync ...");
                manifestSync.start();
            }
        });
    }

    @Override
    public void stopLoading() {
        logError("cancel all data download");
        checkInitialized();
        NavContext.postEventSimple(new Task() {
            @Override
            public void execute() {
                logError("Dispatcher: cancel all data download");
                // The status returns to 0 and the manifest flag is cleared, so a later refresh or
                // clearCache checks the manifest again before continuing.
                downloadQueue.flushCache();
                setCityDownloadStatus(0);
                manifestReceived = false;
                if (clientListener != null) {
                    clientListener.onRequestCancelled(null);
                }
            }
        });
    }

    @Override
    public void pause() {
        checkInitialized();
        logError("pause preload download");
        NavContext.postEventSimple(new Task() {
            @Override
            public void execute() {
                logError("Dispatcher: pause preload download: city download status = "
                    + getCount());
                // Only a running preload can pause; the client is told through onSessionStart
                // before the status and queue policy change.
                if (getCount() == STATUS_IN_PROGRESS) {
                    if (clientListener != null) {
                        logError("Dispatcher: pause preload download: notify client listener preload is paused");
                        clientListener.onSessionStart();
                    }
                    setCityDownloadStatus(STATUS_PAUSED);
                    applyDownloadPolicy();
                } else {
                    logWarning("Dispatcher: pause preload download, not in progress state");
                }
            }
        });
    }

    @Override
    public void resume() {
        checkInitialized();
        logError("resume preload download");
        NavContext.postEventSimple(new Task() {
            @Override
            public void execute() {
                logError("Dispatcher: resume preload download: city download status = "
                    + getCount());
                // Only a paused preload resumes. It notifies through onSessionStop, reapplies the
                // policy, sends a progress report without city status, continues with the first
                // place and commits the queue.
                if (getCount() == STATUS_PAUSED) {
                    if (clientListener != null) {
                        logError("Dispatcher: resume preload download: notify client listener preload is resumed");
                        clientListener.onSessionStop();
                    }
                    setCityDownloadStatus(STATUS_IN_PROGRESS);
                    applyDownloadPolicy();
                    notifyDownloadProgress(null);
                    // continue preload
                    selectCurrentCities();
                    downloadQueue.commit();
                } else {
                    logWarning("Dispatcher: resume preload download, not in paused state");
                }
            }
        });
    }

    @Override
    public void refresh() {
        checkInitialized();
        logError("process all download requests");
        NavContext.postEventSimple(new Task() {
            @Override
            public void execute() {
                // Preload continues only when the manifest is already in and the status is not
                // paused. Policy 0 is applied whether or not it continued.
                if (canProcessDownloads()) {
                    if (getCount() != STATUS_PAUSED) {
                        logError("Dispatcher: process all download requests: city download status = "
                            + getCount());
                        selectCurrentCities();
                    } else {
                        logError("Dispatcher: city preload remain paused");
                    }
                }
                downloadPolicy = PROCESS_ALL_POLICY;
                applyDownloadPolicy();
                downloadQueue.commit();
            }
        });
    }

    @Override
    public void clearCache() {
        checkInitialized();
        logError("process on demand download requests only");
        NavContext.postEventSimple(new Task() {
            @Override
            public void execute() {
                logError("Dispatcher: process on demand download requests only: city download status = "
                    + getCount());
                // Unlike refresh it continues even when paused, and it does so before switching to
                // policy 1, so downloadNextDataset still sees the previous policy.
                if (canProcessDownloads()) {
                    selectCurrentCities();
                }
                downloadPolicy = ONDEMAND_ONLY_POLICY;
                applyDownloadPolicy();
                downloadQueue.commit();
            }
        });
    }

    @Override
    public void flush() {
        checkInitialized();
        logError("stop processing all download requests");
        NavContext.postEventSimple(new Task() {
            @Override
            public void execute() {
                logError("Dispatcher: stop processing all download requests EXCEPT ondemand mjo/sar: city download status = "
                    + getCount());
                // Sets policy 2 in any status, so applyDownloadPolicy closes the queue.
                downloadPolicy = STATUS_PAUSED;
                applyDownloadPolicy();
                downloadQueue.commit();
            }
        });
    }

    @Override
    public boolean isReady() {
        checkInitialized();
        // Ready means the queue is open and not busy.
        boolean ready = downloadQueue.isOpen() && !downloadQueue.isBusy();
        logError("downloads are in progress: " + (ready ? "YES" : "NO"));
        return ready;
    }

    /**
     * Clears with masterClear and rebuilds; reset nulls both listeners and they are not restored,
     * so clients must register them again.
     */
    @Override
    public synchronized void reset2() {
        logError("removeAllData begin");
        masterClear();
        initialize();
        logError("removeAllData end");
    }

    @Override
    public RequestStats getStatus() {
        checkInitialized();
        if (metadata == null || !metadata.isValid()) {
            logWarning("Metadata invalid");
            return null;
        }
        // Mutates the same stats object that notifyDownloadProgress updates, adding the tracker
        // total and the queue size.
        DataStorageStats settings = (DataStorageStats) metadata.getSettings();
        settings.setDownloading(progressTracker.getTotal());
        settings.setStarted(downloadQueue.getSize());
        return settings;
    }

    @Override
    public CityInfo[] getItems() {
        // Returns copies of the metadata categories, or an empty array when metadata is invalid or
        // holds no cities.
        checkInitialized();
        if (metadata != null && metadata.isValid()) {
            CityInfo[] categories = metadata.getCategories();
            if (categories != null && categories.length > 0) {
                CityInfo[] data = new CityInfo[categories.length];
                for (int i = 0; i < categories.length; i++) {
                    data[i] = new CityInfo(categories[i]);
                }
                logCities(data);
                return data;
            }
        }
        logError("no city is available");
        return new CityInfo[0];
    }

    @Override
    public String getName() {
        // This getter and the five below return null once reset has cleared metadata.
        String name = null;
        if (metadata != null) {
            name = metadata.getName();
        }
        return name;
    }

    @Override
    public String getEcmDatasetId() {
        String name = null;
        if (metadata != null) {
            // Same id as the type 2 base in checkBaseDatasets and hasData.
            name = metadata.getAddress();
        }
        return name;
    }

    @Override
    public String getMjoDatasetId() {
        String name = null;
        if (metadata != null) {
            // Same id as the type 3 base in checkBaseDatasets, downloadNextDataset and hasData.
            name = metadata.getPhone();
        }
        return name;
    }

    @Override
    public String getSarDatasetId() {
        String name = null;
        if (metadata != null) {
            name = metadata.getCity();
        }
        return name;
    }

    @Override
    public String getAuxDatasetId() {
        String name = null;
        if (metadata != null) {
            name = metadata.getState();
        }
        return name;
    }

    @Override
    public String getRootDatasetId() {
        String name = null;
        if (metadata != null) {
            name = metadata.getZip();
        }
        return name;
    }

    /**
     * Requires networkStatus to be set. The checks run in order. Disconnected stops loading and
     * applies policy 2. Roaming pauses. A connection type other than 0 applies on-demand policy 1.
     * Type 0 checks connection 0 from the store: available and connected refreshes and resumes,
     * otherwise policy 2. Each call posts its own task in that order.
     */
    public void updateDownloadStatus() {
        logError("updating download status");
        if (!networkStatus.isConnected()) {
            stopLoading();
            flush();
            return;
        }
        if (networkStatus.isRoaming()) {
            pause();
            return;
        }
        int type = networkStatus.getConnectionType();
        if (type != 0) {
            clearCache();
            return;
        }
        NetworkInfo2 info = networkManager.getConnection((byte) 0);
        if (info != null && info.isAvailable() && info.isConnected()) {
            refresh();
            resume();
        } else {
            flush();
        }
    }

    @Override
    public void releaseIdleDownloads() {
        // The queue is prepared only when it reports ready, but it is committed in every case.
        if (downloadQueue.isReady()) {
            downloadQueue.prepare();
        }
        downloadQueue.commit();
    }

    @Override
    public void clearOnDemandDownloads() {
        checkInitialized();
        logError("clear on demand downloads");
        // Prepares the queue with no readiness check, unlike releaseIdleDownloads.
        downloadQueue.prepare();
    }
    
}
