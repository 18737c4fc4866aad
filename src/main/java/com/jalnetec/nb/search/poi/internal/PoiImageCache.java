/*
 * Keeps downloaded POI images in two persistent caches, one for thumbnails and one for large
 * images, and fetches missing images through a download manager. addResults queues thumbnails for
 * a whole result list at priority 1, while countResults queues the thumbnail and the large image
 * of one result at priority 0. Each downloaded stream comes back through
 * onDownloadItemStreamAvailable, is stored in the matching cache and is passed on to the result
 * listener. applyConfig rebuilds the downloader and both caches, and lifecycle events either clear
 * the caches or tear everything down.
 */
package com.jalnetec.nb.search.poi.internal;

import com.jalnetec.nb.LifecycleListener;
import com.jalnetec.nb.NBException;
import com.jalnetec.nb.data.Place2;
import com.jalnetec.nb.data.SearchResult;
import com.jalnetec.nb.search.PoiData;
import com.jalnetec.nb.search.SearchResultSet;
import com.jalnetec.pal.store.NimStoreException;
import com.jalnetec.pal.store.RecordEnumeration;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import evridor.sdk.BinaryStore;
import evridor.sdk.CacheEntry;
import evridor.sdk.ConfigLog;
import evridor.sdk.DataRequest;
import evridor.sdk.DbCache;
import evridor.sdk.DebugConfig;
import evridor.sdk.DebugLoggerFactory;
import evridor.sdk.DownloadListener;
import evridor.sdk.DownloadManager2;
import evridor.sdk.KeyValueCodec;
import evridor.sdk.NavContext;
import evridor.sdk.PersistentStore;
import evridor.sdk.NoOpCache;
import evridor.sdk.PoiSearchEngine;
import evridor.sdk.RecordStore;
import evridor.sdk.ResponseListener5;
import evridor.sdk.RetryPolicy;
import evridor.sdk.StatusCallback2;
import evridor.sdk.StringUtils2;

public class PoiImageCache extends PoiSearchEngine implements LifecycleListener, DownloadListener {

    /**
     * Prefix of every log message written by this class and its nested cache class.
     */
    private static final String TAG = "[PIM] ";

    /**
     * Passed as the second argument of every DebugLoggerFactory call here.
     */
    private static final int    logLevel                    = 2;

    /**
     * Store names given to NamedCache.open; createCache deletes a store of that name before
     * opening it, so each open starts with an empty store.
     */
    private static final String thumbnailCacheName          = "poi_thumbnail_images";
    private static final String largeCacheName              = "poi_large_images";

    /**
     * The PoiDownloadItem constructor hands these kinds to the DataRequest constructor; the
     * priority used for queueing is passed separately to addItem.
     */
    private static final int    thumbnailKind               = 0;
    private static final int    largeKind                   = 1;

    /* Current config */
    private RetryPolicy       config                      = null;
    /* current listener */
    private ResponseListener5      listener                    = null;

    /**
     * Null until applyConfig runs and again after releaseDownloader; addResults and countResults
     * call it without a null check, so they need a configured, undestroyed instance.
     */
    private DownloadManager2       downloader                  = null;
    /**
     * The name "large" is what onStatus uses to choose log flag 1 instead of 0.
     */
    private final NamedCache    thumbnailCache              = new NamedCache("thumbnail");
    private final NamedCache    largeCache                  = new NamedCache("large");

    /**
     * A null config fails inside applyConfig as soon as recreateDownloader reads it; unlike
     * setConfig, no valid() check is made here.
     */
    public PoiImageCache(RetryPolicy config) {

        NavContext.getInstance().addListener(this);
        applyConfig(config);
    }

    @Override
    public void setResultListener(ResponseListener5 listener) {

        this.listener = listener;
    }

