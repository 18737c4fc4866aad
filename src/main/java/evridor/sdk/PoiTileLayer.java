/*
 * Tile layer that loads point-of-interest pin data for the visible map and hands it to a pin layer
 * configuration taken from the parent TileMapControl. setPOILayer must run before any tile
 * loading, because the loading and drawing code reads poiConfig. loadTiles checks the overlay zoom
 * range, clears pending work, unloads pins outside the tile list, and requests tiles two at a
 * time. Cache results collect in pendingTiles. draw and drawLayer drain that list through
 * drawTile, which attaches each result to the tile states with the same key and loads auto_pin
 * data into the configuration.
 */
package evridor.sdk;

import android.graphics.Canvas;

import com.evridor.common.LTKContext;
import com.evridor.common.data.BoundingBox;
import com.evridor.common.data.Rectangle;
import com.evridor.common.internal.NBIContextImpl;
import com.evridor.map.android.POILayer;
import com.jalnetec.nb.NBException;

import java.util.List;
import java.util.Vector;

public class PoiTileLayer extends TileLayer {

    private static final String TAG = "POITileLayer";
    /**
     * The POI layer given to setPOILayer. It is also passed to the user parameter callback for
     * every tile requested.
     */
    private POILayer poiLayer;
    /**
     * Pin layer configuration for poiLayer, found through the parent's pin layer manager. It stays
     * null until setPOILayer runs.
     */
    private MapLayer3 poiConfig;

    public interface PoiTileCallback {
        public void onTile(TileState t);
    }

    public PoiTileLayer(LTKContext ltkContext, String layerId, TileLayer parent, MapViewportOptions params) {
        super(ltkContext, layerId, parent, params);
    }

    /**
     * Draw any left over cached tiles if size of list is not zero
     */
    private void drawCachedTiles(Canvas canvas, Rectangle rect) {

        // Each pending entry with non-empty data goes to drawTile; entries without data are only
        // logged.
        for (int i = 0; i < pendingTiles.size(); i++) {
            KeyedBytes keyedBytes = pendingTiles.elementAt(i);

            byte[] imgData = keyedBytes.getData();

            if (imgData != null && imgData.length > 0) {
                drawTile(canvas, rect, keyedBytes);
            } else {
                MarkerItem tile = keyedBytes.getKey();
                DebugLog2.logMessage("at TileLayer.draw, Drawing from cached tiles, TILE IS NULL; map type:" + getMapType() + ", x:" + tile.getX() + ", y:" + tile.getY() + ", z:" + tile.getZ() + ", pri:" + tile.getScale(), 268435456L, (byte) 8);
            }
        }
        // The list is emptied after the loop, so each cached result is handled at most once.
        pendingTiles.removeAllElements();
    }

