/*
 * Wraps one HttpURLConnection as the library's HttpNetworkConnection. The constructor resolves the
 * configured host, preferring http over https, opens the connection and runs configureConnection,
 * which turns NetworkConfig properties into the request method, headers and timeouts. The output
 * and input streams are opened lazily and cached in fields. Opening the input stream sends the
 * request and rejects any status other than 200 or 206, and close releases the streams that were
 * opened before disconnecting.
 */
package evridor.sdk;

import android.content.Context;

import com.jalnetec.pal.network.HttpNetworkConnection;
import com.jalnetec.pal.network.HttpResponseException;
import com.jalnetec.pal.network.NBUnknownHostException;
import com.jalnetec.pal.network.NetworkConfig;
import com.jalnetec.pal.network.UrlUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;

public class HttpConnection implements HttpNetworkConnection {
    private InputStream inputStream;
    private OutputStream outputStream;
    private HttpURLConnection connection;
    private Context context;
    private String userAgent;

    public HttpConnection(NetworkConfig config, Context applicationContext)
            throws IOException, SecurityException {

        context = applicationContext;
        // try the host with http first, then fall back to https
        String scheme = "http://";
        String host = UrlUtils.resolveUrl(scheme, config.getHostName());
        // If neither scheme resolves, construction fails with IllegalArgumentException and no
        // connection is opened.
        if (host == null) {
            scheme = "https://";
            host = UrlUtils.resolveUrl(scheme, config.getHostName());
            if (host == null) {
                throw new IllegalArgumentException("Open Http Connection with "
                        + config.getHostName());
            }
        }

        // The scheme that resolved is kept, so the port is joined to the same scheme the host was
        // checked with.
        String url = UrlUtils.withPort(scheme, host, config.getPort());
        URL hostUrl = new URL(url);
        connection = (HttpURLConnection) hostUrl.openConnection();
        configureConnection(connection, config);
        // The userAgent field holds the network type reported at construction; getNetworkType
        // returns this snapshot and does not query it again.
        userAgent = NetworkMonitor.getInstance(context).getNetworkType();
    }

    private static void log(String message) {
        DebugLog2.logMessage(message, 1125899906842624L, (byte) 8);
    }

    @Override
    public InputStream openInputStream() throws IOException {
        // The first call reads the response code, which sends the request; later calls return the
        // cached stream without contacting the server again.
        if (inputStream == null) {
            int responseCode;
            try {
                responseCode = connection.getResponseCode();
            } catch (UnknownHostException e) {
                // A failed host lookup is rethrown as the library's NBUnknownHostException,
                // carrying the original message.
                throw new NBUnknownHostException(e.getMessage());
            }

            log("Response Code: " + responseCode);

            // Only 200 and 206 are accepted; a 304 reply to an If-None-Match header, for example,
            // throws HttpResponseException carrying 304.
            if (responseCode != HttpURLConnection.HTTP_OK
                    && responseCode != HttpURLConnection.HTTP_PARTIAL) {
                throw new HttpResponseException(connection.getResponseMessage(),
                        null, responseCode);
            }

            log("Opening input stream");
            inputStream = connection.getInputStream();
            log("Input stream opened");
        }
        return inputStream;
    }

    @Override
    public OutputStream openOutputStream() throws IOException {
        // A POST body must be opened and written here before openInputStream, because reading the
        // response code commits the request.
        if (outputStream == null) {
            log("Opening output stream");
            outputStream = connection.getOutputStream();
            log("Output stream opened");
        }
        return outputStream;
    }

    /**
     * Called from the constructor before any stream is opened, since HttpURLConnection refuses new
     * request properties once connected; an override runs during construction.
     */
    protected void configureConnection(HttpURLConnection connection,
            NetworkConfig config) throws IOException, SecurityException {
        log("Initializing connection: " + connection.getURL());

        String requestMethod = config.getProperty("request.type");
        // A null or empty request.type means GET, and the match is case-insensitive, so "post"
        // also selects POST.
        if (requestMethod == null || requestMethod.length() == 0) {
            requestMethod = "GET";
        }

        log("requestMethod: " + requestMethod);
        if ("POST".equalsIgnoreCase(requestMethod)) {
            connection.setRequestMethod("POST");
            // setDoOutput is needed for openOutputStream to work on a POST.
            connection.setDoOutput(true);
        } else if ("GET".equalsIgnoreCase(requestMethod)) {
            connection.setRequestMethod("GET");
        } else {
            // Any other method, such as PUT, fails construction.
            throw new IllegalArgumentException(
                    "Request type is unsupported: " + requestMethod);
        }

        connection.setDoInput(true);
        String replies = config.getProperty("replies_count");
        if ((replies != null) && (replies.length() != 0)) {
            log("Replies: " + replies);
            connection.setRequestProperty("Replies", replies);
        }
        log("Accept: */*");
        connection.setRequestProperty("Accept", "*/*");

        String ifNoneMatch = config.getProperty("if-none-match");
        // Only null is checked here, so an empty value still sends an empty If-None-Match header,
        // unlike the other optional properties.
        if (ifNoneMatch != null) {
            log("If-None-Match: " + ifNoneMatch);
            connection.setRequestProperty("If-None-Match", ifNoneMatch);
        }

        String clientId = config.getClientId();
        if (clientId != null) {
            log("X-NAVBUILDER-CLIENTID: " + clientId);
            connection.setRequestProperty("X-NAVBUILDER-CLIENTID", clientId);
        }

        String contentType = config.getProperty("content_type");
        if ((contentType != null) && (contentType.length() != 0)) {
            log("Content-Type: " + contentType);
            connection.setRequestProperty("Content-Type", contentType);
        }

        String uplink = config.getProperty("x-up-calling-line-id");
        if ((uplink != null) && (uplink.length() != 0)) {
            log("x-up-calling-line-id: " + uplink);
            connection.setRequestProperty("x-up-calling-line-id", uplink);
        }

        String idleTimeout = config.getProperty("idle_timeout");
        if ((idleTimeout != null) && (idleTimeout.length() != 0)) {
            // A non-numeric value throws NumberFormatException out of the constructor; zero or
            // negative keeps the defaults, and a positive value sets both connect and read
            // timeouts in milliseconds.
            int timeout = Integer.parseInt(idleTimeout);
            if (timeout > 0) {
                log("ConnectTimeout: " + timeout);
                log("ReadTimeout: " + timeout);
                connection.setConnectTimeout(timeout);
                connection.setReadTimeout(timeout);
            }
        }

        String rangeParam = config
                .getProperty("http_range_first_byte_position");
        if (rangeParam != null) {
            // A value of "100" yields the header "bytes= 100 - ", asking for the body from that
            // byte on; a partial reply comes back as 206, which openInputStream accepts.
            connection.setRequestProperty("Range", "bytes= " + rangeParam
                    + " - ");
        }

        log("Connection initialized!");
    }

    @Override
    public void close() throws IOException {
        // Only streams that were opened are closed, and the connection is disconnected after both.
        if (inputStream != null) {
            inputStream.close();
        }
        if (outputStream != null) {
            outputStream.close();
        }
        connection.disconnect();
    }

    @Override
    public String getHeaderField(String name) {
        return connection.getHeaderField(name);
    }

    @Override
    public String getNetworkType() {
        return userAgent;
    }

    @Override
    public String getUrl() {
        return connection.getURL().toString();
    }

    @Override
    public String getLocalAddress() {
        // HttpURLConnection does not expose its socket
        return null;
    }

}
