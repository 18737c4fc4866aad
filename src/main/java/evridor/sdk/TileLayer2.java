/*
 * Keeps the set of map tiles drawn into one square offscreen bitmap and updates that set on each
 * render. render rebuilds the pending TileList from the host's clip rectangle, origin and extent,
 * reconciles it against the active list at zoom level 0, and then swaps the two lists so the new
 * set becomes active. At zoom 0 the bitmap is shared through NBIContextImpl and owned under this
 * instance's hashCode. Layer changes reported by the host clear the per-tile layers so that the
 * tiles are drawn again.
 */
package evridor.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.Display;
import android.view.WindowManager;

import com.evridor.common.LTKContext;
import com.evridor.common.data.Rectangle;
import com.evridor.common.internal.NBIContextImpl;

import java.util.Vector;

public class TileLayer2
{
    private static final String OSS_KEY_KEY = "ossKey";
    private static final String OSS_BITMAP_KEY = "ossBitmap";
    private TileMapControl host;
    private Rectangle viewport;
    private Rectangle scratchRect;
    private Bitmap bitmap;
    private Canvas canvas;
    private int zoomLevel = 0;
    private int scale = 1; //1 << zoomLevel
    private TileList activeLayers;
    private TileList pendingLayers;
    private Context context;

    public TileLayer2(LTKContext context, TileMapControl host)
    {
        // The context must wrap an NBIContextImpl; the Android context taken from it is kept for
        // the display lookup in computeTileRect.
        this.context = ((NBIContextImpl) context.getInternalObject()).getAndroidContext();
        this.host = host;
        viewport = new Rectangle();
        // Must run before the clone below because it sizes viewport, so scratchRect starts as a
        // copy of that size.
        ensureBitmapAndCanvas();
        scratchRect = viewport.makeClone();
        activeLayers = new TileList();
        pendingLayers = new TileList();
        host.addLayerListener(new TileMapControl.LayerListener()
        {
            @Override
            public void onLayerChanged(MapLayer2 layer)
            {
                invalidate();
            }
        });
    }

    private void registerBitmap(Bitmap bitmap)
    {
        // Register the bitmap as the shared one, owned by this layer
        NBIContextImpl.getInstance().setSharedBitmap(bitmap, hashCode());
    }

    private Bitmap fetchSharedBitmap()
    {
        return NBIContextImpl.getInstance().getBitmap();
    }

    //computed from the screen dimensions rather than
    //from the current viewport.
    private void computeTileRect(Rectangle r)
    {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display p = wm.getDefaultDisplay();
        int unitDim = host.getTileSize() * scale;
        // Counts enough tiles to cover the longer screen side plus a spare, then forces an odd
        // count so one tile sits at the center; e.g. tile 256, scale 1, 1280 px gives 1279/256 =
        // 4, plus 2 = 6, made 7, for a 1792 px square.
        int cnt = ((Math.max(p.getWidth(), p.getHeight()) - 1) / unitDim) + 2;
        if ((cnt % 2) == 0)
            cnt += 1;
        r.setTop(0);
        r.setLeft(0);
        int d = cnt * unitDim;
        r.setWidth(d);
        r.setHeight(d);
    }

    private void ensureBitmapAndCanvas()
    {
        computeTileRect(viewport);
        // Only zoom level 0 uses the shared bitmap; at other levels the bitmap keeps its current
        // value and only the canvas is rebuilt.
        if (zoomLevel == 0)
        {
            bitmap = fetchSharedBitmap();
            if (bitmap != null)
            {
                // A shared bitmap of a different size is dropped, so a new one is created at the
                // current square size.
                if (bitmap.getWidth() != viewport.getWidth() || bitmap.getHeight() != viewport.getHeight())
                    bitmap = null;
            }
            if (bitmap == null)
            {
                //create a new bitmap if zoomLevel is 0
                try
                {
                    bitmap = Bitmap.createBitmap(viewport.getWidth(), viewport.getHeight(),
                            host.getBitmapConfig());
                }
                catch (OutOfMemoryError e)
                {
                    // After an OutOfMemoryError, garbage is collected and creation is retried once
                    // below; a second failure propagates to the caller.
                    System.gc();
                }
                if (bitmap == null)
                    bitmap = Bitmap.createBitmap(viewport.getWidth(),
                            viewport.getHeight(),
                            host.getBitmapConfig());
                if (bitmap != null)
                {
                    // Records the new bitmap as shared under this layer's hashCode, the value
                    // isCurrent compares against.
                    registerBitmap(bitmap);
                }
            }
        }
        if (bitmap != null)
            canvas = new Canvas(bitmap);
    }

    private void invalidate()
    {
        for (int i = 0; i < activeLayers.size(); ++i)
        {
            TileState tile = activeLayers.getTile(i);
            tile.clearLayers();
        }
    }

    /**
     * Set the zoom level. The scale becomes 2 to the power of the level.
     *
     * @param newZoomLevel The new zoom level
     */
    public void setZoomLevel(int newZoomLevel)
    {
        zoomLevel = newZoomLevel;
        // e.g. level 3 gives a scale of 8, so computeTileRect works in units eight tiles wide.
        scale = (1 << zoomLevel);
        ensureBitmapAndCanvas();
        // Cloned again because ensureBitmapAndCanvas resized viewport, and getClipRect trims this
        // copy.
        scratchRect = viewport.makeClone();
        activeLayers.setZoomLevel(zoomLevel);
        pendingLayers.setZoomLevel(zoomLevel);
    }

