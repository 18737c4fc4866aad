package evridor.sdk;

import com.evridor.common.data.Rectangle;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * Tiles are stored column by column (mx outer loop, my inner), and each tile's index equals its
 * vector position. tilesByKey groups the tiles that share a key.
 */
public class TileList
{
    private Hashtable<String, List<TileState>> tilesByKey;
    private Vector<TileState> tiles;
    private int priorityBase;
    private int zoomLevel = 0;
    private int tileSpan = 1;

    public TileList()
    {
        clear();
    }

    /**
     * Rebase the priority values in the tile list. The priority base grows by the tile
     * count plus one, and each tile gets the base minus its priority divided by
     * (maxPriority / count).
     * 
     * @param maxPriority
     *            Maximum priority value in the list.
     */
    private void rebasePriorities(final int maxPriority)
    {
        int size = tiles.size();
        if (size == 0)
            return;
        // Floored at 1 so that a maxPriority smaller than the tile count cannot cause a division
        // by zero.
        int priorityStep = maxPriority / size;
        if (priorityStep == 0)
        {
            priorityStep = 1;
        }

        // Example: maxPriority 1000 and 4 tiles give a step of 250 and raise the base from 0 to 5.
        // Distance 1000 becomes 1 and distance 0 becomes 5. Nearer tiles get larger values, and
        // each later batch ranks above earlier ones.
        priorityBase = priorityBase + size + 1;

        for (int i = 0; i < tiles.size(); i++)
        {
            TileState tile = tiles.elementAt(i);
            tile.setPriority(priorityBase - (tile.getPriority() / priorityStep));
        }
    }

    /**
     * Squared distance only; nothing here needs the real distance.
     */
    private int distanceSquared(int x1, int y1, int x2, int y2)
    {
        final int dx = x1 - x2;
        final int dy = y1 - y2;

        return (dx * dx) + (dy * dy);
    }

    private void reindexTiles()
    {
        for (int i = 0; i < tiles.size(); i++)
        {
            TileState tile = tiles.elementAt(i);

            tile.setIndex(i);

            DebugLog.logTile("updateTileList", tile);
        }
    }

    public List<TileState> getTilesByKey(String key)
    {
        return tilesByKey.get(key);
    }

    public void setZoomLevel(int zoomLevel)
    {
        this.zoomLevel = zoomLevel;
        // For example, zoomLevel 3 gives a span of 8 base tiles.
        tileSpan = 1 << zoomLevel;
    }

    public TileState getTile(int index)
    {
        // Throws for an index outside 0..size()-1.
        return tiles.elementAt(index);
    }

    /**
     * Update all tile metadata (position, priority) in the list.
     * 
     * @param inForm
     *            Map control providing the zoom level and the base tile size.
     * @param mapExtent
     *            Extent describing the bounding rectangle of tiles that should be created
     *            to cover the map area.
     * @param startMx
     *            Map x coordinate of the first tile.
     * @param startMy
     *            Map y coordinate of the first tile.
     * @param focusX
     *            Defines the focus point (map x) around which tiles will be prioritized.
     * @param focusY
     *            Defines the focus point (map y) around which tiles will be prioritized.
     */
    public void updateTiles(TileMapControl inForm, Rectangle mapExtent, int startMx,
                            int startMy, int focusX, int focusY)
    {
        int tz = inForm.getZoomLevel() - zoomLevel;
        int tileSize = inForm.getTileSize() * tileSpan;
        // Counts are truncated. A width of 600 with tileSize 256 gives 2 columns, and the partial
        // remainder is not covered.
        int countX = mapExtent.getWidth() / tileSize;
        int countY = mapExtent.getHeight() / tileSize;

        int stopMx = startMx + countX;
        int stopMy = startMy + countY;

        int refTz = 1 << tz;
        int px, py;
        int index, priority, maxPriority;
        int mx, my, offsetX, offsetY;

        tilesByKey.clear();

        maxPriority = 0;
        index = 0;
        // Existing tile objects are reused only when the count matches exactly. Otherwise the list
        // is rebuilt.
        if (tiles.size() != countX * countY)
        {
            tiles.removeAllElements();
        }
        else
        {
            // reuse
            for (int j = 0; j < tiles.size(); j++)
            {
                tiles.elementAt(j).reset();
            }
        }

        for (mx = startMx; mx < stopMx; mx++)
        {
            for (my = startMy; my < stopMy; my++)
            {
                TileState tile;
                // Reuse existing tiles where possible...
                if (tiles.size() > index)
                {
                    tile = tiles.elementAt(index);
                }
                else
                {
                    tile = new TileState(inForm);
                    tiles.addElement(tile);
                }
                
                tile.setTz(tz);
                tile.setTileSize(tileSize);

                // Java's % keeps the sign of mx. For example, mx -1 with refTz 4 gives -1, which
                // is wrapped to 3.
                px = mx % refTz;
                if (px < 0)
                {
                    px += refTz;
                }
                tile.setTx(px);
                offsetX = (mx - startMx) * tileSize;
                tile.setOffsetX(offsetX);

                py = my % refTz;
                if (py < 0)
                {
                    py += refTz;
                }
                tile.setTy(py);
                offsetY = (my - startMy) * tileSize;
                tile.setOffsetY(offsetY);

                // Calculate priority
                priority = distanceSquared(focusX, focusY,
                                           tile.getOffsetX() + (tileSize / 2),
                                           tile.getOffsetY() + (tileSize / 2));

                tile.setPriority(priority);

                // Update parameters for the batch as a whole
                maxPriority = Math.max(tile.getPriority(),
                                                            maxPriority);
                index++;

                // Several tiles can share a key, for example after the wrap above, so each key
                // maps to a list.
                List<TileState> list = tilesByKey.get(tile.getKey());
                if (list == null)
                {
                    list = new ArrayList<TileState>();
                }
                list.add(tile);
                tilesByKey.put(tile.getKey(), list);
            }
        }
        DebugLog.logTagged("updateTileList", "");
        // Must run after the loop so this batch's maxPriority is known. Reindexing follows so each
        // index matches its vector position.
        rebasePriorities(maxPriority);
        reindexTiles();
    }

    public Vector<TileState> findTilesIntersecting(TileLayer layer)
    {
        Vector<TileState> temp = new Vector<TileState>();

        Collection<List<TileState>> values = tilesByKey.values();

        for (List<TileState> list : values)
        {
            if (list != null && list.size() > 0)
            {
                for (TileState tile : list)
                {
                    if (tile != null && tile.canAddLayer(layer))
                    {
                        temp.addElement(tile);
                    }
                }
            }
        }
        return temp;
    }

    public void clear()
    {
        tiles = new Vector<TileState>();
        tilesByKey = new Hashtable<String, List<TileState>>();
        priorityBase = 0;
    }

    /**
     * Other methods throw NullPointerException after this until clear is called.
     */
    public void destroy()
    {
        tilesByKey = null;
        tiles = null;
    }

    public void resetTiles()
    {
        for (int i = 0; i < tiles.size(); i++)
        {
            TileState tile = tiles.elementAt(i);
            tile.setDirty(true);
        }
    }

    public Vector<TileState> getTileList()
    {
        // Returns the live vector, not a copy.
        return tiles;
    }

    public int size()
    {
        return tiles.size();
    }
}
