/*
 * Worker thread that repeatedly takes tile requests from a shared queue, builds each tile's URL
 * and fetches it with an HTTP GET through the requester's transport. It returns either the body or
 * the error to that requester. The URL comes from the owning layer's template: route data is
 * appended and placeholders are replaced with the tile's coordinates, size, format and other
 * fields. The volatile stopped flag, set by cancel() or a destroy lifecycle event, ends the loop
 * and suppresses callbacks for work still in flight. currentTile and requestStartTime are readable
 * from other threads so they can see which tile is in progress and how long its current phase has
 * run.
 */
package evridor.sdk;

import com.jalnetec.nb.NBException;
import com.jalnetec.pal.network.HttpResponseException;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;

public class TileDownloader2 extends com.jalnetec.nb.NBThread implements com.jalnetec.nb.LifecycleListener {
    /**
     * Each placeholder is filled by replacing only its first occurrence; $q and the $x/$y/$z group
     * are alternatives and are never both filled.
     */
    private static final String PLACEHOLDER_QUERY = "$q";
    private static final String PLACEHOLDER_X = "$x";
    private static final String PLACEHOLDER_Y = "$y";
    private static final String PLACEHOLDER_Z = "$z";
    private static final String PLACEHOLDER_SIZE = "$sz";
    private static final String PLACEHOLDER_FORMAT = "$fmt";
    private static final String PLACEHOLDER_RES = "$res";
    private static final String PLACEHOLDER_LOCALE = "$loc";
    private static final String PLACEHOLDER_VERSION = "$v";
    private static final String PLACEHOLDER_USER = "$user";
    private RequestQueue tileSource;
    /**
     * Shared empty body delivered in place of a download that fails the format check.
     */
    private static byte[] EMPTY_BYTES = new byte[0];
    private MarkerItem currentTile;
    /**
     * Volatile because cancel() and onDestroy() set it from other threads while run() polls it.
     */
    private volatile boolean stopped = false;
    /**
     * -1 means no request phase is being timed; otherwise it holds the millisecond time at which
     * the current connect or read phase began.
     */
    private volatile long requestStartTime = -1;

    /**
     * Registering here lets a destroy event reach onDestroy(), which stops both this thread and
     * its queue.
     */
    public TileDownloader2(RequestQueue source) {
        tileSource = source;
        // register for lifecycle events, see onLifecycleEvent()
        InternalManager.getInstance().addListener(this);
    }

    /**
     * Reads exactly length bytes in chunks of up to 8192, looping because a single read may return
     * fewer bytes than asked. For example, with length 20000 and full reads the loop takes 8192,
     * 8192, then 3616 bytes. A stream that ends early throws EOFException, a negative length is
     * rejected, and zero returns an empty array. The initial buffer is capped at 8192 so a large
     * declared length does not preallocate memory.
     */
    private static byte[] readExactly(DataInputStream in, int length) throws IOException {
        if (length < 0) {
            throw new IOException("Invalid content length: " + length);
        }

        ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(length, 8192));
        byte[] chunk = new byte[8192];
        int remaining = length;

        while (remaining > 0) {
            // Limiting the read to remaining keeps bytes past the declared length in the stream.
            int n = in.read(chunk, 0, Math.min(chunk.length, remaining));
            if (n < 0) {
                throw new EOFException();
            }
            out.write(chunk, 0, n);
            remaining -= n;
        }

