package evridor.sdk;

import com.jalnetec.nb.NBContext;
import com.jalnetec.nb.NBException;
import com.jalnetec.nb.NBRequest;
import com.jalnetec.pal.network.HttpClient;
import com.jalnetec.pal.network.HttpNetworkConnection;
import com.jalnetec.pal.network.NetworkConfig;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.Vector;

/**
 * Checks whether a base map tile can be fetched. onStart asks for tile source info, onResponse
 * keeps the source, and onStop builds one tile URL and downloads it. Every outcome reaches the
 * listener.
 */
public class BaseMapTester extends WorkState
  implements NBRequest, CommandCallback
{
  private static final String LAYER_TYPE = "map";
  private boolean testInProgress;
  private NBContext context;
  private MapTileSource source;
  private MapTestListener listener;
  private TileRequest2 request;

  public BaseMapTester(NBContext paramNBContext, MapTestListener paramMapTestListener)
  {
    if ((paramNBContext == null) || (!paramNBContext.isValid()))
      throw new IllegalArgumentException("context is not valid");
    if (paramMapTestListener == null) {
      throw new IllegalArgumentException("listener is not valid");
    }
    this.context = paramNBContext;
    this.listener = paramMapTestListener;
  }

  @Override
  public void onResponse(MapTileSourceReply paramMapTileSourceReply, TileRequest2 paramTileRequest2)
  {
    // Only the first reply entry is examined. An empty reply makes elementAt throw.
    Vector localVector = ((MapTileSource)paramMapTileSourceReply.getEntries().elementAt(0)).getUrlArgs();
    if (localVector != null)
      for (int i = 0; i < localVector.size(); i++)
        if ("base_map".indexOf(((UrlArgsTemplate)localVector.elementAt(i)).getType()) != -1) {
          this.source = ((MapTileSource)paramMapTileSourceReply.getEntries().elementAt(0));
          // While a test started by onUpdate is running, the download starts at once. Otherwise
          // the listener only learns that a source is ready.
          if (this.testInProgress)
            onStop();
          else {
            this.listener.onTileAvailable();
          }
          break;
        }
  }

  @Override
  public void cancelRequest()
  {
    if (this.request != null)
      this.request.cancelRequest();
  }

  @Override
  public boolean isRequestInProgress()
  {
    if (this.request != null) {
      return this.request.isRequestInProgress();
    }
    return false;
  }

  @Override
  public void onRequestCancelled(NBRequest paramNBRequest)
  {
    // Cancel, error and timeout on the source request all report the tile as unavailable.
    this.testInProgress = false;
    this.listener.onTileUnavailable();
  }

  @Override
  public void onRequestComplete(NBRequest paramNBRequest)
  {
  }

  @Override
  public void onRequestError(NBException paramNBException, NBRequest paramNBRequest)
  {
    this.testInProgress = false;
    this.listener.onTileUnavailable();
  }

  @Override
  public void onRequestProgress(int paramInt, NBRequest paramNBRequest)
  {
  }

  @Override
  public void onRequestStart(NBRequest paramNBRequest)
  {
  }

  @Override
  public void onRequestTimedOut(NBRequest paramNBRequest)
  {
    this.testInProgress = false;
    this.listener.onTileUnavailable();
  }

  @Override
  public void onStart()
  {
    // Clears any earlier source so a later onStop cannot reuse it before a fresh reply arrives.
    this.source = null;
    MapTileSourceQuery localMapTileSourceQuery = new MapTileSourceQuery();
    // Screen size, resolution, language and the shared-maps flag come from numbered NavContext
    // properties.
    localMapTileSourceQuery.setScreenWidth(new Integer(NavContext.getInstance().getIntProperty(28)));
    localMapTileSourceQuery.setScreenHeight(new Integer(NavContext.getInstance().getIntProperty(29)));
    localMapTileSourceQuery.setScreenResolution(new Integer(NavContext.getInstance().getIntProperty(30)));
    localMapTileSourceQuery.setLanguage(NavContext.getInstance().getSettings().getName(31));
    localMapTileSourceQuery.setWantSharedMaps(NavContext.getInstance().isEnabled(38));
    this.request = TileRequest2.create(this, this.context);
    this.request.start(localMapTileSourceQuery);
  }

  @Override
  public void onStop()
  {
    String str2 = null;
    // The listener is told before the exception is thrown.
    if (this.source == null) {
      this.listener.onTileUnavailable();
      throw new IllegalStateException("Maptile source info is not loaded.");
    }
    // A fixed probe tile. Its fields fill the URL placeholders below.
    MarkerItem localMarkerItem = new MarkerItem(1, 1, 1, "base_map", 1.0F, 256, "96", "png", false);
    // Takes the first base-map template with non-empty text. A matching template with empty text
    // ends the test as unavailable.
    for (int i = 0; i < this.source.getUrlArgs().size(); i++) {
      UrlArgsTemplate localUrlArgsTemplate = (UrlArgsTemplate)this.source.getUrlArgs().elementAt(i);
      if ("base_map".indexOf(localUrlArgsTemplate.getType()) == -1) {
        continue;
      }
      str2 = localUrlArgsTemplate.getTemplate();
      if ((str2 != null) && (str2.length() != 0)) {
        break;
      }
      this.listener.onTileUnavailable();
      return;
    }
    // Base URL plus template, with each $name placeholder substituted. The version falls back to
    // the source generation when the marker has none.
    final String str1 = StringUtils2.replaceAll2(StringUtils2.replaceAll2(StringUtils2.replaceAll2(StringUtils2.replaceAll2(StringUtils2.replaceAll2(StringUtils2.replaceWithInt(StringUtils2.replaceWithInt(StringUtils2.replaceWithInt(StringUtils2.replaceWithInt(StringUtils2.replaceWithInt(this.source.getUrlSource().getValue() + str2, "$x", localMarkerItem.getX()), "$y", localMarkerItem.getY()), "$z", localMarkerItem.getZ()), "$sz", localMarkerItem.getSize()), "$sz", localMarkerItem.getSize()), "$fmt", localMarkerItem.getFormat()), "$res", localMarkerItem.getResolution()), "$loc", localMarkerItem.getLocale()), "$v", localMarkerItem.getVersion() == null ? this.source.getGeneration() : localMarkerItem.getVersion()), "$user", localMarkerItem.getExtra());
    HttpClient localHttpClient = NavContext.getInstance().getSession().getNetworkService();
    try
    {
      HttpNetworkConnection localHttpResponse = localHttpClient.request(new NetworkConfig()
      {
        @Override
        public boolean getFlag(String paramString)
        {
          return NavContext.getInstance().getTransportInfo().getBooleanProperty(paramString);
        }

        @Override
        public Object getObject(String paramString)
        {
          if ("default_apn".equals(paramString))
            return NavContext.getInstance().getTransportInfo().getValidServices();
          return null;
        }

        @Override
        public String getHostName()
        {
          return str1;
        }

        @Override
        public String getProperty(String paramString)
        {
          // Keys are compared with ==, so only a caller passing the identical string object gets
          // these values.
          if (paramString == "request.type")
            return "GET";
          if (paramString == "replies_count")
            return "1";
          return NavContext.getInstance().getTransportInfo().getProperty(paramString);
        }

        @Override
        public int getPort()
        {
          // Zero retries means one attempt per test.
          return 0;
        }

        @Override
        public String getClientId()
        {
          // The GUID goes out as hex. Null is returned when the transport has none.
          byte[] arrayOfByte = NavContext.getInstance().getTransportInfo().getClientGuid();
          String str;
          if (arrayOfByte != null)
            str = CryptoUtil.toHex(arrayOfByte);
          else {
            Logger2.logObjectBit60Level1("clientGUID is null. Will not specify it in HTTP request");
            str = null;
          }
          return str;
        }
      });
      // str2 is reused here to hold the content-length header.
      str2 = localHttpResponse.getHeaderField("content-length");
      byte[] arrayOfByte1;
      try {
      DataInputStream localDataInputStream = new DataInputStream(localHttpResponse.openInputStream());
      // With a declared length, exactly that many bytes are read. Without one, the stream is read
      // to its end. A non-numeric header makes parseInt throw, which is reported as unavailable.
      if (str2 != null) {
        arrayOfByte1 = readBody(localDataInputStream, Integer.parseInt(str2));
      } else {
        arrayOfByte1 = StreamUtils2.readAll(localDataInputStream);
      }
      } finally {
        // Closing the connection closes its input stream too.
        localHttpResponse.close();
      }
      // Any non-empty body counts as success, and the content is not checked.
      if (arrayOfByte1.length > 0)
        this.listener.onTileAvailable();
      else
        this.listener.onTileUnavailable();
    } catch (Exception localException) {
      // Failures that are not NBException are wrapped with code 2001 and the tile key.
      NBException localNBException = localException instanceof NBException ? (NBException)localException : new NBException(2001, "Failed to retrieve tile, key=" + localMarkerItem.getCacheKey() + ", exception=" + localException.getMessage(), localMarkerItem);
      this.listener.onTileUnavailable();
      DebugLoggerFactory.logException(localNBException);
    } finally {
      // Runs on success and failure alike. Each test needs a fresh source reply, and onUpdate can
      // start again.
      this.source = null;
      if (this.testInProgress)
        this.testInProgress = false;
    }
  }

  /**
   * Reads exactly paramInt bytes. A negative length throws IOException, and a stream that ends
   * early throws EOFException. Example: 20000 bytes arrive in reads of at most 8192, 8192 and
   * 3616.
   */
  private static byte[] readBody(DataInputStream paramDataInputStream, int paramInt)
    throws IOException
  {
    if (paramInt < 0)
      throw new IOException("Invalid content length: " + paramInt);
    // The initial capacity is capped so a large declared length is not allocated up front.
    ByteArrayOutputStream localByteArrayOutputStream = new ByteArrayOutputStream(Math.min(paramInt, 8192));
    byte[] arrayOfByte = new byte[8192];
    int i = paramInt;
    while (i > 0) {
      int j = paramDataInputStream.read(arrayOfByte, 0, Math.min(arrayOfByte.length, i));
      if (j < 0)
        throw new EOFException();
      localByteArrayOutputStream.write(arrayOfByte, 0, j);
      i -= j;
    }
    return localByteArrayOutputStream.toByteArray();
  }

  @Override
  public void onUpdate()
  {
    // Starts a test. A second call while one runs throws. The flag is set before onStart so
    // onResponse downloads straight away.
    this.source = null;
    if (this.testInProgress) {
      throw new IllegalStateException("Test in process.");
    }
    this.testInProgress = true;
    onStart();
  }
}