    /**
     * Returns how many thumbnails were queued. For example, three results where one has no
     * location, one is already cached and one has a thumbnail URL give 1.
     */
    @Override
    public int addResults(Vector resultList) {
        /* stop the download */
        downloader.pause();
        /* clear all previous requests */
        downloader.removeAll();
        // On an empty or null list the method returns without calling start, so the downloader
        // stays paused.
        if (resultList == null || resultList.size() == 0) {
            downloader.removeAll();
            return 0;
        }
        int images = 0;
        for (int i = 0, isize = resultList.size(); i < isize; i++) {
            SearchResult result = (SearchResult)resultList.elementAt(i);
            /* no location - no poi */            
            if (result.getLocation() == null) {
                continue;
            }
            String id = result.getLocation().getID();
            /* POI ID is empty? */
            if (StringUtils2.stringEmpty(id)) {
                continue;
            }
            /* already in thumbnail cache? */
            if (getCachedImage(id, true) != null) {
                // Already-cached thumbnails are not downloaded again.
                continue;
            }
            /* queue the thumbnail image only */
            if (queueImageDownload(1, result, true)) {
                images++;
            }
        }
        /* start download */
        downloader.start();
        return images;
    }

    /**
     * Rejects a null or invalid config. An equal config returns early, because applyConfig would
     * otherwise delete both stores and lose every cached image.
     */
    @Override
    public void setConfig(RetryPolicy config) {

        if (config == null || !config.valid()) {
            throw new IllegalArgumentException("Config is null or invalid");
        }
        if (config.equals(this.config)) {
            return;
        }
        applyConfig(config);
    }

    /**
     * Event 2 only empties the caches; event 1 releases the downloader and caches but leaves this
     * listener registered, unlike destroy(). Any other event is only logged.
     */
    @Override
    public void onLifecycleEvent(short eventType) {
 
        DebugLoggerFactory.logMessage(TAG + "onLifeCycleEvent(" + eventType + ')', logLevel, (byte) 8);
        if (eventType == 2) {
            clear();
        } else if (eventType == 1) {
            onDestroy();
        }
    }

    /**
     * The order matters: invalidate moves open caches to idle, so getEntry returns null and
     * putEntry refuses while the old stores are enumerated for logging, and only then does clear
     * delete and recreate them empty.
     */
    @Override
    public void clear() {

        DebugLoggerFactory.logMessage(TAG + "Clearing cache...", logLevel, (byte) 8);
        /* flush and clear downloads */
        flush();
        
        largeCache.invalidate();
        thumbnailCache.invalidate();
        
        if (DebugConfig.networkEnabled) {
            logClearedCaches();
        }
        
        largeCache.clear();
        thumbnailCache.clear();
        
        DebugLoggerFactory.logMessage(TAG + "... cache cleared!", logLevel, (byte) 8);                              
    }

    /**
     * Unregisters from NavContext after tearing down, so no later lifecycle event reaches this
     * instance.
     */
    @Override
    public void destroy() {

        onDestroy();
        NavContext.getInstance().removeListener(this);
    }

    /**
     * Returns 0, 1 or 2: one for each of the thumbnail and the large image that is not cached and
     * has a URL. The thumbnail is keyed by the location ID, the large image by the request-info
     * ID.
     */
    @Override
    public int countResults(SearchResult result) {

        /* stop the download */
        downloader.pause();        
        /* clear previous countRequests */        
        downloader.removeItemsByPriority(1);
        int images = 0;
        // A null result still restarts the downloader, which was paused above.
        if (result == null) {
            downloader.start();
            return 0;
        }

        // Lets the two branches below read as thumb and !thumb for the two caches.
        final boolean thumb = true;
        
        /* if not exists in thumbnail cache - check url */
        if (result.getLocation() != null) {
	        /* already in thumbnail cache? */
	        if (getCachedImage(result.getLocation().getID(), thumb) == null) {
		        if (queueImageDownload(0, result, thumb)) {
		            images++;
		            /* the requested image is in queue now so we need to report this as available, even
		             * if it isn't now. after cache processing it will be inserted in cache.
		             */
		        }
	        }
        }
        /* if not exists in large cache - check url */
        if ((result.getRequestInfo() != null)) {
	        /* already in large cache? */	        
	        if (getCachedImage(result.getRequestInfo().getID(), !thumb) == null) {
		        if (queueImageDownload(0, result, !thumb)) {
		            images++;
		            /* the requested image is in queue now so we need to report this as available, even
		             * if it isn't now. after cache processing it will be inserted in cache.
		             */
		        }
	        }
        }        
        /* start downloading images */
        downloader.start();
        return images;
    }

