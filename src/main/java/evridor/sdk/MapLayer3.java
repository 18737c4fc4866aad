package evridor.sdk;

import android.content.Context;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.evridor.common.LTKContext;
import com.evridor.common.data.BoundingBox;
import com.evridor.common.data.Coordinates;
import com.evridor.common.data.MapLocation;
import com.evridor.common.data.Place;
import com.evridor.common.data.Rectangle;
import com.evridor.map3d.model.TrafficIncident;
import com.evridor.common.internal.NBIContextImpl;
import com.evridor.map.android.MapView;
import com.evridor.map.android.POILayer;
import com.evridor.map.android.Pin;
import com.evridor.map.android.PinImage;

import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

/**
 * Layer holding the pins shown in the map view.
 */
public class MapLayer3 extends PinLayerBase
{
	protected String tag = "PinLayer";

	private int refreshInterval;

	/**
	 * The overlay this layer belongs to. Null for a regular pin layer.
	 */
	private Overlay overlay;

	/**
	 * Indicates the bounding box for pins in this layer.
	 */
	private BoundingBox bounds;

	/**
	 * Invoked during POI extraction.
	 */
	private MapView.POIExtractionCallbackListener poiCallback;

	/**
	 * Invoked during POI extraction. Allows setting user data associated with the loaded tile.
	 */
	private MapView.UserParameterCallbackListener userParameterCallback;

	/**
	 * User defined data.
	 */
	private Object userData;

	/**
	 * Pins created while the current tile loads; they are stored in the tile cache afterwards.
	 */
	private Vector<PinMarker> pendingPins;

	/**
	 * Cache of the pins per loaded tile.
	 */
	private ObjectArrayList tileCache;

	/**
	 * The tile renderer. When set, the tile cache is reset together with the pins.
	 */
	private PoiTileLayer tileRenderer;

	class CachedTile
	{
		private int tileX;
		private int tileY;
		private int zoom;
		private boolean loaded;
		private Vector<PinMarker> pins;

		public CachedTile(int tileX, int tileY, int zoom, Vector<PinMarker> pins)
		{
			this.tileX = tileX;
			this.tileY = tileY;
			this.zoom = zoom;
			// A new entry starts out loaded because its pins were added to the layer while the
			// tile was being extracted.
			this.loaded = true;
			this.pins = pins;
		}

		/**
		 * Sets the loaded flag of the tile.
		 */
		public void setLoaded(boolean loaded)
		{
			this.loaded = loaded;
		}

		public boolean matches(TileState state)
		{
			return tileX == state.getTileX() && tileY == state.getTileY() && zoom == state.getTileZ();
		}

		public boolean isLoaded()
		{
			return loaded;
		}

		/**
		 * Load the pins in the global pin cache.
		 */
		public void load()
		{
			for (int i = 0; i < pins.size(); i++) {
				PinMarker pm = pins.elementAt(i);
				MapLayer3.this.pins.add(pm);
			}
			loaded = true;
		}

		/**
		 * Unloads the pins in the tile.
		 */
		public void unload()
		{
			for (int i = 0; i < pins.size(); i++) {
				PinMarker pm = pins.elementAt(i);
				MapLayer3.this.pins.remove(pm);
			}
			loaded = false;
		}

		public String key()
		{
			// The format is "x$y$zoom", so tile 3,5 at zoom 12 gives "3$5$12". keyFor must build
			// exactly the same string.
			return new StringBuffer().append(tileX).append("$").append(tileY).append("$")
					.append(zoom).toString();
		}

		/**
		 * Returns the zoom of the tile.
		 */
		public int getZoom()
		{
			return zoom;
		}

		@Override
		public String toString()
		{
			return "PinInfo: " + tileX + ":" + tileY + ":" + zoom;
		}
	}

	/**
	 * Cache of tiles, looked up by tile key and ordered from the oldest to the most recently used.
	 */
	class ObjectArrayList
	{
		/**
		 * Expected number of entries in the queue.
		 */
		private int capacity;

		/**
		 * For looking up entries in the cache.
		 */
		private Hashtable<String, CachedTile> index = new Hashtable<String, CachedTile>();

		/**
		 * This order is for removing the oldest entry.
		 */
		private Vector<CachedTile> order = new Vector<CachedTile>();

		/**
		 * Constructor.
		 * 
		 * @param capacity
		 *            The maximum number of tiles that should be held in the cache (at least 25).
		 */
		ObjectArrayList(int capacity)
		{
			// The capacity is never below 25, so a parent with ten overlays gets 25 slots rather
			// than 20, and one with twenty gets 40.
			this.capacity = capacity >= 25 ? capacity : 25;
		}

		/**
		 * Adds a new entry.
		 * 
		 * @return The cached tile.
		 */
		CachedTile add(TileState state, Vector<PinMarker> pins)
		{
			CachedTile info = new CachedTile(state.getTileX(), state.getTileY(), state.getTileZ(), pins);

			// The key must be built the same way as in keyFor, or lookups in get will never find
			// this entry.
			index.put(info.key(), info);
			order.add(info);

			/**
			 * If we exceed the nominal capacity, remove the oldest unloaded entry.
			 */
			if (order.size() > capacity) {
				boolean removed = false;
				for (int i = 0; i < order.size(); i++) {
					CachedTile removeInfo = order.elementAt(i);
					if (! removeInfo.isLoaded()) {
						order.remove(i);
						index.remove(removeInfo.key());
						removed = true;
						break;
					}
				}

				// Every tile in the cache is loaded, so nothing can be dropped without removing
				// pins that are on the map. The new entry stays in both the index and the order
				// list before the exception is thrown.
				if (!removed) {
					throw new RuntimeException("could not remove entry from mAutoPinQueue");
				}
			}
			return info;
		}

		/**
		 * Returns the entry if found in the cache.
		 * 
		 * @param state
		 *            The state needs to be looked up.
		 * @return Entry in the cache if found.
		 */
		CachedTile get(TileState state)
		{
			String key = keyFor(state);
			CachedTile info = index.get(key);
			if (info == null) {
				return null;
			}

			/**
			 * Move the info to the end of the queue.
			 */
			order.remove(info);
			order.add(info);

			return info;
		}

		/**
		 * Returns the key for the state.
		 */
		public String keyFor(TileState state)
		{
			return new StringBuffer().append(state.getTileX()).append("$")
					.append(state.getTileY()).append("$").append(state.getTileZ()).toString();
		}

		/**
		 * Resets the loaded flag for all in the list.
		 */
		void resetLoaded()
		{
			for (int i = 0; i < order.size(); i++) {
				CachedTile ci = order.elementAt(i);
				ci.setLoaded(false);
			}
		}

		/**
		 * Clears the ordered list and the index of the cache.
		 */
		void clear()
		{
			order.clear();
			index.clear();
		}

		/**
		 * Unloads all loaded tiles at the zoom of the given tiles, except the given tiles.
		 */
		void unloadExcept(Vector<TileState> tileVector)
		{
			if (tileVector.size() == 0) {
				return;
			}
			// Only tiles at the zoom of the first given tile are unloaded. Tiles at other zoom
			// levels keep their pins. An empty list unloads nothing.
			int expectedZoom = tileVector.elementAt(0).getTileZ();

			for (int i = 0; i < order.size(); i++) {
				CachedTile info = order.elementAt(i);
				if (info.getZoom() != expectedZoom) {
					continue;
				}
				boolean exception = false;
				for (int j = 0; j < tileVector.size(); j++) {
					if (info.matches(tileVector.elementAt(j))) {
						exception = true;
						break;
					}
				}
				// A tile that is already unloaded is skipped, so its pins are not removed a second
				// time.
				if (! exception && info.isLoaded()) {
					info.unload();
				}
			}
		}
	}

	/**
	 * ID of the pin that is being dragged.
	 */
	private int dragPinId = -1;
	private Pin dragPin;
	private PinMarker dragMarker;

	/**
	 * ID of the pin that is CURRENTLY the target of a press/hold/move (long press) operation. Set in
	 * {@link #onPressDown}, reset when the operation is done, or is abandoned.
	 */
	private int pressedPinId = -1;
	/**
	 * Indicates the last pin that was dropped by the user.
	 */
	private int tapPinId = -1;
	/**
	 * Indicates if we are dealing with the NBI Pin Layer or not.
	 */
	private boolean isNbiLayer = false;

	/**
	 * The point where the press started.
	 */
	private int[] downPoint = new int[2];

	/**
	 * The original location of the pin when the drag event starts.
	 */
	private double[] originalLatLon = new double[2];

	/**
	 * To compute the range or hit radius of the pin for the bubble.
	 */
	private int bubblePadding = 20;

