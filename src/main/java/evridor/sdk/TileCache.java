/*
 * Keeps map tiles in a Hashtable keyed by x and y, up to config.getType() entries, and records
 * tiles that were asked for but absent. Bit 1 of a tile's flags marks it pinned; pinned tiles are
 * never evicted, and pinnedCount counts them as they become pinned. addTile evicts the oldest
 * unpinned tile to make room, and buildRequest refreshes a tile's time and may pin it.
 */
package evridor.sdk;

import com.jalnetec.nb.data.TileData;

import java.util.Enumeration;
import java.util.Hashtable;

public class TileCache implements RequestFactory4 {
    public int evictionCount;
    public Hashtable missingTiles = new Hashtable();
    public Hashtable failedTiles = new Hashtable();
    private int pinnedCount;
    private RouteSettings2 config;
    private Hashtable tiles = new Hashtable();

    TileCache(RouteSettings2 routeSettings) {
        config = routeSettings;
    }

    // Walks the tiles; prefers the oldest unpinned one found,
    // otherwise returns the oldest (pinned) one found.
    private Object findEvictionCandidate() {
        // Times are compared against now, so a tile stamped in the current millisecond is never
        // picked. latest ends as the oldest tile of any kind, and candidate as the oldest unpinned
        // one.
        long earliestTime = System.currentTimeMillis();
        long earliestUnpinned = earliestTime;
        Object candidate = null;
        Object latest = null;

        for(Enumeration keys = tiles.keys(); keys.hasMoreElements();) {
            Object key = keys.nextElement();
            TileData tile = (TileData)tiles.get(key);
            if(tile.time < earliestTime) {
                earliestTime = tile.time;
                latest = key;
            }
            if((tile.flags & 1) == 0 && tile.time < earliestUnpinned) {
                earliestUnpinned = tile.time;
                candidate = key;
            }
        }

        return candidate != null ? candidate : latest;
    }

    private final boolean evictOneTile() {
        Object candidate = findEvictionCandidate();
        if(candidate != null) {
            TileData tile = (TileData)tiles.get(candidate);
            // When the fallback tile is pinned, nothing is removed, and addTile stops making room.
            if((tile.flags & 1) != 0) {
                return false;
            } else {
                removeTile(tile, candidate);
                return true;
            }
        } else {
            return false;
        }
    }

    private final void removeTile(TileData data, Object key) {
        tiles.remove(key);
        evictionCount++;
        if(LogFlags.networkEnabled) {
            ConfigLog.writeDiscardedTile(data.x, data.y, data.z);
        }

    }

    private final void markMissing(String key, int x, int y, int z, boolean failed) {
        // Skips keys that are already missing, keys that failed before when failed is false, and
        // any key once the missing table holds getLevel() entries. A level of 0 or less means no
        // limit.
        if(missingTiles.get(key) != null || !failed && failedTiles.get(key) != null || config.getLevel() > 0 && missingTiles.size() >= config.getLevel()) {
            return;
        }

        SegmentProjector el = new SegmentProjector(x, y, z);
        missingTiles.put(key, el);
        return;
    }

    private String makeKey(int x, int y, int width) {
        // Only x and y enter the key, so tiles at the same x and y share one entry.
        return (new StringBuffer()).append(x).append("$").append(y).toString();
    }

    public void updateFlags(int val, int mask) {
        Enumeration keys = tiles.keys();

        while(keys.hasMoreElements()) {
            TileData tile = (TileData)tiles.get(keys.nextElement());
            tile.flags &= ~mask;
            tile.flags |= val;
        }

        // pinnedCount is reset only when the call clears bit 1; for example, updateFlags(0, 1)
        // unpins every tile.
        if((mask & 1) != 0 && (val & 1) == 0) {
            pinnedCount = 0;
        }

    }

    @Override
    public RouteSettings2 getSession() {
        return config;
    }

    @Override
    public Hashtable getParams() {
        return tiles;
    }

    public int getFreeSlots() {
        // For example, a capacity of 20 with 5 pinned, 3 missing and 2 failed leaves 10 free
        // slots.
        return config.getType() - pinnedCount - missingTiles.size() - failedTiles.size();
    }

    public boolean hasMissingTiles() {
        return missingTiles.size() > 0;
    }

    public int getMissingCount() {
        return missingTiles.size();
    }

    @Override
    public final TileData buildRequest(int x, int y, int width, boolean markMissing, int mask) {
        String key = makeKey(x, y, width);
        TileData tile = (TileData)tiles.get(key);
        if(tile == null) {
            if(markMissing) {
                markMissing(key, x, y, width, false);
            }

            return null;
        } else {
            // A hit refreshes the tile's time, which moves it to the back of the eviction order.
            // It counts as newly pinned only if mask sets bit 1 and bit 1 was not already set.
            tile.time = System.currentTimeMillis();
            if((tile.flags & 1) == 0 && (mask & 1) != 0) {
                ++pinnedCount;
            }
        }

        tile.flags |= mask;
        return tile;
    }

    public void addTile(TileData tile) {
        int maxTiles = config.getType();

        // Evicts until one slot is free: with capacity 3 and 3 tiles, one eviction leaves 2. If
        // nothing can be evicted, the new tile is dropped.
        while(tiles.size() > maxTiles - 1) {
            if(!evictOneTile()) {
                if(LogFlags.DEBUG) {
                    DebugLog2.logMessage("Ignoring the new tile addition since no free slots are available in cache. Tile=" + tile.toString(), 4096L, (byte)4);
                }

                return;
            }
        }

        String key = makeKey(tile.x, tile.y, tile.z);
        tile.time = System.currentTimeMillis();
        // A new tile always starts pinned. pinnedCount grows unless it replaced a tile that was
        // already pinned.
        tile.flags = 1;
        TileData previous = (TileData)tiles.put(key, tile);
        if(previous == null || (previous.flags & 1) == 0) {
            ++pinnedCount;
        }
        failedTiles.remove(key);
        missingTiles.remove(key);
        if(LogFlags.networkEnabled) {
            ConfigLog.writeReceiveTile(tile.x, tile.y, tile.z);
        }

    }

    /**
     * After this the tables and config are null, so the cache must not be used again.
     */
    public void destroy() {
        if(failedTiles != null) {
            failedTiles.clear();
            failedTiles = null;
        }

        if(missingTiles != null) {
            missingTiles.clear();
            missingTiles = null;
        }

        if(tiles != null) {
            Enumeration elements = tiles.elements();

            while(elements.hasMoreElements()) {
                ((TileData)elements.nextElement()).clear();
            }

            tiles.clear();
            tiles = null;
        }

        config = null;
    }
}