    /**
     * Reads only the thumbnail cache and never starts a download; returns null when the result or
     * its location is null or the image is not cached.
     */
    @Override
    public byte[] getEntryBytes(SearchResult result) {

        byte[] bytes = null;
        if ((result != null) && (result.getLocation() != null)) {
            bytes = getCachedImage(result.getLocation().getID(), true);
        }
        return bytes;
    }

    /**
     * Same lookup as getEntryBytes, but against the large cache keyed by the request-info ID.
     */
    @Override
    public byte[] getEntryData(SearchResult result) {

        byte[] bytes = null;
        if ((result != null) && (result.getRequestInfo() != null)) {
            bytes = getCachedImage(result.getRequestInfo().getID(), false);
        }
        return bytes;
    }

    /**
     * The URL is already stored in the item, so it is returned unchanged. The event is logged with
     * status 0 and byteSize still 0, because byteSize is set only once the stream arrives.
     */
    @Override
    public String onBuildDownloadItemUrl(DataRequest item) {
      /*
     * no need for building url here
     * url always set in item
     */
    if (DebugConfig.networkEnabled) {
      final PoiDownloadItem itemName = (PoiDownloadItem) item;
      logImageEvent((byte) 0, itemName.poiId,
              itemName.poiName, toLogFlag(itemName.thumbnail),
              itemName.byteSize, itemName.url);
    }
    return ((PoiDownloadItem) item).url;
  }

    /**
     * Errors are only logged; the result listener is not told about a failed image.
     */
    @Override
    public void onDownloadItemError(int statusCode, DataRequest item, NBException e) {
        DebugLoggerFactory.logMessage(TAG + "Image - " + item + " error", logLevel, (byte) 1);
        DebugLoggerFactory.logExceptionLevel(e, logLevel, (byte) 1);
    }

    /**
     * The download status is mapped through toLogStatus before it is logged.
     */
    @Override
    public void onDownloadItemProcessed(int status, DataRequest item, int dataUsage) {

        DebugLoggerFactory.logMessage(TAG + "Image - " + item + " processed: " + dataUsage, logLevel, (byte) 8);
        if (DebugConfig.networkEnabled) {
            final PoiDownloadItem itemName = (PoiDownloadItem) item;
            logImageEvent(toLogStatus(status), itemName.poiId, itemName.poiName,
                    toLogFlag(itemName.thumbnail), itemName.byteSize, itemName.url);
        }
    }

    /**
     * Returns false only when the stream can't be read. If the cache refuses the bytes (for
     * example, capacity 0 or a cache that is not open), status 5 is logged, yet the listener still
     * receives the image and true is returned.
     */
    @Override
    public boolean onDownloadItemStreamAvailable(int statusCode, DataRequest item, InputStream stream) {
        /* read stream to bytes array */
        byte[] bytes = readStreamBytes(stream);
        if (bytes == null) {
            return false;
        }
        final PoiDownloadItem itemName = (PoiDownloadItem) item;
        itemName.byteSize = bytes.length;
        if (!cacheImage(itemName.poiId, bytes, itemName.thumbnail)) {
            logImageEvent((byte) 5, itemName.poiId, itemName.poiName,
                          toLogFlag(itemName.thumbnail), itemName.byteSize, itemName.url);
            /* cache can refuse to accept the data to cache */
        }
        if (listener != null) {
            // The listener gets a one-entry list keyed by the POI ID, with the thumbnail flag
            // telling which size it is.
            PoiResultList result = new PoiResultList();
            result.add(new BinaryStore.Entry(itemName.poiId, bytes, itemName.thumbnail));
            listener.onResult(result);
        }
        return true;
    }