    /**
     * @param tileList tiles to request
     * @param index starting index of tile list to process
     * @param length the number of elements in the tile list to process
     * @param currentVisibilityFromParent visibility passed on by the caller (not used)
     * @throws NBException
     */
    private void requestTiles(Vector<TileState> tileList, int index, int length, boolean currentVisibilityFromParent) throws NBException {
        KeyValueStore cache = getFetcher();

        // Handles at most length entries starting at index, stopping early at the end of the list.
        // loadTiles passes 2, so a list of 5 tiles is handled as 0–1, 2–3 and then 4.
        for (int i = index; i < index + length && i < tileList.size(); i++) {
            // A new key list for each tile, so each cache query carries at most one tile.
            ItemList2 keyList = new ItemList2();
            TileState state = tileList.elementAt(i);

            BoundingBox bound = poiConfig.getBounds();
            // With no bounds configured every tile is requested. Otherwise a tile is skipped
            // unless its corner box overlaps the bounds.
            if(bound!=null) {
                double lat[] = { 0, 0, 0, 0};
                double lon[] = { 0, 0, 0, 0};
                GeoUtils.tileCorners(state.getTileX(), state.getTileY(), state.getTileZ (), lat, lon);
                // The test treats point1 as the west and north corner of the bounds and point2 as
                // the east and south corner, against tile corners 0 and 2 from tileCorners. The
                // comparisons are strict, so a tile that only touches an edge does not count as
                // overlapping.
                boolean overlapping = bound.getPoint1().getLongitude() < lon[2]
                            && bound.getPoint2().getLongitude() > lon[0]
                            && bound.getPoint1().getLatitude() > lat[2]
                            && bound.getPoint2().getLatitude() < lat[0];
                if(!overlapping) {
                    continue;
                }
            }
                        
            // createMapTile may return null, and such a tile is skipped.
            MarkerItem pinTile = createMapTile(state);

            if (pinTile != null) {
                // Each tile gets the context's locale, the overlay and the refresh interval before
                // it is queried.
                pinTile.setLocale(((NBIContextImpl) getLtkContext().getInternalObject()).getLocale());
                pinTile.setOverlay(poiConfig.getOverlay());
                pinTile.setIndex(refreshInterval);

                // Extra request data comes from the user parameter callback. It is given the POI
                // layer, the tile's x, y and z, and its cache key with that key's length.
                pinTile.setExtra(getParent().getLayerRoot().resolveUserParameter(poiConfig.getUserParameterCallback(), poiLayer, 
                        pinTile.getX(), pinTile.getY(), pinTile.getZ(), pinTile.getCacheKey(), pinTile.getCacheKey().length(), poiConfig.getUserData()));

                keyList.addItem(pinTile);
                // Results are appended rather than replacing earlier ones, so pendingTiles gathers
                // the answers for every tile in this load.
                pendingTiles.addAll(cache.query(keyList));
            }
        }
    }

    /**
     * Attaches the result to the tile state. The log tag records whether a result was present.
     */
    private void handleTile(TileState state, KeyedBytes kb) {
        DebugLog.logRoute("POITileLayer" + (kb != null ? ".hasBitmap" : ".notHasBitMap"), this, state);
        state.addLayer(this, kb);
    }

    /**
     * Requests the tiles of the current view when the zoom level is within
     * the layer's zoom limits.
     *
     * @param visible visibility passed on to the tile requests
     * @throws NBException
     */
    @Override
    protected void loadTiles(boolean visible) throws NBException {
        // Returns without loading when an overlay exists and the zoom is outside its inclusive
        // min–max range; with no overlay, tiles always load. Example: with min 10 and max 16, zoom
        // 17 returns here.
        if (!(poiConfig.getOverlay() == null
                || (getZoomLevel() >= poiConfig.getOverlay().getMinZoom() && getZoomLevel() <= poiConfig.getOverlay().getMaxZoom()))) {
            return;
        }
            
        Vector<TileState> tileList = getLayerInfo().queryItems(this);

        // Earlier pending requests and results are dropped before the new requests are made.
        pendingRequests.removeAllElements();
        pendingTiles.removeAllElements();
        // Pins for tiles no longer in the parent's tile list are unloaded from the configuration.
        poiConfig.unloadTilesExcept(getTileIndex().getTileList());

        for(int i=0; i<tileList.size(); i+=2) {
            requestTiles(tileList, i, 2, visible);
        }
    }

