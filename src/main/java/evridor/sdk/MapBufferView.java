/*
 * Keeps an off-screen buffer of the map viewport, filled from a TileLayer2 tile surface. It works
 * out which part of that surface is visible and where that part lands in the viewport. updateView,
 * scrollBy and scrollTo move the layer's extent, which serves as the view centre. refreshLayout
 * then recomputes the edge flags and the source and destination rectangles. The dirty rectangle
 * comes last because it reads both edgeFlags and destRect. renderBuffer sizes the buffer to the
 * viewport, fills it with a background colour and copies visibleRect of the tile bitmap into
 * destRect; most other methods delegate to the tile layer.
 */
package evridor.sdk;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;

import com.evridor.common.LTKContext;
import com.evridor.common.data.Rectangle;

import java.util.Vector;

public class MapBufferView {
    /**
     * Edge values are single bits, so updateEdgeFlags can combine one horizontal and one vertical
     * edge with OR, and callers test them with AND.
     */
    public static final byte EDGE_NONE = 0;

    // the right edge is reached
    public static final byte EDGE_RIGHT = 1;
    // the left edge is reached
    public static final byte EDGE_LEFT = 2;
    // the top edge is reached
    public static final byte EDGE_TOP = 4;
    // the bottom edge is reached
    public static final byte EDGE_BOTTOM = 8;

    /**
     * Unlike the edge bits, these are exclusive values; updateHorizontalEdge picks one and refresh
     * passes it to the layer's render.
     */
    public static final int SCROLL_NONE = 0;
    public static final int SCROLL_RIGHT = 1;
    public static final int SCROLL_LEFT = 2;
        
    private TileLayer2 mapView;
    
    private TileMapControl config;

    /**
     * zoomScale is always 2 to the power zoomOffset; centerOnPoint multiplies the tile size by it.
     */
    private int zoomOffset = 0;
    private int zoomScale = 1;
    private int horizontalEdge = SCROLL_NONE;
    
    /**
     * visibleRect is the region of the tile bitmap that is shown, destRect is where that region
     * goes in the viewport, and dirtyRect is the viewport band beside destRect on the flagged
     * edge.
     */
    private Rect visibleRect;
    private Rect destRect;
    private Rect dirtyRect;
    
    private byte edgeFlags;         // flag for the edges
    private Bitmap buffer;          // off-screen buffer
    private Paint paint = new Paint();
    
    public MapBufferView(LTKContext contxt, TileMapControl config) {
        this.config = config;
        mapView = new TileLayer2(contxt, this.config);
        
        visibleRect = new Rect();
        destRect = new Rect();
        dirtyRect = new Rect();
    }
    
    /**
     * Splits the point into a tile index and an offset inside that tile, then picks the top-left
     * tile of a block centred on it. Example: tile size 256, point (600,300), bounds 768x768, zoom
     * level 4, offset 0. That gives tile (2,1), inset (88,44) and incX = incY = 2. topX is 1 and
     * topY is 0, so the origin is (1,0) and the extent is (344,300): the point measured from the
     * origin tile.
     */
    private void centerOnPoint(int[] point) {
        int tileSize = config.getTileSize() * zoomScale;
        int[] inset = new int[2];

        int tileX = point[0] / tileSize;
        int tileY = point[1] / tileSize;

        inset[0] = tileX * tileSize;
        inset[1] = tileY * tileSize;
        
        inset[0] = point[0] - inset[0];
        inset[1] = point[1] - inset[1];
        
        // tmax is 2 to the power (zoom level minus zoomOffset); topX wraps around by this count in
        // either direction.
        int tmax = 1 << (config.getZoomLevel() - zoomOffset);
        
        Rectangle mapBound = getMapBounds();
        int mapWidth = mapBound.getWidth();
        int mapHeight = mapBound.getHeight();
        
        // Half the number of whole tiles across the bounds, rounded up when that number is odd.
        int incX = (mapWidth / tileSize) / 2;
        int incY = (mapHeight / tileSize) / 2;

        if (((mapWidth / tileSize) % 2) != 0)
            incX++;
        if (((mapHeight / tileSize) % 2) != 0)
            incY++;
            
        int topX = tileX - incX + 1;
        int topY = tileY - incY + 1;
        
        int extraY = 0;
        int extraX = 0;
        
        if (topX < 0)
            topX += tmax;
        else if (topX >= tmax)
            topX -= tmax;
        
        // a negative row keeps its offset and uses the first row as origin
        if (topY >= 0) {
            // Past the last full block of rows the origin row is held at maxY, and the surplus
            // stays in topY, which the extent's y adds back; otherwise the origin row is topY and
            // topY drops to zero.
            int maxY = tmax - mapHeight / tileSize;
            if (topY > maxY) {
                topY -= maxY;
                extraY = maxY;
            } else {
                extraY = topY;
                topY = 0;
            }
        }
        
        extraX = topX;
                    
        mapView.setOrigin(extraX, extraY);
        // Without the topY term, the point's y would be wrong whenever the origin row is not the
        // computed top row.
        mapView.setExtent((incX - 1) * tileSize + inset[0], (incY - 1 + topY) * tileSize + inset[1]);
    }
    