    //get items that intersect partition, sorted by descending priority
    public Vector<TileState> getSortedItems(TileLayer partition)
    {
        Vector<TileState> items = activeLayers.findTilesIntersecting(partition);
        if (items.size() > 1)
        {
            HeapSorter2.sortVector(items,
                    new HeapSorter2.ItemComparator()
            {
                @Override
                public int compare(Object o1, Object o2)
                {
                    TileState tile1 = (TileState) o1;
                    TileState tile2 = (TileState) o2;
                    // Higher priority sorts first; equal priorities return -1, so the comparator
                    // never reports a tie.
                    if (tile1.getPriority() < tile2.getPriority())
                        return 1;
                    else
                        return -1;
                }
            }
            );
        }
        return items;
    }

    private RenderListener renderListener;
    private int originX;
    private int originY;
    private int extentX;
    private int extentY;
    private boolean suspended;

    public static interface RenderListener
    {
        void onBeforeRender();

        void onAfterRender();
    }

    public void setRenderListener(RenderListener listener)
    {
        renderListener = listener;
    }

    public void render(boolean force,
                boolean viewInFront,
                int viewDeltaLength)
    {
        if (renderListener != null)
            renderListener.onBeforeRender();

        // Forcing clears the layers of all active tiles before the new set is computed.
        if (force)
            invalidate();

        // compute new set
        pendingLayers.updateTiles(host,
                getClipRect(),
                originX,
                originY,
                extentX,
                extentY);

        // Only at zoom 0 are tiles reconciled against the old set: a full list diff when the
        // viewport is larger than the world, otherwise a shift driven by the view direction and
        // distance.
        if (zoomLevel == 0)
        {
            if (host.getViewState().isViewportLargerThanWorld())
                new ListDiffer(this, activeLayers, pendingLayers).compute();
            else
                new TileShifter(this, host, activeLayers, pendingLayers).shift(viewInFront, viewDeltaLength);
        }

        // Swapping rather than copying leaves the old active list to serve as the next pending
        // list for updateTiles.
        TileList swap = activeLayers;
        activeLayers = pendingLayers;
        pendingLayers = swap;

        if (renderListener != null)
            renderListener.onAfterRender();
    }

    public void notifyEvent(TileLayer partition)
    {
        for (int i = 0; i < activeLayers.size(); ++i)
        {
            TileState tile = activeLayers.getTile(i);
            tile.removeLayer(partition);
        }
    }

    public boolean isRectFree(Rectangle rect)
    {
        // A rect is free only if no active tile both overlaps it and has a visible layer, checked
        // in non-interactive mode.
        for (int i = 0; i < activeLayers.size(); ++i)
        {
            TileState tile = activeLayers.getTile(i);
            //must overlap this rect and also have a visible layer
            if (tile.overlaps(rect) && tile.hasVisibleLayer(false))
                return false;
        }
        return true;
    }

    public Rectangle getClipRect()
    {
        // by default, the view port is clipped to the screen
        Rectangle r = viewport;

        // when the map's view is smaller, we limit the clip viewport
        // to the map's view size
        int mapViewHeight = host.getZoomForScale();
        // Returns an internal rectangle, not a copy, so callers must not modify it; e.g. a
        // 1792-high viewport with a map height of 1200 returns scratchRect trimmed to 1200.
        if (mapViewHeight < viewport.getHeight())
        {
            scratchRect.setHeight(mapViewHeight);
            r = scratchRect;
        }
        return r;
    }

    public void destroy()
    {
        // After destroy the fields are null, so no other method that reads them may be called.
        host = null;
        if (activeLayers != null)
        {
            activeLayers.destroy();
            activeLayers = null;
        }
        if (pendingLayers != null)
        {
            pendingLayers.destroy();
            pendingLayers = null;
        }
        viewport = null;
        scratchRect = null;
        context = null;
        canvas = null;
        bitmap = null;
    }

    public void onChange(MapLayer2 layer)
    {
    }

    public int getExtentX()
    {
        return extentX;
    }

    public int getExtentY()
    {
        return extentY;
    }

    public boolean hasPendingUpdates()
    {
        // A non-zero zoom asks the tiles about visible layers in interactive mode; a single such
        // tile means updates remain.
        boolean isInteractive = (zoomLevel > 0);
        for (int i = 0; i < activeLayers.size(); ++i)
        {
            TileState tile = activeLayers.getTile(i);
            if (tile.hasVisibleLayer(isInteractive))
                return true;
        }
        return false;
    }

    public void refresh()
    {
        activeLayers.resetTiles();
        invalidate();
    }

    public TileList getActiveLayers()
    {
        return activeLayers;
    }

    public void onLowMemory()
    {
    }

    public boolean isCurrent()
    {
        // Ownership is an int comparison against the hashCode stored in NBIContextImpl;
        // markCurrent sets that value without registering a bitmap.
        int id = NBIContextImpl.getInstance().getSharedBitmapOwner();
        if (hashCode() == id)
            return true;
        return false;
    }

    public void markCurrent()
    {
        NBIContextImpl.getInstance().setSharedBitmapOwner(hashCode());
    }

    public boolean isSuspended()
    {
        return suspended;
    }

    public Bitmap getBitmap()
    {
        return bitmap;
    }

    public Canvas getCanvas()
    {
        return canvas;
    }

    public void setOrigin(int ox, int oy)
    {
        originX = ox;
        originY = oy;
    }

    public void setExtent(int nx, int ny)
    {
        extentX = nx;
        extentY = ny;
    }

    public void setSuspended(boolean suspended)
    {
        this.suspended = suspended;
    }
}