    /**
     * The null check is needed because onDestroy releases the downloader before closeCaches calls
     * clear, which calls this method.
     */
    @Override
    public void flush() {

        if (downloader != null) {
            downloader.pause();
            downloader.removeAll();
        }
    }

    /**
     * The downloader is rebuilt first so that the clear inside closeCaches flushes the new one.
     * The caches are then wiped and released before being reopened with the new sizes, so every
     * config change drops all cached images.
     */
    private void applyConfig(RetryPolicy config) {
        
        /* set new config */
        this.config = config;
        /* re-create downloader */
        recreateDownloader();
        /* clear caches */
        closeCaches();
        /* apply config */
        initThumbnailCache();
        initLargeCache();
    }

    private void recreateDownloader() {

        releaseDownloader();
        // The old downloader is paused, emptied and destroyed before this replacement is built
        // with the config's network and retry count, and this instance as its download listener.
        downloader = new DownloadManager2(config.getNetwork(), this, config.getRetryCount(), 2);
    }

    private void initThumbnailCache() {

        // The thumbnail cache capacity comes straight from config.getInitialDelay().
        thumbnailCache.open(thumbnailCacheName, config.getInitialDelay());
    }

    private void initLargeCache() {

        // Example: 4000 gives a capacity of 100; any value below 40 gives 0, so createCache
        // installs a NoOpCache and putEntry refuses every image.
        final int cacheSize = config.getMaxDelay() / 40;
        largeCache.open(largeCacheName, cacheSize);
    }

    /**
     * clear runs before release, so the stores are recreated empty and then closed; afterwards
     * both caches are closed and getEntry returns null until open is called again.
     */
    private void closeCaches() {
        DebugLoggerFactory.logMessage(TAG + "Closing cache...", logLevel, (byte) 8);
        /* flush and clear downloads */
        clear();
        largeCache.release();
        thumbnailCache.release();
        DebugLoggerFactory.logMessage(TAG + "... cache closed!", logLevel, (byte) 8);
    }

    private void releaseDownloader() {

        if (downloader != null) {
            downloader.pause();
            downloader.removeAll();
            downloader.destroy();
            downloader = null;
        }
    }

    /**
     * Releasing the downloader first leaves it null, so the flush reached through closeCaches
     * skips it.
     */
    private void onDestroy() {

        DebugLoggerFactory.logMessage(TAG + "Destroying...", logLevel, (byte) 8);
        releaseDownloader();
        closeCaches();
        DebugLoggerFactory.logMessage(TAG + "... destroyed", logLevel, (byte) 8);
    }

    /**
     * Returns null when the key is missing or the cache is not open; the stored value is cast to
     * byte[], the type cacheImage stores.
     */
    private byte[] getCachedImage(String key, boolean thumb) {            
        // check thumbnail or large cache
        CacheEntry entrybackup = (thumb ? thumbnailCache.getEntry(key) : largeCache.getEntry(key));            

        return entrybackup != null ? (byte[])entrybackup.getValue() : null;
    }

    /**
     * The caller must check that the location (for thumbnails) or the request info (for large
     * images) is non-null, since it is dereferenced here. An empty URL queues nothing and returns
     * false. The ID put in the item later becomes the cache key.
     */
    private boolean queueImageDownload(int priority, SearchResult result, boolean thumb) {
        String url = null;
        String id = null;
        if (thumb) {
            PoiData loc = result.getLocation();
            url = loc.getDataValue("thumbnail-photo-url");
            id = loc.getID();
        } else {
            SearchResultSet sr = result.getRequestInfo(); 
            url = sr.getAttribute("photo-url");
            id = sr.getID();
        }     

        if (!StringUtils2.stringEmpty(url)) {
            PoiDownloadItem downloadItem = new PoiDownloadItem(thumb ? thumbnailKind : largeKind, id, url, thumb);
            downloadItem.poiName = getPoiName(result);
            downloader.addItem(priority, downloadItem);
            return true;
        }
        return false;
    }
    
