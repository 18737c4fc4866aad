/*
 * Routes data-item requests into a two-level download queue and keeps the results in seven stores
 * indexed by an item's dataset type (0 to 6). deleteItems (preload, level 1) and removeItems (on
 * demand, level 0) pass items through requestData2, which filters by mode, space and category.
 * checkAndRequest then decides from the stored copy whether to call enqueueDownload. The
 * DownloadManager calls back into DownloadListener, which writes streams into the matching store
 * and reports to callbackInstance. The stores report progress and string loads through one shared
 * RequestCallback, and reset starts a thread that compacts stores 0 and 3.
 */
package evridor.sdk;

import com.jalnetec.nb.NBException;
import com.jalnetec.nb.data.DataItem;
import com.jalnetec.nb.data.DataSource;

import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The constructor fills all seven storage slots, and destroy and masterClear loop over indices 0
 * to 6. Every lookup indexes storages by getDatasetType, so a type outside 0..6 throws
 * ArrayIndexOutOfBoundsException.
 */
public class DataManager extends LocalStore
{
  private static final String LOG_PREFIX = "[DM] ";
  /**
   * Per-dataset list of string types still awaited; onStringsLoaded adds to it and onStringsFailed
   * drains it.
   */
  private TypeRegistry pendingTypes = new TypeRegistry();
  /**
   * Level numbers passed to the DownloadManager; callbacks turn level == 1 into the boolean
   * preload flag given to callbackInstance.
   */
  private static final int PRELOAD_LEVEL = 1;
  private static final int ON_DEMAND_LEVEL = 0;
  private final DownloadManager requestQueue;
  private final ResourceStore[] storages;
  private final PlaceRepository store;
  private final TileCallback2 callbackInstance;
  /**
   * Set while a compaction thread is running, or has been interrupted but not yet finished; read
   * and written only inside the synchronized startWorker, stopWorker and clearWorker.
   */
  private StorageCheckThread storageCheckThread;
  /**
   * Read by requestData2 at the on-demand level only; close sets it, and open and rollback clear
   * it.
   */
  private boolean nonCityOnly = false;
  
  /**
   * One-shot background task that compacts the type 0 and type 3 stores, then releases its slot so
   * reset can start another.
   */
  private class StorageCheckThread extends com.jalnetec.nb.NBThread
  {
    public StorageCheckThread()
    {
      super("Storage Check Thread");
    }

    @Override
    public void run()
    {
      Logger2.logObjectBit38Level8("[DM] Storage Check Thread: entering");
      try
      {
          // An exception from the first compact skips the second; both cases still fall through to
          // clearWorker.
          storages[0].compact();
          storages[3].compact();
          Logger2.logObjectBit38Level8("[DM] Storage Check Thread: exiting ");
      }
      catch (Exception e)
      {
          Logger2.logExceptionBit38Level4(e);
      }

      // Runs after the try/catch, so an Exception during compaction still clears the field and a
      // later startWorker can launch a new thread.
      clearWorker();
    }
  }
  
  /**
   * Keeps, per dataset id, the byte types still pending; duplicates are kept, so each addType
   * needs its own removeType. Example: addType("A", 2) twice, then removeType("A", 2) returns
   * false the first time and true the second, when the dataset entry is dropped.
   */
  private static class TypeRegistry 
  {
    private Hashtable pendingByDataset = new Hashtable();

    public void addType(String dataset, byte type)
    {
      Vector typesVec = (Vector) this.pendingByDataset.get(dataset);
      if (typesVec != null)
        typesVec.addElement(new Byte(type));
      else
      {
        Vector types = new Vector();
        types.addElement(new Byte(type));
        this.pendingByDataset.put(dataset, types);
      }
    }

    /**
     * Returns true only when this call empties the dataset's list; it returns false for unknown
     * datasets, for types not in the list and while other entries remain.
     */
    public boolean removeType(String dataset, byte type)
    {
      Vector v = (Vector) this.pendingByDataset.get(dataset);
      if (v == null)
      {
        return false;
      }
      v.removeElement(new Byte(type));
      if (v.isEmpty())
      {
        this.pendingByDataset.remove(dataset);
        return true;
      }
      return false;
    }
  }

  /**
   * One instance is shared by all seven stores, so the progress throttle and the TypeRegistry
   * updates span every store.
   */
  private class RequestCallback implements ResponseHandler
  {
    private long lastProgressTime = 0L;

