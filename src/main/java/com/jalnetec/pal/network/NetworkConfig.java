package com.jalnetec.pal.network;

/**
 * NetworkConfig contains configuration data for network requests.
 * <P> 
 * The NetworkConfig interface contains a list of predefined network attributes.
 *<P> 
 * @see HttpClient
 * @see NetworkConnection
 * 
 */
public interface NetworkConfig {

    /** The http header "ETag" */
    public final static String ETAG                                     = "ETag";

    /**
     * Each constant is a key passed to getProperty, getFlag or getObject. Changing a key's text
     * changes which entry is read, so the values must stay as they are.
     */
    public final static String REPLIES_COUNT                            = "replies_count";

    /** Connection read timeout. */
    public final static String CONNECTION_READ_TIMEOUT                  = "connection_read_timeout";

    /** HTTP request header "if-none-match". */
    public final static String IF_NONE_MATCH                            = "if-none-match";

    /** Flag in request properties to ask BIS transport */
    public final static String TRANSPORT_BIS_TCP                        = "BIS_TCP";

    /** Flag in request properties to ask direct TCP transport */
    public final static String TRANSPORT_D_TCP                          = "D_TCP";

    /** Flag in request properties to ask BWP transport */
    public final static String TRANSPORT_BWP                            = "BWP";

    /** Request property to specify URL extension */
    public final static String URL_EXTENSION                            = "URL_EXTENSION";

    /** Request property to specify connection test period. */
    public final static String CONN_TEST                                = "CONN_TEST";

    /** Request property for connection test debugging. */
    public final static String DBG_CONN_TEST                            = "DBG_CONN_TEST";

    /** HTTP scheme */
    public final static String SCHEME_HTTP                              = "HTTP";

    /** HTTPS (secure HTTP) scheme */
    public final static String SCHEME_HTTPS                             = "HTTPS";

    /** Request type for network request. */
    public final static String REQUEST_TYPE                             = "request.type";

    /** TLS mode of the request. */
    public final static String TLS_MODE                                 = "TLSMODE";

    /** Common name of the TLS server. */
    public final static String TLS_SERVER_CN                            = "TLS_SERVER_CN";

    /**
     * Request property to specify proxy url
     */
    public final static String PROXY_URL                                = "proxy_url";

    public final static String GWSID                                    = "gwsid";

    /**
     * Request property to specify current idle timeout
     */
    public final static String IDLE_TIMEOUT                             = "idle_timeout";

    /**
     * Request property to specify current retry times
     */
    public final static String RETRY_TIMES                              = "retry_times";

    /**
     * Request property to specify current retry interval
     */
    public final static String RETRY_INTERVAL                           = "retry_interval";

    /**
     * Request property to specify current request timeout
     */
    public final static String REQ_TIMEOUT                              = "req_timeout";

    /**
     * Request property to specify current connection idle timeout
     */
    public final static String CONN_IDLE_TIMEOUT                        = "conn_idle_timeout";

    /**
     * Request property to specify current content type
     */
    public final static String CONTENT_TYPE                             = "content_type";

    /**
     * Spelled as an HTTP header name, like ETAG and IF_NONE_MATCH, unlike the underscore-style
     * keys.
     */
    public final static String CALLING_LINE_ID                          = "x-up-calling-line-id";

    /**
     * Default APN.
     */
    public final static String DEFAULT_APN                              = "default_apn";

    /**
     * Offset byte to start the GET request
     */
    public final static String HTTP_RANGE_FIRST_BYTE_POSITION           = "http_range_first_byte_position";

    /**
     * Request <code>String</code> property.
     * @param key property name
     * @return String value of this property
     */
    public String getProperty(String key);

    /**
    Request boolean propery
    @param key property name
    @return boolean value of this property
     */
    public boolean getFlag(String key);

    /**
     * Request object propery
     * @param key property name
     * @return Object value of this property
     */
    public Object getObject(String key);

    /**
     * Request configured port.
     * @return port number.
     */
    public int getPort();

    /**
     * Request host name.
     * @return host name.
     */
    public String getHostName();

    /**
     * Request client id header.
     * @return client id, or null to send none.
     */
    public String getClientId();
}
