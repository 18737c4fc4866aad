package evridor.sdk;

import com.jalnetec.nb.tile.unifiedmap.config.ConfigManager;

/**
 * Base for receivers of map data and configuration.
 */
public abstract class TileCallback extends DataSync {

    /**
     * Called when data has been received.
     *
     * @param tiles the received items
     * @param what an accompanying flag byte
     */
    public abstract void onDataReceived(com.jalnetec.nb.data.MapProjection[] tiles, byte what);

    /**
     * Called with a configuration entry.
     *
     * @param config the configuration entry
     */
    public abstract void onConfigReady(ConfigManager.ConfigListener config);

}
