package com.evridor.map.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import java.math.BigDecimal;

import com.evridor.common.data.BoundingBox;
import com.evridor.common.data.Coordinates;
import com.evridor.common.data.ManeuverList;
import com.evridor.common.data.Place;
import com.evridor.common.data.Point;
import com.evridor.common.data.Rectangle;
import com.evridor.map3d.model.TrafficIncident;
import com.evridor.common.internal.NBIContextImpl;
import com.evridor.common.internal.android.ContextLifecycleListener;
import com.evridor.location.Location;

import android.view.GestureDetector;
import evridor.sdk.DebugLog;
import evridor.sdk.EmptyMarker;
import evridor.sdk.Event;
import evridor.sdk.GestureListener;
import evridor.sdk.GlobalCache;
import evridor.sdk.IconResourceCache;
import evridor.sdk.InputEventHandler;
import evridor.sdk.KeyEventMessage;
import evridor.sdk.KeyEventWrapper;
import evridor.sdk.MapEventListener2;
import evridor.sdk.MapGestureEvent;
import evridor.sdk.MapTransform;
import evridor.sdk.TileMapControl;
import evridor.sdk.TouchEvent;
import evridor.sdk.TouchEvent2;
import evridor.sdk.TypedEvent;
import evridor.sdk.VersionedFactory;

class TileMapView extends View implements ContextLifecycleListener {

	// logger
	public static final String TAG = "TileMapView";
	// static url
	private static final String BASE_URL = "http://maps.example/map/map?";
	// owner
	private MapView mapView;
	// listeners
	private MapVisibilityListener visibilityListener;
	private MapView.OnLayerVisibleChangeListener layerVisibleChangeListener;
	private MapView.OnMapPaintListener mapPaintListener;
	private MapView.OnMapResizeListener mapResizeListener;
	private MapView.OnPinEventListener pinEventListener;
	private MapView.OnKeyEventListener keyEventListener;
	private MapView.OnMapCenterAndZoomChangeListener centerZoomChangeListener;

	// touch handler
	private InputEventHandler touchHandler;
	// paint
	private Paint paint;
	// map view type
	private int mapViewType;
	// poi layer
	private POILayer poiLayer;
	// engine
	private TileMapControl engine;
	// ui handler to post UI related action
	private Handler uiHandler;
	// configuration
	private MapConfiguration configuration;
	// active
	private boolean active = true;

	public TileMapView(Context context, MapView owner) {
		super(context);
		init(context, owner);
	}

