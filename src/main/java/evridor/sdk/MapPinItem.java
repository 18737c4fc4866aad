/*
 * Holds one map pin's coordinates, type, id and selection state, and draws the pin on an Android
 * Canvas either as a bitmap or as a halo circle. Call updateScreenPosition before drawPin or
 * drawHalo, because both read screenPos and only updateScreenPosition fills it. While the layer's
 * animation flag is set, the position is interpolated between a previous pixel and a current pixel
 * from the view state, and those are recomputed only when the zoom bounds change. Otherwise the
 * position is projected through PinPixelCache, which keeps map pixels per zoom level in a
 * ZoomPixelCache list and empties that list when the coordinates change.
 */
package evridor.sdk;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;

import com.evridor.common.data.Rectangle;
import com.evridor.map.android.Pin;

public class MapPinItem
{
  /**
   * getPinBitmap compares type against the raw numbers rather than these names: -1, 2 and 3 give
   * the pin image, 4 the gps image and 5 the arrow image, and any other value, including TYPE_PIN,
   * falls through to the pin image.
   */
  public static final int UNDEFINED = -1;
  public static final int TYPE_PIN = 1;
  public static final int TYPE_ALT = 2;
  public static final int TYPE_THIRD = 3;
  public static final int TYPE_GPS = 4;
  public static final int TYPE_ARROW = 5;
  double latitude;
  double longitude;
  int type;
  boolean selected;
  int id;
  /**
   * Screen position of the pin's centre, written by updateScreenPosition and read by drawPin and
   * drawHalo.
   */
  protected int[] screenPos = new int[2];
  /**
   * Alpha applied to the halo fill, on Paint's 0 to 255 scale.
   */
  private int alpha = 64;
  /**
   * True while previousPixel and currentPixel were computed for the zoom bounds held in
   * lastMapPos.
   */
  protected boolean positionValid = false;
  protected PinPixelCache positionCache;
  protected int[] previousPixel = new int[2];
  protected int[] currentPixel = new int[2];
  protected int[] lastMapPos = new int[2];
  protected Pin.HaloAttributes haloAttributes = new Pin.HaloAttributes();
  private Paint paint = new Paint();
  /**
   * Dash pattern of 5 px on and 5 px off, used only when the halo border style is DASHED.
   */
  private DashPathEffect dashEffect = new DashPathEffect(new float[] { 5.0F, 5.0F }, 0.0F);

  public MapPinItem(int type)
  {
    this.type = type;
    this.id = -1;
    this.positionCache = new PinPixelCache();
  }

  /**
   * Selection changes only the plain pin image, choosing blue over red; the gps and arrow images
   * are the same whether or not the pin is selected.
   */
  private Bitmap getPinBitmap(IconResourceCache cache)
  {
    if (isSelected())
    {
      if ((this.type == -1) || (this.type == 2) || (this.type == 3))
        return cache.getBitmap("pin_blue.png");
      if (this.type == 4)
        return cache.getBitmap("gps.png");
      if (this.type == 5)
        return cache.getBitmap("arrow.png");
      return cache.getBitmap("pin_blue.png");
    }
    if ((this.type == -1) || (this.type == 2) || (this.type == 3))
      return cache.getBitmap("pin_red.png");
    if (this.type == 4)
      return cache.getBitmap("gps.png");
    if (this.type == 5)
      return cache.getBitmap("arrow.png");
    return cache.getBitmap("pin_red.png");
  }

  /**
   * Compares squared distances, so no square root is needed, and uses long so the squares of
   * screen coordinates cannot overflow int. The test is strict: with centre (0,0), r=5 and point
   * (3,4), 25 < 25 is false, so a point exactly on the circle counts as outside.
   */
  private boolean isInsideRadius(long cx, long cy, long r, long px, long py)
  {
    return (px - cx) * (px - cx) + (py - cy) * (py - cy) < r * r;
  }

  protected void computePixel(double latitude, double longitude, MapLayer2 mapLayer, int[] pos)
  {
    this.positionCache.pixelFor(latitude, longitude, mapLayer, pos);
  }

  /**
   * Centres the bitmap on screenPos and draws it only if its top-left or bottom-right corner is
   * inside the view transform. For example, a 20x30 bitmap at (100,100) tests (90,85) and
   * (110,115). Nothing is drawn when the cache returns no bitmap.
   */
  public void drawPin(Canvas canvas, Rectangle bounds, MapLayer2 mapLayer, boolean hardUpdate)
  {
    Bitmap bitmap = getPinBitmap(mapLayer.getLayerGroup());
    MapLayer5 transform = (MapLayer5)mapLayer.getViewState();
    if (bitmap == null)
      return;
    if ((transform.containsPoint(this.screenPos[0] - bitmap.getWidth() / 2, this.screenPos[1] - bitmap.getHeight() / 2)) || (transform.containsPoint(this.screenPos[0] + bitmap.getWidth() / 2, this.screenPos[1] + bitmap.getHeight() / 2)))
      canvas.drawBitmap(bitmap, this.screenPos[0] - bitmap.getWidth() / 2, this.screenPos[1] - bitmap.getHeight() / 2, null);
  }

