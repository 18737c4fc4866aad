/*
 * Reuses rendered tile pixels when a tile layout is replaced by one of the same size. shift
 * indexes new tiles by key and records a move from each old position to the new position holding
 * the same key. It then copies state and pixels for each move, clears layers of tiles marked
 * ready, and optionally paints placeholders over new tiles lacking data. indexByKey, moves and
 * direction are shared between these steps, so they must run in the order shift calls them.
 */
package evridor.sdk;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import java.util.Enumeration;
import java.util.Hashtable;

public class TileShifter
{

    private static String TAG = "TileShifter";
    private TileMapControl config;
    private TileLayer2 canvasHolder;
    private TileList oldItems;
    private TileList newItems;
    private android.graphics.Paint paint;
    private Hashtable<String, Integer> indexByKey;
    private RangeList moves;
    private Rect sourceRect;
    private Rect targetRect;
    /**
     * Set by shift: 1 makes planMoves walk old tiles from last to first, and any other value walks
     * them from first to last.
     */
    private int direction;

    public TileShifter(TileLayer2 layer, TileMapControl mapControl, TileList oldTiles, TileList newTiles)
    {
        config = mapControl;
        oldItems = oldTiles;
        newItems = newTiles;
        canvasHolder = layer;
        sourceRect = new Rect();
        targetRect = new Rect();
        paint = new Paint();
    }

    // Fills the square area with repeated copies of the bitmap
    private void tileBitmap(Canvas canvas, int x, int y, int size, Bitmap bitmap)
    {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int right = x + size;
        int bottom = size + y;
        int tx = x;
        // Steps by the bitmap's own width and height with no clipping, so a 256-pixel square
        // filled with a 100-pixel bitmap gets copies at offsets 0, 100 and 200, the last reaching
        // 300.
        while (tx < right) 
        {
            for (int ty = y; ty < bottom; ty += height)
            {
                canvas.drawBitmap(bitmap, tx, ty, null);
            }

            tx += width;
        }
    }

    /**
     * Skips tiles without data and old tiles whose key is absent from the new layout. When the
     * view wraps horizontally and moveMap.contains(i, newIndex) is true, the tile is marked ready
     * instead of recorded. Otherwise the pair goes into moves, which is the same list as moveMap
     * when called from planMoves.
     */
    private void planMove(TileState tile, int i, RangeList moveMap)
    {
        if (!tile.hasData())
        {
            return;
        }
        String key = tile.getKey();
        Integer newIndex = indexByKey.get(key);
        if (newIndex != null)
        {
            if (config.getViewState().canWrapHorizontally() && moveMap.contains(i, newIndex.intValue()))
            {
                tile.setReady(true);
            } else
            {
                moves.add(i, newIndex.intValue());
            }
        }
    }

    private void drawMove(TileState source, TileState target)
    {
        Canvas canvas = canvasHolder.getCanvas();
        Bitmap bitmap = canvasHolder.getBitmap();
        if (bitmap == null || canvas == null)
        {
            return;
        } else
        {
            // getTileSize is used as the tile's side length in pixels.
            sourceRect.set(source.getOffsetX(), source.getOffsetY(), source.getOffsetX() + source.getTileSize(), source.getOffsetY() + source.getTileSize());
            targetRect.set(target.getOffsetX(), target.getOffsetY(), target.getOffsetX() + target.getTileSize(), target.getOffsetY() + target.getTileSize());
            canvas.drawBitmap(bitmap, sourceRect, targetRect, null);
            return;
        }
    }

    private void copyState(TileState source, TileState target)
    {
        if (!source.hasData())
        {
            return;
        } else
        {
            target.copyFrom(source);
            return;
        }
    }

    /**
     * Paints only new tiles with no data, repeating the placeholder bitmap across the square. If
     * there is no placeholder, it draws a rectangle in colour -1, which Android reads as opaque
     * white.
     */
    private void drawBackground()
    {
        Bitmap bitmap = config.getPlaceholderTile();
        Canvas canvas = canvasHolder.getCanvas();
        if (canvas == null)
        {
            return;
        }
        for (int i = 0; i < newItems.size(); i++)
        {
            TileState tilestate = newItems.getTile(i);
            if (!tilestate.hasData())
            {
                if (bitmap == null)
                {
                    paint.setColor(-1);
                    canvas.drawRect(tilestate.getOffsetX(), tilestate.getOffsetY(), tilestate.getOffsetX() + tilestate.getTileSize(), tilestate.getOffsetY() + tilestate.getTileSize(), paint);
                } else
                {
                    tileBitmap(canvas, tilestate.getOffsetX(), tilestate.getOffsetY(), tilestate.getTileSize(), bitmap);
                }
            }
        }

    }

    /**
     * With duplicate keys the later position overwrites the earlier one, so moves target the last
     * new tile carrying that key.
     */
    private void buildIndex()
    {
        indexByKey = new Hashtable<>();
        for (int i = 0; i < newItems.size(); i++)
        {
            String key = newItems.getTile(i).getKey();
            Integer index = new Integer(i);
            indexByKey.put(key, index);
        }
    }

    private void planMoves()
    {
        moves = new RangeList();
        if (direction == 1)
        {
            for (int i = oldItems.size() - 1; i >= 0; i--)
            {
                planMove(oldItems.getTile(i), i, moves);
            }

        } else
        {
            for (int j = 0; j < oldItems.size(); j++)
            {
                planMove(oldItems.getTile(j), j, moves);
            }

        }
    }

    /**
     * Each move copies state from the old tile to the new one, which copyState skips when the
     * source has no data. Pixels are redrawn only when the two indices differ.
     */
    private void applyMoves()
    {
        Enumeration<RangeList.RangeNode> nodes = moves.elements();
        while (nodes.hasMoreElements())
        {
            RangeList.RangeNode node = nodes.nextElement();
            TileState source = oldItems.getTile(node.from);
            TileState target = newItems.getTile(node.to);
            copyState(source, target);
            if (node.from != node.to)
            {
                drawMove(source, target);
            }
        }

    }

    /**
     * Clears the layers of every new tile flagged ready, including those planMove marked.
     */
    private void finishTiles()
    {
        for (int i = 0; i < newItems.size(); i++)
        {
            TileState tile = newItems.getTile(i);
            if (tile.isReady())
            {
                tile.clearLayers();
            }
        }

    }

    /**
     * Does nothing when the two lists differ in size. flag decides whether placeholders are
     * painted last, and i becomes the walk direction.
     */
    public void shift(boolean flag, int i)
    {
        if (oldItems.size() != newItems.size())
        {
            return;
        } else
        {
            direction = i;
            buildIndex();
            planMoves();
            applyMoves();
            finishTiles();
            if (flag)
            {
                drawBackground();
            }
        }
    }
}