        return out.toByteArray();
    }

    /**
     * Decimal form of val replaces only the first occurrence of the placeholder.
     */
    private String replaceIntPlaceholder(final String url, final String placeHolder, final int val) {
        return replaceFirstOccurrence(url, placeHolder, String.valueOf(val));
    }

    /**
     * Appends "&paramName=" plus the Base64 form of param. A null or empty param leaves the URL
     * unchanged.
     */
    private String appendBinaryParam(String baseURL, byte[] param, String paramName) {
        if ((param != null) && param.length > 0) {
            StringBuffer buf = new StringBuffer(baseURL);
            buf.append("&");
            buf.append(paramName);
            buf.append("=");
            buf.append(new String(CryptoUtil.toBase64Chars(param)));

            baseURL = buf.toString();
        }

        return baseURL;
    }

    /**
     * Like appendBinaryParam, but also appends the string under stringName, unencoded, when it is
     * non-empty. A string without accompanying bytes is dropped. For example, non-empty bytes with
     * code "7" and names rid1/rc1 give "...&rid1=<base64>&rc1=7".
     */
    private String appendOptionalParams(String baseURL, byte[] bytes, String string, String dataName, String stringName) {
        if ((bytes != null) && bytes.length > 0) {
            StringBuffer buf = new StringBuffer(baseURL);
            buf.append("&");
            buf.append(dataName);
            buf.append("=");
            buf.append(new String(CryptoUtil.toBase64Chars(bytes)));

            // then try to append associated string
            if (string != null && !string.equals("")) {
                buf.append("&");
                buf.append(stringName);
                buf.append("=");
                buf.append(string);
            }

            baseURL = buf.toString();
        }

        return baseURL;
    }

    /**
     * Maps the three route-selector type names to their layers and returns null for anything else;
     * buildTileUrl calls it only after isRouteSelector has matched.
     */
    private Overlay selectRouteSource(String type, MapLayerLoader config) {
        if (type.equals("routeselector1")) {
            return config.getRouteSelector1Layer();
        }
        else if (type.equals("routeselector2")) {
            return config.getRouteSelector2Layer();
        }
        else if (type.equals("routeselector3")) {
            return config.getRouteSelector3Layer();
        }

        return null;
    }

    /**
     * Replaces only the first match and returns an unchanged copy when there is none. For example,
     * ("a$xb$x", "$x", "5") yields "a5b$x".
     */
    private String replaceFirstOccurrence(String origin, final String substring, final String replacement) {
        int p = origin.indexOf(substring);
        StringBuffer buf = new StringBuffer();

        if (p != -1) {
            // exists
            buf.append(origin.substring(0, p) + replacement);

            // append rest to buf
            origin = origin.substring(p + substring.length());
        }

        buf.append(origin);
        return buf.toString();
    }

    private boolean isRouteSelector(String type) {
        return type.equals("routeselector1") || type.equals("routeselector2")
                || type.equals("routeselector3");
    }

    /**
     * Chooses the URL template and layer config by tile type, appends route parameters for route
     * tiles, then fills the placeholders. An unmatched type leaves url empty and config null. The
     * external parameter is appended only for secure layers.
     */
    private String buildTileUrl(MarkerItem tile) {
        String url = "";
        MapLayerLoader mapConfig = ((MapTileRequester) tile.getSource()).getConnection();
        Overlay config = null;

        if (tile.getType() == "base_map") {
            url = (config = mapConfig.getBaseMapLayer()).getUrl();
        }
        else if (tile.getType() == "traffic") {
            url = (config = mapConfig.getTrafficLayer()).getUrl();
        }
        else if (tile.getType().equals("route")) {
            url = (config = mapConfig.getRouteLayer()).getUrl();
            // Route tiles carry two data/code pairs, appended in order with pair 1 before pair 2.
            url = appendOptionalParams(url, tile.getRouteData1(), tile.getRouteCode1(), "rid1",
                    "rc1");
            url = appendOptionalParams(url, tile.getRouteData2(), tile.getRouteCode2(), "rid2", "rc2");
        }
        else if (isRouteSelector(tile.getType())) {
            config = selectRouteSource(tile.getType(), mapConfig);
            url = config.getUrl();
            // Selector layers carry up to three route data blobs; each is omitted when null or
            // empty.
            url = appendBinaryParam(url, tile.getRouteData1(), "rid1");
            url = appendBinaryParam(url, tile.getRouteData2(), "rid2");
            url = appendBinaryParam(url, tile.getRouteData3(), "rid3");

        }
        else if (tile.getType() == "satellite") {
            config = mapConfig.getSatelliteLayer();

            // fall back to the base map layer if nothing was loaded
            if (config == null) {
                config = mapConfig.getBaseMapLayer();
            }

            url = config.getUrl();
        }
        else if (tile.getType() == "hybrid") {
            // Same fallback as satellite: without a hybrid layer, the base map template is used.
            config = mapConfig.getHybridLayer();

            if (config == null) {
                config = mapConfig.getBaseMapLayer();
            }

            url = config.getUrl();
        }
        else if (tile.getType() == "custom_base_map" || tile.getType() == "custom_overlay_map"
                || tile.getType() == "auto_pin") {
            // Custom and pin tiles carry their own overlay instead of using a layer from the map
            // config.
            config = tile.getOverlay();
            url = config.getUrl();
        }

        // replace placeholders with real data
        if (url.indexOf(PLACEHOLDER_QUERY) != -1) {
            // A template containing $q uses the quad key, and its $x/$y/$z are then left
            // untouched.
            url = replaceFirstOccurrence(url, PLACEHOLDER_QUERY, tile.getQuadKey());
        }
        else {
            url = replaceIntPlaceholder(url, PLACEHOLDER_X, tile.getX());
            url = replaceIntPlaceholder(url, PLACEHOLDER_Y, tile.getY());
            url = replaceIntPlaceholder(url, PLACEHOLDER_Z, tile.getZ());
        }
        // Each pass fills only the first $sz, so the two passes together fill up to two
        // occurrences.
        url = replaceIntPlaceholder(url, PLACEHOLDER_SIZE, tile.getSize());
        url = replaceIntPlaceholder(url, PLACEHOLDER_SIZE, tile.getSize());
        url = replaceFirstOccurrence(url, PLACEHOLDER_FORMAT, tile.getFormat());
        url = replaceFirstOccurrence(url, PLACEHOLDER_RES, tile.getResolution());
        url = replaceFirstOccurrence(url, PLACEHOLDER_LOCALE, tile.getLocale());
        // The tile's own version takes precedence; otherwise the layer's generation is used.
        url = replaceFirstOccurrence(url, PLACEHOLDER_VERSION,
                tile.getVersion() == null ? config.getGeneration() : tile.getVersion());
        url = replaceFirstOccurrence(url, PLACEHOLDER_USER, tile.getExtra());

        DebugLog2.logMessage(url, 256L, (byte) 8);

        // get external url parameter
        String extParam = InternalManager.getInstance().getSettings().getString(26);

        // The extra setting is appended with "&" only when it is non-empty and the layer is
        // secure.
        if (!StringUtils2.stringEmpty(extParam) && config != null && config.isSecure()) {

            StringBuffer buf = new StringBuffer(url);

            url = (buf.append("&")).append(extParam).toString();
        }

        return url;
    }

    /**
     * Unlike cancel(), this also stops the queue, so the thread cannot pick up further tiles.
     */
    private void onDestroy() {
        stopped = true;
        tileSource.stop();
    }

    /**
     * Returns true only for at least four bytes that match a fixed four-byte signature; the caller
     * treats a match as PNG data.
     */
    private boolean isImageData(byte[] data) {
        if (data == null) {
            return false;
        }

        if (data.length < 4) {
            return false;
        }

        if ((data[0] & 0xff) == 0x89 && data[1] == 0x50 && data[2] == 0x4e && data[3] == 0x47) {
            return true;
        }

        return false;
    }

    long getRequestStartTime() {
        return requestStartTime;
    }

    /**
     * Sets stopped and interrupts the thread to break a blocking wait; later calls do nothing, and
     * exceptions from interrupt() are ignored.
     */
    void cancel() {
        if (!stopped) {
            stopped = true;
            try {
                interrupt();
            }
            catch (Exception e) {
            }
        }
    }

    @Override
    public void onLifecycleEvent(short event) {
        // Event code 1 triggers onDestroy(); all other events are ignored.
        if (event == 1) {
            onDestroy();
        }
    }

    /**
     * Null between tiles because the finally block clears it after each request.
     */
    MarkerItem getCurrentTile() {
        return currentTile;
    }

    @Override
    public void run() {
        // The queue's busy count rises once when the loop starts and falls once after it exits.
        tileSource.incrementBusy();
        while (!stopped) {
            requestStartTime = -1;
            currentTile = tileSource.takeNext();

            // Re-checked after takeNext because a cancel can arrive while waiting; the tile is
            // then dropped without any callback.
            if (stopped) {
                break;
            }

            // A null tile, or one without a source, is skipped and the loop waits for the next.
            if (currentTile == null || currentTile.getSource() == null) {
                continue;
            }

            requestStartTime = System.currentTimeMillis();
            DebugLog3.logLongMaskObject(268435456L, "Getting tile (" + currentTile.getCacheKey()
                    + ") for downloading");

            MapTileRequester requester = (MapTileRequester) currentTile.getSource();

            com.jalnetec.pal.network.HttpNetworkConnection dataConn = null;
            DataInputStream dataInput = null;

            try {
                //create network req. configuration
                com.jalnetec.pal.network.NetworkConfig cfg = new com.jalnetec.pal.network.NetworkConfig() {

                    // The URL is built once, when this config object is created, so getHostName
                    // returns the same string on every call. Because it is built inside the try
                    // block, any exception from buildTileUrl reaches the generic handler and is
                    // reported to the requester.
                    String url = buildTileUrl(currentTile);

                    /**
                     * Checks whether the transport supports the given capability.
                     *
                     * @param clientCaps
                     *
                     * @return boolean   
                     */
                    @Override
                    public boolean getFlag(String clientCaps) {
                        // Capability flags come straight from the transport info.
                        return InternalManager.getInstance().getTransportInfo().getBooleanProperty(clientCaps);
                    }

                    /**
                     * Returns the default APN for "default_apn", otherwise null.
                     *
                     * @param key
                     *
                     * @return Object   
                     */
                    @Override
                    public Object getObject(String key) {
                        if ("default_apn".equals(key)) {
                            return InternalManager.getInstance().getTransportInfo().getValidServices();
                        } else {
                            return null;
                        }
                    }


                    /**
                     * Returns the tile URL.
                     *
                     * @return String
                     */
                    @Override
                    public String getHostName() {
                        if (LogFlags.networkEnabled) {
                            ConfigLog.writeRequestRasterTile(currentTile, url);
                        }

                        return url;
                    }

                    @Override
                    public int getPort() {
                        return 0;
                    }

                    @Override
                    public String getClientId() {
                        // The client GUID is sent hex-encoded; when none is set the null result is
                        // logged and returned.
                        byte[] cGuid = InternalManager.getInstance()
                                .getTransportInfo()
                                .getClientGuid();

                        if (cGuid != null) {
                            return CryptoUtil.toHex(cGuid);
                        } else {
                            DebugLog3.logObjectBit60Level1("clientGUID is null. Will not specify it in HTTP request");
                            return null;
                        }
                    }

                    @Override
                    public String getProperty(String key) {
                        // Request type and reply count are fixed; every other key falls through to
                        // the transport properties.
                        if (key == "request.type") {
                            return "GET";
                        } else if (key == "replies_count") {
                            return "1";
                        } else {
                            // default location for client capabilities
                            return InternalManager.getInstance().getTransportInfo().getProperty(key);
                        }
                    }
                };

                // establish an HTTP connection
                dataConn = requester.getTransport()
                        .request(cfg);

                // If stopped during connect, reading is skipped, though the finally block still
                // closes the connection.
                if (!stopped) {
                    // connection established, get data
                    requestStartTime = System.currentTimeMillis();
                    dataInput = new DataInputStream(dataConn.openInputStream());

                    requestStartTime = System.currentTimeMillis();
                    byte[] data = null;
                    // use the content length when the server provides it
                    String length = dataConn
                            .getHeaderField("content-length");

                    // With a content-length header, exactly that many bytes are read; otherwise
                    // the stream is read to its end. A malformed header makes parseInt throw,
                    // which the generic handler reports.
                    if (length != null) {
                        // read the stream of data
                        data = readExactly(dataInput, Integer.parseInt(length));
                    }
                    else {
                        // read the stream of data
                        data = StreamUtils2.readAll(dataInput);
                    }

                    DebugLog3.logLongMaskObject(
                            268435456L, "Downloading tile (" + currentTile.getCacheKey()
                            + ") complete");

                    // A cancel during the read discards the result, and no callback is made.
                    if (!stopped) {
                        // Cleared before the callback so time spent in the requester is not
                        // counted as download time.
                        requestStartTime = -1;
                        // check we truely got an image
                        if (currentTile.getType() != "custom_base_map"
                                && currentTile.getType() != "custom_overlay_map"
                                && currentTile.getType() != "auto_pin"
                                && ((currentTile.getFormat().equals("png") && !(isImageData(data)))
                                || (currentTile.getFormat().equals("jpg") && isImageData(data)))) {
                            data = EMPTY_BYTES;
                        }

                        // send data to the requester
                        requester.onResult(new KeyedBytes(currentTile, data));
                        if (LogFlags.networkEnabled) {
                            ConfigLog.writeReceiveRasterTile(currentTile, data.length, (byte) 0);
                        }
                    }
                }
            }
            catch (HttpResponseException e) {
                // network connection error, send error message to parent
                if (!stopped) {
                    // The HTTP status is translated into an NBException error code and the tile is
                    // attached; no callback is made once stopped.
                    NBException nbException = new NBException(NBException.translateHttpStatusErrorCode(e
                                    .getHttpResponseCode()),
                            e.getMessage(), currentTile);
                    requester.onError(currentTile, nbException);
                    if (LogFlags.DEBUG) {
                        DebugLog2.logExceptionCategory(e, 268435456L);
                    }

                    if (LogFlags.networkEnabled) {
                        ConfigLog.writeRasterTileReplyError(currentTile, 0,
                                nbException.getErrorCode(), StringUtils2.nullToEmpty(nbException.getMessage()));
                    }
                }
            }
            catch (IOException e) {
                // network connection error, send error message to parent
                if (!stopped) {
                    // I/O failures are passed on unwrapped and logged with reply error 51.
                    requester.onError(currentTile, e);
                    if (LogFlags.DEBUG) {
                        DebugLog2.logExceptionCategory(e, 268435456L);
                    }
                    if (LogFlags.networkEnabled) {
                        ConfigLog.writeRasterTileReplyError(currentTile, 0, 51, StringUtils2.nullToEmpty(e.getMessage()));
                    }
                }
            }
            catch (Exception e) {
                // error, send error message to parent
                if (!stopped) {
                    // Any other exception is passed on unwrapped and logged with reply error 99.
                    requester.onError(currentTile, e);
                    if (LogFlags.DEBUG) {
                        DebugLog2.logExceptionCategory(e, 268435456L);
                    }
                    if (LogFlags.networkEnabled) {
                        ConfigLog.writeRasterTileReplyError(currentTile, 0, 99, StringUtils2.nullToEmpty(e.getMessage()));
                    }
                }
            }
            finally {
                // close stream
                if (dataInput != null) {
                    try {
                        dataInput.close();
                    }
                    catch (Exception e) {
                        //ignore this.
                    }
                }

                // close connection
                if (dataConn != null) {
                    try {
                        dataConn.close();
                    }
                    catch (IOException e) {
                        // ignore it
                    }
                }
                // Cleared on every path so getCurrentTile reports null while the thread waits for
                // the next tile.
                currentTile = null;
            }
        }

        // Runs only after the loop exits through stopped, balancing the increment at the start of
        // run().
        tileSource.decrementBusy();
    }
}