    /**
     * Assigns image data to a TileState
     *
     * @param  c          Canvas to draw to
     * @param  canvasArea Rectangle of the normal canvas area
     * @param  keyedBytes tile and its image data
     */
    @Override
    public synchronized void drawTile(Canvas c, Rectangle canvasArea, KeyedBytes keyedBytes) {
        // Nothing is painted on the canvas here. The data is attached to matching tile states and
        // loaded into the pin configuration.
        if(!isVisible()) {
            return;
        }

        MarkerItem mapTile = keyedBytes.getKey();

        if (mapTile == null) {
            DebugLog.logWarning("at TileLayer::drawTile got empty mapTileInformation.getMapTile()");
            return;
        }
        DebugLog.logLabel("POITileLayer.drawTile", keyedBytes);

        // Every tile state that shares the result's x, y, z and size key receives it. A null list
        // means no state has that key.
        List<TileState> list = getTileIndex().getTilesByKey(TileState.keyOf(mapTile.getX(), mapTile.getY(), mapTile.getZ(), mapTile.getSize()));
        if(list==null) {
            return;
        }

        for(TileState t : list) {
            if (t == null) {
                DebugLog.logSampleValue("POITileLayer.noNeedToFetchTile", mapTile);
                continue;
            } else if(mapTile.getType()=="auto_pin") {
                // Only results for this layer's own overlay, compared by identity, are loaded, and
                // null data is skipped.
                if(mapTile.getOverlay() == poiConfig.getOverlay()) {
                    byte[] data =  keyedBytes.getData();
                    if (data != null) {
                        handleTile(t, keyedBytes);
                        poiConfig.loadTile(t, data);
                    }
                }
            }
        }
    }

    @Override
    public void draw(Canvas c, Rectangle rect, boolean visible) {
        if(!isVisible()) {
            return;
        }
        // Draws nothing while the parent map is animating. Pending results stay queued for a later
        // draw.
        if( ((TileMapControl)this.getParent()).isAnimating() ){
            return;
        }

        if (isDrawEnabled()) {
            drawCachedTiles(c, rect);
        }
    }

    @Override
    public void drawLayer(Canvas c, Rectangle rect, boolean visible) {
        if(!isVisible()) {
            return;
        }

        // Unlike draw, this does not wait for the parent's animation to finish.
        if (isDrawEnabled()) {
            drawCachedTiles(c, rect);
        }
    }

    @Override
    public boolean supportsRotation() {
        /*
         * a refresh interval of 0 means that the tile is
         * not reloaded automatically
         */
        if (refreshInterval == 0) {
            return false;
        }
        
        if(!isVisible()) {
            return false;
        }

        // True only when the layer is visible, the zoom is within the overlay range, and the
        // refresh is less than 10 seconds away (lastUpdateTime + refreshInterval - 10000 is before
        // now). Example: with a 60000 ms interval and the last update at time t, this turns true
        // after t + 50000 ms.
        return getZoomLevel() >= poiConfig.getOverlay().getMinZoom() && 
                getZoomLevel() <= poiConfig.getOverlay().getMaxZoom() && 
                (lastUpdateTime + refreshInterval - 10000L < System.currentTimeMillis());
    }
    
    @Override
    public boolean supportsScale() {
        // Runs the parent class's handling and ignores its result, then empties the pin tile cache
        // and always returns true.
        super.supportsScale();
        
        clearCache();
        return true;
    }
    
    @Override
    public MapBufferView getLayerInfo() {
        // Casts the parent to TileMapControl and reads its secondary buffer. Returns null when
        // there is no parent.
        TileMapControl parent = (TileMapControl)this.getParent();
        return (parent != null) ? parent.getSecondaryBuffer() : null;        
    }
    
    public void clearCache() {
        poiConfig.resetTileCache();   
    }
    
    /**
     * Returns the tile list of the parent control, or null when there is no parent.
     */
    @Override
    public TileList getTileIndex() {
        TileMapControl parent = (TileMapControl)this.getParent();        
        return (parent != null) ? parent.getSecondaryTileSource() : null;        
    }

    @Override
    protected void onVisibilityChanged(boolean visible) {
        try {
            // Reloads tiles only when the layer is now visible. Loading errors are logged, not
            // thrown.
            if(!isVisible()) {
                return;
            }
            
            loadTiles(visible);
        } catch (NBException e) {
            DebugLog2.logException(e);
        }
    }

    /**
     * Sets the POI layer and creates its map layer configuration
     * @param layer
     */
    public void setPOILayer(POILayer layer) {
        poiLayer = layer;
        // The configuration is looked up for this layer in the parent's pin layer manager, which
        // replaces any earlier one.
        poiConfig = ((TileMapControl)getParent()).getPinLayerManager().findPinLayer(layer);
    }
}