  /**
   * The shared paint is reconfigured from the halo attributes on every call, so no settings carry
   * over from an earlier draw.
   */
  public void drawHalo(MapLayer2 mapLayer, Canvas canvas, int radius)
  {
    Pin.HaloAttributes haloAttributes = getHaloAttributes();
    this.paint.setColor(haloAttributes.getFillColor());
    this.paint.setStrokeWidth(haloAttributes.getStrokeWidth());
    this.paint.setAntiAlias(true);
    this.paint.setStyle(haloAttributes.getFillColorEnable() ? Paint.Style.FILL_AND_STROKE : Paint.Style.STROKE);
    this.paint.setPathEffect(haloAttributes.getBorderStyle() == Pin.HaloAttributes.BorderStyle.DASHED ? this.dashEffect : null);
    int viewWidth = canvas.getWidth();
    // The height comes from the bottom of the canvas clip bounds, not from the canvas height.
    int viewHeight = canvas.getClipBounds().bottom;
    // Tests the four view corners (0,0), (0,h), (w,0) and (w,h) against the halo circle.
    boolean topLeft = isInsideRadius(this.screenPos[0], this.screenPos[1], radius, 0L, 0L);
    boolean bottomLeft = isInsideRadius(this.screenPos[0], this.screenPos[1], radius, 0L, viewHeight);
    boolean topRight = isInsideRadius(this.screenPos[0], this.screenPos[1], radius, viewWidth, 0L);
    boolean bottomRight = isInsideRadius(this.screenPos[0], this.screenPos[1], radius, viewWidth, viewHeight);
    // The halo covers the whole view: draw a border along the view edges instead of the circle.
    if ((topLeft) && (bottomLeft) && (topRight) && (bottomRight))
    {
      // The left and right strips span the full height, and the top and bottom strips span only
      // between them, so the strips do not overlap. Alpha 204 is 80% of 255.
      int borderWidth = mapLayer.dpToPx(haloAttributes.getScreenBorderWidthInDp());
      this.paint.setColor(haloAttributes.getScreenBorderColor());
      this.paint.setAlpha(204);
      this.paint.setPathEffect(null);
      this.paint.setStyle(Paint.Style.FILL_AND_STROKE);
      canvas.drawRect(0.0F, 0.0F, borderWidth, viewHeight, this.paint);
      canvas.drawRect(borderWidth, 0.0F, viewWidth - borderWidth, borderWidth, this.paint);
      canvas.drawRect(viewWidth - borderWidth, 0.0F, viewWidth, viewHeight, this.paint);
      canvas.drawRect(borderWidth, viewHeight - borderWidth, viewWidth - borderWidth, viewHeight, this.paint);
    }
    else
    {
      // setAlpha comes after setColor because setColor also resets alpha to the colour's own
      // alpha.
      this.paint.setAlpha(this.alpha);
      canvas.drawCircle(this.screenPos[0], this.screenPos[1], radius, this.paint);
      // The outline is drawn one pixel outside the circle at alpha 192, and it is skipped for a
      // zero or negative radius.
      if (radius > 0)
      {
        Path p = new Path();
        p.addCircle(this.screenPos[0], this.screenPos[1], radius + 1, Path.Direction.CW);
        this.paint.setColor(haloAttributes.getBorderColor());
        this.paint.setAlpha(192);
        this.paint.setStyle(Paint.Style.STROKE);
        canvas.drawPath(p, this.paint);
      }
    }
  }

  public void setID(int id)
  {
    this.id = id;
  }

  protected Pin.HaloAttributes getHaloAttributes()
  {
    return this.haloAttributes;
  }

  public int getID()
  {
    return this.id;
  }

  public double getLatitude()
  {
    return this.latitude;
  }

  public double getLongitude()
  {
    return this.longitude;
  }

  public boolean isSelected()
  {
    return this.selected;
  }