    @Override
    public void onSuccess(int level, DataItem item, long bytesInBlock)
    {
      // Throttle progress notifications to one per 500 ms
      long currentTime = System.currentTimeMillis();
      // The first call always passes because lastProgressTime starts at 0. Example: with the last
      // notice sent at 1000 ms, a call at 1400 is dropped (400) and one at 1600 is sent (600).
      // Dropped calls are not resent.
      if (currentTime - lastProgressTime > 500L)
      {
          lastProgressTime = currentTime;
          callbackInstance.onResultWithSize(level == 1, item, bytesInBlock);
      }
    }

    @Override
    public void onStringsLoaded(String[] strings, byte type)
    {
      for (int i = 0; i < strings.length; ++i)
      {
        // Only datasets the store knows as a category are tracked; other strings are ignored.
        CityInfo cat = store.findCategory(strings[i]);
        if (cat != null)
        {
          pendingTypes.addType(strings[i], type);
        }
      }
    }

    @Override
    public void onStringsFailed(String[] strings, byte type)
    {
      for (int i = 0; i < strings.length; ++i)
      {
        CityInfo cat = store.findCategory(strings[i]);
        // removeType runs before the null check, so the pending entry is drained even without a
        // category. Data is marked not ready only when the last pending type for that dataset
        // fails.
        if ((pendingTypes.removeType(strings[i], type)) && (cat != null))
        {
          cat.setDataReady(false);
        }
      }
    }

    @Override
    public void onError(int level, DataItem item, NBException e)
    {
      // Reports through callbackInstance and the download log before building the analytics
      // record.
      onSaveFailed(level, item, e);

      ErrorInfo2 errorInfo = new ErrorInfo2(e);

      // The filename stays empty when the exception carries no custom data.
      String filename = "";

      if (e.getCustomData() != null) {
        filename = e.getCustomData().toString();
      }

      errorInfo.setFilename(filename);

      AnalyticsLogger.logError(errorInfo);
    }

    @Override
    public String getText(DataItem item)
    {
      return store.getDescription(item);
    }

    @Override
    public boolean isAvailable(DataItem item)
    {
      // Hidden items count as available at once. A type 2 or 3 item also counts as available when
      // the same dataset and key under the other of those two types is hidden.
      if (store.isHidden(item))
      {
        return true;
      }
      if (item.getDatasetType() == 2 || item.getDatasetType() == 3)
      {
        byte alternateType = item.getDatasetType();
        // Swaps type 2 and type 3: the same dataset and key under the other of the two types.
        if (alternateType == 2)
        {
          alternateType = 3;
        }
        else
        {
          alternateType = 2;
        }
        DataItem alternate = DataItem.create(alternateType, item.getDatasetId(), item.getKey());
        return (store.isHidden(alternate));
      }
      return false;
    }
  }

  /**
   * notifyDone with success false does nothing; failures reach callbackInstance only through
   * notifyError.
   */
  private class DownloadListener implements DataCallback
  {
    @Override
    public void notifyDone(int level, DataItem item, boolean success)
    {
      if (success)
      {
        callbackInstance.onResult(level == 1, item);
        logDownloadEvent(level, item, (byte) 1);
      }
    }

    @Override
    public boolean handleStream(int level, DataItem item, InputStream stream)
    {
      // Routes the stream to the store for the item's type and hands that store's result back to
      // the queue.
      return storages[item.getDatasetType()].write(level, item, stream);
    }

    @Override
    public void notifyError(int level, DataItem item, NBException exception)
    {
      callbackInstance.onError(level == 1, item, exception);
      logDownloadEvent(level, item, (byte) 2);
    }

    @Override
    public String getTargetName(int level, DataItem item)
    {
      // Logs the download start before returning the title, under the same debug gating as
      // logDownloadEvent.
      logDownloadSize(level, item);
      return store.getTitle(item);
    }
  }

