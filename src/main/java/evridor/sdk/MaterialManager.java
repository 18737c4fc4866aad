/*
 * Keeps time-of-day material files on a file store, one current file per mode such as day or
 * night. requestMaterial first looks for a non-empty file at the path built from the
 * TodParameters. If it finds one, loadIntoMemory records the parameters under their mode and the
 * callback gets the path at once; otherwise a MaterialDownloadItem is queued on a DownloadManager2
 * created on first use. The downloaded stream loses a four-byte header, is wrapped by the session
 * and is written to that path; on success the parameters are cached, other files in the mode
 * folder are deleted and the callback receives the path.
 */
package evridor.sdk;

import com.jalnetec.nb.NBException;
import com.jalnetec.pal.store.NBFileOperationException;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

public class MaterialManager
  implements MaterialManagerApi, DownloadListener
{
  private static final String LOG_PREFIX = "[Material Manager ] ";
  private DownloadManager2 downloadManager;
  private StorageConfig config;
  private com.jalnetec.pal.store.FileStore store;
  /**
   * Maps a tod mode to the TodParameters whose file was last found or written; loadMaterial builds
   * paths from it.
   */
  private Hashtable memoryCache;
  /**
   * Maps a tod mode to its queued MaterialDownloadItem; a new request for the same mode replaces
   * the map entry.
   */
  private Hashtable pendingDownloads;

  public MaterialManager(StorageConfig config)
  {
    // All three must be present or the constructor throws IllegalArgumentException; the network is
    // used only when the download manager is created.
    if ((config.getNetwork() == null) || (config.getStore() == null) || (config.getBasePath() == null))
      throw new IllegalArgumentException();
    this.config = config;
    this.store = config.getStore();
    this.memoryCache = new Hashtable();
    this.pendingDownloads = new Hashtable();
  }

  private void logDebug(Object message)
  {
    DebugLog3.logObjectBit43Level8("[Material Manager ] " + message);
  }

  private void logWarning(Object message)
  {
    DebugLog3.logObjectBit43Level1("[Material Manager ] " + message);
  }

  private void logError(Object message)
  {
    DebugLog3.logObjectBit43Level4("[Material Manager ] " + message);
  }

  /**
   * Cancels any pending download for this mode. It then deletes every plain file in the mode's
   * folder except the one named after the parameters in current.
   */
  private void removeOldFiles(String mode, TodParameters current)
  {
    // The item is fetched before removal so it can also be taken off the download manager, which
    // is only done when an entry existed and a manager is running.
    MaterialDownloadItem pending = (MaterialDownloadItem)this.pendingDownloads.get(mode);
    if ((this.pendingDownloads.remove(mode) != null) && (this.downloadManager != null))
      this.downloadManager.removeItem(pending);
    String folder = this.config.resolvePath(mode);
    String[] names = this.store.list(folder);
    String keptName = "";
    if (current != null)
      keptName = this.config.buildFileName(current);
    int i = 0;
    while (true)
    {
      int j;
      // A null listing is treated as an empty folder.
      if (names != null)
        j = names.length;
      else
        j = 0;
      if (i >= j)
        break;
      // Directories are kept, and the name match ignores case and surrounding spaces.
      if (!(this.store.isDirectory(this.config.resolveNestedPath(mode, names[i]))) && (!(names[i].trim().equalsIgnoreCase(keptName.trim()))))
        this.store.deleteFile(this.config.resolveNestedPath(mode, names[i]));
      i++;
    }
  }

  private NamedValue loadMaterial(String mode)
  {
    // Returns null both when the mode was never cached and when its file has since gone, for
    // example after clearAll, which leaves the cache filled.
    TodParameters params = (TodParameters)this.memoryCache.get(mode);
    if (params == null)
    {
      logError("Material: " + mode + " is not in memory.");
      return null;
    }
    String path = this.config.buildFilePath(params);
    if (this.store.exists(path))
      return new NamedValue(path);
    logError("Tried to get " + path + " but failed.");
    return null;
  }

  @Override
  public NamedValue getDayMaterial()
  {
    return loadMaterial("day");
  }

  @Override
  public NamedValue getNightMaterial()
  {
    return loadMaterial("night");
  }

  protected void startDownloadManager()
  {
    // A second call logs an error and keeps the existing manager.
    if (this.downloadManager == null)
      this.downloadManager = new DownloadManager2(this.config.getNetwork(), null, 1);
    else
      logError("We already have a running downloadManager here.");
  }

  @Override
  public void requestMaterial(TodParameters params, MaterialManagerApi.MaterialCallback callback)
  {
    // A pathId of -1 counts as missing, like the null fields.
    if ((params == null) || (params.getServerUrl() == null) || (params.getPathId() == -1) || (params.getTodMode() == null) || (params.getDefaultMode() == null))
      throw new IllegalArgumentException();
    // A usable file already on disk answers the callback synchronously and starts no download.
    if (loadIntoMemory(params))
    {
      String path = this.config.buildFilePath(params);
      if (callback != null)
        callback.onSuccess(new NamedValue(path));
      return;
    }
    MaterialDownloadItem item = new MaterialDownloadItem(params, callback, this);
    this.pendingDownloads.put(item.layerId, item);
    if (this.downloadManager == null)
      startDownloadManager();
    this.downloadManager.addItem(item);
  }

  @Override
  public boolean loadIntoMemory(TodParameters params)
  {
    String path = this.config.buildFilePath(params);
    // A zero-length file counts as absent, so it is fetched again.
    if ((this.store.exists(path)) && (this.store.size(path) > 0L))
    {
      logDebug("successfully loading " + path);
      this.memoryCache.put(params.getTodMode(), params);
      return true;
    }
    logDebug("try to load " + path + ", but failed.");
    return false;
  }

  @Override
  public void clearAll()
  {
    this.store.deleteWithProgress(this.config.getBasePath(), null);
  }

  @Override
  public void closeConnection()
  {
    // Setting the field to null lets the next requestMaterial create a fresh manager.
    if (this.downloadManager != null)
      this.downloadManager.destroy();
    this.downloadManager = null;
  }

  protected InputStream inflateStream(InputStream in)
  {
    byte[] header = new byte[4];
    try
    {
      // skips the first four bytes of the stream
      int n = 0;
      // read may return fewer bytes than asked, so it loops until four are consumed or the stream
      // ends.
      while (n < header.length)
      {
        int r = in.read(header, n, header.length - n);
        if (r < 0)
          break;
        n += r;
      }
      for (int i = header.length - 1; i >= 0; i--)
      {
        byte b = header[i];
      }
      InputStream wrapped = InternalManager.getInstance().getSession().wrapStream(in, false);
      return new DataInputStream(wrapped);
    }
    catch (IOException e)
    {
      logWarning("Decode NBM file failure!");
      logWarning(e);
      // Read failures surface as NBFileOperationException with code 14.
      throw new NBFileOperationException(14, "extract zlib failed", e);
    }
  }

  public boolean isPending(String mode)
  {
    return (this.pendingDownloads.get(mode) != null);
  }

  @Override
  public String onBuildDownloadItemUrl(DataRequest request)
  {
    return ((MaterialDownloadItem)request).url;
  }

  @Override
  public void onDownloadItemError(int id, DataRequest request, NBException exception)
  {
    MaterialDownloadItem item = (MaterialDownloadItem)request;
    // Clears the pending entry before the callback so isPending is false when the caller is
    // notified.
    this.pendingDownloads.remove(item.layerId);
    if (item.callback != null)
      item.callback.onError(exception);
  }

  @Override
  public void onDownloadItemProcessed(int id, DataRequest request, int status)
  {
    MaterialDownloadItem item = (MaterialDownloadItem)request;
    String message;
    switch (status)
    {
    default:
      return;
    // Success, failure and cancel are logged; other codes return without logging.
    case DownloadManager2.RESULT_SUCCESS:
      message = "Tile - " + request + " layerId:" + item.layerId + " was successfully downloaded.";
      break;
    case DownloadManager2.RESULT_FAILED:
      message = "Tile - " + request + " layerId:" + item.layerId + " was failed.";
      break;
    case DownloadManager2.RESULT_CANCELED:
      message = "Tile - " + request + " layerId:" + item.layerId + " was canceled.";
    }
    logDebug(message);
  }

  @Override
  public boolean onDownloadItemStreamAvailable(int id, DataRequest request, InputStream stream)
  {
    String path;
    final Vector errors = new Vector();
    MaterialDownloadItem item = (MaterialDownloadItem)request;
    // The pending entry is cleared before writing, whatever the outcome.
    this.pendingDownloads.remove(item.layerId);
    String folder = this.config.resolvePath(item.layerId);
    if (!this.store.exists(folder))
      this.store.makeDirectories(folder);
    path = this.config.buildFilePath(item.material);
    // Errors reported by writeStream are collected through the listener; the check below reads
    // them once writeStream returns.
    this.store.writeStream(path, inflateStream(stream), new com.jalnetec.pal.store.FileStore.ProgressListener()
    {
      @Override
      public void onProgress(long progress)
      {
      }

      @Override
      public void onError(NBFileOperationException exception)
      {
        errors.addElement(exception);
        MaterialManager.this.logWarning("met " + exception.toString() + ", error code =" + exception.getErrorCode() + " when saving ");
      }

      @Override
      public void onCancel()
      {
      }

      @Override
      public void onComplete()
      {
      }

      @Override
      public void onStart()
      {
      }
    });
    // removeOldFiles is given the new parameters, so the file just written is the one kept and
    // older files in the folder are deleted.
    if (errors.size() == 0)
    {
      this.memoryCache.put(item.material.getTodMode(), item.material);
      removeOldFiles(item.material.getTodMode(), item.material);
      NamedValue value = new NamedValue(path);
      if (item.callback != null)
        item.callback.onSuccess(value);
      return true;
    }
    // Only the first collected error is reported, with its code translated for NBException.
    NBFileOperationException error = (NBFileOperationException)errors.elementAt(0);
    int i = NBException.translateFileOperationErrorCode(error.getErrorCode());
    NBException exception = new NBException(i, error.getMessage(), error.getInnerException());
    if (item.callback != null)
      item.callback.onError(exception);
    logWarning("Material with layerId = " + item.layerId + "can't be downloaded");
    DebugLog3.logExceptionBit43Level1(error);
    return false;
  }

  /**
   * Download request for one material: layerId is the tod mode and is the key in pendingDownloads,
   * and payload holds the listener passed in, which is the manager itself.
   */
  private static class MaterialDownloadItem extends DataRequest
  {
    final String url;
    final String layerId;
    final MaterialManagerApi.MaterialCallback callback;
    final TodParameters material;

    public MaterialDownloadItem(TodParameters params, MaterialManagerApi.MaterialCallback callback, DownloadListener listener)
    {
      super(params.getPathId());
      this.url = params.getServerUrl();
      this.layerId = params.getTodMode();
      this.callback = callback;
      this.payload = listener;
      this.material = params;
    }
  }
}
