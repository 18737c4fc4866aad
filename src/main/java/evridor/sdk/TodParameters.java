package evridor.sdk;

import com.jalnetec.nb.tile.unifiedmap.config.FixedOriginTileSource;

/**
 * A class that manages access the time of day (TOD) specific configuration info (eg, server resource path)
 *
 */
public class TodParameters {

    /**
     * All fields are final and set once in a constructor, so an instance never changes.
     */
    private final int pathId;
    private final String serverUrl;
    private final String todMode;
    private final String defaultMode;
    private final String version;

    /**
     * A constructor to create TODParameters object
     *
     * @param pathId Specifies the path id identifies a server resource
     * @param serverUrl Specifies the server URL
     * @param todMode Specifies the TOD mode
     * @param defaultMode Specifies the default mode
     * @param version Specifies the version
     */
    public TodParameters(int pathId, String serverUrl, String todMode, String defaultMode, String version) {
        this.pathId = pathId;
        this.serverUrl = serverUrl;
        this.todMode = todMode;
        this.defaultMode = defaultMode;
        this.version = version;
    }

    /**
     * A constructor to create TODParameters object
     *
     * @param tileSource A {@link FixedOriginTileSource} object that contains all the attributes.
     */
    public TodParameters(FixedOriginTileSource tileSource) {
        // The tile source fields are reused here: the tile width gives the path id, the URL
        // template gives the server URL, and the attribution gives the version.
        pathId = tileSource.getTileWidth();
        serverUrl = tileSource.getUrlTemplate();

        // tod-mode is the only extra this constructor requires. Without it, construction fails
        // with an IllegalArgumentException that has no message.
        String mode = tileSource.getExtra("tod-mode");
        if (mode == null) {
            throw new IllegalArgumentException();
        }
        todMode = mode;
        // The default mode is whatever the source resolves for a null path.
        defaultMode = tileSource.resolvePath(null);
        version = tileSource.getAttribution();
    }

    /**
     * Gets the path id
     * @return the path id
     */
    public int getPathId() {
        return pathId;
    }

    /**
     * Gets the default mode if TOD mode is not supported.
     * @return the default mode
     */
    public String getDefaultMode() {
        return defaultMode;
    }

    /**
     * Gets the TOD mode
     * @return the todMode
     */
    public String getTodMode() {
        return todMode;
    }

    /**
     * Gets the server URL for the maps resources
     * @return the server URL
     */
    public String getServerUrl() {
        return serverUrl;
    }

    /**
     * Gets the version of the cache
     * @return the version of the cache
     */
    public String getVersion() {
        return version;
    }
}
