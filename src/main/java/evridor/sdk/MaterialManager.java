package evridor.sdk;

import com.jalnetec.nb.NBException;
import com.jalnetec.pal.store.NBFileOperationException;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Keeps the TodParameters of each loaded mode in memoryCache, keyed by tod mode. Downloads in
 * flight are kept in pendingDownloads, keyed by layerId, which is also the tod mode. So each mode
 * has at most one entry in each table.
 */
public class MaterialManager
  implements MaterialManagerApi, DownloadListener
{
  private static final String LOG_PREFIX = "[Material Manager ] ";
  private DownloadManager2 downloadManager;
  private StorageConfig config;
  private com.jalnetec.pal.store.FileStore store;
  private Hashtable memoryCache;
  private Hashtable pendingDownloads;

  public MaterialManager(StorageConfig paramMaterialConfig)
  {
    // Network, store and base path are all required; any null one throws here rather than failing
    // later.
    if ((paramMaterialConfig.getNetwork() == null) || (paramMaterialConfig.getStore() == null) || (paramMaterialConfig.getBasePath() == null))
      throw new IllegalArgumentException();
    this.config = paramMaterialConfig;
    this.store = paramMaterialConfig.getStore();
    this.memoryCache = new Hashtable();
    this.pendingDownloads = new Hashtable();
  }

  private void logDebug(Object paramObject)
  {
    DebugLog3.logObjectBit43Level8("[Material Manager ] " + paramObject);
  }

  private void logWarning(Object paramObject)
  {
    DebugLog3.logObjectBit43Level1("[Material Manager ] " + paramObject);
  }

  private void logError(Object paramObject)
  {
    DebugLog3.logObjectBit43Level4("[Material Manager ] " + paramObject);
  }

  /**
   * Cancels any pending download for this mode. It then deletes every plain file in the mode's
   * folder except the one named after paramTodParameters.
   */
  private void removeOldFiles(String paramString, TodParameters paramTodParameters)
  {
    MaterialDownloadItem localMaterialDownloadItem = (MaterialDownloadItem)this.pendingDownloads.get(paramString);
    // removeItem is called only when an entry was actually pending and a manager exists.
    if ((this.pendingDownloads.remove(paramString) != null) && (this.downloadManager != null))
      this.downloadManager.removeItem(localMaterialDownloadItem);
    String str1 = this.config.resolvePath(paramString);
    String[] arrayOfString = this.store.list(str1);
    String str2 = "";
    if (paramTodParameters != null)
      str2 = this.config.buildFileName(paramTodParameters);
    int i = 0;
    while (true)
    {
      int j;
      // A null listing counts as an empty folder, so the loop does not run.
      if (arrayOfString != null)
        j = arrayOfString.length;
      else
        j = 0;
      if (i >= j)
        break;
      // The kept file is matched trimmed and ignoring case.
      if (!(this.store.isDirectory(this.config.resolveNestedPath(paramString, arrayOfString[i]))) && (!(arrayOfString[i].trim().equalsIgnoreCase(str2.trim()))))
        this.store.deleteFile(this.config.resolveNestedPath(paramString, arrayOfString[i]));
      i++;
    }
  }

  /**
   * Returns null when the mode was never loaded into memory, or when its file has since gone from
   * the store.
   */
  private NamedValue loadMaterial(String paramString)
  {
    TodParameters localTodParameters = (TodParameters)this.memoryCache.get(paramString);
    String str1;
    if (localTodParameters == null)
    {
      str1 = "Material: " + paramString + " is not in memory.";
      logError(str1);
      return null;
    }
    String str2 = this.config.buildFilePath(localTodParameters);
    if (this.store.exists(str2))
      return new NamedValue(str2);
    str1 = "Tried to get " + str2 + " but failed.";
    logError(str1);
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
    // Only one manager is kept; a second call just logs an error. closeConnection clears it so the
    // next request creates a new one.
    if (this.downloadManager == null)
      this.downloadManager = new DownloadManager2(this.config.getNetwork(), null, 1);
    else
      logError("We already have a running downloadManager here.");
  }

  @Override
  public void requestMaterial(TodParameters paramTodParameters, MaterialManagerApi.MaterialCallback paramMaterialCallback)
  {
    if ((paramTodParameters == null) || (paramTodParameters.getServerUrl() == null) || (paramTodParameters.getPathId() == -1) || (paramTodParameters.getTodMode() == null) || (paramTodParameters.getDefaultMode() == null))
      throw new IllegalArgumentException();
    // A file already on disk completes the request at once, on the caller's thread, with no
    // download.
    if (loadIntoMemory(paramTodParameters))
    {
      String str = this.config.buildFilePath(paramTodParameters);
      if (paramMaterialCallback != null)
        paramMaterialCallback.onSuccess(new NamedValue(str));
      return;
    }
    MaterialDownloadItem localMaterialDownloadItem = new MaterialDownloadItem(paramTodParameters, paramMaterialCallback, this);
    // Registered before the download starts, so isPending is true at once. A second request for
    // the same mode replaces the earlier table entry.
    this.pendingDownloads.put(localMaterialDownloadItem.layerId, localMaterialDownloadItem);
    if (this.downloadManager == null)
      startDownloadManager();
    this.downloadManager.addItem(localMaterialDownloadItem);
  }

  @Override
  public boolean loadIntoMemory(TodParameters paramTodParameters)
  {
    String str1 = this.config.buildFilePath(paramTodParameters);
    // A zero-length file counts as missing, so an empty save is downloaded again.
    if ((this.store.exists(str1)) && (this.store.size(str1) > 0L))
    {
      String str2 = "successfully loading " + str1;
      logDebug(str2);
      this.memoryCache.put(paramTodParameters.getTodMode(), paramTodParameters);
      return true;
    }
    String str3 = "try to load " + str1 + ", but failed.";
    logDebug(str3);
    return false;
  }

  @Override
  public void clearAll()
  {
    String str = this.config.getBasePath();
    this.store.deleteWithProgress(str, null);
  }

  @Override
  public void closeConnection()
  {
    if (this.downloadManager != null)
      this.downloadManager.destroy();
    this.downloadManager = null;
  }

  protected InputStream inflateStream(InputStream paramInputStream)
  {
    byte[] arrayOfByte = new byte[4];
    try
    {
      // skips the first four bytes of the stream
      int n = 0;
      while (n < arrayOfByte.length)
      {
        int r = paramInputStream.read(arrayOfByte, n, arrayOfByte.length - n);
        if (r < 0)
          break;
        n += r;
      }
      for (int i = arrayOfByte.length - 1; i >= 0; i--)
      {
        byte b = arrayOfByte[i];
      }
      InputStream localInputStream = InternalManager.getInstance().getSession().wrapStream(paramInputStream, false);
      return new DataInputStream(localInputStream);
    }
    catch (IOException localIOException)
    {
      logWarning("Decode NBM file failure!");
      logWarning(localIOException);
      // The IOException is wrapped as code 14. This is thrown out of onDownloadItemStreamAvailable
      // before save runs, and no callback is called.
      throw new NBFileOperationException(14, "extract zlib failed", localIOException);
    }
  }

  public boolean isPending(String paramString)
  {
    return (this.pendingDownloads.get(paramString) != null);
  }

  @Override
  public String onBuildDownloadItemUrl(DataRequest paramDataRequest)
  {
    return ((MaterialDownloadItem)paramDataRequest).url;
  }

  @Override
  public void onDownloadItemError(int paramInt, DataRequest paramDataRequest, NBException paramNBException)
  {
    MaterialDownloadItem localMaterialDownloadItem = (MaterialDownloadItem)paramDataRequest;
    this.pendingDownloads.remove(localMaterialDownloadItem.layerId);
    if (localMaterialDownloadItem.callback != null)
      localMaterialDownloadItem.callback.onError(paramNBException);
  }

  @Override
  public void onDownloadItemProcessed(int paramInt1, DataRequest paramDataRequest, int paramInt2)
  {
    MaterialDownloadItem localMaterialDownloadItem = (MaterialDownloadItem)paramDataRequest;
    String str;
    switch (paramInt2)
    {
    default:
      return;
    // 0, 1 and 2 are logged as success, failure and cancel; other codes return without logging.
    case 0:
      str = "Tile - " + paramDataRequest + " layerId:" + localMaterialDownloadItem.layerId + " was successfully downloaded.";
      break;
    case 1:
      str = "Tile - " + paramDataRequest + " layerId:" + localMaterialDownloadItem.layerId + " was failed.";
      break;
    case 2:
      str = "Tile - " + paramDataRequest + " layerId:" + localMaterialDownloadItem.layerId + " was canceled.";
    }
    logDebug(str);
  }

  @Override
  public boolean onDownloadItemStreamAvailable(int paramInt, DataRequest paramDataRequest, InputStream paramInputStream)
  {
    String str1;
    // Collects errors from the save listener. It is checked right after save returns, so only
    // errors reported by then count.
    final Vector localVector = new Vector();
    MaterialDownloadItem localMaterialDownloadItem = (MaterialDownloadItem)paramDataRequest;
    // Removed before saving, so the mode is no longer pending even if the save fails.
    this.pendingDownloads.remove(localMaterialDownloadItem.layerId);
    String str2 = this.config.resolvePath(localMaterialDownloadItem.layerId);
    if (!this.store.exists(str2))
      this.store.makeDirectories(str2);
    str1 = this.config.buildFilePath(localMaterialDownloadItem.material);
    this.store.writeStream(str1, inflateStream(paramInputStream), new com.jalnetec.pal.store.FileStore.ProgressListener()
    {
      @Override
      public void onProgress(long paramLong)
      {
      }

      @Override
      public void onError(NBFileOperationException paramAnonymousNBFileOperationException)
      {
        localVector.addElement(paramAnonymousNBFileOperationException);
        String str1 = "met ";
        String str2 = str1 + paramAnonymousNBFileOperationException.toString() + ", error code =" + paramAnonymousNBFileOperationException.getErrorCode();
        String str3 = str2 + " when saving ";
        MaterialManager.this.logWarning(str3);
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
    if (localVector.size() == 0)
    {
      this.memoryCache.put(localMaterialDownloadItem.material.getTodMode(), localMaterialDownloadItem.material);
      // This runs only after a successful save and cache update, so the new file is the one kept
      // and the older files are deleted.
      removeOldFiles(localMaterialDownloadItem.material.getTodMode(), localMaterialDownloadItem.material);
      NamedValue localNamedValue = new NamedValue(str1);
      if (localMaterialDownloadItem.callback != null)
        localMaterialDownloadItem.callback.onSuccess(localNamedValue);
      return true;
    }
    // Only the first save error is reported. Its file error code is translated into an NBException
    // code.
    NBFileOperationException localNBFileOperationException = (NBFileOperationException)localVector.elementAt(0);
    int i = NBException.translateFileOperationErrorCode(localNBFileOperationException.getErrorCode());
    NBException localNBException = new NBException(i, localNBFileOperationException.getMessage(), localNBFileOperationException.getInnerException());
    if (localMaterialDownloadItem.callback != null)
      localMaterialDownloadItem.callback.onError(localNBException);
    String str3 = "Material with layerId = " + localMaterialDownloadItem.layerId + "can't be downloaded";
    logWarning(str3);
    DebugLog3.logExceptionBit43Level1(localNBFileOperationException);
    return false;
  }

  /**
   * Carries the request's parameters and callback. The DownloadListener is stored as payload.
   */
  private static class MaterialDownloadItem extends DataRequest
  {
    final String url;
    final String layerId;
    final MaterialManagerApi.MaterialCallback callback;
    final TodParameters material;

    public MaterialDownloadItem(TodParameters paramTodParameters, MaterialManagerApi.MaterialCallback paramMaterialCallback, DownloadListener paramDownloadListener)
    {
      super(paramTodParameters.getPathId());
      this.url = paramTodParameters.getServerUrl();
      this.layerId = paramTodParameters.getTodMode();
      this.callback = paramMaterialCallback;
      this.payload = paramDownloadListener;
      this.material = paramTodParameters;
    }
  }
}
