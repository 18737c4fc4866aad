/*
 * Reuses already drawn tile images when one tile list replaces another. Tiles in the new list
 * whose key also appears in the old list get their pixels copied, within the holder's bitmap, from
 * the old tile's square to the new tile's square. compute is the entry point because matchItems
 * reads the key index that indexItems builds; each call rebuilds that index from scratch.
 */
package evridor.sdk;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ListDiffer
{
  private Map<String, List<Integer>> itemIndex;
  private TileLayer2 canvasHolder;
  private TileList oldList;
  private TileList newList;
  private Rect srcRect;
  private Rect dstRect;

  public ListDiffer(TileLayer2 canvasHolder, TileList oldList, TileList newList)
  {
    this.canvasHolder = canvasHolder;
    this.oldList = oldList;
    this.newList = newList;
    this.srcRect = new Rect();
    this.dstRect = new Rect();
  }

  private void drawMatch(TileState source, TileState target)
  {
    Canvas canvas = this.canvasHolder.getCanvas();
    Bitmap bitmap = this.canvasHolder.getBitmap();

    if ((bitmap == null) || (canvas == null))
    {
      return;
    }
    // Each tile is a square with a side of getTileSize pixels; for example, offset (256, 0) with
    // size 256 gives the rect (256, 0, 512, 256).
    this.srcRect.set(source.getOffsetX(), source.getOffsetY(), source.getOffsetX() + source.getTileSize(), source.getOffsetY() + source.getTileSize());

    this.dstRect.set(target.getOffsetX(), target.getOffsetY(), target.getOffsetX() + target.getTileSize(), target.getOffsetY() + target.getTileSize());

    canvas.drawBitmap(bitmap, this.srcRect, this.dstRect, null);
  }

  // Copies the image of a tile with the same key from its old position to each new position
  private void matchItems() {
    // New positions below this count, the number of distinct old keys, take their image from the
    // old list; later positions can only copy from a new position already filled. Example: old [A,
    // B] and new [B, X, B] give the index {A:[0], B:[1]} and a count of 2. j=0 copies old tile 1
    // to new tile 0 and records B->0, j=1 finds no X, and j=2 copies new tile 0 to new tile 2.
    int keyCount = this.itemIndex.keySet().size();
    Map matchedIndices = new HashMap();
    for (int j = 0; j < this.newList.size(); j++) {
      String key = this.newList.getTile(j).getKey();

      if (j < keyCount) {
        List indices = (List)this.itemIndex.get(key);

        if (indices == null)
          continue;
        Iterator iterator = indices.iterator();
        while (iterator.hasNext()) {
          Integer index = (Integer)iterator.next();
          if ((index.intValue() == j) || (matchedIndices.values().contains(index)))
            continue;
          drawMatch(this.oldList.getTile(index.intValue()), this.newList.getTile(j));

          matchedIndices.put(key, Integer.valueOf(j));
          break;
        }
      }
      else if (matchedIndices.size() > 0) {
        Integer matchedIndex = (Integer)matchedIndices.get(key);
        if (matchedIndex != null) {
          drawMatch(this.newList.getTile(matchedIndex.intValue()), this.newList.getTile(j));
        }
      }
    }
  }

  /**
   * Maps each key to its old positions in ascending order, so duplicate keys share one list.
   */
  private void indexItems() {
    this.itemIndex = new HashMap();
    for (int i = 0; i < this.oldList.size(); i++) {
      String key = this.oldList.getTile(i).getKey();
      List indices = (List)this.itemIndex.get(key);
      if (indices == null) {
        indices = new ArrayList();
      }
      indices.add(new Integer(i));
      this.itemIndex.put(key, indices);
    }
  }

  public void compute() {
    indexItems();
    matchItems();
  }
}
