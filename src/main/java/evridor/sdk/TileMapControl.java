/*
 * Builds and drives a tile-based map view: the control keeps a stack of layers (route, traffic,
 * base map, pin manager, interactive layer and any custom tile layers), two MapBufferView buffers,
 * an animator, a pinch controller and a lazily built tile fetcher. Tile bytes arrive through the
 * request listener into notifyParentTile, wait in TileQueue, and are drawn onto the main buffer
 * two at a time on the view's thread, and only while no animation runs. onDraw then paints that
 * buffer, placeholder tiles, the non-tile offscreen layers, pins and the event listener's own
 * drawing. Gestures go first to the layer that took the current gesture and then to touchable
 * layers from the top down, until one handles them. mapState moves from pending to drawn to ready
 * through the first draws or a delayed post; refreshMap does nothing while pending and setFlags
 * does nothing until ready. destroy nulls `self`, which every posted runnable and fetch callback
 * checks before touching the map.
 */
package evridor.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.evridor.common.LTKContext;
import com.evridor.common.data.BoundingBox;
import com.evridor.common.data.Coordinates;
import com.evridor.common.data.ManeuverList;
import com.evridor.common.data.Rectangle;
import com.evridor.common.internal.NBIContextImpl;
import com.evridor.location.Location;
import com.evridor.map.android.CustomLayer;
import com.evridor.map.android.MapConfiguration;
import com.evridor.map.android.MapLayer;
import com.evridor.map.android.MapView;
import com.evridor.map.android.POILayer;
import com.evridor.map.android.Pin;
import com.evridor.map.android.PinImage;
import com.jalnetec.nb.NBException;

import java.util.LinkedList;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