  /**
   * Types 1, 4, 5 and 6 each get their own source from info and the flag true. Types 0, 2 and 3
   * get a zero value and false, and types 2 and 3 share apiKey. The DownloadManager is created
   * last, with a DownloadListener.
   */
  public DataManager(QueryParams info)
  {
    this.store = info.origin;
    this.callbackInstance = info.routeOptions;
    // The single callback handed to every store below.
    DataManager.RequestCallback responseListener = new RequestCallback();
    
    this.storages = new ResourceStore[7];
    
    this.storages[4] = new DataStoreBase((byte) 4, 
      info.locale, responseListener, 
      info.maxAlternatives, info.maxResults, 
      true, info.filter);
    this.storages[5] = new DataStoreBase((byte) 5, 
      info.userAgent, responseListener, 
      info.priority, info.maxResults, 
      true, info.filter);
    this.storages[6] = new DataStoreBase((byte) 6, 
      info.transactionId, responseListener, 
      info.port, info.maxResults, 
      true, info.filter);
    this.storages[1] = new DataStoreBase((byte) 1, 
      info.serverUrl, responseListener, 
      info.retryCount, info.maxResults, true, info.filter);
    
    ResourceStore trafficStore = null;
    
    // Only slot 0 changes class with includeTraffic; its other arguments are identical in both
    // branches.
    if (info.includeTraffic) {
    	trafficStore = new FileDataStore2((byte) 0, 
    			info.clientId, responseListener, 0, 
    			info.maxResults, false, info.filter);
    }
    else {
    	trafficStore = new DataStoreBase((byte) 0, 
    	      info.clientId, responseListener, 0, 
    	      info.maxResults, false, info.filter);
    }
    
    this.storages[0] = trafficStore;
    this.storages[2] = new DataStoreBase((byte) 2, 
      info.apiKey, responseListener, 0, 
      info.maxResults, false, info.filter);
    this.storages[3] = new DataStoreBase((byte) 3, 
      info.apiKey, responseListener, 0, 
      info.maxResults, false, info.filter);
    
    DataCallback callback = new DownloadListener();
    this.requestQueue = new DownloadManager(info.network, callback, info.timeoutMs);
  }

  /**
   * Expands a dataset item into the places the store lists for its type and dataset id, and checks
   * each one on its own.
   */
  private void requestDataset(int level, DataItem item)
  {
    byte type = item.getDatasetType();

    String dataset = item.getDatasetId();
    DataItem[] items = this.store.findPlaces(type, dataset);
    for (int i = 0; i < items.length; ++i)
    {
      checkAndRequest(level, items[i]);
    }
  }

  /**
   * A null array is logged and ignored. A full store for any item reports error 6502 for that item
   * and ends the loop, so later items in the array are not requested.
   */
  private void requestData2(int level, DataItem[] items)
  {
    if (items == null)
    {
        Logger2.logObjectBit38Level2("[DM] DataManager.requestData called with null");
    }
    else
    {
        for (int i = 0; i < items.length; ++i)
        {
            byte type;
            if (level == ON_DEMAND_LEVEL)
            {
                // In non-city mode, skip type 0 and type 3 items of other datasets
                if ((this.nonCityOnly) && 
                        ((((type = items[i].getDatasetType()) == 0) || (type == 3) && 
                                (!(items[i].getDatasetId().equalsIgnoreCase(this.store.getPhone()))))))
                {
                    // Reached for every type 0 item, and for a type 3 item only when its dataset
                    // id differs, ignoring case, from store.getPhone(), because && binds tighter
                    // than ||.
                    continue;
                }
                if (!(this.store.isEnabled(items[i])))
                {
                    continue;
                }
            }
            if (this.storages[items[i].getDatasetType()].isFull())
            {
                Logger2.logObjectBit38Level4("[DM] Disk space NO AVAILABLE for requestData(" + items[i].toString() + "): DOWNLOAD level " + level);
                NBException e = new NBException(6502, "no space writing to " + items[i].toString());
                onSaveFailed(level, items[i], e);
                return;
            }
            Logger2.logObjectBit38Level8("[DM] Disk space AVAILABLE for requestData(" + items[i].toString() + "): DOWNLOAD level " + level);
            // A missing category counts as selected. Under an unselected category only single
            // items go on; dataset items are dropped without a log line.
            CityInfo cat = this.store.getCategory(items[i]);
            if ((cat == null) || (cat.isSelected()))
            {
                if (!(items[i].isDataset()))
                {
                    checkAndRequest(level, items[i]);
                }
                else
                {
                    requestDataset(level, items[i]);
                }
            }
            else if (!(items[i].isDataset()))
            {
                checkAndRequest(level, items[i]);
            }
        }
    }
  }

