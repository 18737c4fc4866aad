package com.jalnetec.nb.tile.unifiedmap.config;

import com.jalnetec.nb.NBException;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Keeps the unified map configuration (the content sources of the server's unified-map reply) and
 * hands it to listeners: the stored copy at once, the server's when it arrives.
 */
public interface ConfigManager {

    interface ConfigListener {
        void onConfigReceived(UnifiedMapConfiguration config);

        void onCachedConfigReceived(UnifiedMapConfiguration config);

        void onConfigError(NBException cause);
    }

    /** The LAM source as base layer and the other tile layers (TileSource each). */
    class UnifiedMapConfiguration {
        public TileSource baseLayer;
        public Vector layers = new Vector();
    }

    /** The base layer's extras, null without a configuration. */
    Hashtable getProperties();

    /** The base layer's URL template, null without a configuration. */
    String getUrl();

    /** The base layer's data-set generation id (ds-gen-id), null without a configuration. */
    String getSessionId();

    /** Asks the server for a newer configuration; the listener (may be null) gets it. */
    void startSync(ConfigListener listener);

    /** Drops the configuration and its stored copy; the next request goes to the server. */
    void reset();

    void requestConfig(ConfigListener listener, int flags);

    /** force: ask the server even when the stored configuration is recent. */
    void requestConfig(ConfigListener listener, int flags, boolean force);
}
