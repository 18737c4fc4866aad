// Stand-in for the STOMP-over-WebSocket client library ua.naiksoftware.stomp (not served): factory of StompClient.
package ua.naiksoftware.stomp;

import java.util.Map;

import okhttp3.OkHttpClient;

public class Stomp {
    public enum ConnectionProvider { OKHTTP }

    /** A STOMP client for uri; connectHttpHeaders go on the WebSocket handshake request. */
    public static StompClient over(ConnectionProvider provider, String uri, Map<String, String> connectHttpHeaders, OkHttpClient okHttpClient) {
        return new StompClient(uri, connectHttpHeaders, okHttpClient != null ? okHttpClient : new OkHttpClient());
    }
}