	void init(Context context, MapView owner) {
		mapView = owner;
		paint = new Paint();
		paint.setAntiAlias(true);
		active = true;

		try {
			// If the provider class cannot be created or accessed, the exception is only printed
			// and touchHandler stays null.
			touchHandler = VersionedFactory.createProvider();
			if (touchHandler != null) {
				touchHandler.init(context, new GestureEventBridge(), new TouchListener());
			}
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		// The view must be focusable, including in touch mode, for the key callbacks below to be
		// delivered.
		setFocusable(true);
		setFocusableInTouchMode(true);
		requestFocus();
		requestFocusFromTouch();
		DebugLog.log(TAG, "constructor");
	}

	/* Map View Event Bridge and listener */
	class MapEventBridge implements MapEventListener2 {

		/**
		 * Forwards engine callbacks to the public MapView listeners. The listener fields are read
		 * from the outer view on every call, so once releaseResources clears them, callbacks stop
		 * reaching listeners.
		 */
		private TileMapView owner;
		private MapView mapView;

		MapEventBridge(TileMapView aOwner) {
			owner = aOwner;
			// Captured once, so listeners receive the MapView that owned this view when the engine
			// was created.
			mapView = owner.mapView;
		}

		@Override
		public void onPinDropped(int pinId) {
			if (pinEventListener != null) {
				pinEventListener.onPinDropped(mapView, pinId);
			}
			// The pin listener and the view's own hook both run, whatever the listener does.
			owner.notifyPinDropped(pinId);
		}

		@Override
		public void onPinSelected(int pinId) {
			if (pinEventListener != null) {
				pinEventListener.onPinSelected(mapView, pinId);
			}
			owner.notifyPinSelected(pinId);
		}

		@Override
		public String resolveUserParameter(MapView.UserParameterCallbackListener aListener, CustomLayer aLayer, int frameX,
				int frameY, int zoomLevel, String frameFile, int argIndex, Object userData) {
			if (aListener != null) {
				return aListener.userParameterCallback(mapView, aLayer, frameX, frameY, zoomLevel, frameFile, argIndex, userData);
			}
			return null;
		}

		@Override
		public void animateTo(double latitude, double longitude, double zoomLevel, boolean animate, boolean jump) {
			// The listener gets the first chance. The view's own hook runs only when no listener
			// exists or the listener returns false.
			boolean bHandled = false;
			if (centerZoomChangeListener != null)
				bHandled = centerZoomChangeListener.onMapCenterAndZoomChange(mapView, latitude, longitude, zoomLevel, animate, jump);
			if (!bHandled) {
				owner.onMapCenterAndZoomChange(latitude, longitude, zoomLevel, animate, jump);
			}
		}

		@Override
		public void onSizeChanged(int newWidth, int newHeight) {
			if (mapResizeListener != null)
				mapResizeListener.onMapResize(mapView, newWidth, newHeight);
		}

		@Override
		public void draw(Canvas canvas) {
			if (mapPaintListener != null)
				mapPaintListener.onMapPaint(mapView, canvas);
		}

		@Override
		public void drawLayer(Canvas canvas, int pinType, int pinSelectStat, int titleNum) {
			if (pinEventListener != null)
				pinEventListener.onPinBubbleDraw(mapView, canvas, pinType, pinSelectStat, titleNum);
			owner.drawPinBubble(canvas, pinType, pinSelectStat, titleNum);
		}

		@Override
		public void showTrafficIncident(TrafficIncident aIncident) {
			if (pinEventListener != null)
				pinEventListener.onPinTrafficBubbleTouched(mapView, aIncident);
			owner.handleTrafficIncidentTouch(aIncident);
		}

		@Override
		public void onPoiExtracted(MapView.POIExtractionCallbackListener aListener, POILayer poiLayer, byte[] data) {
			if (aListener != null)
				aListener.poiExtractionCallback(mapView, poiLayer, data);
		}

		@Override
		public Rectangle getTileRect(int pinType, int numberTile, int statusTile) {
			Rectangle rect = null;
			if (pinEventListener != null) {
				rect = pinEventListener.onPinBubbleGetRectangle(mapView, pinType, numberTile, statusTile);
			}
			if (rect == null) {
				rect = owner.getPinBubbleRectangle(pinType, numberTile, statusTile);
			}
			return rect;
		}

		@Override
		public void setScrollEnabled(boolean bScrollEnabled, boolean jumpToEnd) {
			if (visibilityListener != null) {
				visibilityListener.onVisibilityChange(mapView, bScrollEnabled, jumpToEnd);
			}
		}

		@Override
		public void setZoomEnabled(boolean bZoomEnabled, boolean jumpToEnd) {
			if (layerVisibleChangeListener != null) {
				layerVisibleChangeListener.onRouteVisibleChange(mapView, bZoomEnabled, jumpToEnd);
			}
		}

		@Override
		public void setRotateEnabled(boolean bRotateEnabled, boolean jumpToEnd) {
			if (layerVisibleChangeListener != null) {
				layerVisibleChangeListener.onTrafficIncidentsVisibleChange(mapView, bRotateEnabled, jumpToEnd);
			}
		}

		@Override
		public void setTiltEnabled(boolean bTiltEnabled, boolean jumpToEnd) {
			if (layerVisibleChangeListener != null) {
				layerVisibleChangeListener.onTrafficVisibleChange(mapView, bTiltEnabled, jumpToEnd);
			}
		}

		@Override
		public boolean onPinDragEnd(int pinId, Coordinates aLocation) {
			boolean bHandled = false;
			if (pinEventListener != null) {
				bHandled = pinEventListener.onPinDragEnd(mapView, pinId, aLocation);
			}
			if (!bHandled) {
				owner.onPinDragEnd(pinId, aLocation);
			}
			// Reports only the listener's answer. A default handling by the view's hook is still
			// returned as false.
			return bHandled;
		}

		@Override
		public boolean onPinDragRequest(int pinId) {
			boolean bHandled = false;
			if (pinEventListener != null) {
				bHandled = pinEventListener.onPinDragRequest(mapView, pinId);
			}
			if (!bHandled) {
				owner.onPinDragRequest(pinId);
			}
			return bHandled;
		}

		@Override
		public boolean onPinDropEvent(int x, int y) {
			boolean handled = false;
			if (pinEventListener != null) {
				handled = pinEventListener.onPinDrop(mapView, x, y);
			}
			if (!handled) {
				owner.onPinDropEvent(x, y);
			}
			return handled;
		}

		@Override
		public boolean onPinTouched(int pinId, boolean dragable) {
			boolean handled = false;
			if (pinEventListener != null) {
				handled = pinEventListener.onPinTouched(mapView, pinId, dragable);
			}
			if (!handled) {
				owner.onPinTouched(pinId, dragable);
			}
			return handled;
		}

	}

	/* handles a touched traffic incident bubble */
	public void handleTrafficIncidentTouch(TrafficIncident aHandle) {

	}

	@Override
	public void onContextDestroy() {
		releaseResources();
	}

	@Override
	public void onClearCache() {
		GlobalCache.clear();
	}

	/**
	 * Tears down the view once: listeners, engine, paint and handler are dropped, and the view is
	 * removed from the context's listener list. Afterwards every isInitialized() check fails and
	 * no engine callback reaches a listener.
	 */
	private void releaseResources() {
		// Repeat calls from onContextDestroy, onStartLingerTimer or onContextRelease stop here, so
		// engine.destroy() and removeContextListener run at most once.
		if (!active) {
			return;
		}

		active = false;
		// The MapEventBridge keeps its own copy of the owner taken at construction, so this only
		// affects calls made from this class.
		mapView = null;

		touchHandler = null;
		centerZoomChangeListener = null;
		keyEventListener = null;
		pinEventListener = null;
		mapResizeListener = null;
		mapPaintListener = null;
		layerVisibleChangeListener = null;
		visibilityListener = null;

		// The engine is destroyed before the reference is dropped; setConfiguration also destroys
		// the old engine before replacing it.
		if (engine != null) {
			engine.destroy();
		}
		engine = null;
		paint = null;
		uiHandler = null;

		if (configuration != null) {
			// The configuration's NBI context must wrap an NBIContextImpl, the same object
			// setConfiguration registered with; any other type throws ClassCastException here.
			NBIContextImpl nbiCtx = (NBIContextImpl) configuration.getNBIContext().getInternalObject();
			if (nbiCtx != null) {
				nbiCtx.removeContextListener(this);
			}
			configuration = null;
		}
		// GlobalCache.clear() with no argument, as in onClearCache, is a different call from this
		// one.
		GlobalCache.clear(false);
	}

	@Override
	public void onLowMemory() {
		if (engine != null) {
			engine.onLowMemory();
		}
	}

	public TileMapControl getEngine() {
		if (!isInitialized()) {
			return null;
		}
		return engine;
	}

	@Override
	public void onDraw(Canvas canvas) {
		if (!isInitialized()) {
			return;
		}
		engine.onDraw(canvas);
	}

	@Override
	public void onLayout(boolean changed, int left, int top, int right, int bottom) {
		if (!isInitialized()) {
			return;
		}
		// Only a changed layout is forwarded, converted from edges to origin plus size: left 0,
		// top 100, right 480, bottom 900 gives (0, 100, 480, 800).
		if (changed) {
			engine.clipTo(new Rectangle(left, top, right - left, bottom - top));
		}
	}

	@Override
	public void onCancelLingerTimer() {
	}

	@Override
	public void onStartLingerTimer() {
		// Starting the linger timer releases everything at once, and onCancelLingerTimer does
		// nothing, so a cancel cannot bring the view back.
		releaseResources();
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
	}

	boolean handleInternalEvent(EmptyMarker anEvent) {
		return false;
	}

	boolean handleSecondaryEvent(boolean handled, boolean defaultHandling) {
		return false;
	}

	boolean onInternalStateChange(boolean action, boolean defaultHandling, boolean updateIcon) {
		return false;
	}

	void setUiHandler(Handler uiHandler) {
		this.uiHandler = uiHandler;
	}

	public void setVisibilityListener(MapVisibilityListener aListener) {
		visibilityListener = aListener;
	}

	void setLayerListener(MapVisibilityListener aListener) {
		if (!active) {
			return;
		}
		visibilityListener = aListener;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see android.view.KeyEvent.Callback#onKeyDown(int,
	 * android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (!active) {
			return false;
		}
		DebugLog.log("TileMapControl", "KeyEvent - unicode: " + event.getUnicodeChar());
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_DOWN:
		case KeyEvent.KEYCODE_DPAD_LEFT:
		case KeyEvent.KEYCODE_DPAD_RIGHT:
		case KeyEvent.KEYCODE_DPAD_UP:
		// DPAD_CENTER is treated as directional for down, up and multiple, but onKeyLongPress
		// sends it through the regular path.
		case KeyEvent.KEYCODE_DPAD_CENTER:
			// check with the owner
			return handleDirectionalKeyDown(keyCode, event);
		default:
			// generate event directly
			boolean bHandled = false;
			if (keyEventListener != null) {
				bHandled = keyEventListener.onKeyDown(mapView, keyCode, event);
			}
			if (!bHandled && engine != null) {
				KeyEventMessage keyEvent = new KeyEventMessage(event, 0);
				bHandled = engine.onFling2((Event) keyEvent);

			}
			return bHandled ? bHandled : super.onKeyDown(keyCode, event);
		}
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see android.view.KeyEvent.Callback#onKeyLongPress(int,
	 * android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyLongPress(int keyCode, KeyEvent event) {
		if (!active) {
			return false;
		}
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_DOWN:
		case KeyEvent.KEYCODE_DPAD_LEFT:
		case KeyEvent.KEYCODE_DPAD_RIGHT:
		case KeyEvent.KEYCODE_DPAD_UP:
			// check with the owner
			return handleDirectionalLongPress(keyCode, event);
		default:
			break;
		}
		// if not handled go to regular handlings
		boolean bHandled = false;
		if (keyEventListener != null) {
			bHandled = keyEventListener.onKeyLongPress(mapView, keyCode, event);
		}
		if (!bHandled && engine != null) {
			KeyEventMessage msg = new KeyEventMessage(event, 4);
			bHandled = engine.onFling2((Event) msg);
		}
		// An unhandled long press goes to the touch handler, not to super.
		return bHandled ? bHandled : touchHandler.onKeyLongPress(keyCode, event);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see android.view.KeyEvent.Callback#onKeyMultiple(int, int,
	 * android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event) {
		if (!active) {
			return false;
		}
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_DOWN:
		case KeyEvent.KEYCODE_DPAD_LEFT:
		case KeyEvent.KEYCODE_DPAD_RIGHT:
		case KeyEvent.KEYCODE_DPAD_UP:
		case KeyEvent.KEYCODE_DPAD_CENTER:
			boolean directionHandled = false;
			// Each repeat is replayed as a separate directional key-down, stopping at the first
			// one not handled. A repeatCount of 0 returns false without calling any handler.
			for (int i = 0; i < repeatCount; ++i) {
				directionHandled = handleDirectionalKeyDown(keyCode, event);
				if (!directionHandled) {
					break;
				}
			}
			return directionHandled;
		default:
			break;
		}
		// if not handled go to regular handlings
		boolean bHandled = false;
		if (keyEventListener != null) {
			bHandled = keyEventListener.onKeyMultiple(mapView, keyCode, repeatCount, event);
		}
		if (!bHandled && engine != null) {
			KeyEventMessage msg = new KeyEventMessage(event, 2, repeatCount);
			bHandled = engine.onFling2((Event) msg);
		}
		return bHandled ? bHandled : super.onKeyMultiple(keyCode, repeatCount, event);

	}

	/*
	 * (non-Javadoc)
	 *
	 * @see android.view.View#onKeyPreIme(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {
		if (!active) {
			// When inactive, pre-IME keys are not consumed, like the other key handlers.
			return false;
		}
		boolean bHandled = false;
		if (keyEventListener != null) {
			bHandled = keyEventListener.onKeyPreIme(mapView, keyCode, event);
		}
		if (!bHandled && engine != null) {
			KeyEventMessage msg = new KeyEventMessage(event, 3);
			bHandled = engine.onFling2((Event) msg);
		}
		return bHandled ? bHandled : super.onKeyPreIme(keyCode, event);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see android.view.KeyEvent.Callback#onKeyShortcut(int,
	 * android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyShortcut(int keyCode, KeyEvent event) {
		if (!active) {
			return false;
		}
		boolean bHandled = false;
		if (keyEventListener != null) {
			bHandled = keyEventListener.onKeyShortcut(mapView, keyCode, event);
		}
		if (!bHandled && engine != null) {
			KeyEventMessage msg = new KeyEventMessage(event, 5);
			bHandled = engine.onFling2((Event) msg);
		}
		return bHandled ? bHandled : super.onKeyShortcut(keyCode, event);

	}

	/*
	 * (non-Javadoc)
	 *
	 * @see android.view.KeyEvent.Callback#onKeyUp(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (!active) {
			return false;
		}
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_DOWN:
		case KeyEvent.KEYCODE_DPAD_LEFT:
		case KeyEvent.KEYCODE_DPAD_RIGHT:
		case KeyEvent.KEYCODE_DPAD_UP:
		case KeyEvent.KEYCODE_DPAD_CENTER:
			return handleDirectionalKeyUp(keyCode, event);
		default:
			// if not handled go to regular handlings
			break;
		}
		boolean bHandled = false;
		if (keyEventListener != null) {
			bHandled = keyEventListener.onKeyUp(mapView, keyCode, event);
		}
		// Each key-up first goes through handleShortcutKey with code 5, the code onKeyShortcut
		// sends. Only if that declines is a plain key-up message with code 1 sent.
		if (engine != null) {
			if (!bHandled) {
				bHandled = engine.handleKeyEvent(new KeyEventMessage(event, 5));
			}
			if (!bHandled) {
				KeyEventMessage msg = new KeyEventMessage(event, 1);
				bHandled = engine.onFling2((Event) msg);
			}

		}
		return bHandled ? bHandled : super.onKeyUp(keyCode, event);
	}

	private boolean handleDirectionalKeyDown(int keyCode, KeyEvent event) {
		if (!active) {
			return false;
		}
		boolean bHandled = false;
		if (keyEventListener != null) {
			bHandled = keyEventListener.onKeyDirectionalDown(mapView, keyCode);
		}
		if (!bHandled && engine != null) {
			KeyEventWrapper wrapper = new KeyEventWrapper(event, keyCode, 1);
			bHandled = engine.onFling2((Event) wrapper);
		}
		// Falls back to View.onKeyDown directly rather than this class's override, so the
		// directional switch is not entered again.
		return bHandled ? bHandled : super.onKeyDown(keyCode, event);
	}

	private boolean handleDirectionalKeyUp(int keyCode, KeyEvent event) {
		if (!active) {
			return false;
		}
		boolean bHandled = false;
		if (keyEventListener != null) {
			bHandled = keyEventListener.onKeyDirectionalUp(mapView, keyCode);
		}
		if (!bHandled && engine != null) {
			KeyEventWrapper wrapper = new KeyEventWrapper(event, keyCode, 2);
			bHandled = engine.onFling2((Event) wrapper);
		}
		return bHandled ? bHandled : super.onKeyUp(keyCode, event);
	}

	private boolean handleDirectionalLongPress(int keyCode, KeyEvent event) {
		if (!active) {
			return false;
		}
		boolean bHandled = false;
		if (keyEventListener != null) {
			bHandled = keyEventListener.onKeyDirectionalLongPress(mapView, keyCode);
		}
		if (!bHandled && engine != null) {
			KeyEventWrapper wrapper = new KeyEventWrapper(event, keyCode, 3);
			bHandled = engine.onFling2((Event) wrapper);
		}
		return bHandled ? bHandled : super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!active) {
			return false;
		}
		InputEventHandler.logEvent(event, "TileMapView - onTouchEvent()");

		// use gesture detector to generate gesture info
		boolean handled = touchHandler.onTouchEvent(event);
		// Every touch reaches the engine, even when the gesture handler consumed it. The engine's
		// result does not affect the return value.
		if (engine != null) {
			engine.onFling2((Event) new TouchEvent2(event)); // pass the touch event to
																// engine
		}
		return handled ? handled : super.onTouchEvent(event);
	}

	@Override
	public boolean onTrackballEvent(MotionEvent event) {
		if (!active) {
			return false;
		}
		boolean bHandled = false;
		// Trackball input is wrapped as a TouchEvent, while touches use TouchEvent2.
		if (engine != null && engine.onFling2((Event) new TouchEvent(event))) {
			bHandled = true;
		}
		return bHandled ? bHandled : super.onTrackballEvent(event);
	}

	void setEventFilter(EventFilter filter) {
	}

	public void removePin(int arg0) {
		if (!isInitialized()) {
			return;
		}
		engine.removePin(arg0);

	}

	/**
	 * Returns rectangle covered by a pin's pop-up.
	 *
	 * @param pinType
	 *            type of the pin.
	 * @param numberTitle
	 *            number of title lines of the pin.
	 * @param subTitle
	 *            sub-title of the pin.
	 * @return null by default.
	 */
	public Rectangle getPinBubbleRectangle(int pinType, int numberTitle, int subTitle) {
		return null;
	}

	/**
	 * Called when a pin was touched.
	 *
	 * @param pinType
	 * @param pinSelectStat
	 * @return
	 */
	protected boolean onPinTouched(int pinType, boolean pinSelectStat) {
		return false;
	}

	/**
	 * Handles the pin drop event.
	 *
	 * @param _x
	 * @param _y
	 */
	protected boolean onPinDropEvent(int _x, int _y) {
		return false;
	}

	/**
	 * Draws a pin bubble; does nothing by default.
	 */
	public void drawPinBubble(Canvas canvas, int pinType, int pinSelectStat, int titleNum) {
	}

	/**
	 * Called when the traffic layer visibility has changed.
	 *
	 * @param bVisible
	 *            the current layer visibility status.
	 * @param jumpToEnd
	 */
	protected boolean onTrafficVisibleChange(boolean bVisible, boolean jumpToEnd) {
		return false;
	}

	/**
	 * Called when the route layer visibility changes.
	 *
	 * @param bVisible
	 *            the current layer visibility status.
	 * @param jumpToEnd
	 */
	protected boolean onRouteVisibleChange(boolean bVisible, boolean jumpToEnd) {
		return false;
	}

	/**
	 * Called when the traffic incident layer visibility has changed.
	 *
	 * @param bVisible
	 *            the current layer visibility status.
	 * @param jumpToEnd
	 */
	public boolean onTrafficIncidentsVisibleChange(boolean bVisible, boolean jumpToEnd) {
		return false;
	}

	/**
	 * Called when the map is painted.
	 *
	 * @param canvas
	 */
	protected boolean onMapPaint(Canvas canvas) {
		return false;
	}

	/**
	 * Called when the map is resized
	 * 
	 * @return
	 */
	protected boolean onMapResize() {
		return false;
	}

	/**
	 * Called when the zoomLevel and center is changed
	 * 
	 * @return
	 */
	protected boolean onMapCenterAndZoomChange(double latitude, double longitude, double zoomLevel, boolean animate, boolean jump) {
		return false;
	}

	/**
	 * Called at the end of a pin drag event.
	 *
	 * @param pinId
	 * @param coord
	 * @return
	 */
	protected boolean onPinDragEnd(int pinId, Coordinates coord) {
		return false;
	}

	/**
	 * Called when a pin drag event is triggered.
	 *
	 * @param pinId
	 * @return
	 */
	protected boolean onPinDragRequest(int pinId) {
		return false;
	}

	/**
	 * Sets the map configuration and creates the engine for it.
	 *
	 * @param mapConfiguration
	 *            the configuration to use
	 */
	public void setConfiguration(MapConfiguration mapConfiguration) {
		if (!active) {
			return;
		}
		// Needs a non-null configuration whose NBI context wraps an NBIContextImpl. After
		// releaseResources the call is ignored, so a released view never gets a new engine.
		NBIContextImpl nbiCtx = (NBIContextImpl) mapConfiguration.getNBIContext().getInternalObject();

		// The context listener is registered when the first engine is created. Later calls
		// replace the engine and move the registration only when the context changes.
		if (engine == null) {
			nbiCtx.addContextListener(this);
		} else {
			engine.destroy();
			NBIContextImpl oldCtx = (NBIContextImpl) configuration.getNBIContext().getInternalObject();
			if (oldCtx != nbiCtx) {
				if (oldCtx != null) {
					oldCtx.removeContextListener(this);
				}
				nbiCtx.addContextListener(this);
			}
		}

		// engine
		configuration = mapConfiguration;
		// uiHandler must be set with setUiHandler before this call to reach the engine. Before the
		// first layout the width and height are 0, so the engine starts with an empty rectangle
		// until onLayout reports a change.
		engine = TileMapControl.create(configuration, new MapEventBridge(this), this, uiHandler, getViewRectangle());
		invalidate();

	}

	private Rectangle getViewRectangle() {
		if (!active) {
			return null;
		}
		Rectangle screenRect = new Rectangle();
		screenRect.setWidth(getWidth());
		screenRect.setHeight(getHeight());
		return screenRect;
	}

	public void removeAllPins() {
		if (!isInitialized()) {
			return;
		}
		removeAllPins(engine.getPinLayerManager().getDefaultPOILayer());

	}

	public int recycleImage(Bitmap image) {
		if (!active) {
			// Returns -1 without recycling once the view is released. The image must not be null.
			return -1;
		}
		image.recycle();
		return 0;
	}

	public void notifyPinDropped(int pinId) {
	}

	public void notifyPinSelected(int pinId) {
	}

	class GestureEventBridge extends GestureDetector.SimpleOnGestureListener {

		/**
		 * Each gesture is reported as unhandled while no engine exists, both before
		 * setConfiguration and after releaseResources.
		 */
		@Override
		public boolean onDoubleTap(MotionEvent e) {
			return engine != null && engine.onDoubleTap(e);
		}

		@Override
		public boolean onDown(MotionEvent e) {
			return engine != null && engine.onDown(e);
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			return engine != null && engine.onFling(e1, e2, velocityX, velocityY);
		}

		@Override
		public void onLongPress(MotionEvent e) {
			if (engine != null)
				engine.onTouchMove(e);
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			return engine != null && engine.onScroll(e1, e2, distanceX, distanceY);
		}

		@Override
		public void onShowPress(MotionEvent e) {
			if (engine != null)
				engine.onLongPressEvent(e);
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			return engine != null && engine.onSingleTapConfirmed(e);
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return engine != null && engine.onSingleTapUp(e);
		}
	}

	class TouchListener extends GestureListener {

		@Override
		public boolean onScale(MapGestureEvent aScaleEvent) {
			// The scale phases use codes 1 for begin, 2 for scale and 3 for end.
			TypedEvent t = new TypedEvent(aScaleEvent, 2);
			return engine != null && engine.onRotate(t);
		}

		@Override
		public boolean onScaleBegin(MapGestureEvent aScaleEvent) {
			TypedEvent t = new TypedEvent(aScaleEvent, 1);
			return engine != null && engine.onRotate(t);
		}

		@Override
		public void onScaleEnd(MapGestureEvent aScaleEvent) {
			TypedEvent t = new TypedEvent(aScaleEvent, 3);
			if (engine != null)
				engine.onRotate(t);
		}

		@Override
		public boolean onTouch(MotionEvent e) {
			return engine != null && engine.handleTouch(e);
		}

	}

	private boolean isInitialized() {
		// False before setConfiguration creates the engine and again after releaseResources. Every
		// forwarding method checks this before touching the engine.
		return active && (engine != null);
	}

	/**
	 * Interface for receiving event related to map layer's visibility
	 */
	interface MapVisibilityListener {
		/**
		 * Fired when the layer visibility has changed.
		 *
		 * @param mapView
		 * @param bVisible
		 *            the current visibility status.
		 * @param jumpToEnd
		 */
		boolean onVisibilityChange(MapView mapView, boolean bVisible, boolean jumpToEnd);
	}

	interface EventFilter {

		boolean filter(TileMapView msg, EmptyMarker aMarker);
	}

	@Override
	public void onContextRelease(Context context) {
		if (!active) {
			return;
		}
		// A release of some other context only detaches the engine and keeps this view working. A
		// release of the view's own context tears everything down.
		if (context != getContext()) {
			if (engine != null) {
				engine.setFlags(false, true);
			}
		} else {
			releaseResources();
		}
	}

	public IconResourceCache getRenderState() {
		if (!isInitialized()) {
			return null;
		}
		return engine.getLayerGroup();
	}

	void setRouteOverlayVisible(boolean bVisible) {
	}

	void setTrafficOverlayVisible(boolean bVisible) {
	}

	boolean hasOverlayPending() {
		return false;
	}

	boolean hasExtraOverlay() {
		return false;
	}

	/******************************************************************************************/
	/********************** Methods forwarded to engine ***************************************/
	/******************************************************************************************/
	public void cancelAnimation() {
		if (!isInitialized()) {
			return;
		}
		engine.cancelAnimation();
	}

	public void cancelPinDrag() {
		if (!isInitialized()) {
			return;
		}
		engine.cancelPinDrag();
	}

	public void deselectAllPins() {
		if (!isInitialized()) {
			return;
		}
		engine.clearPins();
	}

	public void zoomOut(boolean animate, boolean jump) {
		if (!isInitialized()) {
			return;
		}
		int currentZoomLevel = getZoomLevel();
		// Steps by one display level. At the lower bound nothing happens, and no animation starts.
		if (currentZoomLevel > getMinZoomLevel()) {
			currentZoomLevel--;
			applyZoomLevel(currentZoomLevel, animate, jump);
		}
	}

	public void zoomIn(boolean animate, boolean jump) {
		if (!isInitialized()) {
			return;
		}
		int currentZoomLevel = getZoomLevel();
		if (currentZoomLevel < getMaxZoomLevel()) {
			currentZoomLevel++;
			applyZoomLevel(currentZoomLevel, animate, jump);
		}
	}

	/**
	 * Takes a display level and converts it with getInternalZoom before handing it to the engine.
	 * Levels outside the min to max range are rejected and leave the map unchanged.
	 */
	private boolean applyZoomLevel(int currentZoomLevel, boolean animate, boolean jump) {
		if (!isInitialized()) {
			return false;
		}
		if (currentZoomLevel < getMinZoomLevel() || currentZoomLevel > getMaxZoomLevel()) {
			return false;
		}
		int internalZoom = engine.getInternalZoom(currentZoomLevel);
		engine.zoomAt(internalZoom, animate, jump);
		return true;
	}

	/**
	 * Returns map's maximum zoom level.
	 */
	public int getMaxZoomLevel() {
		if (!isInitialized()) {
			return -1;
		}
		return engine.getDisplayMaxZoom();
	}

	/**
	 * Returns map's minimum zoom level.
	 */
	public int getMinZoomLevel() {
		if (!isInitialized()) {
			return -1;
		}
		return engine.getDisplayMinZoom();
	}

	/**
	 * If animations are enabled, returns true if a map animation is under
	 * process at the moment.
	 */
	public boolean isAnimating() {
		if (!isInitialized()) {
			return false;
		}
		return engine.isAnimating();
	}

	/**
	 * Checks if the requested area of the current map is ready to be used to
	 * create an image.
	 *
	 * @param x
	 *            left corner of the area
	 * @param y
	 *            top corner of the area
	 * @param requestWidth
	 *            width of the area in pixels
	 * @param requestHeight
	 *            height of the area in pixels
	 * @return true if the required map area is ready
	 */
	public boolean isImageReady(int x, int y, int requestWidth, int requestHeight) {
		if (!isInitialized()) {
			return false;
		}
		return engine.isImageReady(x, y, requestWidth, requestHeight);
	}

	/**
	 * Returns true if the route layer is visible.
	 */
	public boolean isRouteLayerVisible() {
		if (!isInitialized()) {
			return false;
		}
		return engine.isRouteLayerVisible();
	}

	/**
	 * Returns true if the traffic incident layer is visible.
	 */
	public boolean isTrafficIncidentsLayerVisible() {
		if (!isInitialized()) {
			return false;
		}
		return engine.isTrafficIncidentsLayerVisible();
	}

	/**
	 * Returns true if the traffic layer is visible.
	 */
	public boolean isTrafficLayerVisible() {
		if (!isInitialized()) {
			return false;
		}
		return engine.isTrafficLayerVisible();
	}

	/**
	 * Configures map location, pins, and zoom level from a URL string of the
	 * form
	 * <p>
	 * ...?center=&lt;lat&gt;,&lt;lon&gt;&amp;zoom=&lt;zoom&gt;&amp;type=r|a|h
	 * [&amp;place1=..&amp;pin1line1=..&amp;pin1line2=..&amp;pin1Type=..]
	 * [&amp;place2=..&amp;pin2line1=..&amp;pin2line2=..&amp;pin2Type=..]
	 *
	 * @param para
	 *            The format string.
	 */
	public void mapFromURL(String para) {
		if (!isInitialized()) {
			return;
		}
		// The string must start with the center, zoom and type parameters in that order. The
		// longitude runs to the first '&' in the whole string, and the first ',' in the string
		// must be the one inside center.
		try {
			// get center coordinates
			int pos = para.indexOf("center=");
			// Backslashes are removed from the latitude only, for example "37.77\\" becomes 37.77.
			// The longitude text is parsed as it stands.
			int end = para.indexOf(",");
			double centerLatitude = Double.parseDouble(para.substring(pos + 7, end).replace("\\", ""));
			double centerLongitude = Double.parseDouble(para.substring(end + 1, para.indexOf("&")));

			// get zoom level
			pos = para.indexOf("zoom=");
			// The zoom value has to be followed by '&'. With zoom as the last parameter, indexOf
			// returns -1 and substring throws, which is reported as an invalid URL.
			int zoomLevel = Integer.parseInt(para.substring(pos + 5, para.indexOf("&", pos)));

			// get map type
			pos = para.indexOf("type=");
			para.indexOf("&", pos);
			pos += 5;
			// Only the first letter after "type=" is looked at: r gives 1, h gives 4, a gives 2,
			// anything else gives 0. setMapViewType rejects 0, so the current mode stays.
			int type = para.startsWith("r", pos) ? 1 : para.startsWith("h", pos) ? 4 : para.startsWith("a", pos) ? 2 : 0;

			// get location 1 address
			int pinLocations = 0;
			byte[] pinAddress1 = null;
			pos = para.indexOf("place1=");
			if (pos != -1) {
				end = para.indexOf("&", pos);
				pos += 7;
				pinAddress1 = (end != -1 ? para.substring(pos, end) : para.substring(pos)).getBytes();
				pinLocations = 1;
			}

			// get address line 1
			String pinLine11 = null;
			pos = para.indexOf("pin1line1=");
			if (pos != -1) {
				end = para.indexOf("&", pos);
				pos += 10;
				pinLine11 = Place.makeUnicodeString(end != -1 ? para.substring(pos, end) : para.substring(pos));
			}
			// get address line 2
			String pinLine12 = null;
			pos = para.indexOf("pin1line2=");
			if (pos != -1) {
				end = para.indexOf("&", pos);
				pos += 10;
				pinLine12 = Place.makeUnicodeString(end != -1 ? para.substring(pos, end) : para.substring(pos));
			}
			// get pin type
			int pinType1 = 4;
			pos = para.indexOf("pin1Type=");
			if (pos != -1) {
				end = para.indexOf("&", pos);
				// skip a "0x" prefix
				if (para.substring(pos + 9).startsWith("0x")) {
					pos += 2;
				}
				pos += 9;
				pinType1 = Integer.parseInt(end != -1 ? para.substring(pos, end) : para.substring(pos));
			}

			// get location 2 address
			byte[] pinAddress2 = null;
			pos = para.indexOf("place2=");
			if (pos != -1) {
				end = para.indexOf("&", pos);
				pos += 7;
				pinAddress2 = (end != -1 ? para.substring(pos, end) : para.substring(pos)).getBytes();
				pinLocations = 2;
			}

			// get location 2 address line1
			String pinLine21 = null;
			pos = para.indexOf("pin2line1=");
			if (pos != -1) {
				end = para.indexOf("&", pos);
				pos += 10;
				pinLine21 = Place.makeUnicodeString(end != -1 ? para.substring(pos, end) : para.substring(pos));
			}
			// get location 2 address line2
			String pinLine22 = null;
			pos = para.indexOf("pin2line2=");
			if (pos != -1) {
				end = para.indexOf("&", pos);
				pos += 10;
				pinLine22 = Place.makeUnicodeString(end != -1 ? para.substring(pos, end) : para.substring(pos));
			}

			// get location 2 pin type
			int pinType2 = -1;
			pos = para.indexOf("pin2Type=");
			if (pos != -1) {
				end = para.indexOf("&", pos);
				// skip a "0x" prefix
				if (para.substring(pos + 9).startsWith("0x")) {
					pos += 2;
				}
				pos += 9;
				pinType2 = Integer.parseInt(end != -1 ? para.substring(pos, end) : para.substring(pos));
			}

			// If there are two locations, one of them has to be of pin type 1
			// or 2. Change the number of locations to 1 otherwise.
			if (pinLocations == 2 && pinType1 != 1 && pinType1 != 2 && pinType2 != 1 && pinType2 != 2) {
				pinLocations = 1;
			}

			engine.moveCenterTo(centerLatitude, centerLongitude, false, false);
			// The zoom value is the engine's own level, the one mapToURL writes from
			// engine.getZoomLevel(). It is applied as is, without getInternalZoom, so a URL
			// reproduces the zoom it was made from.
			engine.zoomAt(zoomLevel, false, false);
			setMapViewType(type);

			if (pinLocations > 0) {
				// create place from first location and make first pin
				Place place1 = new Place(pinAddress1);
				// A single pin is added with show set to true. A pair is added with show set to
				// false for both pins.
				if (pinLocations == 1) {
					Pin pin1 = new Pin(pinType1, place1, false);
					if (pinLine11 != null)
						pin1.setTitle(pinLine11);
					if (pinLine12 != null)
						pin1.setSubTitle(pinLine12);
					engine.addPin(engine.getDefaultPOILayer(), pin1, true, false, false);
				} else if (pinLocations == 2) {
					// handle second location
					Place place2 = new Place(pinAddress2);
					Pin pin1 = new Pin(pinType1, place1);
					if (pinLine11 != null)
						pin1.setTitle(pinLine11);
					if (pinLine12 != null)
						pin1.setSubTitle(pinLine12);
					Pin pin2 = new Pin(pinType2, place2);
					if (pinLine21 != null)
						pin2.setTitle(pinLine21);
					if (pinLine22 != null)
						pin2.setSubTitle(pinLine22);
					engine.addPin(engine.getDefaultPOILayer(), pin1, false, false, false);
					engine.addPin(engine.getDefaultPOILayer(), pin2, false, false, false);
				}
			}

		} catch (NumberFormatException e) {
			// Parse failures become IllegalArgumentException carrying the whole input. A null
			// string is not caught and throws NullPointerException from indexOf.
			throw new IllegalArgumentException("Invalid URL: " + para);
		} catch (IndexOutOfBoundsException e) {
			throw new IllegalArgumentException("Invalid URL: " + para);
		}

	}

	/**
	 * Gets the provided location, if available.
	 */
	public Coordinates mapGetLocation() {
		if (!isInitialized()) {
			return null;
		}
		return engine.mapGetLocation();
	}

	/**
	 * Shows/hides the incoming location on the map.
	 *
	 * @param bShow
	 *            true to enable the location to be drawn; false to deny the
	 *            location update.
	 * @return true if the operation is executed successfully.
	 */
	public boolean mapShowLocation(boolean bShow) {
		if (!isInitialized()) {
			return false;
		}
		return engine.mapShowLocation(bShow);
	}

	/**
	 * Builds a URL of the form "...?center=&lt;lat&gt;,&lt;lon&gt;
	 * &amp;zoom=&lt;zoom_level&gt;&amp;type=r|a|h&amp;place1=&lt;location1&gt;
	 * &amp;pin1line1=&lt;address1 line1&gt;&amp;pin1line2=&lt;address1 line 2&gt;
	 * &amp;pin1Type=&lt;pin type1&gt;&amp;place2=&lt;location2&gt;
	 * &amp;pin2line1=&lt;address2 line1&gt;&amp;pin2line2=&lt;address2 line 2&gt;
	 * &amp;pin2Type=&lt;pin type2&gt;" from the current map state.
	 */
	public String mapToURL() {
		// The URL parts follow the layout that mapFromURL parses: center first, then zoom and
		// type, then the optional pin parameters.
		if (!isInitialized()) {
			return null;
		}
		// find coordinates
		Coordinates mapCenter = engine.getCenter();

		// find zoom level
		int zoomLevel = engine.getZoomLevel();

		// find map type
		int mapType = getMapViewType();
		// Inverse of the letter mapping in mapFromURL. Type 1 and any other unknown value are
		// written as "r".
		String type = mapType == 2 ? "a" : mapType == 4 ? "h" : "r";

		// build first part of string
		String url = new String(BASE_URL + "center=" + formatDecimal(mapCenter.getLatitude()) + "," + formatDecimal(mapCenter.getLongitude())
				+ "&zoom=" + zoomLevel + "&type=" + type);

		// find how many pins are up and whose they are
		int pinCount = engine.getPinCount(engine.getDefaultPOILayer());
		int num = engine.getPinCount2();
		Pin orig = null;
		Pin dest = null;
		int pinID = -1;
		String str;
		// Two pins are written only as a type 1 and type 2 pair, in either order. Any other pair
		// clears both, and the selected pin is used instead.
		if (pinCount == 2) {
			pinID = engine.getNextPin(engine.getDefaultPOILayer(), -1);
			orig = engine.getPin(pinID);
			pinID = engine.getNextPin(engine.getDefaultPOILayer(), pinID);
			dest = engine.getPin(pinID);
			if ((orig.getPinType() == 1 && dest.getPinType() == 2)
					|| (dest.getPinType() == 1 && orig.getPinType() == 2)) {
			} else {
				orig = null;
				dest = null;
			}
		}
		// With exactly one pin, that pin is written. With zero or more than two pins, or a
		// rejected pair, the selected pin is written when getPinCount2() is not -1.
		if (pinCount == 1) {
			pinID = engine.getNextPin(engine.getDefaultPOILayer(), pinID);
			orig = engine.getPin(pinID);
		} else if (orig == null && dest == null && num != -1) {
			orig = engine.getSelectedPin();
		}

		// build the string for the first pin if it exists
		if (orig != null) {
			// The place bytes are turned into text with the platform default charset and added
			// without escaping. Only the title and subtitle go through makeSafeString.
			str = new String(orig.getPlace().toByteArray());
			url += "&place1=" + str;
			if (orig.getTitle() != null && orig.getTitle().length() > 0)
				url += "&pin1line1=" + Place.makeSafeString(orig.getTitle());
			if (orig.getSubTitle().length() > 0)
				url += "&pin1line2=" + Place.makeSafeString(orig.getSubTitle());
			url += "&pin1Type=" + orig.getPinType();
		}

		// build the string for the second pin if it exists
		if (dest != null) {
			str = new String(dest.getPlace().toByteArray());
			url += "&place2=" + str;
			if (dest.getTitle() != null && dest.getTitle().length() > 0)
				url += "&pin2line1=" + Place.makeSafeString(dest.getTitle());
			if (dest.getSubTitle().length() > 0)
				url += "&pin2line2=" + Place.makeSafeString(dest.getSubTitle());
			url += "&pin2Type=" + dest.getPinType();
		}

		return url;
	}

	// keeps at most six decimal digits
	private String formatDecimal(double d) {
		// Truncates and does not round: 37.7749295 becomes "37.774929", and -122.4194155 becomes
		// "-122.419415". Values with fewer than six decimals are left unchanged.
		String str = "" + d;
		if (str.indexOf('E') != -1) {
			str = BigDecimal.valueOf(d).toPlainString();
		}
		int pos = str.indexOf(".");
		if (pos != -1) {
			int len = str.length();
			if (len > pos + 7)
				str = str.substring(0, pos + 7);
		}
		return str;
	}

	/**
	 * Updates the location and zoom level.
	 */
	public boolean mapUpdateLocation(Location location, boolean jumpToEnd, boolean fitToRectangle, boolean nearPlace, boolean makeVisible) {
		if (!isInitialized()) {
			return false;
		}
		return engine.setLocation(location, jumpToEnd, fitToRectangle, nearPlace, makeVisible, false);
	}

	/**
	 *
	 * Updates the location, zoom level.
	 */
	public boolean mapUpdateLocation(Coordinates location, int advisedZoom, boolean jumpToEnd, boolean fitToRectangle, boolean nearPlace) {
		if (!isInitialized()) {
			return false;
		}
		return engine.setLocationFixed(location, advisedZoom, jumpToEnd, fitToRectangle, nearPlace, false);
	}

	/**
	 * Converts a map x/y point to coordinates.
	 *
	 * @param xY
	 *            the map point
	 * @return coordinates of the point
	 */
	public Coordinates convertMapXYToCoordinates(Point xY) {
		if (!isInitialized()) {
			return null;
		}
		int pointXY[] = new int[2];
		pointXY[0] = xY.getX();
		pointXY[1] = xY.getY();
		double latLon[] = new double[2];
		// The view state fills latLon with latitude at index 0 and longitude at index 1.
		engine.getViewState().screenToLatLon(pointXY[0], pointXY[1], latLon);
		return new Coordinates(latLon[0], latLon[1]);
	}

	/**
	 * Converts coordinates to a map x/y point.
	 *
	 * @param mapCenter
	 *            the coordinates to convert
	 * @return the map point
	 */
	public Point convertCoordindatesToMapXY(Coordinates mapCenter) {
		if (!isInitialized()) {
			return null;
		}
		int pointXY[] = new int[2];
		engine.getViewState().latLonToScreen(mapCenter.getLatitude(), mapCenter.getLongitude(), pointXY);
		return new Point(pointXY[0], pointXY[1]);
	}

	public Coordinates getMapCenter() {
		if (!isInitialized()) {
			return null;
		}
		return engine.getCenter();
	}

	/**
	 * Sets the map viewing type.
	 *
	 * @param mapType
	 *            1, 2 or 4.
	 * @return true if the type is valid and applied; false otherwise.
	 */
	public boolean setMapViewType(int mapType) {
		if (!isInitialized()) {
			return false;
		}
		switch (mapType) {
		case 1:
			engine.setBaseMapMode();
			mapViewType = mapType;
			return true;
		case 2:
			engine.setSatelliteMode();
			mapViewType = mapType;
			return true;
		case 4:
			mapViewType = mapType;
			engine.setHybridMode();
			return true;
		}
		return false;
	}

	/**
	 * Returns the map viewing type.
	 */
	public int getMapViewType() {
		if (!isInitialized()) {
			return -1;
		}
		return mapViewType;

	}

	/**
	 * Returns the map zoom level.
	 *
	 * @return number between minimum and maximum zoom levels.
	 */
	public int getZoomLevel() {
		// The engine level is converted to a display level and clamped between
		// getDisplayMinZoom() and getDisplayMaxZoom(). The result is -1 when the view is not
		// initialized.
		if (!isInitialized()) {
			return -1;
		}
		// get the displayed zoom that is to be rendered on the map
		int zoomLevel = engine.getDisplayZoom(engine.getZoomLevel());
		// do a boundary check
		if (zoomLevel < engine.getDisplayMinZoom()) {
			zoomLevel = engine.getDisplayMinZoom();
		} else if (zoomLevel > engine.getDisplayMaxZoom()) {
			zoomLevel = engine.getDisplayMaxZoom();
		}

		return zoomLevel;
	}

	public void setMapCenter(Coordinates center, boolean jumpToEnd) {
		if (!isInitialized()) {
			return;
		}
		engine.moveCenterTo(center.getLatitude(), center.getLongitude(), jumpToEnd, false);
	}

	/**
	 * Sets the map zoom level.
	 *
	 * @param _z
	 *            zoom level.
	 * @param jumpToEnd
	 *            true if operation should be done immediately, without any
	 *            transition effects.
	 * @return true if _z has been accepted; false if it is outside the minimum
	 *         and maximum zoom levels.
	 */
	public boolean setZoomLevel(int _z, boolean jumpToEnd) {
		return applyZoomLevel(_z, jumpToEnd, false);
	}

	public void setCenterAndZoomLevel(Coordinates coor, int advisedZoom, boolean jumpToEnd) throws IllegalArgumentException {
		if (!isInitialized()) {
			return;
		}
		int level = advisedZoom;
		// Levels outside the range are clamped to the min or max level. The result then goes
		// through getInternalZoom.
		if (advisedZoom < getMinZoomLevel()) {
			level = getMinZoomLevel();
		} else if (advisedZoom > getMaxZoomLevel()) {
			level = getMaxZoomLevel();
		}
		level = engine.getInternalZoom(level);
		engine.moveTo(coor.getLatitude(), coor.getLongitude(), level, jumpToEnd, false);
	}

	/**
	 * Creates an image of the current map frame or part of it. To create the
	 * default look of a map view use <b>createImage(0,0,getWidth(),
	 * getHeight()).</b>
	 *
	 * @param x
	 *            left corner of the frame image.
	 * @param y
	 *            top corner of the frame image.
	 * @param width
	 *            of the frame image to create
	 * @param height
	 *            of the frame image to create
	 * @return the image, or null if the view is not initialized.
	 */
	public Bitmap createImage(int x, int y, int width, int height) {
		if (!isInitialized()) {
			return null;
		}
		return engine.createImage(x, y, width, height);
	}

	/**
	 * Gets the image for the specified rectangle
	 *
	 * @param x
	 * @param y
	 * @param width
	 * @param height
	 * @param image
	 *            Image is returned as argument
	 */
	public boolean getImage(int x, int y, int width, int height, Bitmap image) {
		if (!isInitialized()) {
			return false;
		}
		return engine.copyMapRegion(x, y, width, height, image);
	}

	public int addPin(POILayer aList, Pin pin, boolean show, boolean jumpToEnd) {
		if (!isInitialized() || aList == null || pin == null) {
			return -1;
		}
		int pinType = pin.getPinType();
		// Only pin types 1 to 7 and 12 are accepted. Any other type, like a missing view state,
		// list or pin, returns -1 without calling the engine.
		if (pinType < 1 || pinType > 7) {
			if (pinType != 12)
				return -1;
		}
		return engine.addPin(aList, pin, show, jumpToEnd, false);
	}

	public int addPin(Pin pin, boolean show, boolean jumpToEnd) {
		if (!isInitialized()) {
			return -1;
		}
		return addPin(engine.getPinLayerManager().getDefaultPOILayer(), pin, show, jumpToEnd);
	}

	public int dropPin(int x, int y) {
		if (!isInitialized()) {
			return -1;
		}
		return engine.dropPin(x, y);
	}

	public int getNextPin(int pinID) {
		if (!isInitialized()) {
			return -1;
		}
		return getNextPin(engine.getPinLayerManager().getDefaultPOILayer(), pinID);
	}

	public int getNextPin(POILayer aList, int nFrom) {
		if (!isInitialized() || aList == null) {
			return -1;
		}
		return engine.getNextPin(aList, nFrom);
	}

	public int getPrevPin(int pinID) {
		if (!isInitialized()) {
			return -1;
		}
		return getPrevPin(engine.getPinLayerManager().getDefaultPOILayer(), pinID);
	}

	public int getPrevPin(POILayer aList, int nFrom) {
		if (!isInitialized() || aList == null) {
			return -1;
		}
		return engine.getPrevPin(aList, nFrom);
	}

	public int getPinCount() {
		if (!isInitialized()) {
			return 0;
		}
		return getPinCount(engine.getPinLayerManager().getDefaultPOILayer());
	}

	public int getPinCount(POILayer aList) {
		if (!isInitialized() || aList == null) {
			return 0;
		}
		return engine.getPinCount(aList);
	}

	public Pin getPin(int pinID) {
		if (!isInitialized()) {
			return null;
		}
		return engine.getPin(pinID);
	}

	public int getSelectedPin() {
		if (!isInitialized()) {
			return -1;
		}
		// Returns -1 when no pin is selected, the value mapToURL checks for.
		return engine.getPinCount2();
	}

	public boolean zoomToAllPinsIntoRect(Rectangle rect) {
		if (!isInitialized()) {
			return false;
		}
		return zoomToAllPinsIntoRect(engine.getPinLayerManager().getDefaultPOILayer(), rect);
	}

	public boolean zoomToAllPinsIntoRect(POILayer aList, Rectangle rect) {
		if (!isInitialized() || aList == null) {
			return false;
		}
		return engine.zoomToLayer(aList, rect, false);
	}

	public void zoomToBoundingBox(Coordinates corner1, Coordinates corner2, boolean jumpToEnd) {
		if (!isInitialized()) {
			return;
		}
		engine.animateToBounds(corner1, corner2, jumpToEnd, false);
	}

	public boolean showPinLayer(boolean bShow) {
		if (!isInitialized()) {
			return false;
		}
		engine.setPinsVisible(bShow);
		return true;
	}

	public boolean showRouteLayer(ManeuverList mainRoute, ManeuverList altRoute, String sOrig, String sDest, boolean r, boolean t) {
		if (!isInitialized()) {
			return false;
		}
		engine.setRoute(mainRoute, altRoute, sOrig, sDest, r, t, false);
		return true;
	}

	public boolean showTrafficLayer(boolean bShow) {
		if (!isInitialized()) {
			return false;
		}
		engine.setTrafficLayerVisible(bShow, false);
		return true;
	}

	public boolean showTrafficIncidentsLayer(boolean bShow) {
		if (!isInitialized()) {
			return false;
		}
		engine.applyTrafficIncidentsVisible(bShow, false);
		return true;
	}

	public boolean showLayer(CustomLayer aLayer, boolean bShow) {
		if (!isInitialized()) {
			return false;
		}
		return engine.showLayer(aLayer, bShow);
	}

	public boolean isLayerVisible(CustomLayer aLayer) {
		// The cached POI layer always reports false here. Until getPoiLayer has run the cache is
		// null, so a null layer also reports false.
		if (!isInitialized() || aLayer == poiLayer) {
			return false;
		}
		return engine.isLayerVisible(aLayer);
	}

	public POILayer getDefaultPOILayer() {
		if (!isInitialized())
			return null;
		return engine.getDefaultPOILayer();
	}

	public boolean selectPin(Pin aPin) {
		if (!isInitialized()) {
			return false;
		}

		return engine.selectPin(aPin, false);
	}

	public boolean selectPin(int pinID) {
		if (!isInitialized()) {
			return false;
		}
		return engine.selectPinAt(pinID, false);
	}

	public void removeAllPins(POILayer aList) {
		if (!isInitialized() || aList == null) {
			return;
		}
		engine.removeAllPins(aList);
	}

	public boolean setPin(int pinID, Pin fromList, boolean show) {
		if (!isInitialized()) {
			return false;
		}
		return engine.updatePin(pinID, fromList, show, false);
	}

	/**
	 * Zooms the map to a pin.
	 *
	 * @param pin
	 *            id of the pin.
	 * @param zoomLevel
	 *            zoom level to use.
	 * @return true if operation was successful.
	 */
	public boolean zoomToPin(int pin, int zoomLevel) {
		if (!isInitialized()) {
			return false;
		}
		return engine.getPinLayerManager().zoomToPin(pin, zoomLevel, false);
	}

	public MapLayer addMapLayer(String frameFile, BoundingBox boundingBox, int minZoomLevel, int maxZoomLevel, int picCacheTime, int dataCacheTime,
			MapView.UserParameterCallbackListener pictureListener, Object userObject) {
		if (!isInitialized()) {
			return null;
		}
		// Checks run in this order: dataCacheTime must not be negative, frameFile must be
		// non-empty, a "$user" token needs pictureListener, picCacheTime must be 1, 2 or 3, and
		// the "$sz" token is required unless the engine forces 256.
		if (dataCacheTime < 0) {
			throw new IllegalArgumentException("validityPeriod is less than 0");
		}

		if ((frameFile == null) || (frameFile.length() == 0)) {
			throw new IllegalArgumentException("layerURL is null or empty.");
		}
		int index = frameFile.indexOf("$user");
		if (index != -1 && pictureListener == null) {
			throw new IllegalArgumentException("layerUrl contains $user but userCallbackListener is null.");
		}
		if (picCacheTime != 1 && picCacheTime != 2 && picCacheTime != 3) {
			throw new IllegalArgumentException("invalid layerType");
		}
		index = frameFile.indexOf("$sz");
		if ((index == -1) && !engine.isForce256()) {
			throw new IllegalArgumentException("layerUrl does not contain $sz token and force256 is not enabled.");
		}
		return engine.addMapLayer(frameFile, boundingBox, minZoomLevel, maxZoomLevel, picCacheTime, dataCacheTime, pictureListener, userObject);
	}

	public POILayer getPoiLayer() {
		if (!isInitialized()) {
			return null;
		}
		// Fetched from the engine on first use, then cached for the life of the view.
		if (poiLayer == null) {
			poiLayer = engine.getPinLayerManager().getDefaultPOILayer();
		}
		return poiLayer;
	}

	public POILayer addPOILayer(int bitmask) {
		if (!isInitialized()) {
			return null;
		}

		// Only layer types 4 and 5 are accepted. Any other value throws.
		if (bitmask != 5 && bitmask != 4) {
			throw new IllegalArgumentException("invalid layerType");
		}

		return engine.addPOILayer(bitmask);
	}

	public POILayer addPOILayer(String layerURL, BoundingBox bbox, int minZoomLevel, int maxZoomLevel, int layerType, int validityPeriod,
			MapView.POIExtractionCallbackListener poiExatractionCallbackListener, MapView.UserParameterCallbackListener userCallbackListener, Object userData) {
		if (!isInitialized()) {
			return null;
		}
		if (validityPeriod < 0) {
			throw new IllegalArgumentException("validityPeriod is less than 0");
		}

		if ((layerURL == null) || (layerURL.length() == 0)) {
			throw new IllegalArgumentException("layerURL is null or empty.");
		}

		if ((layerURL.indexOf("$user") != -1) && (userCallbackListener == null)) {
			throw new IllegalArgumentException("layerUrl contains $user but userCallbackListener is null.");
		}

		// An extraction listener is required, even when the URL has no "$user" token.
		if (poiExatractionCallbackListener == null) {
			throw new IllegalArgumentException("poiExtractionCallbackListener is null");
		}

		if (layerType != 5 && layerType != 4) {
			throw new IllegalArgumentException("invalid layerType");
		}

		return engine.addPOILayer(layerURL, bbox, minZoomLevel, maxZoomLevel, layerType, validityPeriod, poiExatractionCallbackListener,
				userCallbackListener, userData);
	}

	public boolean destroyLayer(CustomLayer aLayerIndex) {
		if (!isInitialized()) {
			return false;
		}
		return engine.removeLayer(aLayerIndex);
	}

	public boolean setPinImage(int indexPin, PinImage pinImage) {
		if (!isInitialized()) {
			return false;
		}
		return engine.setPinImage(indexPin, pinImage);
	}

	public void setPinDuringDrag(Pin pin) {
		if (!isInitialized()) {
			return;
		}
		engine.setPinDuringDrag(pin);
	}

	public boolean setStandardPinImage(int index, PinImage pinImage) {
		if (!isInitialized()) {
			return false;
		}
		return engine.setStandardPinImage(index, pinImage);
	}

	/**
	 * @return the size of the world map at the current zoom level
	 */
	public int getWorldMapSize() {
		if (!isInitialized()) {
			return 0;
		}
		MapTransform mapTransform = engine.getViewState();
		return mapTransform.worldSize(mapTransform.getZoomLevel(), engine.getTileSize());
	}

	public void setOnKeyEventListener(MapView.OnKeyEventListener aListener) {
		if (!active) {
			return;
		}
		keyEventListener = aListener;
	}

	public void setOnMapCenterAndZoomChangeListener(MapView.OnMapCenterAndZoomChangeListener aListener) {
		if (!active) {
			return;
		}
		centerZoomChangeListener = aListener;
	}

	public void setOnMapPaintListener(MapView.OnMapPaintListener aListener) {
		if (!active) {
			return;
		}
		mapPaintListener = aListener;
	}

	public void setOnMapResizeListener(MapView.OnMapResizeListener aListener) {
		mapResizeListener = aListener;
	}

	public void setOnMapTrafficVisibleChangeListener(MapView.OnLayerVisibleChangeListener aListener) {
		if (!active) {
			return;
		}
		layerVisibleChangeListener = aListener;
	}

	public void setOnPinEventListener(MapView.OnPinEventListener aListener) {
		if (!active) {
			return;
		}
		pinEventListener = aListener;
	}
}