public class TileMapControl
  extends TileLayer
{
  /**
   * The four key constants are the Unicode characters that handleKeyEvent forwards to
   * onDoubleTapEvent; any other character is ignored there.
   */
  public static final int KEY_ONE = 49;
  public static final int KEY_P = 112;
  public static final int KEY_Q = 113;
  public static final int KEY_THREE = 51;
  /**
   * Natural log of 2, cached so that log2 can divide by it instead of recomputing it on each call.
   */
  private static final double LOG_2 = Math.log(2.0D);
  /**
   * Codes placed in Message.arg1 and passed to messageHandler: 1000 is sent by
   * dispatchUpdateMessage after zoom changes and pinch refreshes, and 1002 is sent once by
   * destroy.
   */
  public static final int MSG_MAP_DESTROYED = 1002;
  public static final int MSG_UPDATE_CONTROLS = 1000;
  public static final int MSG_MAP_UPDATED = 1001;
  /**
   * mapState steps: onDraw moves 0 to 1 on the first draw, and markReady moves to 2 on the second
   * draw or after the 50 ms post from the constructor.
   */
  private static final int STATE_DRAWN = 1;
  private static final int STATE_INITIALIZE_PENDING = 0;
  private static final int STATE_READY = 2;
  private static final String TAG = "TileMapControl";
  /**
   * The enabled tile layer chosen by selectLayerForZoom. Drawing and visibility passes accept a
   * tile layer when it is not enabled or is this one, so disabled overlays always draw while
   * enabled base layers compete for this slot.
   */
  private TileLayer activeLayer;
  private boolean alive;
  private int baseLayerCount = 0;
  private Bitmap.Config bitmapConfig = null;
  /**
   * Screen-to-lat/lon transform; it must be recalculated after each zoom or center change before
   * screen coordinates are converted again.
   */
  private MapLayer5 viewState;
  /**
   * Main buffer holding the rendered tiles that onDraw blits; the secondary buffer runs one zoom
   * level off, and TileQueue consults its tile list when the main buffer has no entry for a tile
   * key.
   */
  private MapBufferView mainBuffer;
  private MapBufferView secondaryBuffer;
  private AnimationController animator;
  /**
   * Center asked for while an animation runs; the latest request wins, and setActive applies it
   * and clears it.
   */
  private Coordinates pendingCenter = null;
  private IconResourceCache imageLoader;
  /**
   * When true, the tile size is fixed at 256 and zoom levels pass through without MapManager's
   * adjustUp/adjustDown conversion.
   */
  private boolean force256 = false;
  private Bitmap placeholderTile;
  private PinchState scaleController;
  private int mapState;
  private Handler messageHandler;
  private int overlayCount = 0;
  private int overlayLabelCount = 0;
  private View mapView2;
  private MapEventListener2 eventListener;
  private TileQueue tileQueue;
  private TileRefresher tileRefresher;
  /**
   * Points to this object until destroy sets it to null; posted runnables, timer tasks and fetch
   * callbacks test it so that work queued before destroy does nothing afterwards.
   */
  private TileMapControl self;
  private BitmapFactory.Options decodeOptions = null;
  private MapTileHandlerDecorator tileHandler;
  /**
   * layers holds every layer for input, visibility and tile drawing; offscreenLayers holds the
   * subset drawn by drawOffscreenLayers. The pin manager and the interactive layer are registered
   * only in layers, and pins are drawn separately by drawPins.
   */
  private MarkerRegistry layers;
  private MarkerRegistry offscreenLayers;
  /**
   * Stays false until applyMapState has run once; drawOffscreenLayers draws nothing before then.
   */
  private boolean layersReady = false;
  /**
   * Becomes true with the first received tile; until then onDraw repaints the placeholder
   * background on each frame.
   */
  private boolean tileReceived = false;
  private PhoneStateHandler phoneStateHandler;
  private TileLayer.TileListener refreshListener;
  private Vector<LayerListener> layerListeners;
  private MapPinLayerManager pinLayerManager;
  /**
   * Layer that accepted the current gesture through onDown or onTouchMove. It gets tap, fling,
   * scroll, rotate and long-press events before the others, and is cleared on fling, single tap
   * confirmation and ACTION_UP.
   */
  private MapLayer2 touchLayer = null;
  private LayerRefresher refreshTimer;
  /**
   * Posted by setBlocked; it redraws only while the control is still alive and no animation is
   * running, so it does not disturb a frame that the animator is scaling.
   */
  private Runnable invalidateRunnable = new Runnable() {
    @Override
    public void run() {
      if ((self != null) && (!animator.isAnimating())) {
        requestRedraw(true);
      }
    }
  };
  
  public InteractiveLayer getInteractiveLayer()
  {
    return (InteractiveLayer) this.layers.getMarker("INTERACTIVE_LAYER_NAME");
  }
  
  /**
   * Converts between a difference in zoom levels and a scale factor, with each level equal to a
   * factor of 2.
   */
  public static abstract class TileMath
  {
    /**
     * For example, a delta of 2 gives 4.0 and a delta of -1 gives 0.5.
     */
    public static float zoomDeltaToScale(int zoomDelta)
    {
      return (float)Math.pow(2.0D, zoomDelta);
    }
    
    /**
     * Rounds the base-2 log away from zero, so any enlargement counts as at least one level: scale
     * 1.5 gives log2 ≈ 0.585, which becomes 1; scale 0.7 gives ≈ -0.515, which becomes -1; scale
     * 1.0 gives 0.
     */
    public static int getZoomDelta(float scale)
    {
      double d = TileMapControl.log2(scale);
      if (d >= 0.0D) {
        return (int)Math.ceil(d);
      }
      return (int)Math.floor(d);
    }
  }
  
  /**
   * The order matters: buffers and controllers exist before the layers are registered; the base
   * map must be registered before updateActiveLayer picks the active tile layer; and the transform
   * is recalculated only once all layers are in place. applyCurrentBaseMap then applies any base
   * map configuration stored in MapManager, and onResume fills the main buffer with placeholder
   * tiles before the first frame.
   */
  public TileMapControl(LTKContext ltkContext, String layerName, Handler handler, MapEventListener2 listener, MapViewportOptions options, View view, boolean noTiling)
  {
    super(ltkContext, layerName, null, options);
    // With noTiling the tile size is fixed at 256 through rotateBy, whose value getTileSize reads
    // back, and force256 turns off the MapManager zoom conversions.
    if (noTiling) {
        rotateBy(256);
        force256 = true;
    }
    messageHandler = handler;
    alive = true;
    self = this;
    // The MapManager singleton is initialised here with the internal context, before any code
    // below asks it for zoom limits or the base map.
    MapManager.getInstance().init((NBIContextImpl)ltkContext.getInternalObject());
    mapState = STATE_INITIALIZE_PENDING;
    mapView2 = view;
    eventListener = listener;
    viewState = new MapLayer5(this);
    
    mainBuffer = new MapBufferView(ltkContext, this);
    secondaryBuffer = new MapBufferView(ltkContext, this);
    secondaryBuffer.setZoomOffset(1);
    
    imageLoader = new IconResourceCache(ltkContext);
    placeholderTile = imageLoader.getBitmap("tilePlaceholder.png");
    // The placeholder is redrawn into a new ARGB_8888 bitmap and copied again, so the tile used
    // from here on has that pixel format whatever format the resource decoded to.
    Bitmap bitmap = Bitmap.createBitmap(placeholderTile.getWidth(), placeholderTile.getHeight(), Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(bitmap);
    canvas.drawBitmap(placeholderTile, 0.0F, 0.0F, null);
    placeholderTile = Bitmap.createBitmap(bitmap);
    animator = new AnimationController(this, view);
    tileQueue = new TileQueue();
    tileRefresher = new TileRefresher();
    scaleController = new PinchState(this);
    layers = new MarkerRegistry();
    offscreenLayers = new MarkerRegistry();
    
    RouteLayer routeLayer = MapViewFactory.createRouteLayer(ltkContext, "NBI_ROUTE_LAYER", this, options);
    // Registered in both registries, so the route layer takes part in input dispatch and is also
    // drawn by drawOffscreenLayers.
    layers.addMarker(routeLayer);
    offscreenLayers.addMarker(routeLayer);
    
    TileLayer trafficLayer = MapViewFactory.createTrafficLayer(ltkContext, "NBI_TRAFFIC_LAYER", this, options);
    layers.addMarker(trafficLayer);
    offscreenLayers.addMarker(trafficLayer);
    // 300000 is in the same milliseconds that addMapLayer passes to setRefreshInterval, so the
    // traffic layer refreshes every five minutes.
    trafficLayer.setRefreshInterval(300000);
    
    TileLayer mapLayer = MapViewFactory.createBaseMap(ltkContext, "NBI_MAP_LAYER", this, options);
    layers.addMarker(mapLayer);
    offscreenLayers.addMarker(mapLayer);
    // Picks the active layer now that the base map is registered; without this, activeLayer would
    // stay null until the first zoom or visibility change.
    updateActiveLayer();
    
    pinLayerManager = MapViewFactory.createIconLayer(ltkContext, "NBI_PIN_LAYER_MANAGER", this, options);
    layers.addMarker(pinLayerManager);
    
    layers.addMarker(MapViewFactory.createRealtimeLayer(ltkContext, "INTERACTIVE_LAYER_NAME", this, options));
    viewState.recalculate(this);
    
    applyCurrentBaseMap();
    onResume();
    
    mapView2.invalidate();
    // The 50 ms post makes the map ready even if onDraw runs fewer than twice, so setFlags and
    // tile refreshes are not held back.
    mapView2.postDelayed(
      new Runnable() {
        @Override
        public void run() {
          TileMapControl.this.markReady();
        }
      }, 50L);
    
    registerPhoneStateHandler();
    // The first layer refresh runs after 60 s and then every 60 s.
    refreshTimer = new LayerRefresher(60000L, 60000L);
  }
  
  /**
   * Calls onAttach on every layer, or only on tile layers when tileOnly is set, and then cancels
   * the fetcher's current request. onAttach of this control calls it with false, so each zoom
   * animation and full refresh restarts all layers.
   */
  private void stopLayers(boolean tileOnly)
  {
    Vector<MapLayer2> layerList = layers.getAscending();
    for (int i = 0; i < layerList.size(); i++)
    {
      MapLayer2 layer = layerList.elementAt(i);
      if ((!tileOnly) || ((layer instanceof TileLayer))) {
        layer.onAttach();
      }
    }
    getFetcher().cancelRequest();
  }
  
  /**
   * Expects a layer with this name to be registered, because the lookup result is used without a
   * null check.
   */
  private boolean isLayerVisibleByName(String layerName) {
    return layers.getMarker(layerName).isVisible();
  }
  
  /**
   * Turns a MapConfiguration into viewport options and constructs the control. Without force256
   * the minimum, maximum and starting zoom pass through MapManager.adjustUp into the internal zoom
   * scale; with it they are used as given. A configuration with no center gets a fixed default
   * center.
   */
  public static TileMapControl create(MapConfiguration mapConfig, MapEventListener2 eventListener, View view, Handler handler, Rectangle rectangle)
  {
    MapViewportOptions options = new MapViewportOptions();
    MapManager mapManager = MapManager.getInstance();
    if (mapConfig.getForce256Enabled()) {
      options.setMinZoom(mapConfig.getMinimumZoomLevel());
      options.setMaxZoom(mapConfig.getMaximumZoomLevel());
      options.setZoomLevel(mapConfig.getZoom());
      options.setTilt(256);
    } else {
      options.setMinZoom(mapManager.adjustUp(mapConfig.getMinimumZoomLevel()));
      options.setMaxZoom(mapManager.adjustUp(mapConfig.getMaximumZoomLevel()));
      options.setZoomLevel(mapManager.adjustUp(mapConfig.getZoom()));
    }
    
    Coordinates center = mapConfig.getCenter();
    if (center == null) {
      options.setCenter(new Coordinates(39.82805D, -98.57947D));
    } else {
      options.setCenter(center);
    }
    
    options.setTilt(MapManager.getInstance().getTileSize());
    options.setBounds(rectangle);
    options.setZoomButtons(mapConfig.getZoomButtons());
    options.setTrafficButton(mapConfig.getTrafficButton());
    DebugLog.logText("screenRectangle", rectangle.toString());
    DebugLog.logLong("Pre create TileMapControl", System.currentTimeMillis());
    TileMapControl control = new TileMapControl(mapConfig.getNBIContext(), "TileMapControl", handler, eventListener, options, view, mapConfig.getForce256Enabled());
    DebugLog.logLong("Post create TileMapControl", System.currentTimeMillis());
    return control;
  }
  
  /**
   * Zooms with animation around a focus pixel. Layers are restarted, the buffer is rendered unless
   * an animation is already running, and a new center halfway between the screen center and the
   * focus is computed. The base layer then zooms, the transform is recalculated, the center moves,
   * and the animator runs a zoom-out (startZoomTo) or a zoom-in (startZoom) for the level
   * difference.
   */
  private void animateZoomTo(int newZoom, boolean updateLayers, int focusX, int focusY)
  {
    int oldZoom = getZoomLevel();
    onAttach();
    if ((animator == null) || (mainBuffer == null) || (viewState == null)) {
      return;
    }
    
    // True when the focus pixel is exactly the screen center; in that case the current center is
    // kept.
    boolean focusOffCenter = !isSameSize(focusX, focusY);
    
    if (!isAnimating()) {
      mainBuffer.renderBuffer(false);
      viewState.attachSibling(this);
    }
    viewState.attachChild(this);
    
    double lat;
    double lon;
    if (focusOffCenter) {
      // new center lies halfway between the current center and the focus point
      int deltaX = (getCenterX() - focusX) / 2;
      int deltaY = (getCenterY() - focusY) / 2;
      // Example: center (240,400) and focus (340,200) give deltaX -50 and deltaY 100, so the new
      // center pixel is (290,300), halfway to the focus.
      int currentX = getCenterX() - deltaX;
      int currentY = getCenterY() - deltaY;
      double[] latLon = new double[2];
      // The conversion uses the transform as it is before the zoom, because recalculate runs only
      // after zoomAt below.
      viewState.screenToLatLon(currentX, currentY, latLon);
      lat = latLon[0];
      lon = latLon[1];
    } else {
      Coordinates coords = getCenter();
      lat = coords.getLatitude();
      lon = coords.getLongitude();
    }
    
    super.zoomAt(newZoom, false, updateLayers);
    viewState.recalculate(this);
    
    super.moveCenterTo(lat, lon, false, updateLayers);
    viewState.setCenter(lat, lon);
    
    // The count passed to the animator is always positive; the branch alone decides the direction.
    if (newZoom < oldZoom) {
      animator.startZoomTo(focusX, focusY, updateLayers, oldZoom - newZoom);
    } else {
      animator.startZoom(focusX, focusY, updateLayers, newZoom - oldZoom);
    }
    attachChild(this, getViewport());
  }
  
  /**
   * Applies a base map description: it optionally stores it in MapManager, sets the zoom range
   * (shifted by getMinZoomOffset in force256 mode), and stores the tile size through rotateBy,
   * either from the overlay or fixed at 256.
   */
  private void applyMapState(Overlay overlay, boolean saveConfig) {
    if (saveConfig) {
      saveBaseMapConfig(overlay);
    }
    int tileSize;
    if (!force256) {
      setMinZoom(MapManager.getInstance().getMinZoom());
      setMaxZoom(MapManager.getInstance().getMaxZoom());
      tileSize = overlay.getTileSize();
    } else {
      setMinZoom(MapManager.getInstance().getMinZoom() + getMinZoomOffset());
      setMaxZoom(MapManager.getInstance().getMaxZoom() + getMinZoomOffset());
      tileSize = 256;
    }
    rotateBy(tileSize);
    // Only on the first application does the base layer re-zoom at its current level, so that it
    // picks up the new tile size and limits.
    if (!layersReady) {
      super.zoomAt(getZoomLevel(), false, false);
    }
    layersReady = true;
    requestRedraw(true);
  }
  
  /**
   * Scans the layers in descending order and makes the first visible, enabled tile layer whose
   * zoom limits contain zoomLevel the active layer; a layer without limits accepts any zoom. If
   * none qualifies, activeLayer keeps its previous value.
   */
  private void selectLayerForZoom(int zoomLevel) {
    Vector<MapLayer2> layerList = layers.getDescending();
    for (int i = 0; i < layerList.size(); i++) {
      MapLayer2 layer = layerList.elementAt(i);
      if ((!(layer instanceof TileLayer)) || (!layer.isVisible())) {
        continue;
      }
      TileLayer tile = (TileLayer)layer;
      if (tile.isEnabled()) {
        Overlay zoomLimits = tile.getZoomLimits();
        if ((zoomLimits == null) || (
          (zoomLevel >= zoomLimits.getMinZoom()) && 
          (zoomLevel <= zoomLimits.getMaxZoom()))) {
          activeLayer = tile;
          return;
        }
      }
    }
  }
  
  /**
   * Buffers received tile bytes and drains them on the view's thread, two per posted pass, so that
   * a burst of tiles never blocks a frame.
   */
  class TileQueue {
    /**
     * Time of the last posted flush; isFlushDue uses it to allow a new post once a pending one has
     * been outstanding for more than 2 seconds.
     */
    long lastFlushTime;
    LinkedList<KeyedBytes> queue;
    boolean flushPending = false;
    
    TileQueue()
    {
      queue = new LinkedList<KeyedBytes>();
    }
    
    /**
     * Tiles of a type other than base_map, satellite or hybrid are always allowed. A tile of one
     * of those three types is allowed only if it matches the base map layer's current type, so
     * satellite tiles still arriving after a switch to base_map are dropped.
     */
    boolean isTypeAllowed(String type) {
      return ( (!type.equals("base_map")) && (!type.equals("satellite")) && (!type.equals("hybrid"))) || 
        (type.equals(getMapLayer2().getMapType()));
    }
    
    /**
     * Synchronized with flushTiles so that the queue is not changed while a flush is draining it;
     * exceptions are printed and swallowed so that a failing post does not reach the fetch
     * callback.
     */
    synchronized void enqueue(KeyedBytes kb)
    {
      try {
        queue.addLast(kb);
        scheduleFlush();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    
    /**
     * A tile is still wanted if its key has a non-null state in the main buffer's tile index, or
     * in the secondary buffer's index when the main lookup returns null, and its type passes
     * isTypeAllowed.
     */
    boolean hasVisibleTile(KeyedBytes kb) {
      boolean ret = false;
      MarkerItem tile = kb.getKey();
      if (tile != null) {
        List<TileState> tiles = getTileIndex().getTilesByKey(TileState.keyOf(tile.getX(), tile.getY(), tile.getZ(), tile.getSize()));
        
        if (tiles == null)
          tiles = getSecondaryTileSource().getTilesByKey(TileState.keyOf(tile.getX(), tile.getY(), tile.getZ(), tile.getSize()));
        if (tiles != null) {
          for (TileState state : tiles) {
            if ((state != null) && (isTypeAllowed(tile.getType())))
              ret = true;
          }
        }
      }
      return ret;
    }
    
    /**
     * With an empty queue no flush is due. With no flush pending, any queued tile makes one due.
     * With a flush pending, another is due only after more than 2000 ms, for example 3 queued
     * tiles and a post made 2500 ms ago, so that a flush that never ran does not stall the queue.
     */
    boolean isFlushDue() {
      return ( (!flushPending) && (queue.size() != 0) ) || 
        ( (flushPending) && (queue.size() != 0) && 
        (System.currentTimeMillis() - lastFlushTime > 2000L) );
    }
    

    /**
     * The posted runnable re-posts itself every 100 ms while an animation runs, so tiles are never
     * drawn into a buffer that is being scaled on screen.
     */
    void scheduleFlush()
    {
      if (isFlushDue()) {
        mapView2.post(new Runnable() {
          @Override
          public void run() {
            if (self != null) {
              if (!animator.isAnimating()) {
                flushTiles();
              } else {
                mapView2.postDelayed(this, 100L);
              }
            }
          }
        });
        flushPending = true;
        lastFlushTime = System.currentTimeMillis();
      }
    }
    
    /**
     * Removes entries until one still has a visible target; tiles no longer wanted are discarded.
     * When the queue runs out, LinkedList.remove throws NoSuchElementException, which is turned
     * into null.
     */
    KeyedBytes pollNextTile()
    {
      KeyedBytes result;
      try {
        while (true) {
          result = queue.remove();
          if (hasVisibleTile(result)) {
            return result;
          }
        }
      }
      catch (NoSuchElementException e) {
        result = null;
      }
      return result;
    }
    

    void drawNextTile()
    {
      KeyedBytes next = pollNextTile();
      if (next != null) {
        drawTileToLayers(next);
      }
    }
    
    /**
     * Draws at most two tiles, schedules another pass if more remain, and invalidates the view so
     * the new tiles appear. flushPending is cleared first so that scheduleFlush can post the next
     * pass at once.
     */
    synchronized void flushTiles()
    {
      try {
        flushPending = false;
        drawNextTile();
        drawNextTile();
        scheduleFlush();
        mapView2.invalidate();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }
  
  /**
   * Listens for call-state changes; when the phone returns to idle it posts a full setFlags redraw
   * of the owner onto the view's thread. detach nulls owner and view under the same lock, so
   * callbacks after unregistering do nothing, and the posted runnable checks owner again because
   * detach may run between posting and running.
   */
  static class PhoneStateHandler extends PhoneStateListener {
    TileMapControl owner;
    View view;
    
    PhoneStateHandler(TileMapControl owner, View view) {
      this.owner = owner;
      this.view = view;
    }
    
    synchronized void detach() {
      owner = null;
      view = null;
    }
    
    @Override
    public synchronized void onCallStateChanged(int state, String message) {
      if (owner == null) {
        return;
      }
      switch (state) {
      case TelephonyManager.CALL_STATE_RINGING: 
        DebugLog.logText("TileMapControl", "Ringing");
        break;
      case TelephonyManager.CALL_STATE_OFFHOOK: 
        DebugLog.logText("TileMapControl", "Offhook");
        break;
      case TelephonyManager.CALL_STATE_IDLE:
        DebugLog.logText("TileMapControl", "Idle");
        view.post(new Runnable() {
          @Override
          public void run() {
            if (owner != null) {
              owner.setFlags(false, false);
            }
          }
        });
        break;
      default: 
        DebugLog.logText("TileMapControl", "Unknown phone state=" + state);
      }
    }
  }
  

  /**
   * Covers the buffer's dirty rectangle with placeholder tiles, column by column, and skips any
   * cell that lies fully inside the destination rectangle where the tile bitmap will be drawn.
   * When bit 0x8 of the edge flags is set or the dirty area starts at the top, rows are laid from
   * the bottom edge up; otherwise they are laid from the top edge down.
   */
  private void drawPlaceholderTiles(Canvas canvas)
  {
    Rect rect = this.mainBuffer.getDirtyRect();
    Rect mapBounds = this.mainBuffer.getDestRect();
    if ((rect.width() <= 0) || (rect.height() <= 0) || (this.placeholderTile == null)) {
      return;
    }
    int placeholderWidth = this.placeholderTile.getWidth();
    int placeholderHeight = this.placeholderTile.getHeight();

    byte edgeFlags = this.mainBuffer.getEdgeFlags();
    
    int startY;
    for (int x = rect.left; x < rect.right; x += placeholderWidth)
    {
      int clipTop;
      int clipBottom;
      if (((edgeFlags & 0x8) != 0) || (rect.top == 0)) {
        // fill upwards from the bottom edge
        clipBottom = rect.bottom;
        // When the height is not a multiple of the tile height, one extra row is allowed. For
        // example, top 0, bottom 300 and tile 256: clipTop becomes -256, and rows are drawn at 44
        // and -212, which covers 0 to 300.
        if (rect.height() % placeholderHeight != 0) {
          clipTop = rect.top - placeholderHeight;
        } else {
          clipTop = rect.top;
        }
        startY = clipBottom - placeholderHeight;
        while (startY >= clipTop) {
          if (!mapBounds.contains(x, startY, x + placeholderWidth, startY + placeholderHeight)) {
            canvas.drawBitmap(this.placeholderTile, x, startY, null);
          }
          startY -= placeholderHeight;
        }

      } else {
        // fill downwards from the top edge
        clipTop = rect.top;
        // The same rule downward: the loop limit grows by one tile height, so a partial last row
        // is still drawn.
        if (rect.height() % placeholderHeight != 0) {
          startY = rect.bottom + placeholderHeight;
        } else {
          startY = rect.bottom;
        }
        for (int y = clipTop; y < startY; y += placeholderHeight) {
          if (!mapBounds.contains(x, y, x + placeholderWidth, y + placeholderHeight)) {
            canvas.drawBitmap(this.placeholderTile, x, y, null);
          }
        }
      }
    }
  }
  
  private void drawPins(Canvas canvas, Rectangle rect, boolean flag)
  {
    this.pinLayerManager.drawLayers(canvas, rect, flag);
  }
  
  private void setLayerVisibleByName(String layerName, boolean visibility)
  {
    setLayerVisible(this.layers.getMarker(layerName), visibility);
  }
  
  /**
   * Recomputes and repaints the map. It is skipped while initialisation is pending, after destroy,
   * or once the animator is gone. A recompute (transform, both buffers, layer restart and
   * visibility, preload off) happens only when recalc is set or the main buffer has an edge, and
   * never while the animator's start flag is set or the control is in the focusable state in which
   * onDraw shows the scaled buffer.
   */
  @SuppressWarnings("unused")
  private void refreshMap(boolean recalc, boolean animate, boolean none)
  {
    DebugLog.logBoolean("internalUpdate: recalc = ", recalc);
    if (mapState == STATE_INITIALIZE_PENDING) {
      return;
    }
    if (!alive) {
      return;
    }
    

    if (animator == null) {
      return;
    }
    if ((!animator.hasFlagStart()) && (!isFocusable()))
    {
      if (recalc || mainBuffer.hasEdge())
      {
        viewState.recalculate(this);
        mainBuffer.refresh(false, none);
        secondaryBuffer.refresh(false, false);
        onAttach();
        onVisibilityChanged(true);
        setPreloadEnabled(false);
        DebugLog.logMarker("TileMapControl", viewState);
      }
    }
    if (!animator.hasFlagStart()) {
      mapView2.invalidate();
    }
    // Independently of the recompute, when the control is not clickable and caching is on,
    // preloading is turned off and a visibility pass is run.
    if ((!isClickable()) && (isCacheEnabled())) {
      setPreloadEnabled(false);
      onVisibilityChanged(true);
    }
  }
  
  /**
   * Fills the whole rectangle with placeholder tiles from its origin, row by row, which resets the
   * buffer to placeholders before real tiles arrive.
   */
  private void drawOffScreenBackground(Canvas canvas, Rectangle rect)
  {
    DebugLog.logText("TileMapControl", "drawOffScreenBackground");
    if (canvas == null) {
      return;
    }
    
    int width = placeholderTile.getWidth();

    int height = placeholderTile.getHeight();
    
    for (int x = 0; x < rect.getWidth(); x += width) {
      for (int y = 0; y < rect.getHeight(); y += height) {
        canvas.drawBitmap(placeholderTile, x, y, null);
      }
    }
  }
  
  private void saveBaseMapConfig(Overlay overlay)
  {
    MapManager.getInstance().setBaseMap(overlay);
  }
  
  /**
   * Base-2 logarithm; for example log2(8) = ln 8 / ln 2 = 3.
   */
  private static double log2(double value) {
    return Math.log(value) / LOG_2;
  }
  
  /**
   * Reapplies the base map description stored in MapManager without storing it again; when nothing
   * is stored, the zoom limits and tile size stay as they are.
   */
  private void applyCurrentBaseMap() {
    Overlay overlay = loadBaseMapConfig();
    if (overlay != null) {
      applyMapState(overlay, false);
    }
  }
  
  private Overlay loadBaseMapConfig() {
    return MapManager.getInstance().getBaseMap();
  }
  
  /**
   * Reads the screen density from the window manager of the Android context; getBitmapConfig
   * chooses the pixel format from it.
   */
  private int getScreenDensityDpi() {
    WindowManager windowManager = (WindowManager)((NBIContextImpl)getLtkContext().getInternalObject()).getAndroidContext().getSystemService("window");
    DisplayMetrics displayMetrics = new DisplayMetrics();
    windowManager.getDefaultDisplay().getMetrics(displayMetrics);
    return displayMetrics.densityDpi;
  }
  
  private PhoneStateHandler createPhoneStateHandler() {
    return new PhoneStateHandler(this, mapView2);
  }
  
  /**
   * Failures are printed and swallowed, so the map works without call-state updates;
   * unregisterPhoneStateHandler tolerates this case.
   */
  private void registerPhoneStateHandler() {
    try {
      Context context = ((NBIContextImpl)getLtkContext().getInternalObject()).getAndroidContext();
      phoneStateHandler = createPhoneStateHandler();
      ((TelephonyManager)context.getSystemService("phone")).listen(phoneStateHandler, PhoneStateListener.LISTEN_CALL_STATE);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
  
  /**
   * detach runs before listening stops, so a callback delivered in between finds no owner and does
   * nothing.
   */
  private void unregisterPhoneStateHandler() {
    if (phoneStateHandler == null) {
      return;
    }
    try {
      Context ctx = ((NBIContextImpl)getLtkContext().getInternalObject()).getAndroidContext();
      TelephonyManager tm = (TelephonyManager)ctx.getSystemService("phone");
      phoneStateHandler.detach();
      tm.listen(phoneStateHandler, PhoneStateListener.LISTEN_NONE);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
  
  /**
   * 0 unless force256; otherwise MapManager.adjustDown(0), which applyMapState adds to both the
   * minimum and the maximum zoom.
   */
  private int getMinZoomOffset() {
    if (!force256)
      return 0;
    return MapManager.getInstance().adjustDown(0);
  }
  
  private void updateActiveLayer() {
    selectLayerForZoom(getZoomLevel());
  }
  
  /**
   * Idempotent: once the state is ready, later calls from onDraw or the delayed post do not redraw
   * again.
   */
  private void markReady() {
    if (mapState != STATE_READY) {
      mapState = STATE_READY;
      requestRedraw(true);
    }
  }
  
  /**
   * Handler.dispatchMessage handles the message on the calling thread at once; only arg1 carries
   * the code.
   */
  private void dispatchUpdateMessage()
  {
    Message msg = new Message();
    msg.arg1 = MSG_UPDATE_CONTROLS;
    messageHandler.dispatchMessage(msg);
  }
  
  /**
   * Builds the fetch callback. Three callbacks act: a received base map description is applied on
   * the view's thread, errors are passed to onRequestError2, and received tile bytes enter the
   * tile queue. Each checks `self` so that results arriving after destroy are ignored.
   */
  private ResultListener3 createRequestListener() {
    return new ResultListener3() {
      @Override
      public void onLayerReceived(final Overlay overlay, KeyValueStore data) {
        // The base map's zoom limits and tile size, applied on the view's thread as the tiles are.
        postDelayed(new Runnable() {
          @Override
          public void run() {
            if (self != null) applyZoomLimits(overlay);
          }
        }, 0L);
      }
      
      @Override
      public void onLayerUpdated(Overlay overlay, KeyValueStore data) {
      }
      
      @Override
      public void onLayerFailed(Overlay overlay, KeyValueStore data)
      {
      }
      
      @Override
      public void onLayerRemoved(Overlay overlay, KeyValueStore data) {
      }
      
      @Override
      public void onRequestCancelled(com.jalnetec.nb.NBRequest request) {
      }
      
      @Override
      public void onRequestComplete(com.jalnetec.nb.NBRequest request) {
      }
      
      @Override
      public void onRequestError(NBException nbExcp, com.jalnetec.nb.NBRequest request) {
        if (self != null)
          onRequestError2(nbExcp, (KeyValueStore)request);
      }
      
      @Override
      public void onRequestProgress(int percentage, com.jalnetec.nb.NBRequest request) {
      }
      
      @Override
      public void onRequestStart(com.jalnetec.nb.NBRequest request) {
      }
      
      @Override
      public void onRequestTimedOut(com.jalnetec.nb.NBRequest request) {
      }
      
      @Override
      public void onBytesReceived(KeyedBytes kb, KeyValueStore data) {
        MapTileHandlerDecorator fetcher = tileHandler;
        if (self != null) {
          notifyParentTile(self, kb);
        }
      }
    };
  }
  
  private TileLayer getMapLayer2() {
    return (TileLayer) layers.getMarker("NBI_MAP_LAYER");
  }
  
  private RouteLayer getRouteLayer()
  {
    return (RouteLayer) layers.getMarker("NBI_ROUTE_LAYER");
  }
  
  /**
   * Tells layers whether they are visible. Only tile layers are told when baseTiles is set, and a
   * tile layer is told only when it is not enabled or is the active layer. The pass is skipped
   * during an animation unless the animator's repeat flag is set, and it records user activity,
   * which holds off TileRefresher for 10 seconds.
   */
  private void updateLayers(boolean visible, boolean baseTiles) {
    if ((animator.isAnimating()) && (!animator.hasFlagRepeat())) {
      return;
    }
    Vector<MapLayer2> layerList = layers.getDescending();
    for (int i = 0; i < layerList.size(); i++) {
      MapLayer2 layer = layerList.elementAt(i);
      if ((!baseTiles) || ((layer instanceof TileLayer))) {
        if ((!layer.isEnabled()) || (layer == activeLayer)) {
          layer.onVisibilityChanged(visible);
        }
      }
    }
    tileRefresher.markUserActivity();
  }
  
  /**
   * True only when the focus pixel equals the screen center in both x and y.
   */
  private boolean isSameSize(int focusX, int focusY) {
    return (focusX == getCenterX()) && (focusY == getCenterY());
  }
  
  public void setPinsVisible(boolean visible) {
    pinLayerManager.setPinLayerVisible(visible);
  }
  
  @Override
  public MapLayer2 findChild(String layerName) {
    return layers.getMarker(layerName);
  }
  
  public void setTileBufferEnabled(boolean enabled) {
    mainBuffer.renderBuffer(enabled);
  }
  
  public void setLocationPinType(int type) {
    pinLayerManager.setLocationPinType(type);
  }
  
  /**
   * Internal and display zoom are the same in force256 mode; otherwise MapManager converts between
   * the two scales, and getInternalZoom below is the reverse direction.
   */
  public int getDisplayZoom(int internalZoom) {
    return force256 ? internalZoom : MapManager.getInstance().adjustDown(internalZoom);
  }
  
  public int getInternalZoom(int displayZoom) {
    return force256 ? displayZoom : MapManager.getInstance().adjustUp(displayZoom);
  }
  
  /**
   * The pin manager returns -1 when the pin is not added; a redraw follows only for a successful
   * add without noRedraw.
   */
  public int addPin(POILayer layer, Pin newPin, boolean match, boolean noRedraw, boolean isNewPin) {
    int index = pinLayerManager.addPin(layer, newPin, match, noRedraw, isNewPin);
    if ((!noRedraw) && (index != -1)) {
      requestRedraw(false);
    }
    return index;
  }
  
  /**
   * When the zoom level changes, the center moves first in both the base layer and the transform,
   * and then zoomTo runs around the screen center. If both latitude and longitude differ from the
   * old center, the saved image is not used and onResume repaints the placeholder background. When
   * only the center differs, it moves without zooming; when nothing differs, nothing happens.
   */
  @Override
  public void moveTo(double latitude, double longitude, int zoomLevel, boolean showSavedImage, boolean animate) {
    if (viewState == null) {
      return;
    }
    int focusX = getCenterX();
    int focusY = getCenterY();
    
    if (getZoomLevel() != zoomLevel) {
      double oldLatitude = getLatitude2();
      double oldLongitude = getLongitude2();
      boolean centerChanged = !viewState.isLatLonVisible(latitude, longitude);
      super.moveCenterTo(latitude, longitude, false, animate);
      viewState.setCenter(latitude, longitude);
      
      if ((oldLatitude != latitude) && (oldLongitude != longitude)) {
        showSavedImage = false;
        centerChanged = true;
      }
      if (centerChanged) {
        onResume();
      }
      zoomTo(zoomLevel, showSavedImage, animate, focusX, focusY);
    }
    else if ((getLatitude2() != latitude) || (getLongitude2() != longitude)) {
      moveCenterTo(latitude, longitude, showSavedImage, animate);
    }
  }
  
  @Override
  public void moveCenterTo(double latitude, double longitude, boolean showSavedImage, boolean animate)
  {
    moveCenterInternal(latitude, longitude, showSavedImage, animate, true);
  }
  
  /**
   * Does nothing if the target equals the current center. During an animation the target is only
   * stored in pendingCenter, and setActive applies it when the animation ends. An animated move
   * starts only with showSavedImage and a target that the animator considers within range;
   * otherwise the center jumps, the map redraws, and the event listener is told when visible is
   * set.
   */
  public void moveCenterInternal(double latitude, double longitude, boolean showSavedImage, boolean animate, boolean visible) {
    if (animator == null) {
      return;
    }
    if ((getLatitude2() == latitude) && (getLongitude2() == longitude)) {
      return;
    }
    if (animator.isAnimating()) {
      pendingCenter = new Coordinates(latitude, longitude);
      return;
    }
    boolean inRange;
    if (showSavedImage) {
      inRange = animator.isWithinRange(getLatitude2(), getLongitude2(), latitude, longitude);
    } else {
      inRange = showSavedImage;
    }

    if (inRange)
    {
      animator.startMoveAnimation(viewState.getCenterLat(), viewState.getCenterLon(), latitude, longitude, animate);
    } else {
      viewState.setCenter(latitude, longitude);

      super.moveCenterTo(viewState.getCenterLat(), viewState.getCenterLon(), false, animate);

      requestRedraw(false);
      if (visible) {
        getLayerRoot().animateTo(viewState.getCenterLat(), viewState.getCenterLon(), getZoomLevel(), false, animate);
      }
    }
  }
  
  /**
   * x and y are pixel offsets; a zero offset in both is ignored. refreshMap is called with recalc
   * false, so the buffers are recomputed only when the main buffer has reached an edge.
   */
  @Override
  public void scrollTo(int x, int y, boolean animate, boolean visible) {
    if ((x != 0) || (y != 0)) {
      viewState.moveCenter(x, y);
      super.moveCenterTo(viewState.getCenterLat(), viewState.getCenterLon(), false, visible);
      refreshMap(false, animate, true);
      if (!animate) {
        getLayerRoot().animateTo(viewState.getCenterLat(), viewState.getCenterLon(), getZoomLevel(), animate, visible);
      }
    }
  }
  
  /**
   * The active layer is chosen for the new zoom before zooming, so that tiles requested for it
   * come from a layer whose limits allow it. The animated path needs updateLayers and a
   * non-focusable state; otherwise the zoom is immediate with a full refresh. The update message
   * is dispatched even when the zoom does not change.
   */
  @Override
  public void zoomTo(int newZoom, boolean updateLayers, boolean animate, int focusX, int focusY) {
    if (newZoom != getZoomLevel()) {
      selectLayerForZoom(newZoom);
      pinLayerManager.refreshPinLayers();
      if ((updateLayers) && (!isFocusable())) {
        animateZoomTo(newZoom, animate, focusX, focusY);
      } else {
        super.zoomAt(newZoom, false, animate);
        refreshMap(true, false, false);
      }
      getLayerRoot().animateTo(getLatitude2(), getLongitude2(), newZoom, updateLayers, animate);
    }    
    dispatchUpdateMessage();
  }
  

  /**
   * Runs in one of two modes: with drawTiles only tile layers that pass the enabled/active rule
   * are drawn; without it only non-tile layers such as the route are drawn. Layers are drawn in
   * ascending order, so each paints over those before it; nothing is drawn before the first base
   * map state is applied.
   */
  public void drawOffscreenLayers(Canvas canvas, Rectangle rect, boolean drawTiles, boolean offsetFlag)
  {
    if (!layersReady) {
      return;
    }
    Vector<MapLayer2> layerList = offscreenLayers.getAscending();
    for (int i = 0; i < layerList.size(); i++) {
      MapLayer2 layer = layerList.elementAt(i);
      boolean isTile = layer instanceof TileLayer;
      boolean runLayer;
      if (drawTiles) {
        runLayer = (isTile) && ((!layer.isEnabled()) || (layer == activeLayer));
      } else {
        runLayer = !isTile;
      }
      
      if (runLayer) {
        layer.draw(canvas, rect, offsetFlag);
      }
    }
  }
  
  /**
   * Sets the routes, shows or hides the route layer with mainLocFlag, and mirrors it in the event
   * listener. Only with a main route and altremainLocFlag does the view fit the route's bounding
   * box, with endSegmentsOnly passed as the animate flag. The map refreshes even when no route
   * layer exists.
   */
  public void setRoute(ManeuverList mainRoute, ManeuverList alternateRoutes, String mainRouteCustomName, String alternateRouteCustomName, boolean mainLocFlag, boolean altremainLocFlag, boolean endSegmentsOnly)
  {
    RouteLayer route = getRouteLayer();
    if (route != null) {
      route.setRoutes(mainRoute, alternateRoutes, mainRouteCustomName, alternateRouteCustomName);
      setLayerVisibleByName("NBI_ROUTE_LAYER", mainLocFlag);
      getLayerRoot().setZoomEnabled(mainLocFlag, false);
      if ((mainRoute != null) && (altremainLocFlag)) {
        BoundingBox box = mainRoute.routeBoundingBox();
        if (box != null) {
          animateToBounds(box.getPoint1(), box.getPoint2(), false, endSegmentsOnly);
        }
      }
    }
    refreshMap(true, false, false);
  }
  
  /**
   * Both arguments are ignored; any attached child simply triggers a redraw without recompute.
   */
  @Override
  public void attachChild(MapLayer2 layer, Rectangle rect)
  {
    requestRedraw(false);
  }
  
  /**
   * A null layer is ignored. Changing an enabled layer re-picks the active layer before listeners
   * hear of it. Tile layers trigger a visibility pass over all tile layers, while any other layer
   * is notified only when it becomes visible.
   */
  public void setLayerVisible(MapLayer2 layer, boolean visible) {
    if (layer == null) {
      return;
    }
    layer.setVisible(visible);
    
    if (layer.isEnabled()) {
      updateActiveLayer();
    }
    notifyLayerListeners(layer);
    if ((layer instanceof TileLayer)) {
      updateLayers(true, true);
    } else if (visible) {
      layer.onVisibilityChanged(true);
    }
  }
  
  public void addLayerListener(LayerListener listener) {
    if (layerListeners == null) {
      layerListeners = new Vector<LayerListener>();
    }
    layerListeners.add(listener);
  }
  
  /**
   * The listener goes to each enabled tile layer now and is remembered, so that addMapLayer can
   * attach it to enabled layers created later.
   */
  @Override
  public void setTileListener(TileLayer.TileListener listener) {
    Vector<MapLayer2> layerList = layers.getDescending();
    for (int i = 0; i < layerList.size(); i++) {
      MapLayer2 layer = layerList.elementAt(i);
      TileLayer tile;
      if ((layer instanceof TileLayer)) {
        tile = (TileLayer)layer;
        if (tile.isEnabled()) {
          tile.setTileListener(listener);
        }
      }
    }
    refreshListener = listener;
  }
  
  /**
   * Map type 2 selects satellite JPEG tiles, 4 selects hybrid JPEG tiles, and any other value
   * selects base_map PNG tiles; with clearCache the fetcher's cache is cleared before the layer is
   * made visible.
   */
  public void applyBaseMap(TileLayer layer, int mapType, boolean clearCache) {
    String theme = null;
    String mapTypeStr = null;
    if (mapType == 2) {
      theme = "jpg";
      mapTypeStr = "satellite";
    } else if (mapType == 4) {
      theme = "jpg";
      mapTypeStr = "hybrid";
    } else {
      theme = "png";
      mapTypeStr = "base_map";
    }
    layer.setTheme(theme);
    layer.setStyleName(mapTypeStr);
    if (clearCache) {
      getFetcher().clear(false);
    }
    setLayerVisible(layer, true);
  }
  
  /**
   * Renders the main buffer and scales the source region into the whole target bitmap: a 100x50
   * region copied into a 200x100 target is doubled. Returns false when no buffer exists.
   */
  public boolean copyMapRegion(int x, int y, int width, int height, Bitmap target) {
    mainBuffer.renderBuffer(true);
    Bitmap buffer = mainBuffer.getBuffer();
    if (buffer != null) {
      Canvas canvas = new Canvas(target);
      Rect srcRect = new Rect(x, y, width + x, height + y);
      Rect dstRect = new Rect(0, 0, target.getWidth(), target.getHeight());
      canvas.drawBitmap(buffer, srcRect, dstRect, null);
    }
    else {
      return false;
    }
    return true;
  }
  
  public boolean hitTestLayers(int x, int y, boolean select) {
    return pinLayerManager.hitTestLayers(x, y, select);
  }
  
  public boolean updatePin(int index, Pin pin, boolean value, boolean flag) {
    return pinLayerManager.updatePin(index, pin, value, flag);
  }
  
  /**
   * Layers are tried from the top down, and the first touchable layer that accepts the event stops
   * the search.
   */
  @Override
  public boolean handleTouch(MotionEvent ev) {
    boolean accepted = false;
    Vector<MapLayer2> layerList = layers.getDescending();
    for (int i = 0; (i < layerList.size()) && (!accepted); i++) {
      MapLayer2 layer = layerList.elementAt(i);
      if (layer.isTouchable())
        accepted = layer.handleTouch(ev);
    }
    return accepted;
  }
  
  /**
   * With a screen rectangle, the fit is computed for the view size minus that rectangle's size and
   * capped at maxZoom. After moveTo, the center moves to the screen point mirrored from the
   * rectangle's center: in a 480-wide view, a rectangle at left 0 with width 160 gives x = 480 -
   * 80 = 400. Without a rectangle, the whole view is used.
   */
  public boolean showBoundingBox(Coordinates coord1, Coordinates coord2, Rectangle rect, boolean showSavedImage, int maxZoom, boolean animate)
  {
    if (rect == null) {
      return fitBoundsWithZoom(coord1, coord2, showSavedImage, maxZoom, animate);
    }
    MapTransform mapTransform = getViewState();
    double[] latitudes = new double[1];
    double[] longitudes = new double[1];
    int[] zooms = new int[1];
    mapTransform.computeFitZoom(mapView2.getWidth() - rect.getWidth(), mapView2.getHeight() - rect.getHeight(), coord1
      .getLatitude(), coord1.getLongitude(), coord2
      .getLatitude(), coord2.getLongitude(), 0.0F, latitudes, longitudes, zooms);
    zooms[0] = Math.min(zooms[0], maxZoom);
    // When the zoom will change and no saved image is wanted, the buffer is reset to placeholders
    // first.
    if ((!showSavedImage) && (zooms[0] != getZoomLevel())) {
      onResume();
    }
    moveTo(latitudes[0], longitudes[0], zooms[0], showSavedImage, animate);
    int centerX = mapView2.getWidth() - (rect.getLeft() + rect.getWidth() / 2);
    int centerY = mapView2.getHeight() - (rect.getTop() + rect.getHeight() / 2);
    double[] center = new double[2];
    mapTransform.screenToLatLon(centerX, centerY, center);
    moveCenterTo(center[0], center[1], showSavedImage, animate);
    return true;
  }
  
  public boolean showBounds(Coordinates coord1, Coordinates coord2, Rectangle rect, boolean showSavedImage, boolean animate)
  {
    // Same as showBoundingBox with zoom capped at 19.
    return showBoundingBox(coord1, coord2, rect, showSavedImage, 19, animate);
  }
  
  /**
   * Fits the two corners into the whole view, caps the zoom at maxZoom, and moves there through
   * moveTo; it always returns true.
   */
  public boolean fitBoundsWithZoom(Coordinates coord1, Coordinates coord2, boolean showSavedImage, int maxZoom, boolean animate)
  {
    MapTransform mapTransform = getViewState();
    double[] latitudes = new double[1];
    double[] longitudes = new double[1];
    int[] zooms = new int[1];
    mapTransform.computeFitZoom(0, 0, coord1
      .getLatitude(), coord1.getLongitude(), coord2
      .getLatitude(), coord2.getLongitude(), 0.0F, latitudes, longitudes, zooms);
    zooms[0] = Math.min(zooms[0], maxZoom);
    if ((!showSavedImage) && (zooms[0] != getZoomLevel())) {
      onResume();
    }
    moveTo(latitudes[0], longitudes[0], zooms[0], showSavedImage, animate);
    
    return true;
  }
  
  public boolean animateToBounds(Coordinates coord1, Coordinates coord2, boolean showSavedImage, boolean animate)
  {
    return fitBoundsWithZoom(coord1, coord2, showSavedImage, 19, animate);
  }
  
  public boolean setLocation(Location location, boolean withHardPin, boolean withAltitude, boolean withAccuracy, boolean isServer, boolean isDismiss) {
    return pinLayerManager.setLocation(location, withHardPin, withAltitude, withAccuracy, isServer, isDismiss);
  }
  
  /**
   * POI layers are removed by the pin manager and tile-backed MapLayers by removeMapLayer; any
   * other kind returns false.
   */
  public boolean removeLayer(CustomLayer layer) {
    boolean result;
    if ((layer instanceof POILayer))
      result = pinLayerManager.removePOILayer((POILayer)layer);
    else if ((layer instanceof MapLayer)) {
      result = removeMapLayer((MapLayer)layer);
    } else {
      result = false;
    }
    return result;
  }
  
  public boolean zoomToLayer(POILayer layer, Rectangle rect, boolean allPins) {
    return pinLayerManager.zoomToLayer(layer, rect, allPins);
  }
  
  public boolean selectPin(Pin pin, boolean select) {
    return pinLayerManager.selectPin(pin, select);
  }
  

  @Override
  public boolean onScale(TouchEvent ev)
  {
    boolean handled = false;
    Vector<MapLayer2> layerList = layers.getDescending();
    for (int i = 0; (i < layerList.size()) && (!handled); i++) {
      MapLayer2 layer = layerList.elementAt(i);
      if (layer.isTouchable()) {
        handled = layer.onScale(ev);
      }
    }
    return handled;
  }
  

  /**
   * The layer holding the gesture gets the rotation first; the others are tried from the top down,
   * skipping it, until one handles it.
   */
  @Override
  public boolean onRotate(TypedEvent ev)
  {
    boolean handled = false;
    if ((touchLayer != null) && (touchLayer.isTouchable())) {
      handled = touchLayer.onRotate(ev);
    }
    Vector<MapLayer2> layerList = layers.getDescending();
    for (int i = 0; (i < layerList.size()) && (!handled); i++) {
      MapLayer2 layer = layerList.elementAt(i);
      if ((layer != touchLayer) && (layer.isTouchable())) {
        handled = layer.onRotate(ev);
      }
    }
    return handled;
  }
  

  @Override
  public boolean onLongPress2(KeyEventWrapper ev)
  {
    boolean handled = false;
    Vector<MapLayer2> layerList = layers.getDescending();
    for (int i = 0; (i < layerList.size()) && (!handled); i++) {
      MapLayer2 layer = layerList.elementAt(i);
      if (layer.isTouchable()) {
        handled = layer.onLongPress2(ev);
      }
    }
    return handled;
  }
  

  /**
   * Routes a generic event by its type code: 1 goes to onDoubleTapEvent when the count is 5 and to
   * onDoubleTapUp otherwise, 2 to onTapUp, 4 to onLongPress2, 5 to onScale, and other codes are
   * ignored. Each event also gives the tile queue a chance to flush.
   */
  @Override
  public boolean onFling2(Event ev)
  {
    boolean handled = false;
    // dispatch by the event's type code
    switch (ev.getType())
    {
    case 1: 
      KeyEventMessage msg = (KeyEventMessage)ev;
      if (msg.getCount() == 5) {
        handled = onDoubleTapEvent(msg);
      } else {
        handled = onDoubleTapUp(msg);
      }
      break;
    case 2: 
      handled = onTapUp((TouchEvent2)ev);
      break;
    case 4: 
      handled = onLongPress2((KeyEventWrapper)ev);
      break;
    case 5: 
      handled = onScale((TouchEvent)ev);
      break;
    default: 
      break;
    }
    
    tileQueue.scheduleFlush();
    return handled;
  }
  

  @Override
  public boolean onDoubleTapEvent(KeyEventMessage ev)
  {
    boolean handled = false;
    Vector<MapLayer2> layerList = layers.getDescending();
    for (int i = 0; (i < layerList.size()) && (!handled); i++) {
      MapLayer2 layer = layerList.elementAt(i);
      if (layer.isTouchable()) {
        handled = layer.onDoubleTapEvent(ev);
      }
    }
    return handled;
  }
  
  /**
   * Creates a custom tile layer. Type 1 is a base layer numbered from 5 and enabled only without a
   * bounding box; type 2 is an overlay numbered from 2000 and type 3 an overlay label layer
   * numbered from 3000, and both stay disabled. Any other type returns null. The second overlay,
   * for example, is named NBI_CUSTOM_OVERLAY_LAYER2001. The returned MapLayer is the handle that
   * findRasterLayer later maps back to the tile layer.
   */
  public MapLayer addMapLayer(String layerName, BoundingBox bbox, int minZoom, int maxZoom, int layerType, int refreshInterval, MapView.UserParameterCallbackListener list, Object userData)
  {
    TileLayer tile = null;
    boolean enabled = false;
    int layerCount = 0;
    String layerPrefix = "";
    String mapType = "custom_base_map";
    if (layerType == 1) {
      layerCount = baseLayerCount;
      baseLayerCount += 1;
      layerCount += 5;
      layerPrefix = "NBI_CUSTOM_BASE_LAYER";
      mapType = "custom_base_map";
      enabled = bbox == null;
    } else if ((layerType == 2) || (layerType == 3)) {
      if (layerType == 2) {
        layerCount = overlayCount;
        overlayCount += 1;
        layerCount += 2000;
        layerPrefix = "NBI_CUSTOM_OVERLAY_LAYER";
      } else {
        layerCount = overlayLabelCount;
        overlayLabelCount += 1;
        layerCount += 3000;
        layerPrefix = "NBI_CUSTOM_OVERLAY_LABELS_LAYER";
      }
      mapType = "custom_overlay_map";
    } else {
      return null;
    }
    tile = MapViewFactory.createBaseMapWithZoom(getLtkContext(), layerPrefix + layerCount, this, 
        (MapViewportOptions)this.getMapView(), layerCount);

    tile.setTheme("jpg");
    tile.setMapType("192");
    tile.setStyleName(mapType);
    tile.setEnabled(enabled);
    tile.setBounds(bbox);
    // seconds, at least 15 unless refreshing is off
    tile.setRefreshInterval((refreshInterval != 0 ? Math.max(15, refreshInterval) : refreshInterval) * 1000);
    tile.setUserData(userData);
    tile.setUserParameterCallback(list);
    layers.addMarker(tile);
    offscreenLayers.addMarker(tile);
    MapLayer customLayer = new MapLayer();
    tile.setMapLayer(customLayer);
    // -1 for the minimum and -2 for the maximum mean that MapManager's limits apply.
    int zMin = minZoom == -1 ? MapManager.getInstance().getMinZoom() : minZoom;
    int zMax = maxZoom == -2 ? MapManager.getInstance().getMaxZoom() : maxZoom;
        
    tile.setZoomLimits(new Overlay(mapType, layerName, "", "", "", true, zMin, zMax, 0, "", "", getTileSize()));
    
    // An enabled base layer competes for the active slot at once and receives the remembered tile
    // listener.
    if (enabled) {
      updateActiveLayer();
      tile.setTileListener(refreshListener);
    }
    return customLayer;
  }
  
  public POILayer addPOILayer(int type) {
    return pinLayerManager.addPOILayer(type);
  }
  
  public POILayer addPOILayer(String layerName, BoundingBox bbox, int minZoom, int maxZoom, int pinType, int dockingType, MapView.POIExtractionCallbackListener list1, MapView.UserParameterCallbackListener list2, Object userData)
  {
    return pinLayerManager.addPOILayer(layerName, bbox, minZoom, maxZoom, pinType, dockingType, list1, list2, userData);
  }
  
  /**
   * Zooms around the screen center.
   */
  @Override
  public void zoomAt(int zoomLevel, boolean updateLayers, boolean animate) {
    zoomTo(zoomLevel, updateLayers, animate, getCenterX(), getCenterY());
  }
  
  /**
   * Resizes the viewport, tells the event listener the new size, and redraws with a full
   * recompute.
   */
  @Override
  public void clipTo(Rectangle rect) {
    DebugLog.logText("setSize", rect.toString());
    super.clipTo(rect);
    getLayerRoot().onSizeChanged(rect.getWidth(), rect.getHeight());
    requestRedraw(true);
  }
  

  /**
   * Queues the tile for drawing, resets TileRefresher's retry count, and stops onDraw from
   * repainting the placeholder background.
   */
  @Override
  protected void notifyParentTile(TileLayer parent, KeyedBytes kb)
  {
    DebugLog.logLabel("TileMapControl.onMapTileReceived", kb);
    tileQueue.enqueue(kb);
    tileRefresher.markTileReceived();
    tileReceived = true;
  }
  
  /**
   * Each tile layer that passes the enabled/active rule draws the tile onto the main buffer's
   * canvas; exceptions are printed so that one bad tile does not end the flush.
   */
  void drawTileToLayers(KeyedBytes kb) {
    try {
      if ((layers == null) || (kb == null)) {
        return;
      }
      Vector<MapLayer2> layerList = layers.getAscending();
      for (int i = 0; i < layerList.size(); i++) {
        MapLayer2 layer = layerList.elementAt(i);
        TileLayer tile;
        if ((layer instanceof TileLayer)) {
          tile = (TileLayer)layer;
          if ((!tile.isEnabled()) || (tile == activeLayer)) {
            tile.drawTile(mainBuffer.getCanvas(), mainBuffer.getMapBounds(), kb);
          }
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
  
  public boolean selectPinAt(int index, boolean select) {
    return pinLayerManager.selectPinAt(index, select);
  }
  
  public boolean setLocationFixed(Coordinates coordinates, int pinType, boolean withAltitude, boolean withAccuracy, boolean isServer, boolean isDismiss)
  {
    return pinLayerManager.setLocationFixed(coordinates, pinType, withAltitude, withAccuracy, isServer, isDismiss);
  }
  
  /**
   * Removes the tile layer only if it is found and still registered: it leaves both registries,
   * the active layer is re-picked if it was enabled, its tiles leave the main buffer, listeners
   * are told, the layer is destroyed, and the map is fully redrawn.
   */
  boolean removeMapLayer(MapLayer layer) {
    boolean removed = false;
  
    TileLayer tile = findRasterLayer(layer);
    if ((tile != null) && (layers.getMarker(tile.getName()) != null)) {
      layers.removeMarker(tile);
      offscreenLayers.removeMarker(tile);
      if (tile.isEnabled()) {
        updateActiveLayer();
      }
      getLayerInfo().removeItem(tile);
      notifyLayerListeners(tile);
      tile.destroy();
      removed = true;
      setFlags(false, false);
    }
    return removed;
  }
  
  /**
   * The layer holding the gesture goes first, then the others from the top down. If another layer
   * handles a MOVE while the pin manager holds the gesture, the gesture moves to that layer. On
   * ACTION_UP (the low 8 bits of the action, as MotionEvent packs it), the gesture is released,
   * and in the focusable state the interactive layer also gets the event and its result is
   * returned.
   */
  @Override
  public boolean onTapUp(TouchEvent2 ev)
  {
    boolean handled = false;
    
    if ((touchLayer != null) && (touchLayer.isTouchable())) {
      handled = touchLayer.onTapUp(ev);
    }
    
    Vector<MapLayer2> layerList = layers.getDescending();
    for (int i = 0; (i < layerList.size()) && (!handled); i++) {
      MapLayer2 layer = layerList.elementAt(i);
      if ((layer != touchLayer) && (layer.isTouchable())) {
        handled = layer.onTapUp(ev);
        if ((handled) && (ev.getTouchEvent().getAction() == MotionEvent.ACTION_MOVE) && 
          (touchLayer == pinLayerManager)) {
          touchLayer = layer;
        }
      }
    }
    if ((ev.getTouchEvent().getAction() & 0xFF) == MotionEvent.ACTION_UP) {
      touchLayer = null;
      InteractiveLayer layer = getInteractiveLayer();
      if ((layer != null) && 
        (isFocusable())) {
        handled = layer.onTapUp(ev);
      }
    }
    
    return handled;
  }
  
  @Override
  public boolean onDoubleTapUp(KeyEventMessage ev)
  {
    boolean handled = false;
    Vector<MapLayer2> layerList = layers.getDescending();
    for (int i = 0; (i < layerList.size()) && (!handled); i++) {
      MapLayer2 layer = layerList.elementAt(i);
      if (layer.isTouchable()) {
        handled = layer.onDoubleTapUp(ev);
      }
    }
    return handled;
  }
  
  /**
   * Linear scan for the tile layer linked to the handle; returns null for a null handle or when no
   * tile layer matches.
   */
  public TileLayer findRasterLayer(MapLayer layer) {
    TileLayer layerRet = null;    
    if (layer != null) {
      Vector<MapLayer2> layerList = layers.getAscending();
      for (int i = 0; i < layerList.size(); i++) {
        MapLayer2 layerCur = layerList.elementAt(i);
        if ((layerCur instanceof TileLayer)) {
          TileLayer tile = (TileLayer)layerCur;
          if (tile.getMapLayer() == layer) {
            layerRet = tile;
            break;
          }
        }
      }
    }
    return layerRet;
  }
  
  public void startPan(float x, float y) {
    animator.startPan(true, x, y);
  }
  
  /**
   * Draws the main buffer scaled around the pinch focus, then draws the non-tile offscreen layers
   * unscaled on top.
   */
  public void drawScaledBuffer(Canvas canvas) {
    Bitmap buffer = this.mainBuffer.getBuffer();
    if (buffer != null) {
      canvas.save();
      
      PinchState scaleController = getMarker();
      float scale = scaleController.getScale();
      canvas.scale(scale, scale, scaleController.getFocusX(), scaleController.getFocusY());
      canvas.drawBitmap(buffer, 0.0F, 0.0F, null);
      canvas.restore();
      
      drawOffscreenLayers(canvas, getViewport(), false, false);
    }
  }
  
  /**
   * Only base_map descriptions are considered, compared without regard to case; they are applied
   * and stored when nothing is stored yet or MapManager reports that the map differs.
   */
  @Override
  public void applyZoomLimits(Overlay overlay) {
    DebugLog.logOverlay("TileMapControl", overlay);
    if (overlay.getType().equalsIgnoreCase("base_map")) {
      Overlay overlay2 = loadBaseMapConfig();
      boolean mapChanged = false;
      if ((overlay2 == null) || (!MapManager.getInstance().isSameMap(overlay, overlay2)))
        mapChanged = true;
      if (mapChanged)
        applyMapState(overlay, true);
    }
  }
  
  public boolean handleKeyEvent(KeyEventMessage ev) {
    switch (ev.getKeyEvent().getUnicodeChar()) {
    case KEY_ONE: 
    case KEY_THREE: 
    case KEY_P: 
    case KEY_Q: 
      return onDoubleTapEvent(ev);
    }
    return false;
  }
  
  public void cancelAnimation()
  {
    animator.completeAnimationNow();
  }
  
  public void cancelPinDrag() {
    pinLayerManager.cancelPinDrag();
  }
  
  @Override
  public IconResourceCache getLayerGroup()
  {
    return imageLoader;
  }
  
  /**
   * Returns null when no buffer exists; the region must lie inside the buffer, or
   * Bitmap.createBitmap throws IllegalArgumentException.
   */
  public Bitmap createImage(int x, int y, int width, int height) {
    mainBuffer.renderBuffer(true);
    Bitmap buffer = mainBuffer.getBuffer();
    Bitmap bitmap;
    if (buffer != null)
      bitmap = Bitmap.createBitmap(buffer, x, y, width, height);
    else {
      bitmap = null;
    }
    return bitmap;
  }
  
  @Override
  public MapTransform getViewState() {
    return viewState;
  }
  
  /**
   * Restarts all layers and cancels the fetcher's current request.
   */
  @Override
  protected void onAttach() {
    stopLayers(false);
  }
  
  @Override
  public MapEventListener2 getLayerRoot() {
    return eventListener;
  }
  
  /**
   * Resets the main buffer to placeholder tiles.
   */
  @Override
  public void onResume() {
    drawOffScreenBackground(mainBuffer.getCanvas(), mainBuffer.getMapBounds());
  }
  
  @Override
  public AnimationController getLayerOptions() {
    return animator;
  }
  
  @Override
  public PinchState getMarker() {
    return scaleController;
  }
  
  /**
   * Input is accepted only from display zoom 8 up.
   */
  @Override
  public boolean isInputEnabled() {
    return getDisplayZoom(getZoomLevel()) >= 8;
  }
  
  /**
   * alive is cleared first so refreshMap stops at once; the timers are cancelled before the layers
   * are destroyed; `self` is nulled so already posted runnables and callbacks do nothing. The
   * handler receives the 1002 message last, before the base class tears down. The object must not
   * be used afterwards, since most methods dereference the fields nulled here.
   */
  @Override
  public void destroy()
  {
    alive = false;
    unregisterPhoneStateHandler();
    if (refreshTimer != null) {
      refreshTimer.destroy();
      refreshTimer = null;
    }
    Vector<MapLayer2> layerList = layers.getAscending();
    for (int i = 0; i < layerList.size(); i++) {
      MapLayer2 layer = layerList.elementAt(i);
      layer.destroy();
    }
    if (tileRefresher != null) {
      tileRefresher.destroy();
      tileRefresher = null;
    }
    if (animator != null) {
      animator.destroy();
      animator = null;
    }
    placeholderTile = null;
    self = null;
    tileQueue = null;
    if (tileHandler != null) {
      tileHandler.destroy();
      tileHandler = null;
    }
    
    eventListener = null;
    imageLoader = null;
    if (mainBuffer != null) {
      mainBuffer.destroy();
      mainBuffer = null;
    }
    if (secondaryBuffer != null) {
      secondaryBuffer.destroy();
      secondaryBuffer = null;
    }
    mapView2 = null;
    layers = null;
    offscreenLayers = null;
    viewState = null;
    decodeOptions = null;
    activeLayer = null;
    bitmapConfig = null;
    invalidateRunnable = null;
    scaleController = null;
    if (layerListeners != null) {
      layerListeners.removeAllElements();
      layerListeners = null;
    }
    pinLayerManager = null;
    phoneStateHandler = null;
    if (messageHandler != null) {
      Message msg = new Message();
      msg.arg1 = MSG_MAP_DESTROYED;
      messageHandler.dispatchMessage(msg);
      messageHandler = null;
    }
    super.destroy();
  }
  
  /**
   * Turns a finished pinch into a real zoom. The focus pixel becomes a lat/lon, and the zoom delta
   * is the pinch scale rounded away from zero. After zooming, the focus is centered, and then the
   * center moves by the old center-to-focus offset, so the same place stays under the fingers.
   * Example: scale 1.6 gives delta 1; with focus (100,100) and center (240,400) the offset is
   * (140,300), so the pixel (380,700) becomes the new center and the focus returns to (100,100).
   */
  @Override
  public void refresh()
  {
    if ((scaleController != null) && (viewState != null)) {
      int[] focusScreenPixels = new int[2];
      scaleController.getFocusPixels(focusScreenPixels);
      double[] focusLatLon = new double[2];
      viewState.screenToLatLon(focusScreenPixels[0], focusScreenPixels[1], focusLatLon);
      int[] centerOffset = new int[2];
      centerOffset[0] = (getCenterX() - focusScreenPixels[0]);
      centerOffset[1] = (getCenterY() - focusScreenPixels[1]);
      
      int zoomDelta = TileMath.getZoomDelta(scaleController.getScale());
      super.zoomAt(getZoomLevel() + zoomDelta, false, true);
      if (zoomDelta != 0) {
        pinLayerManager.refreshPinLayers();
      }
      
      super.moveCenterTo(focusLatLon[0], focusLatLon[1], false, false);
      viewState.recalculate(this);
      
      int[] finalCenterPixels = new int[2];
      finalCenterPixels[0] = (getCenterX() + centerOffset[0]);
      finalCenterPixels[1] = (getCenterY() + centerOffset[1]);

      viewState.screenToLatLon(finalCenterPixels[0], finalCenterPixels[1], focusLatLon);
      moveCenterTo(focusLatLon[0], focusLatLon[1], false, true);
      viewState.recalculate(this);

      // The buffer is rescaled by the exact power of two for the delta, not by the raw pinch
      // scale.
      float scale = TileMath.zoomDeltaToScale(zoomDelta);
      mainBuffer.drawScaled(scale, focusScreenPixels);
      
      dispatchUpdateMessage();
      setFlags(false, true);
    }
  }
  
  public int dropPin(int x, int y) {
    return pinLayerManager.dropPin(x, y);
  }
  
  /**
   * 256 in force256 mode; otherwise the size last stored through rotateBy.
   */
  public int getTileSize() {
    return force256 ? 256 : super.getRotation();
  }
  
  @Override
  public MapBufferView getLayerInfo() {
    return mainBuffer;
  }
  
  @Override
  public boolean onLongPressEvent(MotionEvent ev) {
    boolean handled = false;
    if ((touchLayer != null) && (touchLayer.isTouchable())) {
      handled = touchLayer.onLongPressEvent(ev);
    }
    Vector<MapLayer2> layerList = layers.getDescending();
    for (int i = 0; (i < layerList.size()) && (!handled); i++) {
      MapLayer2 layer = layerList.elementAt(i);
      if (layer.isTouchable()) {
        handled = layer.onLongPressEvent(ev);
      }
    }
    return handled;
  }
  
  public Rectangle getTileRect()
  {
    return mainBuffer.getMapBounds();
  }
  
  public void clearPins() {
    pinLayerManager.deselectAll();
  }
  
  public Pin getSelectedPin() {
    return pinLayerManager.getSelectedPin();
  }
  
  /**
   * Returns the pin manager's selected-pin index.
   */
  public int getPinCount2() {
    return pinLayerManager.getSelectedPinIndex();
  }
  
  /**
   * The internal zoom limits converted to display zoom, or unchanged in force256 mode;
   * getDisplayMaxZoom below does the same for the maximum.
   */
  public int getDisplayMinZoom() {
    int currentZoomLevel = getMinZoom();
    return force256 ? currentZoomLevel : MapManager.getInstance().adjustDown(currentZoomLevel);
  }
  
  public int getDisplayMaxZoom() {
    int currentMaxZoom = getMaxZoom();
    return force256 ? currentMaxZoom : MapManager.getInstance().adjustDown(currentMaxZoom);
  }
  
  public void notifyLayerListeners(MapLayer2 layer)
  {
    if (layerListeners != null) {
      for (int i = 0; i < layerListeners.size(); i++) {
        layerListeners.elementAt(i).onLayerChanged(layer);
      }
    }
  }
  
  /**
   * The last touchable layer to handle the move becomes the gesture holder.
   */
  @Override
  public boolean onTouchMove(MotionEvent ev) {
    boolean handled = false;
    Vector<MapLayer2> layerList = layers.getDescending();
    for (int i = 0; (i < layerList.size()) && (!handled); i++) {
      MapLayer2 layer = layerList.elementAt(i);
      if (layer.isTouchable()) {
        handled = layer.onTouchMove(ev);
        if (handled) {
          touchLayer = layer;
        }
      }
    }
    return handled;
  }
  
  @Override
  public TileList getTileIndex() {
    return mainBuffer.getLayer();
  }
  
  public MapPinLayerManager getPinLayerManager() {
    return pinLayerManager;
  }
  

  /**
   * Asks the transform for the world size at the current zoom and tile size.
   */
  public int getZoomForScale()
  {
    int curZoom = getZoomLevel();
    int tileSize = getTileSize();
    return viewState.worldSize(curZoom, tileSize);
  }
  
  public POILayer getDefaultPOILayer()
  {
    return pinLayerManager.getDefaultPOILayer();
  }
  
  @Override
  public Handler getHandler()
  {
    return messageHandler;
  }
  
  public int getNextPin(POILayer layer, int index) {
    return pinLayerManager.getNextPin(layer, index);
  }
  
  public Pin getPin(int index) {
    return pinLayerManager.getPin(index);
  }
  
  public int getPinCount(POILayer layer) {
    return pinLayerManager.getPinCount(layer);
  }
  
  public int getPrevPin(POILayer layer, int index) {
    return pinLayerManager.getPrevPin(layer, index);
  }
  
  @Override
  public View getView()
  {
    return mapView2;
  }
  
  /**
   * The fetcher is created on first use together with the request listener, so tile callbacks
   * exist only after something has asked for it.
   */
  @Override
  public KeyValueStore getFetcher()
  {
    if (tileHandler == null) {
      tileHandler = new MapTileHandlerDecorator(this, createRequestListener(), 
        getLtkContext());
    }
    return tileHandler;
  }
  
  /**
   * Decode options are built once and shared by all decodes: ARGB_8888 with the purgeable and
   * input-shareable flags.
   */
  @Override
  protected BitmapFactory.Options getBitmapOptions()
  {
    if (decodeOptions == null) {
      decodeOptions = new BitmapFactory.Options();
      decodeOptions.inPurgeable = true;
      decodeOptions.inInputShareable = true;
      decodeOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
    }
    return decodeOptions;
  }
  
  /**
   * Screens of 240 dpi or more get ARGB_8888, others RGB_565; the choice is made once and cached.
   */
  @Override
  protected Bitmap.Config getBitmapConfig()
  {
    if (bitmapConfig == null) {
      bitmapConfig = getScreenDensityDpi() >= 240 ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;
    }
    return bitmapConfig;
  }
  
  public boolean isForce256() {
    return force256;
  }
  
  public TileLayer getActiveLayer() {
    return activeLayer;
  }
  
  public TileList getSecondaryTileSource()
  {
    return secondaryBuffer.getLayer();
  }
  
  public MapBufferView getSecondaryBuffer() {
    return secondaryBuffer;
  }
  
  public Bitmap getTileBitmap()
  {
    return mainBuffer.getBitmap();
  }
  
  public Bitmap getPlaceholderTile() {
    return placeholderTile;
  }
  
  public MarkerRegistry getLayers() {
    return layers;
  }
  
  /**
   * Switches the base map layer to satellite tiles without clearing the cache, then redraws with a
   * full recompute; setBaseMapMode and setHybridMode below follow the same pattern.
   */
  public void setSatelliteMode()
  {
    applyBaseMap(getMapLayer2(), 2, false);
    requestRedraw(true);
  }
  
  public void setBaseMapMode()
  {
    applyBaseMap(getMapLayer2(), 1, false);
    requestRedraw(true);
  }
  
  public void setHybridMode()
  {
    applyBaseMap(getMapLayer2(), 4, false);
    requestRedraw(true);
  }
  
  @Override
  public void setFlags(boolean tileLayerOnly, boolean repaint)
  {
    // Does nothing until the map is ready. With tileLayerOnly false, all layers are restarted and redrawn
    // into the main buffer. With tileLayerOnly true, only the active tile layer is redrawn.
    if (mapState != STATE_READY) {
      return;
    }
    // Both buffers are refreshed, with repaint passed through.
    mainBuffer.refresh(repaint, false);
    secondaryBuffer.refresh(repaint, false);
    if (!tileLayerOnly) {
      onAttach();
      onVisibilityChanged(true);
      // Tile layers are drawn offscreen into the main buffer with the offset flag set, and the
      // view is invalidated to show them.
      drawOffscreenLayers(mainBuffer.getCanvas(), mainBuffer.getMapBounds(), true, true);
      mapView2.invalidate();
    } else {
      // This branch expects an active layer to exist.
      TileLayer layer = activeLayer;
      layer.onVisibilityChanged(true);
      layer.drawLayer(mainBuffer.getCanvas(), mainBuffer.getMapBounds(), true);
    }
  }
  
  @Override
  public boolean isAnimating()
  {
    if (animator == null)
      return false;
    return animator.isAnimating();
  }
  
  /**
   * Converts the screen corner to map coordinates and asks whether the main buffer already covers
   * a rectangle of that size there.
   */
  public boolean isImageReady(int x, int y, int width, int height) {
    int[] mapPoint = new int[2];
    viewState.screenToMap(x, y, mapPoint);
    Rectangle rect = new Rectangle(mapPoint[0], mapPoint[1], width, height);
    return mainBuffer.containsRect(rect);
  }
  
  /**
   * The pin manager's standalone layer always reports false here; other POI layers report their
   * pin layer's visibility, and MapLayers that of their tile layer.
   */
  public boolean isLayerVisible(CustomLayer layer) {
    if ((layer instanceof POILayer)) {
      if (layer == pinLayerManager.getStandaloneLayer()) {
        return false;
      }
      MapLayer3 pinLayer = pinLayerManager.findPinLayer((POILayer)layer);
      if (pinLayer == null) {
        return false;
      }
      return pinLayer.isVisible();
    }
    if ((layer instanceof MapLayer)) {
      MapLayer2 tile = findRasterLayer((MapLayer)layer);
      if (tile == null) {
        return false;
      }
      return tile.isVisible();
    }
    return false;
  }
  
  public boolean isRouteLayerVisible() {
    return isLayerVisibleByName("NBI_ROUTE_LAYER");
  }
  
  public boolean isTrafficIncidentsLayerVisible() {
    return pinLayerManager.isTrafficIncidentsLayerVisible();
  }
  
  public boolean isTrafficLayerVisible() {
    return isLayerVisibleByName("NBI_TRAFFIC_LAYER");
  }
  

  public void addLayer(MapLayer2 layer)
  {
    layers.addMarker(layer);
  }
  
  /**
   * Shows or hides the traffic layer, mirrors the state in the event listener's tilt setting, and
   * sends the update message.
   */
  public void setTrafficLayerVisible(boolean visible, boolean animated) {
    setLayerVisibleByName("NBI_TRAFFIC_LAYER", visible);
    getLayerRoot().setTiltEnabled(visible, animated);
    dispatchUpdateMessage();
  }
  
  public void removeLayer(MapLayer2 layer)
  {
    layers.removeMarker(layer);
  }
  
  @Override
  protected void onVisibilityChanged(boolean visible)
  {
    updateLayers(visible, false);
  }
  
  /**
   * Refreshes with a recompute when the main buffer has an edge; otherwise it does a full setFlags
   * redraw.
   */
  public void applyTrafficIncidentsVisible(boolean visible, boolean animated) {
    pinLayerManager.setTrafficIncidentsVisible(visible);
    getLayerRoot().setRotateEnabled(visible, animated);
    if (mainBuffer.hasEdge()) {
      refreshMap(true, false, false);
    } else {
      setFlags(false, false);
    }
  }
  
  public Coordinates mapGetLocation() {
    return pinLayerManager.mapGetLocation();
  }
  
  public boolean mapShowLocation(boolean show) {
    return pinLayerManager.mapShowLocation(show);
  }
  
  public void addOffscreenLayer(MapLayer2 layer)
  {
    offscreenLayers.addMarker(layer);
  }
  
  /**
   * Clears the transform's children and resets the animator, then applies any center stored during
   * the animation: the base layer, the transform and the event listener all move there before
   * setBlocked runs.
   */
  @Override
  public void setActive(boolean isActive) {
    viewState.clearChildren();
    animator.resetAll(false);
    if (pendingCenter != null) {
      double lat = pendingCenter.getLatitude();
      double lon = pendingCenter.getLongitude();
      super.moveCenterTo(lat, lon, false, false);
      viewState.setCenter(lat, lon);
      requestRedraw(false);
      getLayerRoot().animateTo(lat, lon, getZoomLevel(), true, false);
      pendingCenter = null;
    }
    setBlocked(isActive);
  }
  
  public void removeOffscreenLayer(MapLayer2 layer)
  {
    offscreenLayers.removeMarker(layer);
  }
  
  @Override
  public boolean onDoubleTap(MotionEvent ev) {
    boolean handled = false;
    Vector<MapLayer2> layerList = layers.getDescending();
    for (int i = 0; (i < layerList.size()) && (!handled); i++) {
      MapLayer2 layer = layerList.elementAt(i);
      if (layer.isTouchable()) {
        handled = layer.onDoubleTap(ev);
      }
    }
    return handled;
  }
  
  /**
   * The first touchable layer to accept the down event becomes the gesture holder for the events
   * that follow.
   */
  @Override
  public boolean onDown(MotionEvent ev) {
    boolean handled = false;
    Vector<MapLayer2> layerList = layers.getDescending();
    for (int i = 0; (i < layerList.size()) && (!handled); i++) {
      MapLayer2 layer = layerList.elementAt(i);
      if (layer.isTouchable()) {
        handled = layer.onDown(ev);
        if (handled) {
          new StringBuilder().append("Setting current mTouchLayer to ").append(layer.getName());
          touchLayer = layer;
        }
      }
    }
    return handled;
  }
  
  /**
   * In the focusable state only the scaled buffer is drawn. Otherwise the first two draws advance
   * mapState to ready. During an animation the buffer is drawn scaled around the animator's
   * target. With no usable buffer, either a not-ready buffer is rebuilt (placeholders, full
   * redraw, release), leaving the tiles for a later frame, or the visible part of the tile bitmap
   * is blitted over placeholder tiles when the buffer has an edge. Non-tile layers, pins and the
   * event listener's drawing are always drawn on top.
   */
  public void onDraw(Canvas canvas) {
    DebugLog.logShape("onDraw", this);
    
    if (isFocusable()) {
      drawScaledBuffer(canvas);
      return;
    }
    if (mapState == STATE_INITIALIZE_PENDING) {
      mapState = STATE_DRAWN; 
    } else if (mapState == STATE_DRAWN) {
      markReady();
    }
    Bitmap bitmap = null;
    if (animator.isAnimating()) {
      bitmap = mainBuffer.getBuffer();
      if (bitmap != null) {
        canvas.save();
        float scale = animator.getScale();
        canvas.scale(scale, scale, animator.getTargetX(), animator.getTargetY());
        canvas.drawBitmap(bitmap, 0.0F, 0.0F, null);
        canvas.restore();
      }
    }
    if (bitmap == null) {
      if (!mainBuffer.isReady()) {
        onResume();
        setFlags(false, true);
        mainBuffer.release();
      } else {
        if (!tileReceived) {
          onResume();
        }
        Bitmap tilesBitmap = mainBuffer.getBitmap();
        if (mainBuffer.hasEdge()) {
          drawPlaceholderTiles(canvas);
        }
        canvas.drawBitmap(tilesBitmap, mainBuffer.getVisibleRect(), mainBuffer.getDestRect(), null);      
      }
    }
    drawOffscreenLayers(canvas, getViewport(), false, false);
    drawPins(canvas, getViewport(), false);
    getLayerRoot().draw(canvas);
  }
  
  /**
   * The gesture holder goes first and is cleared afterwards, whatever the result.
   */
  @Override
  public boolean onFling(MotionEvent ev1, MotionEvent ev2, float x, float y) {
    boolean handled = false;
    if ((touchLayer != null) && (touchLayer.isTouchable())) {
      handled = touchLayer.onFling(ev1, ev2, x, y);
    }
    Vector<MapLayer2> layerList = layers.getDescending();
    for (int i = 0; (i < layerList.size()) && (!handled); i++) {
      MapLayer2 layer = layerList.elementAt(i);
      if (layer.isTouchable()) {
        handled = layer.onFling(ev1, ev2, x, y);
      }
    }
    touchLayer = null;
    return handled;
  }
  
  /**
   * Passes the low-memory signal to every layer, the animator, the fetcher and both buffers.
   */
  @Override
  public void onLowMemory() {
    DebugLog.logText("TileMapControl", "onLowMemory");
    Vector<MapLayer2> layerList = layers.getAscending();
    for (int i = 0; i < layerList.size(); i++)
      layerList.elementAt(i).onLowMemory();
    animator.onLowMemory();
    tileHandler.onLowMemory();
    mainBuffer.onLowMemory();
    secondaryBuffer.onLowMemory();
  }
  
  @Override
  public boolean onScroll(MotionEvent e1, MotionEvent e2, float x, float y) {
    boolean handled = false;
    if ((touchLayer != null) && (touchLayer.isTouchable())) {
      handled = touchLayer.onScroll(e1, e2, x, y);
    }
    Vector<MapLayer2> layerList = layers.getDescending();
    for (int i = 0; (i < layerList.size()) && (!handled); i++) {
      MapLayer2 layer = layerList.elementAt(i);
      if (layer.isTouchable()) {
        handled = layer.onScroll(e1, e2, x, y);
      }
    }
    return handled;
  }
  
  @Override
  public boolean onSingleTapConfirmed(MotionEvent ev) {
    boolean handled = false;
    Vector<MapLayer2> layerList = layers.getDescending();
    for (int i = 0; (i < layerList.size()) && (!handled); i++) {
      MapLayer2 layer = layerList.elementAt(i);
      if (layer.isTouchable()) {
        handled = layer.onSingleTapConfirmed(ev);
      }
    }
    touchLayer = null;
    return handled;
  }
  
  @Override
  public boolean onSingleTapUp(MotionEvent ev) {
    boolean handled = false;
    Vector<MapLayer2> layerList = layers.getDescending();
    for (int i = 0; (i < layerList.size()) && (!handled); i++) {
      MapLayer2 layer = layerList.elementAt(i);
      if (layer.isTouchable()) {
        handled = layer.onSingleTapUp(ev);
      }
    }
    return handled;
  }
  
  /**
   * Posts on the map view while it exists and does nothing after destroy; it returns false in
   * every case.
   */
  @Override
  public boolean postDelayed(Runnable runnable, long time) {
    View view = mapView2;
    if (view != null)
      view.postDelayed(runnable, time);
    return false;
  }
  

  /**
   * The flag is ignored: the event listener is told the current center and zoom, and
   * invalidateRunnable is posted to redraw.
   */
  @Override
  public void setBlocked(boolean isBlocked)
  {
    getLayerRoot().animateTo(viewState.getCenterLat(), viewState.getCenterLon(), getZoomLevel(), false, true);
    mapView2.post(invalidateRunnable);
  }
  
  /**
   * refreshMap with hasEdge as recalc, so true forces a recompute and false repaints only unless
   * the buffer has an edge.
   */
  public void requestRedraw(boolean hasEdge)
  {
    refreshMap(hasEdge, false, true);
  }
  
  public void removeAllPins(POILayer layer) {
    pinLayerManager.removeAllPins(layer);
  }
  
  public void removePin(int index) {
    pinLayerManager.removePin(index);
  }
  
  public void setPinDuringDrag(Pin pin) {
    pinLayerManager.setPinDuringDrag(pin);
  }
  
  public boolean setPinImage(int index, PinImage image) {
    return pinLayerManager.setPinImage(index, image);
  }
  
  public boolean setStandardPinImage(int index, PinImage image) {
    return pinLayerManager.setStandardPinImage(index, image);
  }
  
  /**
   * For the standalone POI layer the visibility of all other pin layers is set instead. Other POI
   * layers must be known to the pin manager, and MapLayers must have a tile layer; in either case
   * an unknown layer returns false.
   */
  public boolean showLayer(CustomLayer layer, boolean visible) {
    if ((layer instanceof POILayer)) {
      if (layer == pinLayerManager.getStandaloneLayer()) {
        return pinLayerManager.setOtherLayersVisible(visible);
      }
      MapLayer3 pinLayer = pinLayerManager.findPinLayer((POILayer)layer);
      if (pinLayer == null) {
        return false;
      }
      pinLayerManager.setChildVisible(pinLayer, visible);
    } else {
      if (!(layer instanceof MapLayer)) return false;
      TileLayer tile = findRasterLayer((MapLayer)layer);
      if (tile == null) return false;
      setLayerVisible(tile, visible);
    }
    return true;
  }
  
  /**
   * Runs a timer whose tasks post refreshVisibleLayers to the view's thread, so the layers are
   * touched only there.
   */
  private class LayerRefresher
  {
    private Timer timer = new Timer();
    private final Runnable refreshRunnable = new Runnable() {
      @Override
      public void run() {
        refreshVisibleLayers();
      }
    };
    

    public LayerRefresher(long delay, long period)
    {
      timer.schedule(new TimerTask() {
        @Override
        public void run() {
          post(refreshRunnable);
        }
      }, delay, period);
    }
    
    /**
     * After destroy the layers are gone and the pass returns. If any layer supports rotation,
     * preloading is turned on and the map redraws without recompute.
     */
    private void refreshVisibleLayers() {
      if (layers == null)
        return;
      Vector<MapLayer2> layerList = layers.getDescending();
      if (layerList == null)
        return;

      int layerCount = layerList.size();
      int rotating=0;
      for (int i = 0; i<layerCount; i++)
      {
        if(layerList.elementAt(i)!=null && layerList.elementAt(i).supportsRotation()){
          layerList.elementAt(i).supportsScale();
          rotating=1;
        }
      }

      if (rotating!=0) {
        setPreloadEnabled(true);
        requestRedraw(false);
      }
    }
    
    /**
     * Cancels the timer and removes its tasks; the refresher cannot be restarted afterwards.
     */
    public void destroy() {
      timer.cancel();
      timer.purge();
      timer = null;
    }
  }
  
  public interface LayerListener
  {
    void onLayerChanged(MapLayer2 layer);
  }
  
  /**
   * Retries a full redraw when tiles seem stuck: a timer checks every second after an initial 10 s
   * and posts requestTileRefresh to the view's thread. markTileReceived resets the retry count and
   * markUserActivity postpones retries.
   */
  class TileRefresher {
    private static final int INITIAL_DELAY_MS = 10000;
    private static final int MIN_REFRESH_INTERVAL_MS = 3000;
    private static final int MAX_REFRESH_COUNT = 3;
    private Timer timer;
    private long lastRefresh;
    private long lastActivity;
    private int refreshCount;
    
    TileRefresher() {
      lastRefresh = 0L;
      refreshCount = 0;
      timer = new Timer();
      timer.schedule(new TimerTask() {
        @Override
        public void run() {
          if (shouldRefresh()) {
            post(new Runnable() {
              @Override
              public void run() {
                requestTileRefresh();
              }
            });
          }
        }
        
      }, INITIAL_DELAY_MS, 1000L);
    }
    

    /**
     * A full setFlags redraw is done at most 3 times between tile arrivals, at least 3 s apart,
     * only 10 s after the last user activity, and only while the main buffer reports busy.
     */
    private void requestTileRefresh()
    {
      long now = System.currentTimeMillis();
      if ((self != null) && (refreshCount < MAX_REFRESH_COUNT) && 
        (now - lastRefresh > MIN_REFRESH_INTERVAL_MS) && 
        (now - lastActivity > INITIAL_DELAY_MS) && 
        (mainBuffer.isBusy())) {
        refreshCount += 1;
        lastRefresh = System.currentTimeMillis();
        self.setFlags(false, false);
      }
    }
    

    /**
     * Pre-check on the timer thread before posting; requestTileRefresh tests all conditions again
     * before it acts.
     */
    private boolean shouldRefresh()
    {
      return (refreshCount < MAX_REFRESH_COUNT) || (System.currentTimeMillis() - lastRefresh > MIN_REFRESH_INTERVAL_MS) || (System.currentTimeMillis() - lastActivity > INITIAL_DELAY_MS);
    }
    
    void destroy()
    {
      if (timer != null) {
        timer.cancel();
        timer.purge();
        timer = null;
      }
    }
    
    /**
     * Resets the retry budget to 3 and restarts the 3-second spacing from now.
     */
    void markTileReceived() {
      lastRefresh = System.currentTimeMillis();
      refreshCount = 0;
    }
    
    void markUserActivity() {
      lastActivity = System.currentTimeMillis();
    }
  }
}
