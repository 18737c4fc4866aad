package evridor.sdk;

/**
 * Holds URL parts as plain strings. Nothing is parsed or checked, and any field may be null.
 */
public class ConnectionConfig {

    private String hostName;
    /**
     * The port is kept as text, so a non-numeric value is stored as given.
     */
    private String port;
    private String path;
    private String scheme;
    private String query;
    private String fragment;
    private String ref;
    public static final String ACTION_CONNECT = "connect";
    public static final String ACTION_SEND = "send";
    public static final String ACTION_RECEIVE = "receive";

    /**
     * Default constructor which does not set any value
     *
     */
    public ConnectionConfig() {
    }

    /**
     * Constructs a connection config using given values
     * @param hostName Specifies the host name of the connection
     * @param port Specifies the port of the connection
     * @param path Specifies the path of the connection
     * @param scheme Specifies the scheme of the connection
     */
    public ConnectionConfig(String hostName, String port, String path, String scheme) {
        // This form leaves query, fragment and ref null.
        this.hostName = hostName;
        this.port = port;
        this.path = path;
        this.scheme = scheme;
    }

    /**
     *
     * @param hostName Specifies the host name of the connection
     * @param port  Specifies the port of the connection
     * @param path Specifies the path of the connection
     * @param scheme Specifies the scheme of the connection
     * @param query Specifies the query part of the connection
     * @param fragment Specifies the fragment part of the connection
     * @param ref Specifies the ref of the connection
     */
    public ConnectionConfig(String hostName, String port, String path, String scheme, String query, String fragment, String ref) {
        // Every value is stored as given, including null.
        this.hostName = hostName;
        this.port = port;
        this.path = path;
        this.scheme = scheme;
        this.query = query;
        this.fragment = fragment;
        this.ref = ref;
    }

    /**
     * sets the given host name
     * Sets the host name of this connection config
     * @param hostName Specifies the host name of the connection
     */
    public void setHostName(String hostName) {
        this.hostName = hostName;
    }

    /**
     * sets the given port
     * Sets the port of this connection config
     * @param port Specifies the port of the connection
     */
    public void setPort(String port) {
        this.port = port;
    }

    /**
     * sets the given path
     * Sets the path of this connection config
     * @param path Specifies the path of the connection
     */
    public void setPath(String path) {
        this.path = path;
    }

    /**
     * sets the given scheme
     * Sets the scheme of this connection config
     * @param scheme Specifies the scheme of the connection
     */
    public void setScheme(String scheme) {
        this.scheme = scheme;
    }

    /**
     * sets the given query
     * Sets the query of this connection config
     * @param query Specifies the query of the connection
     */
    public void setQuery(String query) {
        this.query = query;
    }

    /**
     * sets the given fragment
     * Sets the fragment of this connection config
     * @param fragment Specifies the fragment of the connection
     */
    public void setFragment(String fragment) {
        this.fragment = fragment;
    }

    /**
     * sets the given ref
     * Sets the ref of this connection config
     * @param ref Specifies the ref of the connection
     */
    public void setRef(String ref) {
        this.ref = ref;
    }

    /**
     * gets the host name
     * @return The host name of this connection config. Null if host name hasn't been set
     */
    public String getHostName() {
        return hostName;
    }

    /**
     * gets the scheme
     * @return The scheme of this connection config. Null if scheme hasn't been set
     */
    public String getScheme() {
        return scheme;
    }

    /**
     * returns the query
     * @return The query of this connection config. Null if query hasn't been set
     */
    public String getQuery() {
        return query;
    }

    /**
     * gets the fragment
     * @return The fragment of this connection config. Null if fragment hasn't been set
     */
    public String getFragment() {
        return fragment;
    }

    /**
     * gets the ref
     * @return The ref of this connection config. Null if ref hasn't been set
     */
    public String getRef() {
        return ref;
    }

    /**
     * gets the port
     * @return The port of this connection config. Null if port hasn't been set
     */
    public String getPort() {
        return port;
    }

    /**
     * gets the path
     * @return The path of this connection config. Null if path hasn't been set
     */
    public String getPath() {
        return path;
    }
}