  /**
   * Unpinned items are always queued. Pinned items are queued only when the stored copy is missing
   * or stale by the rules in the switch; types 2 and 3 fall to default and are never queued when
   * pinned.
   */
  private void checkAndRequest(int level, DataItem item)
  {
    if (!(this.store.isPinned(item)))
    {
      Logger2.logObjectBit38Level8("[DM] requestData(" + item.toString() + "): DOWNLOAD level " + level);
    }
    else
    {
      StringBuilder sb;
      // Type 0 is checked by size, types 1, 4, 5 and 6 by presence; others count as available
      switch (item.getDatasetType())
      {
        case 0:
          long diskSize = this.storages[item.getDatasetType()].getTimestamp(item);
          long mmSize = this.store.getRank(item);
          // A zero disk value never counts as a match. Example: disk 0 and rank 0 still downloads,
          // while disk 4096 and rank 4096 returns as available.
          if ((diskSize == mmSize) && (diskSize != 0L))
          {
            sb = new StringBuilder();
            Logger2.logObjectBit38Level8(sb.append("[DM] requestData(").append(item.toString()).append("): AVAILABLE").toString());
            return;
          }
          Logger2.logObjectBit38Level4("[DM] requestData(" + item.toString() + "): DOWNLOAD level " + level + ", size mismatch: disk " + diskSize + ", mm " + mmSize);
          break;
        case 1:
        case 4:
        case 5:
        case 6:
          if (this.storages[item.getDatasetType()].contains(item))
          {
              sb = new StringBuilder();
              Logger2.logObjectBit38Level8(sb.append("[DM] requestData(").append(item.toString()).append("): AVAILABLE").toString());
              return;
          }
          sb = new StringBuilder();
          Logger2.logObjectBit38Level8(sb.append("[DM] requestData(").append(item.toString()).append("): DOWNLOAD level ").append(level).toString());
          break;
        default:
            sb = new StringBuilder();
            Logger2.logObjectBit38Level8(sb.append("[DM] requestData(").append(item.toString()).append("): AVAILABLE").toString());
            return;
      }
    }
    enqueueDownload(level, item);
  }

  private void enqueueDownload(int level, DataItem item)
  {
    this.requestQueue.addItem(level, item);
  }

  /**
   * Maps preload to 1, on demand to 2 and any other level to 0 for the download log.
   */
  private static byte levelToType(int level)
  {
    switch (level)
    {
      case PRELOAD_LEVEL:
        return 1;
      case ON_DEMAND_LEVEL:
        return 2;
    }
    return 0;
  }

  /**
   * Writes a record only when DebugConfig.networkEnabled is set; preload records also need
   * errorEnabled. Callers pass status 1 on success and 2 on failure. Dataset items are keyed by
   * dataset id, other items by key.
   */
  private void logDownloadEvent(int level, DataItem item, byte status)
  {
      if (DebugConfig.networkEnabled) {
          if ((level == PRELOAD_LEVEL) && (!(DebugConfig.errorEnabled)))
          {
              return;
          }
          ConfigLog.writeEnhancedContentDownloadResult(
            (item.isDataset()) ? (item.getDatasetId()) : (item.getKey()),
            ConfigLog.tileLayerCode(WantedContent.toName(item.getDatasetType())), 
            levelToType(level), 
            store.getLabel(item), 
            store.getRank(item), 
            status);
      }
  }

  private void logDownloadSize(int level, DataItem item)
  {
      if (DebugConfig.networkEnabled) {
          if ((level == PRELOAD_LEVEL) && (!(DebugConfig.errorEnabled)))
          {
              return;
          }
          ConfigLog.writeEnhancedContentDownload((item.isDataset()) ? (item.getDatasetId()) : (item.getKey()), ConfigLog.tileLayerCode(WantedContent.toName(item.getDatasetType())), levelToType(level), store.getLabel(item), store.getRank(item), store.getTitle(item));
      }
  }

  /**
   * Shared failure path for storage-full errors from requestData2 and for store errors from
   * RequestCallback.onError. Unlike the DownloadListener paths, it also writes a level-4 log line.
   */
  private void onSaveFailed(int level, DataItem item, NBException e)
  {
      callbackInstance.onError(level == PRELOAD_LEVEL, item, e);
      StringBuilder sb = new StringBuilder();
      Logger2.logObjectBit38Level4(sb.append("[DM] Save failed for requestData(").append(item.toString()).append("): DOWNLOAD level ").append(level).append(", ").append(e.getMessage()).toString());
      logDownloadEvent(level, item, (byte) 2);
  }

  /**
   * Starts a thread only if none is recorded, so repeated reset calls while one runs do nothing.
   */
  private synchronized void startWorker()
  {
      if (this.storageCheckThread == null) {
          this.storageCheckThread = new StorageCheckThread();
        this.storageCheckThread.start();
      }
  }

