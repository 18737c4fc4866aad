/*
 * Keeps one unified map configuration in memory, loaded from the record store at construction and
 * replaced by each usable server reply. requestConfig hands the listener whatever is held, as
 * current or cached by the fresh flag, and otherwise goes through send, which queues the listener
 * and starts at most one fetch unless forced. onResults and onError clear the pending flag and
 * empty the queue under the lock, then call the queued listeners outside it. The config, fresh,
 * pending and listeners fields are shared between callers and fetcher callbacks and are guarded by
 * this object's lock.
 */
package com.jalnetec.nb.tile.unifiedmap.config;

import com.jalnetec.nb.NBException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Hashtable;
import java.util.Vector;

import evridor.sdk.AsyncRequest2;
import evridor.sdk.CacheConfig;
import evridor.sdk.Logger2;
import evridor.sdk.PersistentStore;
import evridor.sdk.PlaceRecord2;
import evridor.sdk.TileMetadataFetcher;

/**
 * ConfigManager over the server's unified-map request (TileMetadataFetcher, with the context's
 * language, levels and version). The last configuration is kept in a record store: it is the
 * cached one until the server has answered in this run.
 */
public class ConfigManagerImpl implements ConfigManager, AsyncRequest2.ResultListener {

    /**
     * Record store holding the saved configuration as one record; reset deletes it.
     */
    private static final String STORE_NAME = "unified_map_config";

    private final CacheConfig context;
    private final TileMetadataFetcher fetcher;
    private final Vector listeners = new Vector();
    private UnifiedMapConfiguration config;
    /** True once the server has sent or confirmed config. */
    private boolean fresh;
    /**
     * True while a fetch started by send has not answered through onResults or onError; send
     * starts another only when forced.
     */
    private boolean pending;

    public ConfigManagerImpl(CacheConfig context) {
        this.context = context;
        fetcher = new TileMetadataFetcher(context.getContext(), context.getExpiryMillis(), context.getFailureCount(),
                context.getMinLevel(), context.getMaxLevel(), context.getDefaultLevel(), context.getLanguage());
        // A missing or unreadable stored copy leaves config null, so the first fetch is always
        // forced.
        config = load();
    }

    /**
     * Read under the lock, then used outside it; the getters return null until a configuration
     * with a base layer is held.
     */
    private synchronized TileSource base() {
        return config == null ? null : config.baseLayer;
    }

    @Override
    public Hashtable getProperties() {
        TileSource b = base();
        return b == null ? null : b.getExtras();
    }

    @Override
    public String getUrl() {
        TileSource b = base();
        return b == null ? null : b.getUrlTemplate();
    }

    @Override
    public String getSessionId() {
        TileSource b = base();
        // The session id is taken from the base layer's getAttribution.
        return b == null ? null : b.getAttribution();
    }

    @Override
    public void startSync(ConfigListener listener) {
        send(listener, false);
    }

    @Override
    public synchronized void reset() {
        // Clearing fresh as well means the next requestConfig hands out nothing and fetches; a
        // failed store delete is only logged.
        config = null;
        fresh = false;
        try {
            PersistentStore.deleteStore(STORE_NAME);
        } catch (Exception e) {
            Logger2.logObjectBit43Level4("[UMCM] " + e);
        }
    }

    @Override
    public void requestConfig(ConfigListener listener, int flags) {
        requestConfig(listener, flags, false);
    }

    @Override
    public void requestConfig(ConfigListener listener, int flags, boolean force) {
        UnifiedMapConfiguration c;
        boolean current;
        synchronized (this) {
            // force clears fresh, so even a current configuration is handed out as cached and a
            // new fetch is sent. Example: fresh true, force true gives current false.
            fresh &= !force;
            c = config;
            current = c != null && fresh;
        }
        // Listeners are called outside the lock. With no configuration held the listener hears
        // nothing here, only later through onResults or onError.
        if (c != null && listener != null) {
            if (current) {
                listener.onConfigReceived(c);
            } else {
                listener.onCachedConfigReceived(c);
            }
        }
        if (!current) {
            // A listener can hear twice: the cached copy now and the server's answer later.
            send(listener, force);
        }
    }