  public void updateScreenPosition(MapLayer2 mapLayer)
  {
    MapLayer5 viewState = (MapLayer5)mapLayer.getViewState();
    AnimationController layerOptions = mapLayer.getLayerOptions();
    if ((layerOptions != null) && (layerOptions.hasFlagStart()))
    {
      // fillZoomBounds writes two ints. If either differs from lastMapPos, the cached previous and
      // current pixels are stale and must be redrawn from the view state.
      int[] zoomBounds = new int[2];
      viewState.fillZoomBounds(zoomBounds);
      if ((zoomBounds[0] != this.lastMapPos[0]) || (zoomBounds[1] != this.lastMapPos[1]))
      {
        this.positionValid = false;
        this.lastMapPos[0] = zoomBounds[0];
        this.lastMapPos[1] = zoomBounds[1];
      }
      if (!this.positionValid)
      {
        this.positionValid = true;
        // Fills both previousPixel and currentPixel for the pin's coordinates.
        viewState.draw(getLatitude(), getLongitude(), this.previousPixel, this.currentPixel);
      }
      this.screenPos[0] = this.currentPixel[0];
      this.screenPos[1] = this.currentPixel[1];
      // Interpolate between the previous and the current pixel while animating.
      if ((this.previousPixel[0] != this.currentPixel[0]) || (this.previousPixel[1] != this.currentPixel[1]))
      {
        float scale = layerOptions.getFinalScale();
        // Example: with previous (100,200), current (140,180) and scale 0.5, the result is
        // (120,190). The int cast truncates toward zero.
        this.screenPos[0] = (this.previousPixel[0] + (int)((this.currentPixel[0] - this.previousPixel[0]) * scale));
        this.screenPos[1] = (this.previousPixel[1] + (int)((this.currentPixel[1] - this.previousPixel[1]) * scale));
      }
    }
    else
    {
      // Outside animation, lastMapPos is reset to -1,-1 and positionValid to false, so the next
      // animated update always recomputes its pixels.
      this.positionValid = false;
      this.lastMapPos[0] = -1;
      this.lastMapPos[1] = -1;
      computePixel(getLatitude(), getLongitude(), mapLayer, this.screenPos);
      // For a focusable layer, the projected point is then adjusted by ScaleUtils using the
      // layer's marker.
      if (mapLayer.isFocusable())
        ScaleUtils.scalePoint(mapLayer.getMarker(), this.screenPos);
    }
  }

  public void setLatitude(double latitude)
  {
    this.latitude = latitude;
  }

  public void setLongitude(double longitude)
  {
    this.longitude = longitude;
  }

  public void setSelected(boolean selected)
  {
    this.selected = selected;
  }

  @Override
  public String toString()
  {
    return super.toString() + ", " + this.id + ", " + this.type + ", " + this.latitude + ", " + this.longitude;
  }

  /**
   * Caches the lat/lon-to-pixel conversion for one position. The -999 starting values lie outside
   * the valid latitude and longitude range, so the first call always computes.
   */
  class PinPixelCache
  {
    double cachedLatitude = -999.0D;
    double cachedLongitude = -999.0D;
    int[] cachedPixel = null;
    int cachedZoom = -1;
    ZoomPixelCache zoomCache = null;

    PinPixelCache()
    {
      this.cachedPixel = new int[2];
      this.zoomCache = new ZoomPixelCache();
    }

    /**
     * There are three cases. If the coordinates changed, the zoom list is cleared and the pixel is
     * recomputed. If the coordinates are the same but the zoom changed, the pixel is looked up and
     * computed only on a miss. If both are the same, cachedPixel is reused. Because each put
     * follows a cleared list or a miss, the list never holds two nodes for one zoom. pixelToScreen
     * runs on every call, so only the map-pixel step is cached.
     */
    void pixelFor(double latitude, double longitude, MapLayer2 mapLayer, int[] pos)
    {
      boolean compute = false;
      MapTransform transform = mapLayer.getViewState();
      if ((this.cachedLatitude != latitude) || (this.cachedLongitude != longitude))
      {
        this.zoomCache.clear();
        compute = true;
        this.cachedLatitude = latitude;
        this.cachedLongitude = longitude;
        this.cachedZoom = transform.getZoomLevel();
      }
      else if (this.cachedZoom != transform.getZoomLevel())
      {
        this.cachedZoom = transform.getZoomLevel();
        compute = !this.zoomCache.get(this.cachedZoom, this.cachedPixel);
      }
      if (compute)
      {
        transform.latLonToPixel(this.cachedLatitude, this.cachedLongitude, this.cachedPixel);
        this.zoomCache.put(this.cachedZoom, this.cachedPixel);
      }
      transform.pixelToScreen(this.cachedPixel[0], this.cachedPixel[1], pos);
    }
  }

  // Pixel coordinates of one position, kept per zoom level in a linked list.
  private static class ZoomPixelCache
  {
    /**
     * Most recently added node first.
     */
    MapPinItem.ZoomPixelCache.CacheNode head;

    /**
     * Prepends without checking for an existing node with the same zoom. It copies both ints, so
     * later writes to the pixel array do not change the node.
     */
    void put(int z, int[] pixel)
    {
      CacheNode node = new CacheNode();
      node.zoom = z;
      node.x = pixel[0];
      node.y = pixel[1];
      node.next = this.head;
      this.head = node;
    }

    /**
     * Searches linearly from the newest node. On a hit it writes x and y into pixel and returns
     * true; on a miss it leaves pixel untouched and returns false.
     */
    boolean get(int zoom, int[] pixel)
    {
      for (CacheNode node = this.head; node != null; node = node.next)
        if (node.zoom == zoom)
        {
          pixel[0] = node.x;
          pixel[1] = node.y;
          return true;
        }
      return false;
    }

    void clear()
    {
      this.head = null;
    }

    class CacheNode
    {
      int zoom;
      int x;
      int y;
      MapPinItem.ZoomPixelCache.CacheNode next;

      CacheNode()
      {
      }
    }
  }
}
