package evridor.sdk;

import com.jalnetec.pal.network.HttpClient;

/**
 * Holds the settings for a query in public, mutable fields. There is no constructor logic or
 * validation, so unset ints read 0, booleans false and references null.
 */
public class QueryParams {
   public String apiKey;
   public String clientId;
   public String serverUrl;
   public int retryCount;
   public int maxResults;
   public String userAgent;
   public String locale;
   public int priority;
   public PlaceRepository origin;
   public TileCallback2 routeOptions;
   public boolean cacheEnabled;
   public int maxAlternatives;
   public boolean includeTraffic;
   public HttpClient network;
   public int port;
   public CryptoCodec filter;
   public String transactionId;
   public int timeoutMs;
}