    /** Registers the listener and starts a server request unless one is under way (force: always). */
    private void send(ConfigListener listener, boolean force) {
        boolean start;
        synchronized (this) {
            // A listener is queued once even if it asks repeatedly, so it is called once per
            // answer.
            if (listener != null && !listeners.contains(listener)) {
                listeners.addElement(listener);
            }
            // Example: pending true and force false gives start false, so the listener waits on
            // the running fetch; force true starts another fetch anyway.
            start = force || !pending;
            pending = true;
            // With no configuration held the fetcher is always forced; this is applied after start
            // has been decided.
            force |= config == null;
        }
        if (start) {
            fetcher.start(this, force);
        }
    }

    /** entries: the reply's PlaceRecord2s, null when the stored configuration is still current. */
    @Override
    public void onResults(Vector entries) {
        UnifiedMapConfiguration c = null;
        if (entries != null) {
            c = new UnifiedMapConfiguration();
            for (int i = 0; i < entries.size(); i++) {
                PlaceRecord2 r = (PlaceRecord2) entries.elementAt(i);
                // The LAM entry becomes the base layer (the last wins if there are several), MAT
                // entries are skipped and every other entry becomes a layer.
                if (r.isLamType()) {
                    c.baseLayer = new TileSource(r, context);
                } else if (!r.isMatType()) {
                    c.layers.addElement(new TileSource(r, context));
                }
            }
            // A reply without a base layer is discarded and not saved, leaving the held
            // configuration in place.
            if (c.baseLayer == null) {
                c = null;
            } else {
                save(c);
            }
        }
        Vector ls;
        synchronized (this) {
            if (c != null) {
                config = c;
            }
            // Re-reading config means a null reply or a discarded one still delivers the held
            // configuration and marks it fresh; with nothing held, every queued listener gets
            // error 66.
            c = config;
            fresh = c != null;
            pending = false;
            // The queue is copied and emptied under the lock and the listeners run outside it, so
            // other threads are not held on the lock meanwhile.
            ls = (Vector) listeners.clone();
            listeners.removeAllElements();
        }
        for (int i = 0; i < ls.size(); i++) {
            ConfigListener l = (ConfigListener) ls.elementAt(i);
            if (c != null) {
                l.onConfigReceived(c);
            } else {
                l.onConfigError(new NBException(66, "no unified map configuration"));
            }
        }
    }

    @Override
    public void onError(NBException error) {
        Vector ls;
        synchronized (this) {
            // config and fresh are left unchanged, so a failed fetch keeps the held configuration.
            pending = false;
            ls = (Vector) listeners.clone();
            listeners.removeAllElements();
        }
        for (int i = 0; i < ls.size(); i++) {
            ((ConfigListener) ls.elementAt(i)).onConfigError(error);
        }
    }

    /** Record 1: the number of sources, then each one (the base layer first). */
    private void save(UnifiedMapConfiguration c) {
        PersistentStore store = null;
        try {
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bo);
            // The count includes the base layer, which is written first as load expects. Example:
            // two extra layers write 3, then the base layer, then both layers.
            out.writeInt(c.layers.size() + 1);
            c.baseLayer.write(out);
            for (int i = 0; i < c.layers.size(); i++) {
                ((TileSource) c.layers.elementAt(i)).write(out);
            }
            byte[] bytes = bo.toByteArray();
            store = PersistentStore.openStore(STORE_NAME, true);
            // An empty store gets its record through readBytes; a filled one has record 1 replaced
            // through writeRecordFlagged.
            if (store.getRecordCount() < 1) {
                store.readBytes(bytes, 0, bytes.length, true);
            } else {
                store.writeRecordFlagged(1, bytes, 0, bytes.length, true);
            }
        } catch (Exception e) {
            // A failed save is only logged; the in-memory configuration is still used.
            Logger2.logObjectBit43Level4("[UMCM] " + e);
        } finally {
            if (store != null) {
                store.closeStore();
            }
        }
    }

    private UnifiedMapConfiguration load() {
        PersistentStore store = null;
        try {
            store = PersistentStore.openStore(STORE_NAME, false);
            // A missing record or any read failure yields null, so the manager starts without a
            // configuration.
            byte[] data = store.getRecord(1);
            if (data == null) {
                return null;
            }
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
            UnifiedMapConfiguration c = new UnifiedMapConfiguration();
            int n = in.readInt();
            c.baseLayer = new TileSource(in, context.getStoragePath());
            // Starts at 1 because the first of the n sources is the base layer read above.
            for (int i = 1; i < n; i++) {
                c.layers.addElement(new TileSource(in, context.getStoragePath()));
            }
            return c;
        } catch (Exception e) {
            return null;
        } finally {
            if (store != null) {
                store.closeStore();
            }
        }
    }
}