    /**
     * At most one horizontal and one vertical flag can be set, because each axis is tested with an
     * else-if chain. When the viewport is larger than the world, the vertical flags depend only on
     * whether centre Y lies outside the map. Otherwise an edge is flagged when the view passes the
     * map and a gap remains. An edge is also flagged when the view state's centre lies outside 0
     * to getZoomForScale.
     */
    private void updateEdgeFlags() {
        byte edges = EDGE_NONE;
        Rectangle mapRect = getMapBounds();
        int center = getCenterX();
        int halfWidth = config.getViewport().getWidth() / 2;
        int mapWidth = mapRect.getWidth();
        
        if ((center - halfWidth) < 0) {
            edges |= EDGE_LEFT;
        } else if ((center + halfWidth) > mapWidth) {
            edges |= EDGE_RIGHT;
        }
        
        int centerY = getCenterY();
        int mapHeight = mapRect.getHeight();

        if (config.getViewState().isViewportLargerThanWorld()) {
            if (centerY < 0) {
                edges |= EDGE_TOP;
            } else if (centerY > mapHeight) {
                edges |= EDGE_BOTTOM;
            }
        } else {
            int halfHeight = config.getViewport().getHeight() / 2;
            int zoomHeight = config.getZoomForScale();
            int mapPos = config.getViewState().getCenterY();

            if ((centerY - halfHeight) < 0 && getTopGap() > 0) {
                edges |= EDGE_TOP;
            } else if (mapPos < 0) {
                edges |= EDGE_TOP;
            } else if ((centerY + halfHeight) > mapHeight && getBottomGap() > 0) {
                edges |= EDGE_BOTTOM;
            } else if (mapPos > zoomHeight) {
                edges |= EDGE_BOTTOM;
            }
        }

        edgeFlags = edges;
    }
    
    /**
     * Positive when the view state's centre lies below the layer's centre, meaning more world
     * exists above the loaded map.
     */
    private int getTopGap() {
        return config.getViewState().getCenterY() - getCenterY();
    }
    
    /**
     * Distance from the view state's centre to the bottom of the zoomed world, minus the distance
     * from the layer centre to the bottom of the map bounds.
     */
    private int getBottomGap() {
        int zoomHeight = config.getZoomForScale();
        return (zoomHeight - config.getViewState().getCenterY()) -
            (getMapBounds().getHeight() - getCenterY());
    }

    /**
     * Clips the viewport-sized box around the layer centre to the map bounds. Example: viewport
     * width 480 and centre X 100 give left -140. The box is cut to x 0..340, and getOffsetX
     * returns 140, so destRect spans 140..480 in the viewport.
     */
    private void updateBufferRects() {
        Rectangle mapRect = getMapBounds();
        Rectangle viewRect = config.getViewport();
        int bufHeight = viewRect.getHeight();
        int bufWidth = viewRect.getWidth();
        int left = getViewLeft();
        int top = getViewTop();
        int mapWidth = mapRect.getWidth();
        int mapHeight = mapRect.getHeight();

        if (config.getViewState().isViewportLargerThanWorld()) {
            bufHeight = mapRect.getHeight();
        }

        if (left < 0) {
            bufWidth += left;
            left = 0;
        } else if ((left + bufWidth) > mapWidth) {
            bufWidth = mapWidth - left;
        }

        if (top < 0) {
            // When the world is smaller than the viewport, the height is cut only if the shifted
            // map would run past the viewport's bottom.
            if (!config.getViewState().isViewportLargerThanWorld()) {
                bufHeight += top;
            } else if ((bufHeight - top) > viewRect.getHeight()) {
                bufHeight = viewRect.getHeight() + top;
            }
            top = 0;
        } else if ((top + bufHeight) > mapHeight) {
            bufHeight = mapHeight - top;
        }

        visibleRect.set(left, top, bufWidth + left, bufHeight + top);

        left = getOffsetX();
        top = getOffsetY();

        destRect.set(left, top, left + visibleRect.width(), top + visibleRect.height());
    }
    
