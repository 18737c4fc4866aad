/*
 * Tracks one map tile: its grid position x, y, z, its pixel size, screen offsets, index and
 * priority, plus a table of layer pixmaps keyed by layer name. The cached string key depends on x,
 * y, z and size, so setTx, setTy, setTz and setTileSize clear it. reset returns every field except
 * priority and manager to a blank state. Layers can be added, removed, copied from another state,
 * or checked against the TileMapControl's layer list, and the dirty and ready flags let callers
 * mark pending or finished work.
 */
package evridor.sdk;

import com.evridor.common.data.Rectangle;

import java.util.Hashtable;

/**
 * TileState keeps track of a tile
 */
public class TileState {
    public static final int STATE_UNKNOWN = -1;
    public static final int STATE_EMPTY = 0;
    public static final int STATE_PARTIAL = 1;
    public static final int STATE_LOADED = 2;
    public static final int STATE_FULL = 3;
    private Hashtable<String, KeyedBytes> layers;

    /**
     * Counts as data in hasData even when the tile has no layers. addLayer clears it and copyFrom
     * copies it.
     */
    private boolean dirty;
    private boolean ready;
    private int tileX;
    private int tileY;
    private int tileZ;

    private int tileSize;
    private int offsetX;
    private int offsetY;
    private static final String SEPARATOR = "$";
    private int index;
    private int priority;
    /**
     * Built lazily by getKey; null means it must be rebuilt.
     */
    private String key = null;
    private TileMapControl manager;

    /**
     * Key format is x$y$z$size; e.g. 3, 5, 2, 16 gives "3$5$2$16". The separator keeps
     * x=1,y=23 distinct from x=12,y=3.
     */
    public static String keyOf(int x, int y, int z, int size) {
        return new StringBuffer().append(x).append(SEPARATOR).append(y).append(
                SEPARATOR).append(z).append(SEPARATOR).append(size)
                .toString();
    }

    public void setDirty(boolean value) {
        dirty = value;
    }

    /**
     * Returns true at the first manager layer, in ascending order, that is a TileLayer of the
     * requested kind (a RouteLayer when isRoute is true, any other TileLayer when false). That
     * layer must also be visible, be either disabled or the active layer, and have no pixmap in
     * this tile yet. So true means a wanted layer is still missing here.
     */
    public boolean hasVisibleLayer(boolean isRoute) {
        for (MapLayer2 layer : manager.getLayers().getAscending()) {
            if ((layer instanceof TileLayer)
                    && ((isRoute == false && !(layer instanceof RouteLayer)) || 
                    (isRoute && (layer instanceof RouteLayer)))
                    && (!layer.isEnabled() || manager.getActiveLayer() == layer)
                    && layer.isVisible() && layers.get(layer.getName()) == null) {
                return true;
            }
        }
        return false;
    }

    public void setReady(boolean value) {
        ready = value;
    }

    /**
     * reset creates the layer table that every layer method relies on being non-null.
     */
    public TileState(TileMapControl manager) {
        this.reset();
        this.manager = manager;
    }

    public void setTileSize(int tileSize) {
        this.tileSize = tileSize;
        // Changing x, y, z or size clears the cached key so that getKey rebuilds it.
        key = null;
    }

    public void addLayer(TileLayer aLayer, KeyedBytes pixmap) {
        layers.put(aLayer.getName(), pixmap);
        // Storing a pixmap clears dirty, so hasData then depends on the layer table alone.
        dirty = false;
    }

    public void setOffsetX(int offset) {
        offsetX = offset;
    }

    public void setOffsetY(int offset) {
        offsetY = offset;
    }

    public void removeLayer(TileLayer aLayer) {
        layers.remove(aLayer.getName());
    }

    public int getTileSize() {
        return tileSize;
    }

    public KeyedBytes getLayer(TileLayer aLayer) {
        return layers.get(aLayer.getName());
    }

    /**
     * A layer can be added only when this tile has no pixmap under its name, and a traffic layer
     * that is not input-enabled is refused even then. For example, an empty tile with an
     * input-disabled traffic layer gives false.
     */
    public boolean canAddLayer(TileLayer layer) {
        boolean isEmpty = layers.get(layer.getName()) == null;

        if (layer.isTrafficLayer() && !layer.isInputEnabled() && isEmpty) {
            return false;
        }
        return isEmpty;
    }

    public void reset() {
        ready = false;
        tileX = tileY = tileZ = -1;
        // -1 marks position, offsets, size and index as unset. Priority keeps its old value.
        offsetX = offsetY = tileSize = index = -1;
        dirty = false;
        layers = new Hashtable<String, KeyedBytes>();
        key = null;
    }

    public int getTileX() {
        return tileX;
    }

    public int getTileY() {
        return tileY;
    }

    public int getTileZ() {
        return tileZ;
    }

    public int getOffsetX() {
        return offsetX;
    }

    public int getOffsetY() {
        return offsetY;
    }

    public String describe() {
        // Format is index:x:y:z, e.g. "4:3:5:2"; the tile size is not included.
        return new StringBuffer().append(index).append(":")
                .append(tileX).append(":").append(tileY).append(":")
                .append(tileZ).toString();
    }

    public void clearLayers() {
        // Unlike reset, this keeps dirty, so hasData can still be true afterwards.
        layers = new Hashtable<String, KeyedBytes>();
    }

    public boolean hasData() {
        return dirty || hasLayers();
    }

    public boolean hasRouteLayer() {
        // Looks up the fixed name NBI_ROUTE_LAYER rather than checking layer types as
        // hasVisibleLayer does.
        return layers.get("NBI_ROUTE_LAYER") != null;
    }

    public boolean hasLayers() {
        return layers.size() > 0;
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Right after reset this gives "-1$-1$-1$-1".
     */
    public String getKey() {
        if (key == null) {
            key = keyOf(tileX, tileY, tileZ, tileSize);
        }
        return key;
    }

    public void copyFrom(TileState state) {
        // The shallow clone lets later adds and removes on either state leave the other alone,
        // though the pixmap objects stay shared. Position, size, key and ready are not copied.
        layers = (Hashtable<String, KeyedBytes>) state.layers.clone();
        dirty = state.dirty;
    }

    /**
     * Right after reset, the corner is (-1*-1, -1*-1) = (1, 1) with side -1, so results before
     * setTx, setTy and setTileSize reflect those sentinels.
     */
    public boolean overlaps(Rectangle rect) {
        // The footprint starts at tileX*tileSize, tileY*tileSize with side tileSize; e.g. tile
        // 3,5 at 256 spans x 768 to 1024 and y 1280 to 1536.
        return rect.intersects(tileX * tileSize, tileY * tileSize,
                tileSize, tileSize)
                || rect.contains(tileX * tileSize, tileY * tileSize,
                tileSize, tileSize);
    }

    public int getIndex() {
        return index;
    }

    public int getPriority() {
        return priority;
    }

    /**
     * Setter for setIndex
     * @param newIndex the index value to set
     */
    public void setIndex(int newIndex) {
        // The index is shown first in describe.
        index = newIndex;
    }

    public void setPriority(int p) {
        priority = p;
    }

    public void setTx(int x) {
        tileX = x;
        key = null;
    }

    public void setTy(int y) {
        tileY = y;
        key = null;
    }

    public void setTz(int z) {
        tileZ = z;
        key = null;
    }
}