  /**
   * Only interrupts; the field stays set until the thread reaches clearWorker, so startWorker
   * cannot launch another one before then.
   */
  private synchronized void stopWorker()
  {
      if (this.storageCheckThread != null)
          this.storageCheckThread.interrupt();
  }

  private synchronized void clearWorker()
  {
      this.storageCheckThread = null;
  }

  @Override
  public void deleteItems(DataItem[] items)
  {
      Logger2.logObjectBit38Level8("[DM] requestPreloadData()");
      requestData2(PRELOAD_LEVEL, items);
  }

  /**
   * At the on-demand level, where the nonCityOnly and isEnabled filters apply.
   */
  @Override
  public void removeItems(DataItem[] items)
  {
      Logger2.logObjectBit38Level8("[DM] requestOnDemandData()");
      requestData2(ON_DEMAND_LEVEL, items);
  }

    @Override
  public void destroy()
  {
      Logger2.logObjectBit38Level8("[DM] destroy(): cancel all requests and destroy worker thread(s)");
      this.requestQueue.cancelAll();
      this.requestQueue.destroy();
      stopWorker();
      for (byte b = 0; b < 7; ++b)
      {
        this.storages[b].destroy();
      }
  }

  /**
   * Dataset items go by id to enqueueItems at both levels and are wiped from their type's store.
   * Single items go by id and key to enqueueItem at both levels and are grouped by type, with
   * duplicates dropped by equals, so each store gets one prefetch batch. Example: items of types
   * 1, 1 and 4 give a batch of two for store 1 and a batch of one for store 4.
   */
  @Override
  public void updateItems(DataItem[] items)
  {
    // One-element array reused for each item; its slot is overwritten on every pass.
    String[] keys = new String[1];
    Hashtable typeLists = new Hashtable();
    for (int i = 0; i < items.length; ++i)
    {
      keys[0] = items[i].getDatasetId();

      if (items[i].isDataset())
      {
        this.requestQueue.enqueueItems(PRELOAD_LEVEL, keys);
        this.requestQueue.enqueueItems(ON_DEMAND_LEVEL, keys);
        this.storages[items[i].getDatasetType()].removeAll(keys);
      }
      else
      {
        this.requestQueue.enqueueItem(PRELOAD_LEVEL, keys[0], items[i].getKey());
        this.requestQueue.enqueueItem(ON_DEMAND_LEVEL, keys[0], items[i].getKey());
        Byte typeKey = new Byte(items[i].getDatasetType());
        if (!(typeLists.containsKey(typeKey)))
        {
          Vector typeVector = new Vector();
          typeVector.addElement(items[i]);
          typeLists.put(typeKey, typeVector);
        }
        else
        {
          Vector existingVector = (Vector) typeLists.get(typeKey);
          if (!(existingVector.contains(items[i])))
          {
            existingVector.addElement(items[i]);
          }
        }
      }
    }

    // Batches go out in Hashtable key order, which is unspecified.
    if (typeLists.size() > 0)
    {
        Enumeration typeKeys = typeLists.keys();
        while (typeKeys.hasMoreElements())
        {
            Byte typeKey = (Byte) typeKeys.nextElement();
            Vector typedItems = (Vector) typeLists.get(typeKey);
            DataItem[] batch = new DataItem[typedItems.size()];
            typedItems.copyInto(batch);
            this.storages[typeKey.byteValue()].prefetch(batch);
        }
    }
  }

  /**
   * Passes the names to the queue at preload level only, then removes them from every store.
   */
  @Override
  public void lockNames(String[] names)
  {
    this.requestQueue.enqueueItems(PRELOAD_LEVEL, names);
    for (byte b = 0; b < 7; ++b)
    {
      this.storages[b].removeAll(names);
    }
  }

  /**
   * Touches both queue levels but leaves the stores unchanged.
   */
  @Override
  public void unlockNames(String[] names)
  {
    this.requestQueue.enqueueItems(PRELOAD_LEVEL, names);
    this.requestQueue.enqueueItems(ON_DEMAND_LEVEL, names);
  }

  @Override
  public void setMode(byte type)
  {
      Logger2.logObjectBit38Level8("[DM] pauseDownloadByType:" + type);
      this.requestQueue.pauseDataType(type);
  }

  /**
   * Cancels queued requests, then flushes each of the seven stores; the queue is not destroyed and
   * the worker is left alone.
   */
  @Override
  public void masterClear()
  {
      Logger2.logObjectBit38Level8("[DM] masterClear(): cancel requests and delete all stored data");
      this.requestQueue.cancelAll();
      for (byte b = 0; b < 7; ++b) {
          this.storages[b].flush(); 
      }
  }

