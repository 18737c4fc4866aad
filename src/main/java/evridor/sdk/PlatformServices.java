/*
 * Interface to the platform layer beneath the SDK. It bundles accessors for stores, providers,
 * device, network, display, media, encoding, notification and logging objects. It also has
 * factories for connections and requests, a stream wrapper that can throw IOException, and
 * lifecycle, offline and roaming controls. Callers should go by each method's declared return type
 * rather than its name.
 */
package evridor.sdk;

import com.jalnetec.pal.media.AudioRecorder;
import com.jalnetec.pal.network.NetworkProvider;
import com.jalnetec.pal.store.FileStore;
import com.jalnetec.pal.store.StoreProvider;
import com.jalnetec.pal.store.TileStore;

import java.io.InputStream;

public abstract interface PlatformServices
{
  public abstract FixRequest getConfigStore();

  public abstract StoreProvider getSettingsStore();

  public abstract FileStore getFileStore();

  public abstract MathFunctions getTileStore();

  public abstract StatusListener getLocationProvider();

  public abstract CellInfoSource getSensorProvider();

  public abstract LocationProvider getAudioProvider();

  public abstract FixRequest getClockProvider();

  public abstract LocationStore getDeviceInfo();

  public abstract NetworkProvider getNetworkInfo();

  public abstract TimeRules getDisplayInfo();

  public abstract AudioRecorder getMediaPlayer();

  public abstract CryptoCodec getEncoder();

  public abstract Scorer getNotifier();

  public abstract MapLayer4 getLogger();

  /**
   * The nowrap flag is passed through with the stream; the returned stream is what callers should
   * read from.
   */
  public abstract InputStream wrapStream(InputStream inputStream, boolean nowrap) throws java.io.IOException;

  public abstract ServiceStatus createConnection(RequestListener3 listener);

  public abstract WifiScanner createRequest(LocationOptions request);

  public abstract void destroy();

  public abstract void setOffline(boolean offline);

  public abstract boolean isRoaming();

  public abstract com.jalnetec.pal.network.HttpClient getNetworkService();

  public abstract TileStore getPersistentStore();
}