    /**
     * Top takes precedence over bottom, then left, then right. For a top edge the band runs the
     * full width, from destRect.top minus the top gap (not below 0) down to destRect.top. When a
     * left or right edge is also set, the band runs to the full viewport height instead.
     */
    private void updateDirtyRect() {
        int left = 0;
        int right = 0;
        int top = 0;
        int bottom = 0;

        if (edgeFlags == EDGE_NONE) {
            dirtyRect.setEmpty();
            return;
        }

        Rectangle viewRect = config.getViewport();

        if ((edgeFlags & EDGE_TOP) != EDGE_NONE) {
            right = viewRect.getWidth();
            top = destRect.top - getTopGap();

            if (top < 0) {
                top = 0;
            }

            if ((edgeFlags & (EDGE_RIGHT | EDGE_LEFT)) != EDGE_NONE) {
                bottom = viewRect.getHeight();
            } else {
                bottom = destRect.top;
            }
        } else if ((edgeFlags & EDGE_BOTTOM) != EDGE_NONE) {
            right = viewRect.getWidth();

            bottom = destRect.bottom + getBottomGap();
            if (bottom > viewRect.getHeight())
                bottom = viewRect.getHeight();

            if ((edgeFlags & (EDGE_RIGHT | EDGE_LEFT)) != EDGE_NONE) {
                top = 0;
            } else {
                top = destRect.bottom;
            }
        } else if ((edgeFlags & EDGE_LEFT) != EDGE_NONE) {
            right = destRect.left;
            left = 0;

            top = destRect.top;
            bottom = destRect.top + destRect.height();
        } else if ((edgeFlags & EDGE_RIGHT) != EDGE_NONE) {
            right = viewRect.getWidth();
            left = destRect.right;

            top = destRect.top;
            bottom = destRect.top + destRect.height();
        }

        dirtyRect.set(left, top, right, bottom);
    }
    
    /**
     * Uses the layer extent as it stands; updateView calls this before centerOnPoint moves it, so
     * the value reflects the previous centre.
     */
    private void updateHorizontalEdge() {
        int left = getViewLeft();

        if (left < 0) {
            horizontalEdge = SCROLL_LEFT;
        } else {
            Rectangle mapRect = getMapBounds();
            int mapWidth = mapRect.getWidth();
            int viewWidth = config.getViewport().getWidth();

            if (left > (mapWidth - viewWidth)) {
                horizontalEdge = SCROLL_RIGHT;
            } else {
                horizontalEdge = SCROLL_NONE;
            }
        }
    }
    
    private void refreshLayout() {
        updateEdgeFlags();
        updateBufferRects();
        updateDirtyRect();
    }
    
    /**
     * Example: offset 2 sets zoomScale to 4, so centerOnPoint treats each tile as four tile sizes
     * wide.
     */
    public void setZoomOffset(int offec) {
        zoomOffset = offec;
        zoomScale = 1 << offec;
        mapView.setZoomLevel(offec);
    }

    public Vector<TileState> queryItems(TileLayer item) {
        return mapView.getSortedItems(item);
    }
    
    /**
     * Draws the buffer scaled about center onto the tile layer's own canvas. The translation adds
     * (1 - scale) * center so that center stays put: with scale 2, centre x 240 and view left 0,
     * the offset is -240, and 240 maps to 480 - 240 = 240.
     */
    public void drawScaled(float scale, int[] center) {
        if (getBitmap() != null && buffer != null) {
            Canvas canvas = getCanvas();
            
            config.onResume();

            int[] offset = new int[2];

            canvas.save();
            Matrix m = canvas.getMatrix();
            m.reset();
            m.postScale(scale, scale);

            offset[0] = getViewLeft() + (int)((1.0f - scale) * center[0]);
            offset[1] = getViewTop() + (int)((1.0f - scale) * center[1]);
            m.postTranslate(offset[0], offset[1]);
            canvas.setMatrix(m);
            canvas.drawBitmap(buffer, 0, 0, new Paint());
            canvas.restore();
            this.invalidate();
        }
    }
    
    public void setListener(TileLayer2.RenderListener listener) {
        mapView.setRenderListener(listener);
    }
    
    public void removeItem(TileLayer control) {
        mapView.notifyEvent(control);
    }
    