    /**
     * False means the cache refused the entry (not open, or capacity 0).
     */
    private boolean cacheImage(String key, byte[] image, boolean isThumbnail) {                
        CacheEntry entry = new CacheEntry(key, image);
        return (isThumbnail) ? thumbnailCache.putEntry(entry) : largeCache.putEntry(entry);
    }

    /**
     * Copies the stream in 1000-byte chunks. An empty stream gives a zero-length array and an
     * IOException gives null. Only the buffer is closed here, not the input stream.
     */
    private byte[] readStreamBytes(InputStream stream) {

        final int bufSize = 1000;
        byte[] tmpBuf = new byte[bufSize];
        byte[] bytes = null;
        int read;
        ByteArrayOutputStream os = null;
        try {
            os = new ByteArrayOutputStream();
            while ((read = stream.read(tmpBuf, 0, tmpBuf.length)) != -1) {
                os.write(tmpBuf, 0, read);
            }
            os.flush();
            bytes = os.toByteArray();
        } catch (IOException e) {
            DebugLoggerFactory.logMessage(TAG + "Image can't be read", logLevel, (byte) 1);
            DebugLoggerFactory.logExceptionLevel(e, logLevel, (byte) 1);
        } finally {
            try {
                if (os != null) {
                    os.close();
                    os = null;
                }
            } catch (IOException e) { // ignore
            }
        }
        return bytes;
    }
        
    /**
     * Writes to ConfigLog only when networkEnabled is set, whatever the caller checked.
     */
    private static void logImageEvent(byte status, String poiId, String poiName,
      byte thumbnailFlag, int size, String url) {

    if (DebugConfig.networkEnabled) {
      ConfigLog.writeEnhancedContentDownloadDetail(poiId, poiName, thumbnailFlag, size, url, status);
    }
  }
    
    /**
     * Logs every decodable, non-empty record in the store with status 4 and an empty name and URL;
     * a null enumeration logs nothing.
     */
    private void logCacheEntries(PersistentStore store, byte thumbFlag) { 
        RecordEnumeration enumeration = store.enumerate(null);
        if (enumeration == null) return;
        while (enumeration.hasNextElement()) {
            byte[] recordData = store.getRecord(enumeration.nextRecordId());
            if (recordData != null && recordData.length > 0) {
                CacheEntry entry = KeyValueCodec.decode(recordData);
                if (entry != null) {
                    logImageEvent((byte) 4, entry.getKey(), "", thumbFlag, ((byte[]) entry.getValue()).length, "");
                }
            }
        }
    }
    
    /**
     * Locking on each NamedCache uses the same monitor as its synchronized methods, so the store
     * can't be swapped during enumeration. A failure on one cache is logged and does not stop
     * logging of the other.
     */
    private void logClearedCaches() {
        /* log previous pictures, because they were cleared */
        if (DebugConfig.networkEnabled) {
            try {
                synchronized(largeCache) {
                    PersistentStore store = largeCache.getStore();
                    if (store != null) {
                        logCacheEntries(store, (byte) 1);
                    }
                }                
            } catch (Exception e) {
                DebugLoggerFactory.logMessage(TAG + "Can't log Large cache clearing", logLevel, (byte) 4);
            }
            try {
                synchronized(thumbnailCache) {
                    PersistentStore store = thumbnailCache.getStore();
                    if (store != null) {
                        logCacheEntries(store, (byte) 0);
                    }
                }
            } catch (Exception e) {
                DebugLoggerFactory.logMessage(TAG + "Can't log Thumbnail cache clearing", logLevel, (byte) 4);
            }
        }
    }
    /**
     * Thumbnails log as 0 and large images as 1, the same flags onStatus and logClearedCaches use.
     */
    private byte toLogFlag(boolean thumbnail) {
        return thumbnail ? (byte) 0 : (byte) 1;
    }
    
