package evridor.sdk;

import java.util.Hashtable;

/**
 * DataSync handles data requests.
 *  
 */
public abstract class DataSync
{

    /**
     * Creates a DataSync object
     * @param config a CacheConfig object
     * @return a DataSync object
     */
    public static DataSync create(CacheConfig config)
    {
        // Always returns a UnifiedMapManager built from the given config.
        return new UnifiedMapManager(config);
    }

    /**
     * Obtains the URL.
     * @return the URL
     */
    abstract public String getUrl();

    /**
     * Obtains the session id.
     * @return the session id
     */
    abstract public String getSessionId();

    abstract public void clearData();

    /**
     * Sets the callback.
     * @param customer
     */
    abstract public void setCallback(MapRenderParams customer);

    /**
     * Obtains the tile data
     * @param rows the tiles to fetch
     * @return an array of TileDescriptor objects
     */
    abstract public TileDescriptor[] getEntries(int[][] rows);

    abstract public void destroy();

    abstract public void startSync();

    abstract public Hashtable getProperties();

}