  @Override
  public void flushCache()
  {
      Logger2.logObjectBit38Level8("[DM] cancelAllRequests()");
      this.requestQueue.cancelAll();
  }

  @Override
  public void compact()
  {
      Logger2.logObjectBit38Level8("[DM] cancelPreloadRequests()");
      this.requestQueue.disableLevel(PRELOAD_LEVEL);
  }

  @Override
  public void reload()
  {
      Logger2.logObjectBit38Level8("[DM] cancelOnDemandRequests()");
      this.requestQueue.disableLevel(ON_DEMAND_LEVEL);
  }

  /**
   * Covers types 0, 1, 4, 5 and 6, the types checkAndRequest can queue for pinned items; types 2
   * and 3 are left out.
   */
  @Override
  public void prepare()
  {
      Logger2.logObjectBit38Level8("[DM] cancelOnDemandTileRequests()");
      this.requestQueue.enqueueByType(ON_DEMAND_LEVEL, (byte) 0);
      this.requestQueue.enqueueByType(ON_DEMAND_LEVEL, (byte) 1);
      this.requestQueue.enqueueByType(ON_DEMAND_LEVEL, (byte) 4);
      this.requestQueue.enqueueByType(ON_DEMAND_LEVEL, (byte) 5);
      this.requestQueue.enqueueByType(ON_DEMAND_LEVEL, (byte) 6);
  }

  @Override
  public void sync()
  {
      Logger2.logObjectBit38Level8("[DM] pauseDownload()");
      this.requestQueue.pauseDownloads();
  }

  @Override
  public void commit()
  {
      Logger2.logObjectBit38Level8("[DM] resumeDownload()");
      this.requestQueue.resumeDownloads();
  }

  @Override
  public void rollback()
  {
      Logger2.logObjectBit38Level8("[DM] processAllRequests()");
      this.nonCityOnly = false;
      this.requestQueue.enableLevel(PRELOAD_LEVEL);
  }

  @Override
  public void open()
  {
      Logger2.logObjectBit38Level8("[DM] processOnDemandRequestsOnly()");
      this.nonCityOnly = false;
      this.requestQueue.enableLevel(ON_DEMAND_LEVEL);
  }

  /**
   * On-demand requests then skip type 0 items and type 3 items whose dataset id is not
   * store.getPhone().
   */
  @Override
  public void close()
  {
      Logger2.logObjectBit38Level8("[DM] processOnDemandNonCityRequestsOnly()");
      this.nonCityOnly = true;
      this.requestQueue.enableLevel(ON_DEMAND_LEVEL);
  }

  /**
   * True when the queue reports the preload level as not active.
   */
  @Override
  public boolean isOpen()
  {
      return (!(this.requestQueue.isLevelActive(PRELOAD_LEVEL)));
  }

  @Override
  public boolean isReady()
  {
      return (!(this.requestQueue.isLevelActive(ON_DEMAND_LEVEL)));
  }

  /**
   * True when the queue reports zero pending requests.
   */
  @Override
  public boolean isBusy()
  {
      return (this.requestQueue.getPendingCount() == 0);
  }

  /**
   * Each read goes to the store for the item's type.
   */
  @Override
  public byte[] readBytes(DataItem item)
  {
      return this.storages[item.getDatasetType()].read(item);
  }

  @Override
  public String readString(DataItem item)
  {
      return this.storages[item.getDatasetType()].getPath(item);
  }

  @Override
  public DataSource readItem(DataItem item)
  {
      return this.storages[item.getDatasetType()].getEntry(item);
  }

  /**
   * True only when the type's store holds the item and isItemValid reports the item as not
   * head-pending in the queue.
   */
  @Override
  public boolean isItemPresent(DataItem item)
  {
      if (!(this.storages[item.getDatasetType()].contains(item)))
      {
          return false;
      }
      return (!(isItemValid(item)));
  }

  @Override
  public boolean isItemValid(DataItem item)
  {
      return (this.requestQueue.isHeadPending(item));
  }

  @Override
  public void reset()
  {
      startWorker();
  }

  /**
   * Sums the capacities of the type 4 and type 1 stores only.
   */
  @Override
  public long getSize()
  {
    return this.storages[4].getCapacity() + this.storages[1].getCapacity();
  }
}
