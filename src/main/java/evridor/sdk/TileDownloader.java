/*
 * Serves tiles of one map layer from a tile cache and downloads tiles that are missing or out of
 * date. A tile's cache key comes from the layer's detail template and its download URL from the
 * label template, both filled with the tile's "tx" and "ty" attributes. A cached tile whose
 * version equals the data-source id is returned directly. Any other tile is queued in the download
 * manager at this layer's download level, and the manager then calls back here for the URL, for a
 * received stream or for an error, each outcome going to the request's callback.
 */
package evridor.sdk;

import com.jalnetec.nb.NBException;

import java.io.InputStream;
import java.util.Hashtable;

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
   * Params must hold the manager, the download level as a numeric string, the layer id and the
   * data-source generation id; a missing or non-numeric level makes Integer.parseInt throw
   * NumberFormatException.
   */
  public TileDownloader(LabeledText layer, Hashtable params, TileStore tileCache)
  {
    this.layer = layer;
    this.downloadManager = ((DownloadManager2)params.get("PARA_KEY_DOWNLOAD_MANAGER"));
    this.downloadLevel = Integer.parseInt((String)params.get("PARA_KEY_DOWNLOAD_LEVEL"));
    this.layerId = ((String)params.get("PARA_KEY_LAYERID"));
    this.dataSourceId = ((String)params.get("PARA_KEY_DS_GEN_ID"));
    this.tileCache = tileCache;
  }

  /**
   * Example: template "t/$x/$y.png" with tx "3" and ty "5" gives "t/3/5.png".
   */
  private String buildUrl(Hashtable attributes, String template)
  {
    return replacePlaceholder(replacePlaceholder(template, "$x", (String)attributes.get("tx")), "$y", (String)attributes.get("ty"));
  }

  private void logException(Exception exception)
  {
    Logger2.logExceptionBit43Level1(exception);
  }

  /**
   * Only the first occurrence is replaced, so "$x/$x" with "7" gives "7/$x"; text without the
   * placeholder comes back unchanged.
   */
  private static String replacePlaceholder(String text, String placeholder, String value)
  {
    StringBuffer result = new StringBuffer();
    int i = text.indexOf(placeholder);
    if (i != -1) {
      result.append(text.substring(0, i) + value);
      text = text.substring(i + placeholder.length());
    }
    result.append(text);
    return result.toString();
  }

  private void logDebug(Object message)
  {
    Logger2.logObjectBit43Level8("[UMTM] " + message);
  }

  private void logWarning(Object message)
  {
    Logger2.logObjectBit43Level1("[UMTM] " + message);
  }

  private void logInfo(Object message)
  {
    Logger2.logObjectBit43Level4("[UMTM] " + message);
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
    // Removes every item queued in the manager at this downloader's level, which is the level all
    // its own items are added at.
    this.downloadManager.removeItemsByPriority(this.downloadLevel);
  }

  @Override
  public VersionedDataSource submitRequest(Attributed tile)
  {
    VersionedDataSource cached = getCachedTile(tile);
    // The version is trimmed before comparing, so surrounding spaces do not make a current tile
    // look stale.
    if ((cached != null) && (cached.getVersion().trim().equals(this.dataSourceId))) {
      return cached;
    }
    return null;
  }

  @Override
  public void submitRequestWithCallback(final Attributed tile, final RequestManager.RequestCallback callback)
  {
    final VersionedDataSource current = submitRequest(tile);
    if (current != null) {
      logInfo("Trying to download an existing latest tile! -->" + tile);
      // The success callback is posted to the worker as a Task and is not called inside this
      // method.
      NavContext.getInstance().getWorker().post(new Task()
      {
        @Override
        public void execute()
        {
          callback.onRequestSucceeded(tile, current);
        }
      });
      return;
    }
    // A stale copy supplies its source URL as the value of the HTTP if-none-match header for the
    // conditional download.
    VersionedDataSource stale = getCachedTile(tile);
    String tileKey = buildUrl(tile.getAttributes(), this.layer.getDetail());
    TileDownloadItem item = new TileDownloadItem(tile, buildUrl(tile.getAttributes(), this.layer.getLabel()), tileKey, callback, this, stale == null ? null : stale.getSourceUrl());
    this.downloadManager.addItem(this.downloadLevel, item);
  }

  @Override
  public void abortRequest(Attributed tile)
  {
    logDebug("Cancel a pending tile:" + tile);
    String tileKey = buildUrl(tile.getAttributes(), this.layer.getDetail());
    // A throwaway item with no callback is enough here because items compare equal by tile key
    // alone.
    TileDownloadItem item = new TileDownloadItem(tile, buildUrl(tile.getAttributes(), this.layer.getLabel()), tileKey, null, this, null);
    this.downloadManager.removeItem(item);
  }

  protected VersionedDataSource getCachedTile(Attributed tile)
  {
    String tileKey = buildUrl(tile.getAttributes(), this.layer.getDetail());
    // A cache error is logged and counted as a miss by returning null.
    try {
      return this.tileCache.find(tileKey);
    } catch (NBException e) {
      logWarning("Error when get tile:" + tile);
      logException(e);
    }
    return null;
  }

  public void destroy()
  {
    cancelAll();
    logDebug(TileDownloader.class.getName() + " destroyed.");
  }

  @Override
  public String onBuildDownloadItemUrl(DataRequest request)
  {
    TileDownloadItem item = (TileDownloadItem)request;
    // Download time is measured from here, when the manager asks for the URL, until the tile is
    // stored in onDownloadItemStreamAvailable.
    item.startTime = System.currentTimeMillis();
    return item.url;
  }

  @Override
  public void onDownloadItemError(int id, DataRequest request, NBException exception)
  {
    TileDownloadItem item = (TileDownloadItem)request;
    // Error code 5304, logged as a 304, is not treated as a failure: an entry built from the key,
    // the data-source id and the if-none-match value that was sent is passed to the cache's
    // remove, then reported as a success.
    if (exception.getErrorCode() == 5304)
    {
      logDebug("304 found when downloading tile:" + item);
      TileImplementation updated = new TileImplementation(item.tileKey, this.dataSourceId, item.getIfNoneMatch());
      RequestManager.RequestCallback callback;
      Attributed tile;
      try {
        this.tileCache.remove(updated);
        logDebug("tile: " + item + " was successfully updated ");
        item.callback.onRequestSucceeded(item.tile, updated);
        return;
      }
      catch (NBException e) {
        logWarning("Error when updating tile version: " + item);
        logException(e);
        callback = item.callback;
        tile = item.tile;
      } catch (Exception e) {
        logWarning("Error when updating tile version: " + item);
        Logger2.logExceptionBit43Level1(e);
        callback = item.callback;
        tile = item.tile;
        // Failures other than NBException are reported with a new NBException of code 70 in place
        // of the original.
        exception = new NBException(70);
      }
      callback.onRequestFailed(tile, exception);
    }
    else
    {
      logWarning("Error when download tile:" + item);
      Logger2.logExceptionBit43Level1(exception);
      item.callback.onRequestFailed(item.tile, exception);
    }
  }

  @Override
  public void onDownloadItemProcessed(int id, DataRequest request, int status)
  {
    logDebug("TileURL: " + ((TileDownloadItem)request).url);
    logDebug("Tile - " + request + " processed: " + status);
  }

  @Override
  public boolean onDownloadItemStreamAvailable(int id, DataRequest request, InputStream stream)
  {
    TileDownloadItem item = (TileDownloadItem)request;
    TileBodyStream body;
    RequestManager.RequestCallback callback;
    Attributed tile;
    NBException exception;
    try
    {
      // A missing ETag only produces a warning; the tile is still stored with that value.
      if ((item.getEtag() == null) || ("".equals(item.getEtag())))
        logWarning("!!!!!!!!! Returned ETAG is null");
      // The stream goes to the cache with the key, the data-source id and the ETag, so a later
      // submitRequest sees this version.
      body = new TileBodyStream(item.tileKey, this.dataSourceId, item.getEtag(), stream);
      this.tileCache.add(body);
      long useTime = System.currentTimeMillis() - item.startTime;
      logDebug("Success store tile:" + item + " useTime:" + useTime + " etag:" + item.getEtag());
      // The debug record parses "tx", "ty" and "tz" as integers; a non-numeric value throws,
      // reaches the generic catch and is reported as a failure with code 70.
      if (DebugConfig.networkEnabled)
        ConfigLog.writeTileDownloadSuccess(Integer.parseInt((String)item.tile.getAttributes().get("tx")), Integer.parseInt((String)item.tile.getAttributes().get("ty")), Integer.parseInt((String)item.tile.getAttributes().get("tz")), this.layerId, item.getContentLength(), useTime);
      item.callback.onRequestSucceeded(item.tile, body);
      // Returns true only after the tile has been stored and the callback notified; every failure
      // path notifies the callback and returns false.
      return true;
    }
    catch (NBException e) {
      exception = e;
      logWarning("Error when store tile:" + item);
      logException(exception);
      callback = item.callback;
      tile = item.tile;
    } catch (Exception e) {
      logWarning("Error when store tile:" + item);
      Logger2.logExceptionBit43Level1(e);
      callback = item.callback;
      tile = item.tile;
      exception = new NBException(70);
    }
    callback.onRequestFailed(tile, exception);
    return false;
  }

  /**
   * Queue entry for one tile, holding its URL, cache key, tile, callback and download start time,
   * with the listener stored as payload.
   */
  private static class TileDownloadItem extends DataRequest
  {
    public final String url;
    public final String tileKey;
    public final Attributed tile;
    public final RequestManager.RequestCallback callback;
    public long startTime;

    public TileDownloadItem(Attributed tile, String url, String tileKey, RequestManager.RequestCallback callback, DownloadListener listener, String ifNoneMatch)
    {
      super(0);
      this.tile = tile;
      this.url = url;
      this.tileKey = tileKey;
      this.payload = listener;
      this.callback = callback;
      // The header is set only when a stale copy exists, so a first download is unconditional.
      if (ifNoneMatch != null)
        setHeader("if-none-match", ifNoneMatch);
    }

    public String getIfNoneMatch()
    {
      return (String)this.headers.get("if-none-match");
    }

    public String getEtag()
    {
      return getValue("ETag");
    }

    @Override
    public boolean equals(Object other)
    {
      // Equality and hashCode use tileKey alone, so any two items for the same cache key are equal
      // whatever their URL or callback.
      if (this == other)
        return true;
      if (!(other instanceof TileDownloadItem))
        return false;
      TileDownloadItem item = (TileDownloadItem)other;
      return this.tileKey.equals(item.tileKey);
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