	/**
	 * The event state of the pin layer once a certain event is in effect.
	 */
	private int eventState = EVENT_STATE_NONE;

	// The event states of the pin layer.
	private static final int EVENT_STATE_NONE = 0;

	private static final int EVENT_STATE_PRESSED = 2;

	private static final int EVENT_STATE_MOVING = 3;

	private static final int EVENT_STATE_BUBBLE = 4;

	// Extra gap when scrolling a bubble into the viewport.
	private static final int EDGE_GAP = 10;

	// The offset of the pin from the "finger" when the pin is being dragged
	private static final int DRAG_OFFSET_Y = -60;

	// The minimum length of time that the user must press on a pin before a
	// long-press event fires.
	private int longPressTimeout = 500;

	// The time that the press occurs.
	private long pressTime = 0;

	// The padding around the selected state
	private static final int SELECTED_PRESS_PADDING = 64;

	// The padding around the non-selected state
	private static final int PRESS_PADDING = 64;

	// The rectangle on the screen that defines the "pressed" region.
	private Rectangle pressArea = new Rectangle();

	// placeholder for moving pin
	private Pin placeholderPin;

	private PinMarker placeholderMarker;

	// the pins
	private PlaceList2 pins = new PlaceList2();

	// the poi layer associated to this pin layer
	private POILayer poiLayer;

	/**
	 * The flag is static, so one suppressDraw call hides the pins of every layer of this class.
	 */
	private static boolean drawSuppressed = false;

	/**
	 * Time after which the draw suppression ends.
	 */
	private static final int SUPPRESS_DRAW_MS = 500;

	/**
	 * Whether the pins of this layer are traffic incidents.
	 */
	protected boolean trafficMode;

	protected MapLayer3(LTKContext aCtx, String aName, MapLayer2 aParent, MapViewport aVisibleBounds)
	{
		super(aCtx, aName, aParent, aVisibleBounds);

		// create the placeholder pin used in event handling (dragging pins)
		initPlaceholder();
		// The system long-press timeout replaces the 500 ms default.
		longPressTimeout = ViewConfiguration.getLongPressTimeout();

		trafficMode = false;
		isNbiLayer = (getName().equals("NBI_PIN_LAYER"));

		// The padding is scaled by screen density and truncated to an int. For example, 20 at
		// density 1.5 gives 30, and 20 at 2.75 gives 55.
		bubblePadding *= ((NBIContextImpl) getLtkContext().getInternalObject()).getAndroidContext()
				.getResources().getDisplayMetrics().density;

	}

	/**
	 * All pin release operations come here.
	 */
	private void releasePinAt(int pinIndex)
	{
		// Any pending geocode request is cancelled. The pin itself stays in the list.
		MapPinItem item = pins.get(pinIndex);
		if (item instanceof PinMarker) {
			PinMarker marker = (PinMarker) item;
			marker.cancelGeocodeRequest();
		}
	}

	/**
	 * Generate the bounding rectangle of the pin of a pin placemark, extended by the default padding
	 * values.
	 */
	private Rectangle paddedBounds(PinMarker pm)
	{
		Rectangle pinBounds = pm.getPinBounds(this);

		// Each side grows by bubblePadding. With a padding of 40, a 30x50 pin rectangle becomes
		// 110x130.
		pinBounds.setTop(pinBounds.getTop() - bubblePadding);
		pinBounds.setLeft(pinBounds.getLeft() - bubblePadding);
		pinBounds.setHeight(pinBounds.getHeight() + (2 * bubblePadding));
		pinBounds.setWidth(pinBounds.getWidth() + (2 * bubblePadding));

		return pinBounds;
	}

	/**
	 * Adjust the map location to ensure the pin associated with the PinMarker is visible on the
	 * screen.
	 * 
	 * @param pm
	 *            The selected pin
	 */
	private void ensurePinVisible(PinMarker pm, boolean forceCenter, boolean animate)
	{
		// Nothing happens for a pin that is not selected.
		if (pm == null) {
			return;
		}

		if (!pm.isSelected()) {
			return;
		}

		MapTransform view = getViewState();

		int[] xy = new int[2];
		view.latLonToScreen(pm.getLatitude(), pm.getLongitude(), xy);
		Rectangle pmRectangle = pm.getPinBounds(this);
		int left = pmRectangle.getLeft();
		int top = pmRectangle.getTop();
		int right = left + pmRectangle.getWidth();
		int bottom = top + pmRectangle.getHeight();

		boolean pinOffscreen = true;
		// The pin counts as on screen only when all four corners of its bounds are inside the
		// view.
		if (view.containsPoint(left, top) && view.containsPoint(right, top)
				&& view.containsPoint(left, bottom) && view.containsPoint(right, bottom))
			pinOffscreen = false;

		/** If needed, re-center the map on the pin */

		if (!forceCenter && pinOffscreen)
		{
			double latlon[] = new double[2];

			latlon[0] = pm.getLatitude();
			latlon[1] = pm.getLongitude();

			moveCenterTo(latlon[0], latlon[1], true, animate);
		}
		else
		{
			/** Should the bubble be scrolled so that it appears on-screen? */
			Rectangle viewportBounds = this.getViewport();

			int scrollOffsetX = 0;
			int scrollOffsetY = 0;

			Rectangle pinBounds = pm.getBoundsWithBubble(this);

			left = pinBounds.getLeft();
			top = pinBounds.getTop();

			right = left + pinBounds.getWidth();

			if (left < 0) {
				scrollOffsetX = left;
			}
			// The right overflow takes priority over a negative left. For example, right 500 in a
			// 480-wide viewport scrolls by 30, 20 overflow plus EDGE_GAP.
			if (right > viewportBounds.getWidth()) {
				scrollOffsetX = right - viewportBounds.getWidth() + EDGE_GAP;
			}

			// Only a bubble cut off at the top is corrected. A bubble below the viewport does not
			// scroll vertically.
			if (top < 0) {
				scrollOffsetY = top;
			}

			if ((scrollOffsetX != 0) || (scrollOffsetY != 0)) {
				this.scrollTo(scrollOffsetX, scrollOffsetY, false, animate);
			}
		}
	}

	/**
	 * Returns true if the x,y position is within the padded bounds of the pin.
	 */
	private boolean hitTestPin(PinMarker pinMarker, int x, int y)
	{
		return paddedBounds(pinMarker).isPointInRectangle(x, y);
	}

	/**
	 * Get the PinMarker object with the matching ID.
	 */
	private PinMarker getPinById(int id)
	{
		PinMarker pinMarker = null;

		if (DebugConfig.DEBUG) {
			DebugLog.logText(tag, "getPinPlacemarkWithId() - trying to retrieve pin with id "
					+ id);
			DebugLog
					.logText(tag, "getPinPlacemarkWithId() - number of placemarks: " + pins.size());
		}

		for (int index = 0; index < pins.size(); index++) {
			MapPinItem mapPinItem = pins.get(index);

			if (DebugConfig.DEBUG) {
				DebugLog.logText(tag,
						"getPinPlacemarkWithId() - placemark at index " + index + ": "
								+ mapPinItem.toString());
			}

			if (mapPinItem.getID() == id) {
				pinMarker = (PinMarker) mapPinItem;
				break;
			}
		}

		return pinMarker;
	}

	/**
	 * Set the lat/lon coordinates for the specified pin.
	 */
	private boolean setPinLatLon(int id, double[] latlon)
	{
		// An id of -1 means no pin, so cancelPinDrag changes nothing when no drag is active.
		if (id == -1)
			return false;

		boolean result = false;

		for (int index = 0; index < pins.size(); index++) {
			MapPinItem mapPinItem = pins.get(index);

			if (mapPinItem.getID() == id) {
				mapPinItem.setLatitude(latlon[0]);
				mapPinItem.setLongitude(latlon[1]);

				result = true;
				break;
			}
		}

		return result;
	}

	/**
	 * React to raw android touch event
	 */
	private boolean dispatchTouch(TouchEvent2 android_tc)
	{
		MotionEvent e = android_tc.getTouchEvent();

		boolean result = false;

		// getAction is not masked, so secondary-pointer actions carry an index and match no case.
		// They return false.
		switch (e.getAction())
		{
			case MotionEvent.ACTION_DOWN: {
				result = onPressDown(e);
				break;
			}
			case MotionEvent.ACTION_MOVE: {
				result = onMove(e);
				break;
			}
			case MotionEvent.ACTION_UP: {
				result = onUp(e);
				break;
			}
			case MotionEvent.ACTION_CANCEL: {
				result = onCancel(e);
				break;
			}
		}

		return result;
	}