    /**
     * horizontalEdge must be read before re-centring, and refreshLayout must run after it, because
     * the rectangles depend on the new extent.
     */
    public void updateView(int[] center) {
        updateHorizontalEdge();
        centerOnPoint(center);
        refreshLayout();
    }
    
    public boolean containsRect(Rectangle rect) {
        return mapView.isRectFree(rect);
    }
    
    /**
     * After this, every method that reaches the tile layer or config will fail, so none may be
     * called.
     */
    public void destroy() {
        if (mapView != null) {
            mapView.destroy();
            mapView = null;
        }
        
        config = null;
        visibleRect = null;
        destRect = null;
        dirtyRect = null;
        
        buffer = null;
    }
    
    public void onLowMemory() {
        
    }
    
    public Rectangle getMapBounds() {
        return mapView.getClipRect();
    }
    
    public Rect getVisibleRect() {
        return visibleRect;
    }
    
    public Rect getDestRect() {
        return destRect;
    }
    
    public Rect getDirtyRect() {
        return dirtyRect;
    }
    
    /**
     * How far the view starts to the left of the map, or 0 when it starts inside it; this shifts
     * destRect right.
     */
    public int getOffsetX() {
        int left = getViewLeft();

        return (left < 0) ? -left : 0;
    }
    
    public int getOffsetY() {
        int top = getViewTop();

        return (top < 0) ? -top : 0;
    }
    
    public int getCenterX() {
        return mapView.getExtentX();
    }
    
    public int getCenterY() {
        return mapView.getExtentY();
    }
    
    public int getViewLeft() {
        return getCenterX() - (config.getViewport().getWidth() / 2);
    }
    
    public int getViewTop() {
        return getCenterY() - (config.getViewport().getHeight() / 2);
    }
    
    public boolean isBusy() {
        return mapView.hasPendingUpdates();
    }
    
    public void invalidate() {
        mapView.refresh();
    }
    
    public TileList getLayer() {
        return mapView.getActiveLayers();
    }
    
    public Bitmap getBuffer() {
        return buffer;
    }
    
    public boolean isReady() {
        return mapView.isCurrent();
    }
    
    public void release() {
        mapView.markCurrent();
    }
    
    public boolean hasEdge() {
        return edgeFlags != EDGE_NONE;
    }
    
    public byte getEdgeFlags() {
        return edgeFlags;
    }
    
    public Bitmap getBitmap() {
        return mapView.getBitmap();
    }
    
    public Canvas getCanvas() {
        return mapView.getCanvas();
    }
    
    public void refresh(boolean repaint, boolean reload) {
        mapView.render(repaint, reload, horizontalEdge);
    }

    /**
     * Moves the view centre and rebuilds the rectangles; horizontalEdge is not recomputed here.
     */
    public void scrollBy(int dx, int dy) {
        mapView.setExtent(mapView.getExtentX() + dx, mapView.getExtentY() + dy);
        refreshLayout();
    }
    
    public void scrollTo(int x, int y) {
        mapView.setExtent(x, y);
        refreshLayout();
    }
    
    /**
     * The buffer is rebuilt whenever the viewport size changes, for example after rotating from
     * 480x800 to 800x480. If allocation runs out of memory the error is swallowed, buffer may stay
     * null, and the drawing below is skipped.
     */
    public void renderBuffer(boolean inverted) {
        Rectangle viewRect = config.getViewport();

        try {
            if (buffer == null) {
                buffer = Bitmap.createBitmap(viewRect.getWidth(), viewRect.getHeight(), config.getBitmapConfig());
            } else if (buffer.getHeight() != viewRect.getHeight()
                    || buffer.getWidth() != viewRect.getWidth()) {
                buffer.recycle();
                // Clearing the field first means a failed allocation leaves null rather than a
                // recycled bitmap, which the null check below then skips.
                buffer = null;
                buffer = Bitmap.createBitmap(viewRect.getWidth(), viewRect.getHeight(), config.getBitmapConfig());
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        
        Bitmap bitmap = getBitmap();
        if (bitmap != null && buffer != null) {
            Canvas canvas = new Canvas(buffer);
                        
            // The whole buffer is painted with the background colour first, so any area that
            // destRect leaves uncovered shows that colour.
            paint.setColor(0xffded6d5);
            canvas.drawRect(new Rect(0, 0, buffer.getWidth(), buffer.getHeight()), paint);
            canvas.drawBitmap(bitmap, visibleRect, destRect, paint);
            
            if (inverted)
                config.drawOffscreenLayers(canvas, viewRect, false, false);
        }
    }
}
