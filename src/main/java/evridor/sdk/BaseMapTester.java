/*
 * Checks whether base-map tiles can be fetched. onStart asks the tile-source service through a
 * TileRequest2 that calls back into this object, and onResponse keeps the first returned source if
 * one of its URL templates matches "base_map". When onUpdate started a test, onResponse goes on to
 * onStop, which fills that template for one fixed tile, downloads it over HTTP and tells the
 * listener whether any bytes came back; otherwise onResponse only signals availability. The
 * testInProgress flag links these calls, and the error, cancel and timeout callbacks clear it and
 * report the tile unavailable.
 */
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

public class BaseMapTester extends WorkState
  implements NBRequest, CommandCallback
{
  private static final String LAYER_TYPE = "map";
  /**
   * Set by onUpdate, and cleared by the error, cancel and timeout callbacks and at the end of
   * onStop's download; while it is set, a second onUpdate throws.
   */
  private boolean testInProgress;
  private NBContext context;
  /**
   * Chosen in onResponse; onStart, onUpdate and the end of onStop's download reset it to null, and
   * onStop refuses to run without it.
   */
  private MapTileSource source;
  private MapTestListener listener;
  /**
   * The pending source query; cancelRequest and isRequestInProgress delegate to it and do nothing,
   * or report false, before onStart has created it.
   */
  private TileRequest2 request;

  public BaseMapTester(NBContext context, MapTestListener listener)
  {
    if ((context == null) || (!context.isValid()))
      throw new IllegalArgumentException("context is not valid");
    if (listener == null) {
      throw new IllegalArgumentException("listener is not valid");
    }
    this.context = context;
    this.listener = listener;
  }

  @Override
  public void onResponse(MapTileSourceReply reply, TileRequest2 request)
  {
    // Only the first entry of the reply is inspected. A type matches when it occurs within
    // "base_map", for example "map" or "base_map", and the first match stores the source and ends
    // the loop.
    Vector urlArgs = ((MapTileSource)reply.getEntries().elementAt(0)).getUrlArgs();
    if (urlArgs != null)
      for (int i = 0; i < urlArgs.size(); i++)
        if ("base_map".indexOf(((UrlArgsTemplate)urlArgs.elementAt(i)).getType()) != -1) {
          this.source = ((MapTileSource)reply.getEntries().elementAt(0));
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
  public void onRequestCancelled(NBRequest request)
  {
    this.testInProgress = false;
    this.listener.onTileUnavailable();
  }

  @Override
  public void onRequestComplete(NBRequest request)
  {
  }

  @Override
  public void onRequestError(NBException exception, NBRequest request)
  {
    this.testInProgress = false;
    this.listener.onTileUnavailable();
  }

  @Override
  public void onRequestProgress(int percentage, NBRequest request)
  {
  }

  @Override
  public void onRequestStart(NBRequest request)
  {
  }

  @Override
  public void onRequestTimedOut(NBRequest request)
  {
    this.testInProgress = false;
    this.listener.onTileUnavailable();
  }

  @Override
  public void onStart()
  {
    // Clearing first means that a reply with no matching template leaves onStop without a source,
    // so it throws.
    this.source = null;
    MapTileSourceQuery query = new MapTileSourceQuery();
    query.setScreenWidth(new Integer(NavContext.getInstance().getIntProperty(28)));
    query.setScreenHeight(new Integer(NavContext.getInstance().getIntProperty(29)));
    query.setScreenResolution(new Integer(NavContext.getInstance().getIntProperty(30)));
    query.setLanguage(NavContext.getInstance().getSettings().getName(31));
    query.setWantSharedMaps(NavContext.getInstance().isEnabled(38));
    // Each start creates a fresh request and replaces the reference that cancelRequest and
    // isRequestInProgress use.
    this.request = TileRequest2.create(this, this.context);
    this.request.start(query);
  }

  @Override
  public void onStop()
  {
    String template = null;
    // The listener hears of the failure before the exception is thrown.
    if (this.source == null) {
      this.listener.onTileUnavailable();
      throw new IllegalStateException("Maptile source info is not loaded.");
    }
    MarkerItem tile = new MarkerItem(1, 1, 1, "base_map", 1.0F, 256, "96", "png", false);
    // Uses the first url arg whose type matches and whose template is non-empty; a matching arg
    // with a null or empty template reports the tile unavailable and returns at once, before the
    // download block.
    for (int i = 0; i < this.source.getUrlArgs().size(); i++) {
      UrlArgsTemplate urlArg = (UrlArgsTemplate)this.source.getUrlArgs().elementAt(i);
      if ("base_map".indexOf(urlArg.getType()) == -1) {
        continue;
      }
      template = urlArg.getTemplate();
      if ((template != null) && (template.length() != 0)) {
        break;
      }
      this.listener.onTileUnavailable();
      return;
    }
    // Joins the source's URL value and the template, then replaces each placeholder with the probe
    // tile's value; "$v" takes the tile's version, or the source's generation when that version is
    // null.
    final String url = StringUtils2.replaceAll2(StringUtils2.replaceAll2(StringUtils2.replaceAll2(StringUtils2.replaceAll2(StringUtils2.replaceAll2(StringUtils2.replaceWithInt(StringUtils2.replaceWithInt(StringUtils2.replaceWithInt(StringUtils2.replaceWithInt(StringUtils2.replaceWithInt(this.source.getUrlSource().getValue() + template, "$x", tile.getX()), "$y", tile.getY()), "$z", tile.getZ()), "$sz", tile.getSize()), "$sz", tile.getSize()), "$fmt", tile.getFormat()), "$res", tile.getResolution()), "$loc", tile.getLocale()), "$v", tile.getVersion() == null ? this.source.getGeneration() : tile.getVersion()), "$user", tile.getExtra());
    HttpClient client = NavContext.getInstance().getSession().getNetworkService();
    try
    {
      // The config gives the whole URL as host name with port 0, answers "default_apn" with the
      // transport's valid services, and hands other flags and properties to the transport info.
      HttpNetworkConnection connection = client.request(new NetworkConfig()
      {
        @Override
        public boolean getFlag(String key)
        {
          return NavContext.getInstance().getTransportInfo().getBooleanProperty(key);
        }

        @Override
        public Object getObject(String key)
        {
          if ("default_apn".equals(key))
            return NavContext.getInstance().getTransportInfo().getValidServices();
          return null;
        }

        @Override
        public String getHostName()
        {
          return url;
        }

        @Override
        public String getProperty(String key)
        {
          if (key == "request.type")
            return "GET";
          if (key == "replies_count")
            return "1";
          return NavContext.getInstance().getTransportInfo().getProperty(key);
        }

        @Override
        public int getPort()
        {
          return 0;
        }

        @Override
        public String getClientId()
        {
          // The GUID is sent in hex form; without a GUID the client id is null and none is
          // specified.
          byte[] guid = NavContext.getInstance().getTransportInfo().getClientGuid();
          String clientId;
          if (guid != null)
            clientId = CryptoUtil.toHex(guid);
          else {
            Logger2.logObjectBit60Level1("clientGUID is null. Will not specify it in HTTP request");
            clientId = null;
          }
          return clientId;
        }
      });
      // template is reused here to hold the content-length header.
      template = connection.getHeaderField("content-length");
      byte[] body;
      try {
      DataInputStream in = new DataInputStream(connection.openInputStream());
      // With a content-length header the body must contain exactly that many bytes or readBody
      // throws; without the header the stream is read to its end.
      if (template != null) {
        body = readBody(in, Integer.parseInt(template));
      } else {
        body = StreamUtils2.readAll(in);
      }
      } finally {
        // Closing the connection closes its input stream too.
        connection.close();
      }
      // Any non-empty body counts as success; its content is not checked.
      if (body.length > 0)
        this.listener.onTileAvailable();
      else
        this.listener.onTileUnavailable();
    } catch (Exception e) {
      // Parse, stream and network failures all end here. Errors other than NBException are wrapped
      // with code 2001, the tile's cache key and the original message before being logged.
      NBException error = e instanceof NBException ? (NBException)e : new NBException(2001, "Failed to retrieve tile, key=" + tile.getCacheKey() + ", exception=" + e.getMessage(), tile);
      this.listener.onTileUnavailable();
      DebugLoggerFactory.logException(error);
    } finally {
      this.source = null;
      if (this.testInProgress)
        this.testInProgress = false;
    }
  }

  /**
   * Reads exactly length bytes. A negative length throws IOException, and a stream that ends
   * early throws EOFException. Example: 20000 bytes arrive in reads of at most 8192, 8192 and
   * 3616.
   */
  private static byte[] readBody(DataInputStream in, int length)
    throws IOException
  {
    if (length < 0)
      throw new IOException("Invalid content length: " + length);
    // The initial capacity is capped at 8192, so a large declared length is not allocated up
    // front.
    ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(length, 8192));
    byte[] buffer = new byte[8192];
    int remaining = length;
    while (remaining > 0) {
      int count = in.read(buffer, 0, Math.min(buffer.length, remaining));
      if (count < 0)
        throw new EOFException();
      out.write(buffer, 0, count);
      remaining -= count;
    }
    return out.toByteArray();
  }

  @Override
  public void onUpdate()
  {
    // The source is cleared before the flag check, so even a rejected call drops the loaded
    // source.
    this.source = null;
    if (this.testInProgress) {
      throw new IllegalStateException("Test in process.");
    }
    this.testInProgress = true;
    onStart();
  }
}
