/*
 * Keeps one process-wide cache of map tile source descriptions (Overlay) and a map access token,
 * and persists them as records in the "map-info" store. The constructor loads every record. Each
 * record starts with a UTF key that picks the target field, followed by either the token or the
 * Overlay fields in a fixed order. setTileSource and getTileSource route by type string. save
 * rewrites the store from the current fields. Lifecycle event 1 saves and drops the singleton, and
 * event 2 clears memory and the store.
 */
package evridor.sdk;

import com.jalnetec.nb.LifecycleListener;
import com.jalnetec.pal.store.NimStoreException;
import com.jalnetec.pal.store.RecordEnumeration;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class MapInfoStore
    implements LifecycleListener
{

    /**
     * The store name, also written as a literal throughout the class.
     */
    private static final String KEY_MAP_INFO = "map-info";
    /**
     * Record keys. They must stay in step with the literals that parseRecord matches and that save
     * writes.
     */
    private static final String KEY_ROUTE = "rs";
    private static final String KEY_BASE_MAP = "ms";
    private static final String KEY_SATELLITE = "ss";
    private static final String KEY_HYBRID = "hs";
    private static final String KEY_TRAFFIC = "ts";
    private static final String KEY_ROUTE_SELECTOR1 = "rs1s";
    private static final String KEY_ROUTE_SELECTOR2 = "rs2s";
    private static final String KEY_ROUTE_SELECTOR3 = "rs3s";
    private static final String KEY_ACCESS_TOKEN = "at";
    /**
     * Reset to null on lifecycle event 1, so the next getInstance builds a fresh object that
     * reloads from the store.
     */
    private static MapInfoStore instance;
    private Overlay routeSource;
    private Overlay baseMapSource;
    private Overlay satelliteSource;
    private Overlay hybridSource;
    private Overlay trafficSource;
    private Overlay routeSelector1Source;
    private Overlay routeSelector2Source;
    private Overlay routeSelector3Source;
    private String mapAccessToken;
    private DebugLogger debug;

    private MapInfoStore()
    {
        // The token starts non-null. A stored "at" record read by load overwrites it.
        mapAccessToken = "";
        debug = DebugLoggerFactory.createCategory(256L);
        // Loading in the constructor means the getters reflect persisted state as soon as
        // getInstance returns.
        load();
    }

    /**
     * Synchronized, so concurrent first calls create only one instance. The listener is registered
     * only when the instance is created.
     */
    public static synchronized MapInfoStore getInstance()
    {
        if(instance == null)
        {
            instance = new MapInfoStore();
            NavContext.getInstance().addListener(instance);
        }
        return instance;
    }

    private boolean isEmpty()
    {
        // save relies on this check to skip creating the store. It returns true only when all five
        // listed sources and the token are null.
        return baseMapSource == null && satelliteSource == null && hybridSource == null && routeSource == null && trafficSource == null && mapAccessToken == null;
    }

    private byte[] serializeToken()
    {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        // A null token produces no record, so save appends nothing for it.
        if(mapAccessToken == null)
            return null;
        try
        {
            // The key comes first so that parseRecord can dispatch on it before reading the value.
            dos.writeUTF("at");
            dos.writeUTF(mapAccessToken);
            return baos.toByteArray();
        }
        catch(IOException ioe)
        {
            debug.logFatal(ioe);
            return null;
        }
        finally
        {
            try
            {
                dos.close();
            }
            catch(Exception ignore)
            {
                debug.logWarning(ignore);
            }
        }
    }

    /**
     * Reads fields in exactly the order serializeSource writes them after the key. The Overlay
     * constructor takes them in a different order (tileHost third, dpi before locale), so a
     * reorder on either side silently swaps values.
     */
    private Overlay readSource(DataInputStream dis) throws NimStoreException
    {
        try
        {
            String type = dis.readUTF();
            String url = dis.readUTF();
            String generation = dis.readUTF();
            String projection = dis.readUTF();
            boolean secure = dis.readBoolean();
            int minZoom = dis.readInt();
            int maxZoom = dis.readInt();
            int overlap = dis.readInt();
            String locale = dis.readUTF();
            String dpi = dis.readUTF();
            int tileSize = dis.readInt();
            String tileHost = dis.readUTF();
            return new Overlay(type, url, tileHost, generation, projection, secure, minZoom, maxZoom, overlap, dpi, locale, tileSize);
        }
        catch(IOException ioe)
        {
            debug.severe("IOException when parsing map source information from store");
            debug.logFatal(ioe);
            // A corrupt record invalidates the whole store
            PersistentStore.deleteStore("map-info");
            return null;
        }
    }

    private byte[] serializeSource(String key, Overlay tileSource)
    {
        if(tileSource == null)
            return null;
        // The result stays null on IOException, and save then skips the record.
        byte result[] = null;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try
        {
            // The write order is the record format. Any change here must be mirrored in
            // readSource.
            dos.writeUTF(key);
            dos.writeUTF(tileSource.getType());
            dos.writeUTF(tileSource.getUrl());
            dos.writeUTF(tileSource.getGeneration());
            dos.writeUTF(tileSource.getProjection());
            dos.writeBoolean(tileSource.isSecure());
            dos.writeInt(tileSource.getMinZoom());
            dos.writeInt(tileSource.getMaxZoom());
            dos.writeInt(tileSource.getOverlap());
            dos.writeUTF(tileSource.getLocale());
            dos.writeUTF(tileSource.getDpi());
            dos.writeInt(tileSource.getTileSize());
            dos.writeUTF(tileSource.getTileHost());
            result = baos.toByteArray();
        }
        catch(IOException e)
        {
            debug.logFatal(e);
        }
        finally
        {
            try
            {
                dos.close();
            }
            catch(Exception e)
            {
                debug.logWarning(e);
            }
        }
        return result;
    }

    private void load()
    {
        PersistentStore store = null;
        try
        {
            store = PersistentStore.openStore("map-info", false);
            RecordEnumeration records = store.enumerate(null);
            // The loop body sits in the update clause: each record id is fetched and parsed in
            // turn. A NimStoreException aborts the rest, but fields already parsed are kept.
            for(; records.hasNextElement(); parseRecord(store.getRecord(records.nextRecordId())));
        }
        catch(NimStoreException nse)
        {
            debug.info("Exception thrown when parsing map-info store");
        }
        finally
        {
            // The store is null when openStore threw, so there is nothing to close.
            if(store != null)
                try
                {
                    store.closeStore();
                }
                catch(Exception ignore)
                {
                    debug.logWarning(ignore);
                }
        }
    }

    private void parseRecord(byte record[]) throws NimStoreException
    {
        DataInputStream dis = new DataInputStream(new ByteArrayInputStream(record));
        try
        {
            // A key that matches none of the branches is skipped silently, and the record
            // contributes nothing.
            String key = dis.readUTF();
            if("at".equals(key))
                mapAccessToken = dis.readUTF();
            else
            if("ms".equals(key))
                baseMapSource = readSource(dis);
            else
            if("ss".equals(key))
                satelliteSource = readSource(dis);
            else
            if("hs".equals(key))
                hybridSource = readSource(dis);
            else
            if("ts".equals(key))
                trafficSource = readSource(dis);
            else
            if("rs".equals(key))
                routeSource = readSource(dis);
            else
            if("rs1s".equals(key))
                routeSelector1Source = readSource(dis);
            else
            if("rs2s".equals(key))
                routeSelector2Source = readSource(dis);
            else
            if("rs3s".equals(key))
                routeSelector3Source = readSource(dis);
        }
        catch(IOException ioe)
        {
            // This catch is reached only for failures reading the key or the token, because
            // readSource handles its own IOExceptions. The target field is left unchanged.
            debug.logFatal(ioe);
        }
        finally
        {
            try
            {
                dis.close();
            }
            catch(Exception ignore)
            {
                debug.logWarning(ignore);
            }
        }
    }

    @Override
    public void onLifecycleEvent(short event)
    {
        // Code 2 wipes memory and the store. Code 1 persists first and then forgets the singleton.
        if(event == 2)
            clear();
        else
        if(event == 1)
        {
            save();
            instance = null;
        }
    }

    public void setMapAccessToken(String mapToken)
    {
        debug.info("Update map token");
        // The new token is only in memory until save runs.
        mapAccessToken = mapToken;
    }

    public void clear()
    {
        baseMapSource = null;
        satelliteSource = null;
        hybridSource = null;
        routeSource = null;
        trafficSource = null;
        mapAccessToken = null;
        try
        {
            // A failed delete is only logged, so memory is cleared even if the store survives.
            PersistentStore.deleteStore("map-info");
        }
        catch(NimStoreException nse)
        {
            debug.info("Exception when deleting map information store");
        }
    }

    public Overlay getTileSource(String type)
    {
        // A null type throws NullPointerException. For example, "routeselector2" returns
        // routeSelector2Source, while an unrecognised string is logged and yields null.
        if(type.equals("base_map"))
            return baseMapSource;
        if(type.equals("satellite"))
            return satelliteSource;
        if(type.equals("hybrid"))
            return hybridSource;
        if(type.equals("traffic"))
            return trafficSource;
        if(type.equals("route"))
            return routeSource;
        if(type.equals("routeselector1"))
            return routeSelector1Source;
        if(type.equals("routeselector2"))
            return routeSelector2Source;
        if(type.equals("routeselector3"))
            return routeSelector3Source;
        debug.logDebug((new StringBuilder()).append("Unknown map tile source type: ").append(type).toString());
        return null;
    }

    public String getMapAccessToken()
    {
        return mapAccessToken;
    }

    public void setTileSource(Overlay tileSource)
    {
        // A later Overlay of the same type replaces the earlier one. An unrecognised type is
        // logged and nothing is stored.
        if(tileSource.getType().equals("base_map"))
            baseMapSource = tileSource;
        else
        if(tileSource.getType().equals("satellite"))
            satelliteSource = tileSource;
        else
        if(tileSource.getType().equals("hybrid"))
            hybridSource = tileSource;
        else
        if(tileSource.getType().equals("traffic"))
            trafficSource = tileSource;
        else
        if(tileSource.getType().equals("route"))
            routeSource = tileSource;
        else
        if(tileSource.getType().equals("routeselector1"))
            routeSelector1Source = tileSource;
        else
        if(tileSource.getType().equals("routeselector2"))
            routeSelector2Source = tileSource;
        else
        if(tileSource.getType().equals("routeselector3"))
            routeSelector3Source = tileSource;
        else
            debug.logDebug((new StringBuilder()).append("Unknown map tile source type: ").append(tileSource.getType()).toString());
    }

    public void save()
    {
        PersistentStore store = null;
        try
        {
            // Deleting first means records from an earlier save never survive. If isEmpty is true,
            // the method returns with no store, and finally finds store null.
            PersistentStore.deleteStore("map-info");
            if(isEmpty())
                return;
            store = PersistentStore.openStore("map-info", true);
            // Records are appended as token, base map, satellite, hybrid, traffic, route, then the
            // three selectors. Load order does not matter, because each record's key picks its
            // field.
            byte buffer[] = serializeToken();
            if(buffer != null)
                store.appendRecord(buffer, 0, buffer.length);
            buffer = serializeSource("ms", baseMapSource);
            if(buffer != null)
                store.appendRecord(buffer, 0, buffer.length);
            buffer = serializeSource("ss", satelliteSource);
            if(buffer != null)
                store.appendRecord(buffer, 0, buffer.length);
            buffer = serializeSource("hs", hybridSource);
            if(buffer != null)
                store.appendRecord(buffer, 0, buffer.length);
            // Traffic, route and selector records are written only when their source is non-null.
            if(trafficSource != null)
            {
                buffer = serializeSource("ts", trafficSource);
                store.appendRecord(buffer, 0, buffer.length);
            }
            if(routeSource != null)
            {
                buffer = serializeSource("rs", routeSource);
                store.appendRecord(buffer, 0, buffer.length);
            }
            if(routeSelector1Source != null)
            {
                buffer = serializeSource("rs1s", routeSelector1Source);
                store.appendRecord(buffer, 0, buffer.length);
            }
            if(routeSelector2Source != null)
            {
                buffer = serializeSource("rs2s", routeSelector2Source);
                store.appendRecord(buffer, 0, buffer.length);
            }
            if(routeSelector3Source != null)
            {
                buffer = serializeSource("rs3s", routeSelector3Source);
                store.appendRecord(buffer, 0, buffer.length);
            }
        }
        catch(NimStoreException ne)
        {
            // A failure partway leaves the store holding only the records appended before it.
            debug.info("Exception thrown when saving map-info store");
        }
        finally
        {
            if(store != null)
                try
                {
                    store.closeStore();
                }
                catch(Exception ignore)
                {
                    debug.logWarning(ignore);
                }
        }
    }
}