    /**
     * Download status 1 logs as 3, status 2 as 2, and every other value as 1.
     */
    private byte toLogStatus(int internalStatus) {
        switch (internalStatus) {
            
        case 1:
            return 3;
            
        case 2:
            return 2;
        
        default: return 1;
        }
    }
    /**
     * Returns null when the result has no entity; the name is used only for logging.
     */
    private String getPoiName(SearchResult result) {
        Place2 place = result.getEntity();
        if (place != null) {
            return place.getName();
        }
        return null;
    }

    /**
     * State goes from closed (0) to open (2) in open; invalidate moves open to idle (1); clear
     * recreates from idle or open and returns to open on success; release always ends closed. All
     * public methods are synchronized on the instance.
     */
    private static class NamedCache implements StatusCallback2 {

        private static final String cacheLogPrefix = "[CACHE] ";
        private static final byte stateIdle = 1;
        private static final byte stateOpen = 2;
        private static final byte stateClosed = 0;
        private PersistentStore store = null;
        private RecordStore cache = null;
        private byte state = stateClosed;                
        private String mName;
        private String storePath;
        private int capacity;

        public NamedCache(String name) {
            mName = name;
        }

        /**
         * Any existing store is deleted first, so persisted images are never reused. A positive
         * size builds a DbCache over a new store that reports to onStatus; zero or less uses a
         * NoOpCache. On failure both references are nulled and false is returned.
         */
        private boolean createCache(String storeName, int size) {
            DebugLoggerFactory.logMessage(TAG + cacheLogPrefix + "Creating empty cache for (" + mName + ")...", logLevel, (byte) 8);
            try {
                PersistentStore.deleteStore(storeName);
            } catch (NimStoreException e) {
                // ignore
            }
            try {
                if (size > 0) {
                    store = PersistentStore.openStore(storeName, true);
                    cache = new DbCache(size, store, this);
                } else {
                    cache = new NoOpCache();
                }
            } catch (NimStoreException e) {          
                DebugLoggerFactory.logMessage(TAG + cacheLogPrefix + "cache (" + mName + ") creating failed", logLevel, (byte) 1);
                DebugLoggerFactory.logExceptionLevel(e, logLevel, (byte) 1);
                store = null;
                cache = null;
                return false;
             }
            DebugLoggerFactory.logMessage(TAG + cacheLogPrefix + "... cache (" + mName + ") created", logLevel, (byte) 8);
            return true;
        }

        /**
         * Calling open on an open cache does nothing. Path and capacity are kept so clear can
         * recreate the same store; if creation fails, the state stays as it was.
         */
        public synchronized void open(String storeName, int size) {
            DebugLoggerFactory.logMessage(TAG + cacheLogPrefix + "initializing (" + mName + ")...", logLevel, (byte) 8);
            if (state == stateOpen) {
                DebugLoggerFactory.logMessage(TAG + cacheLogPrefix + "cache (" + mName + ") already initialized", logLevel,
                        (byte) 2);                
                return;
            }

            this.storePath = storeName;
            this.capacity = size;            
            if (createCache(storePath, capacity)) {
                state = stateOpen;
            }
            DebugLoggerFactory.logMessage(TAG + cacheLogPrefix + "... (" + mName + ") initialize finished: " + (state == stateOpen), logLevel, (byte) 8);                
        }

        public synchronized CacheEntry getEntry(String key) {
            // Idle counts as not open here, so lookups return null during clear.
            return (state != stateOpen) ? null : cache.get(key);
        }
   

        public synchronized boolean putEntry(CacheEntry entry) {
            // Capacity 0 or less refuses the entry even though a NoOpCache exists. Each accepted
            // entry is flushed at once.
            if (state != stateOpen || capacity <= 0) {
                return false;
            }
            // put
            cache.put(entry);
            cache.flush();
            return true;
        }