	/**
	 * Performs the hit test on the pin with the given id.
	 * 
	 * @param selectedPinId
	 *            Selected pin to perform the hit test on.
	 * @param x
	 *            The x coordinate of the click.
	 * @param y
	 *            The y coordinate of the click.
	 * @return True if the selected pin is hit.
	 */
	private boolean isPinHitById(int selectedPinId, int x, int y)
	{
		for (int i = 0; i < pins.size(); i++) {
			PinMarker pinMarker = (PinMarker) pins.get(i);
			if (pinMarker.getID() == selectedPinId) {
				if (hitTestPin(pinMarker, x, y)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Creates the placeholder pin that is drawn while a pin is dragged.
	 */
	private void initPlaceholder()
	{
		MapLocation mapLocation = new MapLocation();

		mapLocation.setLatLon(getLatitude2(), getLongitude2());

		Place place = new Place("", mapLocation); // Since this is just a placeholder pin created
													// internally, no place id needed.

		placeholderPin = new Pin(8, place);

		placeholderPin.setPinImage(((MapPinLayerManager) getParent())
				.getPinImage(7));

		PinImage pinImage = placeholderPin.getPinImage();

		pinImage.setTipX(((MapPinLayerManager) getParent()).getPinImage(
				7).getTipX());
		pinImage.setTipY(((MapPinLayerManager) getParent()).getPinImage(
				7).getTipY());

		placeholderMarker = new PinMarker(placeholderPin);
	}

	/**
	 * Resets the press and drag state.
	 */
	private void resetPressState()
	{
		dragPinId = -1;
		pressedPinId = -1;
		eventState = EVENT_STATE_NONE;
	}

	/**
	 * Called when user put his finger on the screen.
	 * 
	 * @param e
	 *            The {@link MotionEvent}.
	 * @return True if touch event is consumed.
	 */
	private boolean onPressDown(MotionEvent e)
	{
		int screenX = (int) e.getX();
		int screenY = (int) e.getY();

		// Check to see if the user is already in a bubble state, and if so, and the click was within
		// the bubble, then let it go
		// so the user can interact with the bubble. Otherwise, this will affect the state of the state
		// machine.
		int selectedId = getSelectedPinIndex();

		// A press inside the bubble of the selected pin goes to the bubble and never starts a pin
		// press.
		if (selectedId != -1) {
			// Does the point intersect with the bubble?
			PinMarker pinMarker = getPinById(selectedId);
			if (pinMarker != null) {
				Rectangle bubbleRect = new Rectangle();
				pinMarker.computeBubbleRect(this, bubbleRect);
				if (bubbleRect.isPointInRectangle(screenX, screenY)) {
					dragPinId = -1;
					if (DebugConfig.DEBUG) {
						DebugLog.logText(tag, "Click in bubble");
					}
					// let it go!
					eventState = EVENT_STATE_BUBBLE;
					return true;
				}
			}
		}

		// First try the selected pin if there is one.
		if (isPinHitById(selectedId, screenX, screenY)) {
			pressedPinId = selectedId;
			dragPinId = -1;
			eventState = EVENT_STATE_PRESSED;
			this.downPoint[0] = screenX;
			this.downPoint[1] = screenY;

			// Determine the region where the pin was pressed so we can use this area as the
			// "pressed-down" bounds for later tests such as determining if we are in a long-press or
			// move/drag.

			PinMarker pinMarker = getPinById(pressedPinId);
			if (pinMarker != null) {
				pressArea = pinMarker.getPinBounds(this); // Gets the pin bounds in screen coordinates.
				// We pad this rect to make it easier to the user to manipulate the pin.
				int left = pressArea.getLeft() - SELECTED_PRESS_PADDING;
				int top = pressArea.getTop() - SELECTED_PRESS_PADDING;
				int width = pressArea.getWidth() + left + SELECTED_PRESS_PADDING;
				int height = pressArea.getHeight() + top + SELECTED_PRESS_PADDING;
				pressArea.set(left, top, width, height);
			}

			// Uptime is measured from boot and excludes deep sleep, so pressTime cannot jump when
			// the wall clock changes.
			pressTime = SystemClock.uptimeMillis(); // Record the current time.

			if (DebugConfig.DEBUG) {
				DebugLog.logText(tag, "Using the current selected pin at this location.");
			}
			return true;
		} else {
			// Get a new pin.
			int id = hitPinAt(screenX, screenY);
			if (id != -1) {
				pressedPinId = id;
				dragPinId = -1;
				eventState = EVENT_STATE_PRESSED;
				this.downPoint[0] = (int) e.getX();
				this.downPoint[1] = (int) e.getY();

				// Determine the region where the pin was pressed so we can use this area as the
				// "pressed-down" bounds for later tests such as determining if we are in a long-press or
				// move/drag.

				PinMarker pinMarker = getPinById(pressedPinId);
				if (pinMarker != null) {
					pressArea = pinMarker.getPinBounds(this); // Gets the pin bounds in screen
																// coordinates.
					// We pad this rect to make it easier to the user to manipulate the pin.
					int left = pressArea.getLeft() - bubblePadding;
					int top = pressArea.getTop() - bubblePadding;
					int width = pressArea.getWidth() + left + bubblePadding;
					int height = pressArea.getHeight() + top + bubblePadding;
					pressArea.set(left, top, width, height);
				}

				pressTime = SystemClock.uptimeMillis(); // Record the current time.

				if (DebugConfig.DEBUG) {
					DebugLog.logText(tag, "Found a pin at this location.");
				}

				return true;
			}
		}

		return false;
	}

	private boolean onDragMove(MotionEvent e)
	{
		return false;

	}

	/**
	 * Called when user drags his finger over the screen.
	 * 
	 * @param e
	 *            The {@link MotionEvent}.
	 * @return True if event is consumed.
	 */
	private boolean onMove(MotionEvent e)
	{
		// Moves on the pin just dropped by tap are swallowed while it is pressed, so the map does
		// not pan under it.
		if (eventState == EVENT_STATE_PRESSED && pressedPinId == tapPinId)
			return true;

		int screenX = (int) e.getX();
		int screenY = (int) e.getY();

		if (eventState == EVENT_STATE_MOVING) {
			if (DebugConfig.DEBUG) {
				DebugLog.logText(tag, "Moving the pin.");
			}

			if (onDragMove(e))
				return true;

			double[] latlon = new double[2];
			getViewState().screenToLatLon(screenX, screenY, latlon);

			setPinLatLon(dragPinId, latlon);
			updateDragMarker(screenX, screenY);
			attachChild(this, this.getViewport());

			return true;
		} else if (eventState == EVENT_STATE_BUBBLE) {

			// POINT is the selected pin.
			int selectedId = getSelectedPinIndex();

			if (selectedId != -1) {
				// Does the point intersect with the bubble?
				PinMarker pinMarker = getPinById(selectedId);
				if (pinMarker != null) {
					Rectangle bubbleRect = new Rectangle();
					pinMarker.computeBubbleRect(this, bubbleRect);
					if (bubbleRect.isPointInRectangle(screenX, screenY)) {
						dragPinId = -1;
						if (DebugConfig.DEBUG) {
							DebugLog.logText(tag, "handleMoveEvent() - Inside the bubble.");
						}

						eventState = EVENT_STATE_BUBBLE;
						return true;
					}
				}
			}
		} else {
			if (DebugConfig.DEBUG) {
				DebugLog.logText(tag, "handleMoveEvent() - not in EVENT_STATE_MOVING");
			}

			int timeElapsed = (int) (SystemClock.uptimeMillis() - pressTime);

			if (DebugConfig.DEBUG) {
				DebugLog.logText(tag, "handleMoveEvent() - elapsed time: "
						+ Integer.toString(timeElapsed));
			}

			if (DebugConfig.DEBUG) {
				DebugLog.logText(tag, "handleMoveEvent() - long press timeout: "
						+ Integer.toString(longPressTimeout));
			}

			// The move is consumed as long as it stays inside the "pressed" bounds.
			if (!pressArea.isPointInRectangle(screenX, screenY)) {
				if (DebugConfig.DEBUG) {
					DebugLog.logText(tag, "handleMoveEvent() - OUTSIDE THE BITMAP REGION");
				}
			} else {
				return true;
			}
		}
		return false;
	}

	/**
	 * Called when user releases the screen. Drops a dragged pin at the release point or puts it
	 * back to its original location.
	 */
	private boolean onUp(MotionEvent e)
	{
		boolean inDragLayer = false;

		// Every state except EVENT_STATE_NONE is positive, so this means a press, drag or bubble
		// interaction was in progress.
		if (eventState > 0) {
			if (DebugConfig.DEBUG) {
				DebugLog.logText(tag, "Up event occurred.");
			}
			inDragLayer = true;
		}

		if (eventState == EVENT_STATE_MOVING && dragPinId != -1) {

			PinMarker dragPinMarker = getPinById(dragPinId);

			// The dragged pin vanished during the drag, so the gesture ends without notifying the
			// root.
			if (dragPinMarker == null) {
				eventState = EVENT_STATE_NONE;
				resetPressState();
				attachChild(this, this.getViewport());
				return true;
			}

			Pin pin = dragPinMarker.getPin();

			double[] latlon = new double[2];
			MapTransform rev = this.getViewState();
			// The drop point is taken DRAG_OFFSET_Y pixels above the finger, which is where the
			// placeholder is drawn during the drag.
			rev.screenToLatLon((int) e.getX(), (int) e.getY() + DRAG_OFFSET_Y, latlon);

			Coordinates newPoint = new Coordinates(latlon[0], latlon[1]);

			// notify the new position to the map view, with the dragged pin
			if (getParent().getLayerRoot()
					.onPinDragEnd(dragPinId, newPoint) == false) {

				// If the pin movement is NOT accepted, a dropped pin still stays where it
				// was released, any other pin is put back where it was originally.
				if (pin.isDropPin()) {
					if (DebugConfig.DEBUG) {
						DebugLog.logText(tag,
								"Dropping the pin at x: " + Integer.toString((int) e.getX())
										+ " y: " + Integer.toString((int) e.getY()));
					}

					setPinLatLon(dragPinId, latlon);
				} else {
					if (DebugConfig.DEBUG) {
						DebugLog.logText(tag,
								"Moving the pin to the original location at x: "
										+ Double.toString(originalLatLon[0]) + " y: "
										+ Double.toString(originalLatLon[1]));
					}

					setPinLatLon(dragPinId, originalLatLon);
				}
			} else {
				if (DebugConfig.DEBUG) {
					DebugLog.logText(tag,
							"Dropping the pin at x: " + Integer.toString((int) e.getX()) + " y: "
									+ Integer.toString((int) e.getY()));
				}

				setPinLatLon(dragPinId, latlon);
			}

			// A drop pin asks for the address of its new location whether or not the move was
			// accepted.
			if (pin.isDropPin()) {
				dragPinMarker.requestAddress(this);
			}

			if (DebugConfig.DEBUG) {
				DebugLog.logText(tag, "Done moving the pin.");
			}

			eventState = EVENT_STATE_NONE;
			// Draw order comes from the sorted view of the list, so it has to be rebuilt after a
			// position change.
			pins.resort(); // pin positions have changed, re-sort

			// Make sure the bubble rectangle is fully on screen. If not, scroll the map accordingly.
			Rectangle rect = new Rectangle();
			dragPinMarker.computeBubbleRect(this, rect);

			// Only negative top and left values and a right overflow scroll the map. A rectangle
			// that already fits causes no scroll.
			int top = rect.getTop() < 0 ? rect.getTop() : 0;

			Rectangle r = this.getViewport();

			// Now let's deal with the horizontal pan.
			int left = rect.getLeft() < 0 ? rect.getLeft() : 0;
			if (rect.getLeft() >= 0) {
				if (rect.getLeft() + rect.getWidth() > r.getWidth())
					left = (rect.getLeft() + rect.getWidth()) - r.getWidth();
			}

			if (left != 0 || top != 0) {
				this.scrollTo(left, top, false, false);
			}
			attachChild(this, this.getViewport());
		} else if (eventState == EVENT_STATE_BUBBLE) {

			// We are inside a bubble, the event is not consumed.
			inDragLayer = false;
		}

		resetPressState();
		return inDragLayer;

	}

	/**
	 * Called when the touch gesture is cancelled.
	 * 
	 * @param e
	 *            The {@link MotionEvent}.
	 * @return True if a press was in progress.
	 */

	private boolean onCancel(MotionEvent e)
	{

		boolean inDragLayer = false;

		if (eventState > 0) {
			inDragLayer = true;
		}

		resetPressState();
		return inDragLayer;

	}

	/**
	 * Update the dragging pin placemark based on the given coordinate. Recomputes the latitude and
	 * longitude associated with the coordinates.
	 * 
	 * @param x
	 *            Screen coordinate
	 * @param y
	 *            Screen coordinate
	 */
	private void updateDragMarker(int x, int y)
	{
		double[] latlon = new double[2];
		getViewState().screenToLatLon(x, y, latlon);

		PinMarker pmTarget = dragMarker;

		if (pmTarget == null)
			pmTarget = placeholderMarker;

		if (pmTarget != null) {
			pmTarget.setLatitude(latlon[0]);
			pmTarget.setLongitude(latlon[1]);
		}
	}

	/**
	 * This method performs hit test on all available pins.
	 * 
	 * @param x
	 *            The x coordinate of the click.
	 * @param y
	 *            The y coordinate of the click.
	 * @return PlaceId of the pin.
	 */
	private int hitPinAt(int x, int y)
	{
		// Pins that are hit only within their padded bounds compete by Manhattan distance to the
		// padded center, and only a distance below 129 qualifies. For example, center (100,200)
		// and touch (130,220) give 50.
		int minDelta = 129;
		int id = -1;

		for (int i = 0; i < pins.size(); i++) {

			// Get the marker.
			PinMarker pinMarker = (PinMarker) pins.get(i);
			// Get the pin's bounding rectangle in screen coord.
			Rectangle rect = new Rectangle();

			// Get its geoloc.
			double lat = pinMarker.getLatitude();
			double lon = pinMarker.getLongitude();

			// Get its image.
			PinImage image = pinMarker.getPin().getPinImage();

			int[] screenCoordinate = new int[2];
			getViewState().latLonToScreen(lat, lon, screenCoordinate);

			rect.setLeft(screenCoordinate[0] - image.getTipX());
			rect.setWidth(image.getImage().getWidth());
			rect.setTop(screenCoordinate[1] - image.getTipY());
			rect.setHeight(image.getImage().getHeight());

			// A touch on the pin image itself wins at once, ahead of any closer padded hit.
			if (rect.isPointInRectangle(x, y)) {
				id = pinMarker.getID();
				break;
			} else {
				// If no pin image is hit directly, the closest padded hit is returned. If nothing
				// qualifies, the result is -1.
				rect = paddedBounds(pinMarker);

				int minDeltaCx = rect.getLeft() + rect.getWidth() / 2;
				int minDeltaCy = rect.getTop() + rect.getHeight() / 2;

				if (rect.isPointInRectangle(x, y)) {
					int delta = Math.abs(minDeltaCx - x) + Math.abs(minDeltaCy - y);
					if (delta < minDelta) {
						minDelta = delta;
						id = pinMarker.getID();
					}
				}
			}
		}

		return id;
	}

	/**
	 * Removes the pin with the given id. Returns false for an overlay layer or if the pin is not
	 * found.
	 * 
	 * @param id
	 *            The id of the pin to remove.
	 */
	@Override
	public boolean isPinHighlighted(int id)
	{
		// no removal on overlays
		if (overlay != null) {
			return false;
		}

		int numPins = pins.size();

		// Despite its name, this removes the pin. It returns false on overlay layers, for id -1,
		// on an empty layer, or when the id is missing.
		if ((id == -1) || (numPins == 0)) {
			if (DebugConfig.DEBUG) {
				DebugLog.logText(tag, "removePin() - mPlacemarkCollection is empty or pin ID is "
						+ "undefined " + Integer.toString(id));
			}
			return false;
		}

		if (DebugConfig.DEBUG) {
			DebugLog.logText(tag,
					"removePin() - trying to remove pin " + Integer.toString(id));
		}

		for (int i = 0; i < numPins; i++) {
			MapPinItem mapPinItem = pins.get(i);

			if (mapPinItem.getID() == id) {
				// The pin is released before it is removed, because releasePinAt reads the pin by
				// its index.
				releasePinAt(i);
				pins.removeAt(i);
				attachChild(this, this.getViewport());
				return true;

			}
		}

		return false;
	}

	public void setRefreshInterval(int aRefreshInterval)
	{
		refreshInterval = aRefreshInterval;
	}

	/**
	 * Requests address for a placemark. Returns true if pin exists, false otherwise.
	 */
	boolean requestAddressFor(int userTag)
	{
		boolean result = false;
		for (int i = 0; i < pins.size(); i++) {
			PinMarker pinMarker = (PinMarker) pins.get(i);

			if (pinMarker.getID() == userTag) {
				// pin exists
				pinMarker.requestAddress(this);

				result = true;
				break;
			}
		}

		return result;
	}

	@Override
	public int findPinIndex(Pin findPin, boolean overrideShow, boolean overrideAutoCenter, boolean animate)
	{
		boolean show = overrideShow;
		boolean centerPin = overrideAutoCenter;

		if (overlay != null) {
			// An overlay layer accepts pins only while a tile is being loaded. Outside loadTile
			// this always returns -1.
			if (pendingPins == null) {
				return -1;
			}
			// Only pins inside the bounds are added, if bounds are set.
			if (bounds != null) {
				Coordinates point = new Coordinates(findPin.getPlace().getLocation()
						.getLatitude(), findPin.getPlace().getLocation().getLongitude());

				if (!bounds.containsPoint(point)) {
					return -1;
				}
			}

			// Overlay pins are never selected or centered, whatever the caller asks for.
			show = false;
			centerPin = false;
		}

		PinMarker pm = new PinMarker(findPin);

		// Types 1–7 and 9–11 use the manager image at index type - 1, so type 4 uses image 3. Type
		// 8 is left unchanged here.
		if (findPin.getPinType() >= 1
				&& findPin.getPinType() <= 7) {
			PinImage pinImage = ((MapPinLayerManager) getParent()).getPinImage(findPin.getPinType() - 1);
			findPin.setPinImage(pinImage);
		}

		if (findPin.getPinType() >= 9 && findPin.getPinType() <= 11) {
			PinImage pinImage = ((MapPinLayerManager) getParent()).getPinImage(findPin.getPinType() - 1);
			findPin.setPinImage(pinImage);
		}

		// Type 12 gets the default image at index 11 only when the caller has not set an image of
		// its own.
		if (findPin.getPinType() == 12
				&& findPin.getPinImage() == null) {
			PinImage pinImage = ((MapPinLayerManager) getParent())
					.getPinImage(11);
			findPin.setPinImage(pinImage);
		}

		if (show) {
			((MapPinLayerManager) getParent()).deselectAll();
		}
		pm.setSelected(show);

		pins.add(pm);

		if (pendingPins != null) {
			pendingPins.add(pm);
		}

		if (centerPin) {

			moveCenterTo(pm.getLatitude(), pm.getLongitude(), false, animate);

		}

		return pm.getID();
	}

	/**
	 * Retrieve the lat/lon coordinates for the specified pin.
	 */
	public void getPinLatLon(int id, double[] latlon)
	{
		// The array is left untouched when no pin has the id. If ids repeat, the last match wins.
		for (int i = 0; i < pins.size(); i++) {
			MapPinItem mapPinItem = pins.get(i);

			if (mapPinItem.getID() == id) {
				latlon[0] = mapPinItem.getLatitude();
				latlon[1] = mapPinItem.getLongitude();
			}
		}
	}

	/**
	 * Draw the layer in the region specified.
	 * 
	 * @param canvas
	 *            The canvas on which to draw
	 * @param visibleRegion
	 *            in screen pixels
	 * @param showPopUp
	 */
	@Override
	public void draw(Canvas canvas, Rectangle visibleRegion, boolean showPopUp)
	{
		if (! isVisible()) {
			return;
		}

		if (drawSuppressed) {
			return;
		}

		if (canvas == getLayerInfo().getCanvas()) {
			DebugLog.logShape("PinLayer::draw", this);
		}

		// Pins are drawn in sorted order, so later pins overlap earlier ones.
		for (int i = 0; i < pins.size(); i++) {
			PinMarker pm = (PinMarker) pins.getSorted(i);

			// Skip the pin being dragged and the flag pins.
			boolean drawPin = !((eventState == EVENT_STATE_MOVING && pm.getID() == this.dragPinId)
					|| pm.getPin().getPinType() == 8);

			if (drawPin) {
				// Draw the halo.
				Pin.HaloAttributes haloAttributes = pm.getHaloAttributes();
				MapLayer5 view = (MapLayer5) getViewState();
				int haloLevel = view.getZoomLevel();
				int pinErrorRadius = (int) pm.getErrorRadius(); // radius in meters.

				// A halo is drawn only for a positive error radius, at or above the halo's minimum
				// zoom, and at or above its minimum pixel radius.
				if ((pinErrorRadius > 0) && (haloLevel >= haloAttributes.getMinZoomLevelToDraw())) {
					int radiusInPixels = view.metersToPixels(pinErrorRadius, pm.getLatitude());

					if (radiusInPixels >= haloAttributes.getMinRadiusInPixelToDraw()) {
						// Need to scale with the map only if this layer is not in sync with its
						// parent. This happens during the zoom animation.
						MapLayer5 parent = view.getChild();
						AnimationController scrollAnimation = this.getLayerOptions();
						// During a zoom animation the radius is interpolated from the parent's
						// radius. For example, parent 40, current 80 and final scale 0.5 give 60.
						if (scrollAnimation != null && scrollAnimation.hasFlagStart() && parent != null) {
							// its animating
							// Step 1 compute the radius base on parent zoom level.
							int parentRadiusInPixels = parent.metersToPixels(pinErrorRadius,
									pm.getLatitude());

							// Step 2 scale the radius only by a delta, so for each scale,
							// radius change in pixels
							radiusInPixels = parentRadiusInPixels
									+ (int) ((radiusInPixels - parentRadiusInPixels) * scrollAnimation
											.getFinalScale());
						}

						else if (isFocusable()) {
							radiusInPixels = ScaleUtils.scaleLength(getMarker(), radiusInPixels);
						}

						// The screen position is refreshed before the halo is drawn, so the halo
						// follows the current view state.
						pm.updateScreenPosition(this); // Make sure position is in sync with the
														// current view state.
						pm.drawHalo(this, canvas, radiusInPixels);
					}
				}

				pm.drawPin(canvas, visibleRegion, this, showPopUp);
			}
		}

		/* Draw the moving pin placeholder */
		if (eventState == EVENT_STATE_MOVING && null != placeholderPin) {

			PinMarker pmTarget = dragMarker;

			if (pmTarget == null) {
				pmTarget = placeholderMarker;
			}
			if (pmTarget != null) {
				pmTarget.drawPin(canvas, visibleRegion, this, 0, DRAG_OFFSET_Y, false);
			}
		}

	}// draw

	/**
	 * The bounding box outside of which pins are refused on overlay layers.
	 */
	public void setBounds(BoundingBox bounds)
	{
		this.bounds = bounds;
	}

	/**
	 * Register a callback to be invoked during loading of tile.
	 * 
	 * @param poiCallback
	 *            The callback that will run.
	 */
	public void setPoiCallback(MapView.POIExtractionCallbackListener poiCallback)
	{
		this.poiCallback = poiCallback;
	}

	/**
	 * Register a callback to be invoked during loading of tile.
	 * 
	 * @param userParameterCallback
	 *            The callback that will run.
	 */
	public void setUserParameterCallback(MapView.UserParameterCallbackListener userParameterCallback)
	{
		this.userParameterCallback = userParameterCallback;
	}

	/**
	 * The actual loading of the POIs in the tile only happens if it hasnt been cached, if it has
	 * been cached, then its pins are loaded again unless they are already loaded.
	 */
	public synchronized void loadTile(TileState state, byte[] data)
	{
		CachedTile ci = getTileCache().get(state);

		// A cached tile is never extracted again. If its pins were unloaded, they are put back
		// from the cache.
		if (ci != null) {
			if (ci.isLoaded()) {
				return;
			}

			ci.load();
		} else {
			// First we create a temporary cache for the pins
			pendingPins = new Vector<PinMarker>();

			getParent().getLayerRoot().onPoiExtracted(poiCallback, poiLayer, data);

			// Then, we can use it to create the cached tile.
			getTileCache().add(state, pendingPins);

			// Once this is null again, overlay layers refuse new pins in findPinIndex until the
			// next tile load.
			pendingPins = null;
		}
	}

	/**
	 * Set the tile renderer.
	 * 
	 * @param renderer
	 *            The renderer.
	 */
	public void setTileRenderer(PoiTileLayer renderer)
	{
		this.tileRenderer = renderer;
	}

	/**
	 * Focus on the pin.
	 * 
	 * @param index
	 *            Index of the pin representing the pin to focus on.
	 * @param zoom
	 *            The zoom level at which the pin will be displayed
	 * @return If focus is sucessful.
	 */
	public boolean focusPin(int index, int zoom, boolean animate)
	{
		boolean result = true;

		PinMarker pm = getPinById(index);

		if (pm == null) {
			return false;
		}

		moveCenterTo(pm.getLatitude(), pm.getLongitude(), true, animate);
		// The map is centered first, because the zoom is applied around the center.
		zoomAt(zoom, false, animate); // Zoom on the center.

		attachChild(this, this.getViewport());

		return result;
	}

	/**
	 * Replaces the pin with the given id by the given pin, optionally showing it.
	 */
	@Override
	public boolean handlePinTap(int pinIndex, Pin pin, boolean showBubble, boolean animate)
	{
		if (overlay != null) {
			return false;
		}

		boolean found = false;

		for (int i = 0; i < pins.size(); i++) {

			if (pins.get(i).getID() == pinIndex) {
				found = true;

				PinMarker pm = new PinMarker(pin);

				// Set the pin image.
				if (pin.getPinType() >= 1
						&& pin.getPinType() <= 7) {
					PinImage pinImage = ((MapPinLayerManager) getParent()).getPinImage(pin
							.getPinType() - 1);
					pin.setPinImage(pinImage);
				}

				if (pin.getPinType() == 12
						&& pin.getPinImage() == null) {
					PinImage pinImage = ((MapPinLayerManager) getParent())
							.getPinImage(11);
					pin.setPinImage(pinImage);
				}

				// The marker takes its position from the new pin's place only when a place and
				// location exist.
				Place place = pin.getPlace();
				if (place != null) {
					MapLocation location = place.getLocation();
					if (location != null) {
						pm.setLatitude(location.getLatitude());
						pm.setLongitude(location.getLongitude());
					}
				}

				// The replacement keeps the old id and list position, so callers holding the id
				// still reach it.
				pm.setID(pinIndex);

				pins.replaceAt(i, pm);

				if (showBubble) {
					setPinVisible(pinIndex, animate);
				}

				break;
			}
		}

		return found;
	}

	/**
	 * Set the bounding box in lat/lon for all the pins on this layer. If there were no pins,
	 * <code>false</code> is returned.
	 * 
	 * @return false iff there were no pins on the layer or if layer not visible
	 */
	public boolean computeBounds(Coordinates point1, Coordinates point2,
			boolean padBounding)
	{
		int pinCount = pins.size();
		if (pinCount == 0) {
			return false;
		}

		// if layer is not visible, return false
		if (! this.isVisible()) {
			return false;
		}

		for (int i = 0; i < pins.size(); i++) {
			PinMarker pinMarker = (PinMarker) pins.get(i);
			double lat = pinMarker.getLatitude();
			double lon = pinMarker.getLongitude();
			if (DebugConfig.DEBUG) {
				DebugLog.logText(tag, "pin:" + pinMarker.getPin().getTitle() + " latitude:"
						+ lat + " longitude:" + lon);
			}
			// Calculate the max and min of latitude and longitude
			if (lat < point1.getLatitude()) {
				point1.setLatitude(lat);
			}

			if (lat > point2.getLatitude()) {
				point2.setLatitude(lat);
			}

			if (lon < point1.getLongitude()) {
				point1.setLongitude(lon);
			}

			if (lon > point2.getLongitude()) {
				point2.setLongitude(lon);
			}
		}

		if (padBounding) {
			Context mAndroidContext = ((NBIContextImpl) (getLtkContext().getInternalObject()))
					.getAndroidContext();
			int screenWidthInPixels = mAndroidContext.getResources().getDisplayMetrics().widthPixels;
			int screenHeightInPixels = mAndroidContext.getResources().getDisplayMetrics().heightPixels;
			boolean isPortrait = screenHeightInPixels > screenWidthInPixels;

			// Pad the bounds: more space on top to account for the bubble, less on the bottom.

			double delta = (point2.getLongitude() - point1.getLongitude()) / 8.0;

			point1.setLongitude(point1.getLongitude() - delta);
			point2.setLongitude(point2.getLongitude() + delta);

			double latSpan = point2.getLatitude() - point1.getLatitude();
			delta = latSpan / (isPortrait ? 4.0 : 2.0);
			point2.setLatitude(point2.getLatitude() + delta);

			delta = latSpan / (isPortrait ? 8.0 : 6.0);
			point1.setLatitude(point1.getLatitude() - delta);

		}

		if (DebugConfig.DEBUG) {
			DebugLog.logText(tag, "point1 - lat: " + Double.toString(point1.getLatitude())
					+ " lon: " + Double.toString(point1.getLongitude()));
			DebugLog.logText(tag, "point2 - lat: " + Double.toString(point2.getLatitude())
					+ " lon: " + Double.toString(point2.getLongitude()));
		}

		return true;
	}

	/**
	 * Adjust the scale and center so that all pins of this layer can be displayed.
	 */
	public boolean showPinsInBounds(Rectangle bounds, boolean animate)
	{
		boolean result = true;

		// The minimum starts at 180 and the maximum at -180, so the first pin replaces both
		// corners.
		Coordinates point1 = new Coordinates(180.0, 180.0);
		Coordinates point2 = new Coordinates(-180.0, -180.0);

		// Padding is applied only when no screen bounds are given. The two cases also pass
		// different minimum zoom levels.
		result = computeBounds(point1, point2, bounds == null);
		if (!result) {
			return result;
		}

		// Pins are hidden for SUPPRESS_DRAW_MS while the bounding box is being shown.
		suppressDraw();

		int minZoomLevel = bounds == null ? 15 : 19;

		((MapPinLayerManager) getParent())
				.showBoundingBox(point1, point2, bounds, false, minZoomLevel, animate);

		return true;
	}

	/**
	 * Select and optionally show a pin so that it's ready to be interacted with.
	 * 
	 * @param findPin
	 *            Pin to be found.
	 * @param show
	 *            Whether or not to show pin after selection.
	 * @return false if the pin is null or not on this layer.
	 */
	@Override
	public boolean canSelectPin(Pin findPin, boolean show)
	{
		boolean result = true;

		if (findPin == null) {
			return false;
		}

		PinMarker pm = null;
		// look for pin object
		for (int i = 0; i < pins.size(); i++) {
			PinMarker candidate = (PinMarker) pins.get(i);

			// Pins are matched by object identity, not by id or position.
			if (candidate.getPin() == findPin) {
				pm = candidate;
				break;
			}

		}

		if (pm == null) {
			result = false;
		} else {
			// Deselect the pins of all layers before selecting this one.
			((MapPinLayerManager) getParent()).deselectAll();

			// All pins of every layer are deselected first, so at most one pin is selected.
			pm.setSelected(true);

			this.ensurePinVisible(pm, false, show);

			// In traffic mode, selection does not notify the root.
			if (! trafficMode) {
				getParent().getLayerRoot().onPinSelected(pm.getID());
			}

			attachChild(this, this.getViewport());

		}

		return result;
	}

	/**
	 * Drop a new pin at the specified coordinate unless the drop event is handled elsewhere.
	 */
	public int dropPinAt(int x, int y, boolean notify)
	{
		double[] latlon = new double[2];
		getViewState().screenToLatLon(x, y, latlon);

		MapLocation location = new MapLocation();
		location.setLatLon(latlon[0], latlon[1]);

		int placeId = -1;

		boolean handledByOverlay = false;
		// When notify is false, the root is asked first and can take over the drop. In that case
		// no pin is created and -1 is returned.
		if (! notify) {
			handledByOverlay = getParent().getLayerRoot().onPinDropEvent(x, y);
		}

		if (handledByOverlay == false) {
			if (tapPinId != -1) {
				// isPinHighlighted removes the pin with the given id, so only one tap-dropped pin
				// exists at a time.
				this.isPinHighlighted(tapPinId); // Remove the previously dropped pin.
			}
			Place place = new Place(null, location);
			Pin newPin = new Pin(4, place, true);

			// A new drop pin is selected but not centered. It animates only when notify is false.
			tapPinId = findPinIndex(newPin, true, false, !notify);
			newPin.setPOILayer(poiLayer);
			placeId = tapPinId;
			ensurePinVisible(getPinById(tapPinId), true, !notify);

			/*
			 * Request the address!
			 */
			requestAddressFor(tapPinId);

			getParent().getLayerRoot().onPinDropped(tapPinId);
		}

		return placeId;
	}

	/**
	 * Draw only the selected pin.
	 */
	@Override
	public void drawPins(Canvas canvas, Rectangle visibleRegion, boolean showPopup)
	{
		if (! isActive()) {
			return;
		}

		if (! isVisible()) {
			return;
		}

		for (int i = 0; i < pins.size(); i++) {
			MapPinItem mapPinItem = pins.get(i);

			if (mapPinItem.isSelected()) {
				// The selected pin is drawn here only when no press or drag is active. Only the
				// first selected pin is considered.
				if (eventState == 0) {
					mapPinItem.drawPin(canvas, visibleRegion, this, showPopup);
				}
				break;
			}
		}// for
	}

	/**
	 * Set the overlay that this layer belongs to.
	 */
	public void setOverlay(Overlay overlay)
	{
		this.overlay = overlay;
	}

	/**
	 * Select the pin and make sure it is on screen. Will return false if it fails to find the pin.
	 * 
	 * @param id
	 *            the id of the pin to set.
	 * @param show
	 *            whether or not to animate
	 * 
	 */
	@Override
	public boolean setPinVisible(int id, boolean show)
	{
		if (! isActive()) {
			return false;
		}

		PinMarker pm = null;

		for (int i = 0; i < pins.size(); i++) {
			PinMarker candidate = (PinMarker) pins.get(i);
			if (candidate.getID() == id) {
				pm = candidate;
				break;
			}
		}

		// Could not find PinMarker
		if (pm == null) {
			return false;
		}

		// deselect all other pins when setting a new one visible
		((MapPinLayerManager) getParent()).deselectAll();

		pm.setSelected(true);

		ensurePinVisible(pm, false, show);

		if (! trafficMode) {
			getParent().getLayerRoot().onPinSelected(id);
		}

		attachChild(this, this.getViewport());
		return true;
	}

	/**
	 * Handles a raw touch event.
	 */
	@Override
	public boolean onTapUp(TouchEvent2 tc)
	{
		MotionEvent e = tc.getTouchEvent();

		InputEventHandler.logEvent(e, tag + " - onTouchEvent()");

		return dispatchTouch(tc);
	}

	/**
	 * Cancel pin drag event.
	 */
	public void cancelPinDrag()
	{
		setPinLatLon(dragPinId, this.originalLatLon);
		attachChild(this, this.getViewport());
		eventState = EVENT_STATE_NONE;
		dragPinId = -1;
		pressedPinId = -1;
	}

	/**
	 * Return the usertag of a pin placemark within range of the screen point. Iterates through all
	 * pins. This only works for the pin placemarks and not the draw item
	 */
	@Override
	public int pinIndexAt(int x, int y)
	{
		int index = -1;

		for (int i = 0; i < pins.size(); i++) {
			PinMarker pinMarker = (PinMarker) pins.get(i);

			if (hitTestPin(pinMarker, x, y)) {
				index = pinMarker.getID();
				break;
			}
		}

		return index;
	}

	/**
	 * Returns the next pin after the selected one that is hit at the point, or the first hit pin
	 * if the selected pin is not hit.
	 */
	@Override
	public int pinIndexAt3(int i_selectedPin, int x, int y)
	{
		// When the selected pin is not hit, the first hit pin is returned. Otherwise the next hit
		// after it in list order is returned, or -1 if none follows. Repeated taps therefore step
		// through overlapping pins.
		if (!isPinHitById(i_selectedPin, x, y))
			return pinIndexAt(x, y);

		int index = -1;
		boolean skipNext = false;
		PinMarker pinMarker;
		for (int i = 0; i < pins.size(); i++) {
			pinMarker = (PinMarker) pins.get(i);
			if (pinMarker.getID() == i_selectedPin) {
				skipNext = true;
				continue;
			} else if (skipNext && hitTestPin(pinMarker, x, y)) {
				index = pinMarker.getID();
				break;
			}
		}
		return index;
	}

	@Override
	public boolean isTouchable()
	{
		return isVisible();
	}

	/**
	 * Cleanup.
	 */
	@Override
	public void destroy()
	{
		// Pending requests are cancelled before the base class tears the layer down.
		for (int i = 0; i < pins.size(); i++) {
			releasePinAt(i);
		}

		super.destroy();
	}

	/**
	 * Determine if the point is inside the bubble of the selected pin. If the bubble rectangle is
	 * not fully computed, only its upper three quarters are used.
	 * 
	 * @param x
	 *            Screen coordinate
	 * @param y
	 *            Screen coordinate
	 * @return boolean
	 */
	@Override
	protected boolean isPinInRange(int x, int y)
	{
		int selectedId = getSelectedPinIndex();

		if (selectedId == -1) {
			return false;
		}

		// Does the point intersect with the bubble?
		PinMarker pinMarker = getPinById(selectedId);

		if (pinMarker != null) {
			Rectangle bubbleRect = new Rectangle();

			if (! pinMarker.computeBubbleRect(this, bubbleRect)) {
				// If the bubble rectangle is incomplete, only its upper three quarters count. A
				// height of 200 becomes 150.
				bubbleRect.setHeight((bubbleRect.getHeight() * 3) / 4);
			}

			if (bubbleRect.isPointInRectangle(x, y)) {
				return true;
			}
		}

		return false;
	}

	@Override
	public boolean onLongPressEvent(MotionEvent e)
	{
		InputEventHandler.logEvent(e, tag + " - onShowPress()");
		boolean result = false;

		if (eventState > 0) {
			DebugLog.logText(tag, "onShowPress event occurred.");
			result = true;
		}

		return result;
	}

	/**
	 * Clear the selection.
	 */
	@Override
	protected void clearSelection()
	{
		for (int i = 0; i < pins.size(); i++) {
			MapPinItem mapPinItem = pins.get(i);
			mapPinItem.setSelected(false);
		}
		attachChild(this, this.getViewport());
	}

	/**
	 * Returns the selected pin or null if no pin is selected.
	 */
	@Override
	protected Pin getSelectedPin()
	{
		Pin pin = null;
		int id = getSelectedPinIndex();

		if (id == -1) {
			return pin;
		}

		return getPin(id);
	}

	/**
	 * Get the id of the selected pin. -1 if none are selected.
	 */
	@Override
	protected int getSelectedPinIndex()
	{
		int index = -1;

		for (int i = 0; i < pins.size(); i++) {
			MapPinItem mapPinItem = pins.get(i);

			if (mapPinItem.isSelected()) {
				index = mapPinItem.getID();
				break;
			}
		}

		return index;
	}

	public void setZoomScale(double zoomScale)
	{

	}

	@Override
	public void onPinsChanged(int x, int y)
	{
		// it's the pin layer which contains the selected pin that's been touched
		int selectedId;
		// go on handling
		if (isPinInRange(x, y)) {
			selectedId = getSelectedPinIndex();
			dragPinId = -1;
			if (DebugConfig.DEBUG) {
				DebugLog.logText(tag, "onSingleTapConfirmed() - Click in bubble");
			}

			if (! trafficMode) {
				getParent().getLayerRoot().onPinTouched(selectedId, true);
			} else {
				getParent().getLayerRoot().showTrafficIncident(new TrafficIncident(((PlacePin) getPin(selectedId)).getPlaceData()));
			}
		} else {
			resetPressState();
		}
	}
	
	@Override
	public boolean onTouchMove(MotionEvent e)
	{
		if (DebugConfig.DEBUG) {
			InputEventHandler.logEvent(e, tag + " - onLongPress()");
		}

		boolean result = false;

		if (eventState == EVENT_STATE_PRESSED) {
			PinMarker pm = getPinById(pressedPinId);

			if (pm == null) {
				return result;
			}

			Pin pin = pm.getPin();

			// A long press starts a drag for drop pins, or for any pin the root accepts. Otherwise
			// the press is abandoned.
			if (pin != null) {
				// The controller decides whether the pin can be moved.
				boolean movement = getParent().getLayerRoot()
						.onPinDragRequest(pressedPinId);

				if (pin.isDropPin() || movement) {
					dragPinId = this.pressedPinId;
					this.eventState = EVENT_STATE_MOVING; // On a long press, we go in MOVING mode.

					// Remember where the pin was so a rejected or cancelled drag can put it back.
					getPinLatLon(dragPinId, originalLatLon);

					double[] latlon = new double[2];
					getViewState().screenToLatLon((int) e.getX(), (int) e.getY(), latlon);

					setPinLatLon(dragPinId, latlon);
					updateDragMarker((int) e.getX(), (int) e.getY());
					attachChild(this, this.getViewport());
					result = true;
					if (DebugConfig.DEBUG) {
						DebugLog.logText(tag, "onLongPress event occurred. Moving the pin!");
					}
				} else { // Cancel

					resetPressState();

					result = false;
					if (DebugConfig.DEBUG) {
						DebugLog
								.logText(tag,
										"onLongPress event occurred. Movement is NOT ALLOWED on this pin.");
					}
				}

			}

		} else if (! trafficMode && isNbiLayer) // don't drop pins in traffic mode
		{
			dropPinAt((int) e.getX(), (int) e.getY(), false);
			result = true;
		}

		return result;
	}

	/**
	 * Get the tile renderer.
	 * 
	 * @return The renderer.
	 */
	public PoiTileLayer getTileRenderer()
	{
		return tileRenderer;
	}

	/**
	 * Retrieve the Overlay object associated with this layer.
	 */
	public Overlay getOverlay()
	{
		return overlay;
	}

	/**
	 * Returns the bounding box set for the pins of this layer.
	 */
	public BoundingBox getBounds()
	{
		return bounds;
	}

	/**
	 * Invoked during the POI extraction.
	 * 
	 * @return Callback reference.
	 */
	public MapView.UserParameterCallbackListener getUserParameterCallback()
	{
		return userParameterCallback;
	}

	/**
	 * Return the refresh interval.
	 * 
	 * @return Refresh interval.
	 */
	public int getRefreshInterval()
	{
		return refreshInterval;
	}

	ObjectArrayList getTileCache()
	{
		if (tileCache == null) {
			// The capacity is twice the parent's overlay count.
			int maxCap = ((MapPinLayerManager) getParent()).getOverlayCount() * 2;
			tileCache = new ObjectArrayList(maxCap);
		}
		return tileCache;
	}

	/**
	 * Clear all the pins in the layers.
	 */
	public void clearPins()
	{
		for (int i = 0; i < pins.size(); i++) {
			releasePinAt(i);
		}
		pins.removeAll();
		attachChild(this, this.getViewport());

		if (tileRenderer != null) {
			// The cached tiles are marked unloaded, so the next loadTile for each of them puts its
			// pins back through load().
			getTileCache().resetLoaded();
		}
	}

	protected boolean isActive()
	{
		return true;
	}

	public void suppressDraw()
	{
		drawSuppressed = true;
		Timer timer = new Timer();
		// The timer runs on its own thread. postInvalidate is the View call that may be made from
		// a non-UI thread.
		timer.schedule(new TimerTask() {

			@Override
			public void run()
			{
				drawSuppressed = false;
				// The redraw is requested only while the layer is still alive and has a view.
				if (isAlive()) {
					View v = getView();
					if (v != null) {
						v.postInvalidate();
					}
				}
			}

		}, SUPPRESS_DRAW_MS);
	}

	/**
	 * Clears the cache.
	 * 
	 * @see #getTileCache()
	 */
	public void resetTileCache()
	{
		if (tileRenderer != null) {
			getTileCache().clear();
			removeAllPins();
		}
	}

	@Override
	public int getNextPin(int current)
	{
		int numPins = pins.size();

		if (numPins == 0)
			return -1;

		// With -1, navigation starts at the first pin. After the last pin, or for an unknown id,
		// the result is -1.
		if (current == -1)
			return pins.get(0).getID();

		boolean next = false;

		for (int i = 0; i < numPins; i++) {
			MapPinItem mapPinItem = pins.get(i);

			if (next)
				return mapPinItem.getID();

			if (mapPinItem.getID() == current)
				next = true;
		}

		return -1;
	}

	public POILayer getPOILayer()
	{
		return this.poiLayer;
	}

	@Override
	public Pin getPin(int id)
	{
		Pin pin = null;
		if (DebugConfig.DEBUG) {
			DebugLog.logText(tag, "getPin() - trying to retrieve pin with id " + id);
		}
		PinMarker pinMarker = getPinById(id);

		if (pinMarker != null) {
			if (DebugConfig.DEBUG) {
				DebugLog.logText(tag, "getPin() - Returning pin:  " + pinMarker.getPin().toString());
			}
			pin = pinMarker.getPin();
		}

		return pin;
	}

	@Override
	public int getPinCount()
	{
		return pins.size();
	}

	@Override
	public int getPrevPin(int current)
	{
		int numPins = pins.size();

		if (numPins == 0)
			return -1;

		// With -1, navigation starts at the last pin. Before the first pin, or for an unknown id,
		// the result is -1.
		if (current == -1)
			return pins.get(numPins - 1).getID();

		boolean prev = false;

		for (int i = numPins - 1; i >= 0; i--) {
			MapPinItem mapPinItem = pins.get(i);

			if (prev)
				return mapPinItem.getID();

			if (mapPinItem.getID() == current)
				prev = true;
		}

		return -1;
	}

	public Object getUserData()
	{
		return userData;
	}

	public void unloadTilesExcept(Vector<TileState> except)
	{
		/* Remove all the pins related to the tiles not in the except list */
		getTileCache().unloadExcept(except);
	}

	@Override
	public boolean onDoubleTap(MotionEvent e)
	{
		int[] devicePos = new int[2];
		devicePos[0] = (int) e.getX();
		devicePos[1] = (int) e.getY();

		boolean devicePosHandled = false;

		// the double tap is consumed if it is inside the bubble of the selected pin
		if (isPinInRange(devicePos[0], devicePos[1])) {
			devicePosHandled = true;
		}

		return devicePosHandled;
	}

	@Override
	public boolean onDown(MotionEvent e)
	{
		InputEventHandler.logEvent(e, tag);

		return dispatchTouch(new TouchEvent2(e));
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
	{
		if (DebugConfig.DEBUG) {
			DebugLog.logText(tag, "onFling - handling up event.");
		}

		return onUp(e2);

	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
	{
		InputEventHandler.logEvent(e1, tag + " - onScroll(e1)");
		InputEventHandler.logEvent(e2, tag + " - onScroll(e2)");

		if (eventState == EVENT_STATE_MOVING) {
			// In the moving state pressedPinId and dragPinId hold the same id, because onTouchMove
			// copied one into the other.
			PinMarker pm = getPinById(this.pressedPinId);

			if (pm == null) {
				return false;
			}

			Pin pin = pm.getPin();

			if (pin == null) {
				return false;
			}

			int[] screenPosition = new int[2];

			getViewState().latLonToScreen(pm.getLatitude(), pm.getLongitude(), screenPosition);

			// The scroll distances are the previous position minus the current one, so they are
			// subtracted to follow the finger.
			screenPosition[0] = (int) (screenPosition[0] - distanceX);
			screenPosition[1] = (int) (screenPosition[1] - distanceY);

			double latlon[] = new double[2];

			// Convert the screen location to latitude and longitude coordinates.
			getViewState().screenToLatLon(screenPosition[0], screenPosition[1], latlon);

			setPinLatLon(dragPinId, latlon);
			updateDragMarker(screenPosition[0], screenPosition[1]);

			attachChild(this, this.getViewport());

		} else if (DebugConfig.DEBUG) {
			DebugLog.logText(tag, "--------------------- SCROLL EVENT NOT HANDLED ---------------");
		}

		// Someone else handles the scrolling events.
		return false;
	}

	/**
	 * Removes all the pins, except on an overlay layer.
	 */
	@Override
	public void removeAllPins()
	{
		// take no action for the overlay layer
		if (overlay != null) {
			return;
		}

		clearPins();
	}

	/**
	 * Set the poi layer on this layer.
	 * 
	 * @param poiLayer
	 *            The poi layer associated to this pin layer
	 */
	public void setPOILayer(POILayer poiLayer)
	{
		this.poiLayer = poiLayer;
	}

	/**
	 * Set the pin drawn during the drag.
	 * 
	 * @param draggedPin
	 *            The Pin object, or null to use the placeholder.
	 */
	public void setPinDuringDrag(Pin draggedPin)
	{
		if (draggedPin != null) {
			// Type 12 keeps its own image. Every other type uses the manager image at index type -
			// 1.
			if (draggedPin.getPinType() != 12) {
				PinImage pinImage = ((MapPinLayerManager) getParent()).getPinImage(draggedPin
						.getPinType() - 1);
				draggedPin.setPinImage(pinImage);
			}

			dragPin = draggedPin;
			dragMarker = new PinMarker(dragPin);
		} else {
			dragMarker = null;
			dragPin = null;
		}
	}

	/**
	 * Set the pin graphic for the pin identified by pin index
	 * 
	 * @param pinIndex
	 *            indicator of pin to update the graphic for
	 * @param graphic
	 *            the PinImage holding the graphic
	 */
	public boolean setPinImage(int pinIndex, PinImage graphic)
	{
		if (overlay != null)
			return false;

		for (int i = 0; i < pins.size(); i++) {
			PinMarker pinMarker = (PinMarker) pins.get(i);

			if (pinMarker.getID() == pinIndex) {
				pinMarker.setPinImage(graphic);
				return true;
			}
		}

		return false;
	}

	/**
	 * Set a pin image for any pin with the given type
	 * 
	 * @return boolean
	 */
	public boolean setStandardPinImage(int pinType, PinImage image)
	{
		if (overlay != null)
			return false;

		for (int i = 0; i < pins.size(); i++) {
			PinMarker pinMarker = (PinMarker) pins.get(i);

			Pin pin = pinMarker.getPin();

			if (pin.getPinType() == pinType) {
				pinMarker.setPinImage(image);
			}
		}

		// The result is true even when no pin has the given type. It is false only on overlay
		// layers.
		return true;
	}

	/**
	 * Set the user data associated with this Layer.
	 * 
	 * @param userData
	 *            The data.
	 */
	public void setUserData(Object userData)
	{
		this.userData = userData;
	}

	public int size()
	{
		return pins.size();
	}
}
