package evridor.sdk;

import com.jalnetec.nb.NBException;

import java.io.InputStream;
import java.util.Hashtable;

/**
 * Downloads tiles for one layer through a shared download manager and stores them in the tile
 * cache. A cached tile counts as current only when its trimmed version equals dataSourceId.
 */
public class TileDownloader
  implements RequestManager, DownloadListener
{
  private static final String LOG_PREFIX = "[UMTM] ";
  private static final String X_PLACEHOLDER = "$x";
  private static final String Y_PLACEHOLDER = "$y";
  private final LabeledText layer;
  private final String layerId;
  private final DownloadManager2 downloadManager;
  private final TileStore tileCache;
  private final int downloadLevel;
  private final String dataSourceId;

  /**
   * A missing or non-numeric download level makes parseInt throw NumberFormatException.
   */
  public TileDownloader(LabeledText paramLabeledText, Hashtable paramHashtable, TileStore paramTileCache)
  {
    this.layer = paramLabeledText;
    this.downloadManager = ((DownloadManager2)paramHashtable.get("PARA_KEY_DOWNLOAD_MANAGER"));
    this.downloadLevel = Integer.parseInt((String)paramHashtable.get("PARA_KEY_DOWNLOAD_LEVEL"));
    this.layerId = ((String)paramHashtable.get("PARA_KEY_LAYERID"));
    this.dataSourceId = ((String)paramHashtable.get("PARA_KEY_DS_GEN_ID"));
    this.tileCache = paramTileCache;
  }

  /**
   * Fills $x and $y from the "tx" and "ty" attributes. Example: "t/$x/$y" with tx=3 and ty=5 gives
   * "t/3/5".
   */
  private String buildUrl(Hashtable paramHashtable, String paramString)
  {
    return replacePlaceholder(replacePlaceholder(paramString, "$x", (String)paramHashtable.get("tx")), "$y", (String)paramHashtable.get("ty"));
  }

  private void logException(Exception paramException)
  {
    Logger2.logExceptionBit43Level1(paramException);
  }

  /**
   * Only the first occurrence is replaced, so "$x-$x" with "7" gives "7-$x". With no match the
   * input is returned unchanged, and a null replacement is appended as "null".
   */
  private static String replacePlaceholder(String paramString1, String paramString2, String paramString3)
  {
    StringBuffer localStringBuffer = new StringBuffer();
    int i = paramString1.indexOf(paramString2);
    if (i != -1) {
      localStringBuffer.append(paramString1.substring(0, i) + paramString3);
      paramString1 = paramString1.substring(i + paramString2.length());
    }
    localStringBuffer.append(paramString1);
    return localStringBuffer.toString();
  }

  private void logDebug(Object paramObject)
  {
    Logger2.logObjectBit43Level8("[UMTM] " + paramObject);
  }

  private void logWarning(Object paramObject)
  {
    Logger2.logObjectBit43Level1("[UMTM] " + paramObject);
  }

  private void logInfo(Object paramObject)
  {
    Logger2.logObjectBit43Level4("[UMTM] " + paramObject);
  }

  @Override
  public LabeledText getActiveRequest()
  {
    return this.layer;
  }

  @Override
  public void cancelAll()
  {
    logDebug("Cancel all pending tiles for layer:" + this.layerId);
    // Removes queued items by download level, not by layer.
    this.downloadManager.removeItemsByPriority(this.downloadLevel);
  }

  @Override
  public VersionedDataSource submitRequest(Attributed paramAttributed)
  {
    VersionedDataSource localVersionedDataSource = getCachedTile(paramAttributed);
    // A cached tile with any other version yields null, so it gets downloaded again.
    if ((localVersionedDataSource != null) && (localVersionedDataSource.getVersion().trim().equals(this.dataSourceId))) {
      return localVersionedDataSource;
    }
    return null;
  }

  @Override
  public void submitRequestWithCallback(final Attributed paramAttributed, final RequestManager.RequestCallback paramRequestCallback)
  {
    final VersionedDataSource localVersionedDataSource1 = submitRequest(paramAttributed);
    // The success callback is posted to the worker, so it never runs on the caller's stack, as on
    // the download path.
    if (localVersionedDataSource1 != null) {
      logInfo("Trying to download an existing latest tile! -->" + paramAttributed);
      NavContext.getInstance().getWorker().post(new Task()
      {
        @Override
        public void execute()
        {
          paramRequestCallback.onRequestSucceeded(paramAttributed, localVersionedDataSource1);
        }
      });
      return;
    }
    // A stale cached copy supplies its getSourceUrl value as if-none-match, so the server can
    // answer not-modified.
    VersionedDataSource localVersionedDataSource2 = getCachedTile(paramAttributed);
    // The detail template gives the cache key (tileKey) and the label template gives the download
    // URL.
    String str1 = buildUrl(paramAttributed.getAttributes(), this.layer.getDetail());
    TileDownloadItem localTileDownloadItem = new TileDownloadItem(paramAttributed, buildUrl(paramAttributed.getAttributes(), this.layer.getLabel()), str1, paramRequestCallback, this, localVersionedDataSource2 == null ? null : localVersionedDataSource2.getSourceUrl());
    this.downloadManager.addItem(this.downloadLevel, localTileDownloadItem);
  }

  @Override
  public void abortRequest(Attributed paramAttributed)
  {
    logDebug("Cancel a pending tile:" + paramAttributed);
    String str = buildUrl(paramAttributed.getAttributes(), this.layer.getDetail());
    // Built only to match the queued item. Equality uses tileKey alone, so the missing callback
    // does not matter.
    TileDownloadItem localTileDownloadItem = new TileDownloadItem(paramAttributed, buildUrl(paramAttributed.getAttributes(), this.layer.getLabel()), str, null, this, null);
    this.downloadManager.removeItem(localTileDownloadItem);
  }

  protected VersionedDataSource getCachedTile(Attributed paramAttributed)
  {
    String str = buildUrl(paramAttributed.getAttributes(), this.layer.getDetail());
    try {
      return this.tileCache.find(str);
    } catch (NBException localNBException) {
      logWarning("Error when get tile:" + paramAttributed);
      logException(localNBException);
    }
    return null;
  }

  public void destroy()
  {
    cancelAll();
    logDebug(TileDownloader.class.getName() + " destroyed.");
  }

  @Override
  public String onBuildDownloadItemUrl(DataRequest paramDataRequest)
  {
    TileDownloadItem localTileDownloadItem = (TileDownloadItem)paramDataRequest;
    // Start time for the useTime measured on success.
    localTileDownloadItem.startTime = System.currentTimeMillis();
    return localTileDownloadItem.url;
  }

  @Override
  public void onDownloadItemError(int paramInt, DataRequest paramDataRequest, NBException paramNBException)
  {
    TileDownloadItem localTileDownloadItem = (TileDownloadItem)paramDataRequest;
    // Code 5304 is treated as not-modified. The result reuses the sent if-none-match value with
    // the current data source id.
    if (paramNBException.getErrorCode() == 5304)
    {
      logDebug("304 found when downloading tile:" + localTileDownloadItem);
      TileImplementation localTileImplementation = new TileImplementation(localTileDownloadItem.tileKey, this.dataSourceId, localTileDownloadItem.getIfNoneMatch());
      RequestManager.RequestCallback localRequestCallback;
      Attributed localAttributed;
      try {
        this.tileCache.remove(localTileImplementation);
        logDebug("tile: " + localTileDownloadItem + " was successfully updated ");
        localTileDownloadItem.callback.onRequestSucceeded(localTileDownloadItem.tile, localTileImplementation);
        return;
      }
      catch (NBException localNBException1) {
        logWarning("Error when updating tile version: " + localTileDownloadItem);
        logException(localNBException1);
        localRequestCallback = localTileDownloadItem.callback;
        localAttributed = localTileDownloadItem.tile;
      } catch (Exception localException) {
        logWarning("Error when updating tile version: " + localTileDownloadItem);
        Logger2.logExceptionBit43Level1(localException);
        localRequestCallback = localTileDownloadItem.callback;
        localAttributed = localTileDownloadItem.tile;
        // Failures that are not NBException are reported with code 70.
        paramNBException = new NBException(70);
      }
      localRequestCallback.onRequestFailed(localAttributed, paramNBException);
    }
    else
    {
      logWarning("Error when download tile:" + localTileDownloadItem);
      Logger2.logExceptionBit43Level1(paramNBException);
      localTileDownloadItem.callback.onRequestFailed(localTileDownloadItem.tile, paramNBException);
    }
  }

  @Override
  public void onDownloadItemProcessed(int paramInt1, DataRequest paramDataRequest, int paramInt2)
  {
    logDebug("TileURL: " + ((TileDownloadItem)paramDataRequest).url);
    logDebug("Tile - " + paramDataRequest + " processed: " + paramInt2);
  }

  @Override
  public boolean onDownloadItemStreamAvailable(int paramInt, DataRequest paramDataRequest, InputStream paramInputStream)
  {
    TileDownloadItem localTileDownloadItem = (TileDownloadItem)paramDataRequest;
    TileBodyStream localTileBodyStream;
    RequestManager.RequestCallback localRequestCallback;
    Attributed localAttributed;
    NBException localNBException;
    try
    {
      // A missing ETag is only logged, and the tile is stored anyway.
      if ((localTileDownloadItem.getEtag() == null) || ("".equals(localTileDownloadItem.getEtag())))
        logWarning("!!!!!!!!! Returned ETAG is null");
      localTileBodyStream = new TileBodyStream(localTileDownloadItem.tileKey, this.dataSourceId, localTileDownloadItem.getEtag(), paramInputStream);
      // Stored before the callback, so the tile is already in the cache when the callback runs.
      this.tileCache.add(localTileBodyStream);
      long l = System.currentTimeMillis() - localTileDownloadItem.startTime;
      logDebug("Success store tile:" + localTileDownloadItem + " useTime:" + l + " etag:" + localTileDownloadItem.getEtag());
      // Needs numeric tx, ty and tz. A parse failure lands in the catch below and reports failure
      // after the tile was stored.
      if (DebugConfig.networkEnabled)
        ConfigLog.writeTileDownloadSuccess(Integer.parseInt((String)localTileDownloadItem.tile.getAttributes().get("tx")), Integer.parseInt((String)localTileDownloadItem.tile.getAttributes().get("ty")), Integer.parseInt((String)localTileDownloadItem.tile.getAttributes().get("tz")), this.layerId, localTileDownloadItem.getContentLength(), l);
      localTileDownloadItem.callback.onRequestSucceeded(localTileDownloadItem.tile, localTileBodyStream);
      // True only after storing succeeded. Every failure is reported to the callback and returns
      // false.
      return true;
    }
    catch (NBException localNBException1) {
      localNBException = localNBException1;
      logWarning("Error when store tile:" + localTileDownloadItem);
      logException(localNBException);
      localRequestCallback = localTileDownloadItem.callback;
      localAttributed = localTileDownloadItem.tile;
    } catch (Exception localException) {
      logWarning("Error when store tile:" + localTileDownloadItem);
      Logger2.logExceptionBit43Level1(localException);
      localRequestCallback = localTileDownloadItem.callback;
      localAttributed = localTileDownloadItem.tile;
      localNBException = new NBException(70);
    }
    localRequestCallback.onRequestFailed(localAttributed, localNBException);
    return false;
  }

  private static class TileDownloadItem extends DataRequest
  {
    public final String url;
    public final String tileKey;
    public final Attributed tile;
    public final RequestManager.RequestCallback callback;
    public long startTime;

    public TileDownloadItem(Attributed paramAttributed, String paramString1, String paramString2, RequestManager.RequestCallback paramRequestCallback, DownloadListener paramDownloadListener, String paramString3)
    {
      super(0);
      this.tile = paramAttributed;
      this.url = paramString1;
      this.tileKey = paramString2;
      this.payload = paramDownloadListener;
      this.callback = paramRequestCallback;
      // Sent only when a stale cached copy exists.
      if (paramString3 != null)
        setHeader("if-none-match", paramString3);
    }

    public String getIfNoneMatch()
    {
      return (String)this.headers.get("if-none-match");
    }

    public String getEtag()
    {
      return getValue("ETag");
    }

    /**
     * Equality and hash use tileKey only, so removeItem in abortRequest matches the queued item
     * for the same tile.
     */
    @Override
    public boolean equals(Object paramObject)
    {
      if (this == paramObject)
        return true;
      if (!(paramObject instanceof TileDownloadItem))
        return false;
      TileDownloadItem localTileDownloadItem = (TileDownloadItem)paramObject;
      return this.tileKey.equals(localTileDownloadItem.tileKey);
    }

    @Override
    public int hashCode()
    {
      return this.tileKey.hashCode();
    }

    @Override
    public String toString()
    {
      return this.tile.toString();
    }
  }
}