        /**
         * Since stateClosed is 0, only a closed cache is skipped. After release, a failed
         * createCache leaves the cache closed.
         */
        public synchronized void clear() {
            // do nothing when cache not at least initialized
            if (state < stateIdle) {
                return;
            }
            release();
            if (createCache(storePath, capacity)) {
                state = stateOpen;
            } else {
                DebugLoggerFactory.logMessage(TAG + cacheLogPrefix + "cache (" + mName + ") clear failed", logLevel, (byte) 1);                
            }
        }

        /**
         * Only an open cache becomes idle; closed or idle caches stay as they are.
         */
        public synchronized void invalidate() {
            if (state == stateOpen) {
                state = stateIdle;
            }
        }

        public synchronized PersistentStore getStore() {
            return store;
        }
        /**
         * Even when close throws, the state still ends as closed.
         */
        public synchronized void release() {
            DebugLoggerFactory.logMessage(TAG + cacheLogPrefix + "releasing (" + mName + ")...", logLevel, (byte) 8);
            if (state == stateClosed ) {
                DebugLoggerFactory.logMessage(TAG + cacheLogPrefix + "cache (" + mName + ") was not initialized", logLevel,
                                              (byte) 2);
                return;
            }
            
            try {
                cache.close();
                cache = null;
                store = null;
            } catch (NimStoreException e) {          
                DebugLoggerFactory.logMessage(TAG + cacheLogPrefix + "cache (" + mName + ") release failed", logLevel, (byte) 1);
                DebugLoggerFactory.logExceptionLevel(e, logLevel, (byte) 1);
            }
            state = stateClosed;
            DebugLoggerFactory.logMessage(TAG + cacheLogPrefix + "... (" + mName + ") released", logLevel, (byte) 8);
        }

        /**
         * Only event 0 is logged, and only while the entry can still be read, since getEntry
         * returns null unless the cache is open.
         */
        @Override
        public void onStatus(RecordStore recordStore, int event, String key) {

            byte thumb = mName.equals("large") ? (byte) 1 : (byte) 0;
            CacheEntry entry = getEntry(key);
            if (entry != null && event == 0) {
                logImageEvent((byte) 4, entry.getKey(), 
                		      "", thumb, ((byte[]) entry.getValue()).length, "");
            }
        }
    }
    
    /**
     * The constructor's itemKey is stored as poiId and itemName as url. byteSize is filled in on
     * download and poiName by queueImageDownload.
     */
    private static class PoiDownloadItem extends DataRequest {

        public final boolean thumbnail;
        public final String poiId;
        public final String url;
        public int byteSize;
        public String poiName;

        public PoiDownloadItem(int priority, String itemKey, String itemName, boolean thumbnail) {

            super(priority);
            this.poiId = itemKey;
            this.url = itemName;
            this.thumbnail = thumbnail;
        }

        @Override
        public boolean equals(Object obj) {

            if (this == obj) {
                return true;
            }
            if (!(obj instanceof PoiDownloadItem)) {
                return false;
            }
            PoiDownloadItem downloadItem = (PoiDownloadItem) obj;
            return this.thumbnail == downloadItem.thumbnail && (poiId == null ? downloadItem.poiId == null : poiId.equals(downloadItem.poiId))
                    && (url == null ? downloadItem.url == null : url.equals(downloadItem.url));
        }

        @Override
        public int hashCode() {

            // Combines the same three fields as equals, each step multiplying by 31; a thumbnail
            // item with null ID and URL hashes to (17*31+1)*31*31 = 508369.
            int result = 17;
            result = 31 * result + (thumbnail ? 1 : 0);
            result = 31 * result + (poiId == null ? 0 : poiId.hashCode());
            result = 31 * result + (url == null ? 0 : url.hashCode());
            return result;
        }

        @Override
        public String toString() {

            // Used in the error and processed log messages, so it shows only the ID and the
            // thumbnail flag, not the URL.
            StringBuffer buffer = new StringBuffer();
            buffer.append("POIDownloadItem");
            buffer.append("(" + poiId);
            buffer.append("; " + thumbnail + ")");
            return buffer.toString();
        }
    }
}
