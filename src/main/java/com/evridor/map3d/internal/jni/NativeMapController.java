/*
 * Bridges a map view to a native map engine loaded from the mapkit library. Most public methods
 * are native; the Java wrappers either unpack model objects (polylines, rectangles, polygons,
 * circles, textures, marker tiles) into parallel primitive arrays for those natives, or turn event
 * callbacks carrying raw coordinates and ids into model objects for the registered listeners.
 * Rectangles, polygons, circles and textures that the engine accepts are tracked in sets so they
 * can be detached and removed in bulk, and clear() does the same for the polyline table. A GPS
 * mode state machine in setGpsMode and setAvatar shares the current mode, the last avatar
 * location, the surface size and an optional reference screen point; together these decide where
 * the camera goes and whether an avatar update moves it or is only cached. The constructor needs
 * an LTKContext with a non-zero native context, and any method that reaches the surface view needs
 * setMapSurfaceView to have been called first.
 */
package com.evridor.map3d.internal.jni;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;

import com.evridor.common.LTKContext;
import com.evridor.common.data.ColorSegment;
import com.evridor.common.data.Coordinates;
import com.evridor.common.data.Location;
import com.evridor.common.data.PatternSegment;
import com.evridor.common.data.Point;
import com.evridor.common.data.SegmentAttribute;
import com.evridor.map3d.MapController;
import com.evridor.map3d.MapDecoration;
import com.evridor.map3d.MapErrorListener;
import com.evridor.map3d.MapException;
import com.evridor.map3d.MapGestureSettings;
import com.evridor.map3d.MapOptions;
import com.evridor.map3d.MapStatusListener;
import com.evridor.map3d.internal.MapSurfaceView;
import com.evridor.map3d.internal.gesture.GestureParameters;
import com.evridor.map3d.internal.model.CircleImpl;
import com.evridor.map3d.internal.model.PinImpl;
import com.evridor.map3d.internal.model.PolygonImpl;
import com.evridor.map3d.internal.model.PolylineImpl;
import com.evridor.map3d.internal.model.Rect2DImpl;
import com.evridor.map3d.internal.model.TextureImpl;
import com.evridor.map3d.internal.model.TileImpl;
import com.evridor.map3d.internal.nbui.MapToolBar;
import com.evridor.map3d.model.Bubble;
import com.evridor.map3d.model.CameraParameters;
import com.evridor.map3d.model.Marker;
import com.evridor.map3d.model.OptionalLayer;
import com.evridor.map3d.model.Polyline;
import com.evridor.map3d.model.PolylineParameters;
import com.evridor.map3d.model.StaticPOI;
import com.evridor.map3d.model.Texture;
import com.evridor.map3d.model.Tile;
import com.evridor.map3d.model.TrafficIncident;

import java.io.ByteArrayOutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Holds one native map context per instance, created in the constructor. Wiring calls
 * (setMapController, setMapSurfaceView, setMapDecoration) must come before the features that
 * dereference those fields.
 */
public class NativeMapController {

	@SuppressWarnings("unused")
	private final Context context;
	/**
	 * Handed to every MapStatusListener in onMapCreated; it stays null until setMapController is
	 * called.
	 */
	private MapController mapController;
	/**
	 * createMap reads this object field by field. The constructor may overwrite its
	 * smoothMapInterval when the configured value is not positive.
	 */
	private final MapOptions mConfig;
	private MapDecoration mapDecoration;
	@SuppressWarnings("unused")
	private MapToolBar mapToolbar;
	private MapSurfaceView mapSurfaceView;

	@SuppressWarnings("unused")
	private long mNativeContext;
	/**
	 * Maps native geo-graphic ids to their polyline objects. onSingleTap uses it to turn tapped
	 * ids back into polylines, and clear() uses it to detach and remove every entry in one native
	 * batch.
	 */
	private final Map<Long, PolylineImpl> polylineTable = new HashMap<Long, PolylineImpl>();

	private MapController.OnCameraUpdateListener cameraUpdateListener = null;
	private MapController.OnPolylineClickListener onPolylineClickListener = null;
	private MapController.OnPinClickListener pinClickListener = null;
	private MapController.OnStaticPOIClickListener staticPOIClickListener = null;
	private MapController.OnTrafficIncidentClickListener incidentClickListener = null;
	private MapController.OnCustomLayerMarkerClickListener markerClickListener = null;
	private MapController.OnMapClickListener onMapClickListener = null;
	private MapController.OnToastEnabledListener onToastEnabledListener = null;
	private MapController.IndoorMapListener indoorMapListener = null;
	private List<MapController.OnGpsModeChangedListener> gpsModeChangedListeners
			= new ArrayList<MapController.OnGpsModeChangedListener>();

	/**
	 * Searched by id in onPinClicked. getPinSet returns this same set object, so whatever callers
	 * put in it decides which pins a click can resolve to.
	 */
	private final Set<PinImpl> pinSet = new HashSet<PinImpl>();

	private boolean smoothMapMovement;
	private int smoothMapInterval;

	/**
	 * Starts invalid, so a first call of setGpsMode with the invalid mode returns at once, while
	 * any other mode runs its full switch.
	 */
	private MapController.GPSMode currentGPSMode = MapController.GPSMode.GPS_MODE_INVALID;


	/**
	 * Updated on every setAvatar call, including calls that are only cached. setGpsMode reads it
	 * to aim the camera when entering a follow mode.
	 */
	private Location lastAvatarLocation = null;
	/**
	 * Receives each location passed to setAvatar while enableGPSUpdate is false, in place of
	 * moving the avatar.
	 */
	Location cachedAvatarLocation = null;
	/**
	 * Durations handed to setCamera and to the timer: 620 when entering follow-me, 480 when
	 * entering any-heading, 480 as the timer delay in milliseconds, and 500 for compass-triggered
	 * rotations.
	 */
	private final int GPS_MODE_SWITCH_ANIMATION_TIME_LONG = 620;
	private final int GPS_MODE_SWITCH_ANIMATION_TIME_SHORT = 480;
	private final int GPS_ENABLE_DELAY_TIME = 480;
	private final int COMPASS_ANIMATION_TIME = 500;

	/**
	 * Tilt used for the follow-me camera. The any-heading mode uses a literal 90 instead.
	 */
	private final float FOLLOW_ME_MODE_TILT_ANGLE = 40.91f;
	private final float FOLLOW_ME_MODE_ZOOM_LEVEL = 17.99f;
	private final float FOLLOW_ME_ANDHEADING_ZOOM_LEVEL = 16.0f;

	/**
	 * setGpsMode applies 1.25 only when the new mode is follow-me and 1.0 for every other mode, so
	 * labels grow only while following with heading.
	 */
	private final float FOLLOW_ME_FONT_SCALE = 1.25f;
	private final float NOT_FOLLOW_ME_FONT_SCALE = 1.0f;

	/**
	 * While true, setAvatar moves the avatar (and, in follow modes, the camera). While false,
	 * locations are only cached. Entering any-heading mode with a known avatar sets it to false
	 * before the delayed task is scheduled.
	 */
	boolean enableGPSUpdate = true;
	MapController.OnOptionalLayersUpdatedListener onOptionalLayersUpdatedListener;
	List<OptionalLayer> optionalLayers = null;

	private MapController.OnAvatarClickedListener avatarClickedListener = null;
	/**
	 * Last surface size from changeSurfaceSize, 0 until then. Half of each value is the default
	 * screen point the follow modes center on.
	 */
	private int width = 0, height = 0;

	private MapController.OnCameraAnimaionDoneListener cameraAnimationDoneListener = null;

	private MapController.OnNightModeChangedListener nightModeChangedListener = null;

	/**
	 * When true, onCameraLimited ignores engine notifications. Entering a follow mode sets it; a
	 * view gesture or a switch to stand-by clears it.
	 */
	private boolean disableGPSModeAutoUpdate = false;

	/**
	 * Screen point kept for later mode switches and avatar updates. It is used only while
	 * referenceCenterEnabled is true and the point is non-null; otherwise the surface center is
	 * used.
	 */
	private Point referenceCenter = null;
	private boolean referenceCenterEnabled = false;

	/**
	 * Lets any number of unlock listeners share the single listener slot of the surface view.
	 * Listeners are kept in an ArrayList, so the same one can be added twice and is then called
	 * twice.
	 */
	private class UnlockedListenerDispatcher implements MapController.OnUnlockedListener
	{
		public void addListener(MapController.OnUnlockedListener listener)
		{
			listeners.add(listener);
		}

		public void removeListener(MapController.OnUnlockedListener listener)
		{
			listeners.remove(listener);
		}

		/**
		 * Calls each listener in the order it was added.
		 */
		@Override
		public void onUnlocked() {
			for (MapController.OnUnlockedListener unlockedListener : listeners) {
				unlockedListener.onUnlocked();
			}
		}

		private List<MapController.OnUnlockedListener> listeners;

		UnlockedListenerDispatcher() {
			listeners = new ArrayList<MapController.OnUnlockedListener>();
		}
	};

	/**
	 * Created lazily by the first add or remove call, which also installs it on the surface view;
	 * both calls therefore need the surface view to be set.
	 */
	UnlockedListenerDispatcher unlockedDispatcher = null;

	/**
	 * Type codes written into the first element of the cap arrays built by
	 * getNativeDataFromCapParameter.
	 */
	private final int POLYLINECAPTYPE_ARROW = 0;
	private final int POLYLINECAPTYPE_ROUND = 1;

	/**
	 * Per-segment type codes sent with addPolyline: colour segments are sent as solid, pattern
	 * segments as dash.
	 */
	private final static int POLYLINE_TYPE_SOLID = 0;
	private final static int POLYLINE_TYPE_DASH = 1;

	private final int POSITION_UNLOCK_THRESHOLD = 14;
	/**
	 * Mirrors the lock last accepted by setPositionLocked. onCameraUpdate reads it to release the
	 * lock once the zoom drops below 14.
	 */
	private boolean positionLocked = false;
	
	/**
	 * Needs setOnToastEnabledListener to have been called first, because the listener is
	 * dereferenced without a null check.
	 */
	public void enableToast(boolean enable) {
		onToastEnabledListener.onToastEnabled(enable);
	}

	static {
		// Runs when the class is first initialised, so the native library is loaded before any
		// native method of an instance can be called.
		System.loadLibrary("mapkit");
	}
	
	/**
	 * Bound to the Looper of the thread that runs the constructor. onOptionalLayerUpdated posts
	 * its work here, so that work runs on that thread; constructing on a thread without a Looper
	 * makes Handler creation throw.
	 */
	final Handler mHandler;
	
	private static final int MVCLT_LOCATION = 0;
	private static final int MVCLT_ROTATION = 1;
    
    /**
     * Order matters: the native map context is created from the LTKContext before any other native
     * call, and the smooth-movement settings are copied out of config. Failures are reported
     * through throwError rather than thrown.
     */
    public NativeMapController(final Context context, LTKContext ltkContext, MapOptions config) {
        this.context = context;
        //Get the handler of current thread.
        this.mHandler = new Handler();
        this.mConfig = config;
        // A native context of 0 skips createMapContext entirely and reports error code 2.
        if (ltkContext.getNativeContext() != 0) {
        	createMapContext(ltkContext.getNativeContext());
        } else {
        	throwError(new MapException(2, "Invalid LTKContext, Map will not run"));
        }
        
        setSmoothMapMovement(config.smoothMapMovement);
        // A non-positive interval is replaced, not rejected. For example, an interval of 0 reports
        // error code 3, writes 50 back into the config and applies 50.
        if (config.smoothMapInterval > 0) {
        	setSmoothMapInterval(config.smoothMapInterval);
        } else {
        	throwError(new MapException(3, "Smooth map movement interval should be greater than 0"));
        	config.smoothMapInterval = 50;
        	setSmoothMapInterval(config.smoothMapInterval);
        }

    }
    
    /**
     * Encodes the bitmap as PNG, which is lossless, so the quality argument of 100 has no effect.
     * A null bitmap yields null, and callers treat null as "no image".
     */
    private static byte[] bitmapToBytes(Bitmap src) {
		if (src == null) return null;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		src.compress(Bitmap.CompressFormat.PNG, 100, baos);
		return baos.toByteArray();
	}

    private native void createMapContext(long ltkNativeContext);
    private native void destroyMapContext();

    /**
     * Unpacks every field of the stored MapOptions into the native createMap in its parameter
     * order. The font magnifier enum is reduced to its int value, and the view, surface, render
     * and callback objects pass through untouched.
     */
    public void createMap(Object mapView, Object renderSurface, Object renderConfig, Object resourceLoader,
            Object eventCallback) {
        createMap(mConfig.defaultLatitude, mConfig.defaultLongitude, mConfig.defaultTiltAngle,
                mConfig.maximumCachingTileCount, mConfig.maximumTileRequestCountPerLayer, mConfig.zorderLevel,
                mConfig.enableFullScreenAntiAliasing, mConfig.enableAnisotropicFiltering,
                mConfig.cleanMetadataFirst, mConfig.fontMagnifierLevel.value(), mConfig.cacheFolder,
                mConfig.resourceFolder, mConfig.languageCode, mapView, renderSurface, renderConfig,
                resourceLoader, eventCallback);
    }

    public native void createMap(double defaultLatitude, double defaultLongitude, double defaultTiltAngle,
            int maximumCachingTileCount, int maximumTileRequestCountPerLayer, int zorderLevel,
            boolean enableFullScreenAntiAliasing, boolean enableAnisotropicFiltering, boolean cleanMetadataFirst,
            int fontMagnifierLevel, String cacheFolder, String resourceFolder, String languageCode,
            Object mapView, Object renderSurface, Object renderConfig, Object resourceLoader, Object eventCallback);

    /**
     * Single-bit flags, so several data types can be combined with bitwise OR into one
     * configureMetadata call; MDT_ALL has every bit set.
     */
    private final static int MDT_LABLELAYERS      = 0x01;
    private final static int MDT_OPTIONALLAYERS   = 0x02;
    private final static int MDT_WEATHERLAYERS    = 0x04;
    private final static int MDT_DAM              = 0x08;
    private final static int MDT_LOC              = 0x10;
    private final static int MDT_2DBUILDINGS      = 0x20;
    private final static int MDT_LOD              = 0x40;
    private final static int MDT_ALL              = 0xFFFFFFFF;
    public native void configureMetadata(int dataType, boolean configured);

    /**
     * Switches only the label-layer bit, leaving the other metadata types as they are.
     */
    public void enableVectorLabels(boolean active) {
    	configureMetadata(MDT_LABLELAYERS, active);
    }

	public native long addPolyline(float width, int zOrder, double[] geometryPoints,
									int[] segmentTypes, int[] endptIndexs, int[] colors, float[] distances,
									Object[] bitmaps, int[] bitmapDims, int unhighlightColor, int[] startCapData,
									int[] endCapData, int outlineColor, byte outlineWidth);

	public native void setPolylineWidth(long polylineId, float width);
	public native void setPolylineZOrder(long polylineId, int zOrder);
	public native void setPolylineColors(long polylineId, int[] colors);
	public native void setPolylineVisible(long polylineId, boolean visible);

    /**
     * Splits the segment list into parallel arrays for the native addPolyline. Each segment
     * contributes one type and one end-point index; colour segments add a colour, and pattern
     * segments add a distance, a width/height pair and PNG bytes. Returns 0 without any native
     * call when params is null or has no segments.
     */
    public long addPolyline(PolylineParameters params) {
		if (params == null) return 0;
		List<SegmentAttribute> segs = params.getSegmentAttributes();
		if (segs == null || segs.isEmpty()) return 0;
		int[] segTypes = new int[segs.size()];
		int[] endptIndexs = new int[segs.size()];
		List<Integer> colorList = new ArrayList<Integer>();
		List<Float> distanceList = new ArrayList<Float>();
		List<Integer> bitmapDims = new ArrayList<Integer>();
		List<byte[]> bitmaps = new ArrayList<byte[]>();

		// Example: [colour red ending at 5, pattern with distance 10 and a 16x8 bitmap ending at
		// 9, colour blue ending at 12] gives types [0,1,0], end points [5,9,12], colours
		// [red,blue], distances [10], bitmap sizes [16,8] and one byte array.
		for (int i = 0; i < segs.size(); ++i) {
			SegmentAttribute seg = segs.get(i);
			endptIndexs[i] = seg.getEndPointIndex();
			if (seg instanceof ColorSegment) {
				colorList.add(((ColorSegment) seg).getColor());
				segTypes[i] = POLYLINE_TYPE_SOLID;
			} else if (seg instanceof PatternSegment) {
				distanceList.add(((PatternSegment) seg).getDistance());
				// Width and height go in as a consecutive pair, so pattern segment k owns entries
				// 2k and 2k+1 of the size array, matching the k-th entry of distances and bitmaps.
				bitmapDims.add(((PatternSegment) seg).getBitmap().getWidth());
				bitmapDims.add(((PatternSegment) seg).getBitmap().getHeight());
				bitmaps.add(bitmapToBytes(((PatternSegment) seg).getBitmap()));
				segTypes[i] = POLYLINE_TYPE_DASH;
			}
		}
		// parse color segments
		int[] colors = null, bitmapSize = null;
		float[] distances = null;
		// Colour, distance and size arrays are left null when no segment of that kind exists,
		// rather than passed as empty arrays.
		if (!colorList.isEmpty()) colors = toIntArray(colorList);
		// parse pattern segments
		if (!distanceList.isEmpty()) distances = toFloatArray(distanceList);
		if (!bitmapDims.isEmpty()) bitmapSize = toIntArray(bitmapDims);

		// Cap data is converted separately for each end. A null cap becomes a null array.
		return addPolyline(params.getWidth(), params.getZOrder(), params.getPoints(),
						   segTypes, endptIndexs, colors, distances,
						   bitmaps.toArray(), bitmapSize, params.getUnhighlightColor(),
						   getNativeDataFromCapParameter(params.getStartCap()),
						   getNativeDataFromCapParameter(params.getEndCap()),
						   params.getOutlineColor(), params.getOutlineWidth());
    }

    /**
     * Round caps become [1, radius]; arrow caps become [0, width, length], e.g. width 6 and length
     * 9 gives [0, 6, 9]. A null parameter, or one of neither kind, yields null.
     */
    private final int[] getNativeDataFromCapParameter(PolylineParameters.CapParameter param) {
    	if (param == null)
    		return null;
    	int[] re = null;
    	if (param instanceof PolylineParameters.RoundCapParameter) {
    		re = new int[2];
    		re[0] = POLYLINECAPTYPE_ROUND;
			re[1] = ((PolylineParameters.RoundCapParameter) param).getRadius();
    	} else if (param instanceof PolylineParameters.ArrowCapParameter) {
    		re = new int[3];
    		re[0] = POLYLINECAPTYPE_ARROW;
			re[1] = ((PolylineParameters.ArrowCapParameter) param).getWidth();
			re[2] = ((PolylineParameters.ArrowCapParameter) param).getLength();
    	}
    	return re;
    }

	public Map<Long, PolylineImpl> getPolylineTable() {
		return polylineTable;
	}
	
	/**
	 * Set only by onMapCreated and onMapReady; isCreated and isReady report them.
	 */
	private boolean isMapCreated = false;
	private boolean isMapReady = false;



	/**
	 * Sets the flag before notifying, so a listener that calls isCreated already sees true.
	 * Listeners run in registration order.
	 */
	private void onMapCreated() {
		isMapCreated = true;
		for (MapStatusListener listener : mapStatusListenerList) {
			listener.onMapCreated(mapController);
		}
	}

	/**
	 * Same ordering as onMapCreated: the flag is set first, then every status listener is told.
	 */
	private void onMapReady() {
		isMapReady = true;
		for (MapStatusListener listener : mapStatusListenerList) {
			listener.onMapReady();
		}
	}

	public boolean isCreated() {
		return this.isMapCreated;
	}

	public boolean isReady() {
		return this.isMapReady;
	}

	private native void getCompassBoundingBox(float[] bb);

	public native void setCompassEnabled(boolean compassEnabled);

	/**
	 * Unboxes element by element; a null list gives null, and an empty list gives a zero-length
	 * array.
	 */
	private static float[] toFloatArray(List<Float> list) {
		if (list == null) return null;
		float[] re = new float[list.size()];
		for (int i = 0; i < list.size(); ++i)
			re[i] = list.get(i).floatValue();
		return re;
	}

	/**
	 * Same conversion for integers. A null element would throw while unboxing.
	 */
	private static int[] toIntArray(List<Integer> list) {
		if (list == null) return null;
		int[] re = new int[list.size()];
		for (int i = 0; i < list.size(); ++i)
			re[i] = list.get(i).intValue();
		return re;
	}

	private native void setGpsMode(int gpsMode);

	private native void stopAnimations(int animType);

		public void onCameraUpdate(double lat, double lng, float zoomLevel, float heading, float tilt) {
			// CameraParameters takes tilt before heading, so the two are passed swapped relative
			// to this method's parameters.
			if (cameraUpdateListener != null)
				cameraUpdateListener.onCameraUpdate(
								new CameraParameters(new Coordinates(lat, lng), zoomLevel, tilt, heading));
			// Releases a position lock once the camera zooms out below 14; for example, 13.5
			// unlocks while 14.0 keeps the lock. It goes through setPositionLocked(false), which
			// is never refused.
			if (positionLocked && zoomLevel < 14.0f) {
				setPositionLocked(false);
			}
		}

		public void onNightModeChanged(boolean nightMode) {
			if (nightModeChangedListener != null) {
				nightModeChangedListener.onNightModeChanged(nightMode);
			}
		}

		/**
		 * Bit flags for animation kinds; AT_ALL has every bit set.
		 */
		private final static int AT_ALL    = -1;
		private final static int AT_TILT   = 1;
		private final static int AT_ROTATE = 2;
		private final static int AT_ZOOM   = 4;
		private final static int AT_MOVE   = 8;

		/**
		 * The decoration must be non-null; its compass setting is pushed to the engine straight
		 * away.
		 */
		public void setMapDecoration(MapDecoration mempMapDecoration) {
			this.mapDecoration = mempMapDecoration;
			setCompassEnabled(this.mapDecoration.isCompassEnabled());
		}

		/**
		 * Stops all running animations.
		 */
		public void stopCurrentAnimations() {
			// -1 is the AT_ALL value, so every animation kind is stopped.
			stopAnimations(-1);
		}

		/**
		 * Uses the avatar heading when entering any-heading mode; the compass path instead passes
		 * true to force a zero heading.
		 */
		public void setGpsMode(MapController.GPSMode mode) {
			setGpsMode(mode, false);
		}

	/**
	 * Only the first call creates the dispatcher and installs it on the surface view; later calls
	 * just add to its list.
	 */
	public void addOnUnlockedListener(MapController.OnUnlockedListener listener)
	{
		if (unlockedDispatcher == null)
		{
			unlockedDispatcher = new UnlockedListenerDispatcher();
			mapSurfaceView.setOnUnlockedListener(unlockedDispatcher);
		}
		unlockedDispatcher.addListener(listener);
	}

	/**
	 * If nothing was added yet, this still creates and installs an empty dispatcher before
	 * removing.
	 */
	public void removeOnUnlockedListener(MapController.OnUnlockedListener listener)
	{
		if (unlockedDispatcher == null)
		{
			unlockedDispatcher = new UnlockedListenerDispatcher();
			mapSurfaceView.setOnUnlockedListener(unlockedDispatcher);
		}
		unlockedDispatcher.removeListener(listener);
	}

	/**
	 * Convert the pixel coordinates of a screen position to the geographical lat/lng coordinates
	 *
	 * @return true for success
	 */
	public native boolean fromScreenPosition(int x, int y, double[] latitude, double[] longitude);

	/**
	 * Convert a geographical latitude and longitude to the pixel x,y coordinates in the current view.
	 *
	 * @return true for success
	 */
	public native boolean toScreenPosition(double latitude, double longitude, int[] x, int[] y);

	public native double metersPerPixel();

	public native void playDoppler();

	public native void pauseDoppler();

	public native void masterClear();

	public native void updateRect2D(long rectId, double lat, double lng, float rotation);

	private native void removeRect2D(long rectId);

	public native void setRect2DVisible(long rectId, boolean visible);

	/**
	 * Set the size of a rectangle.
	 */
	public native void setRect2DSize(long rectId, float width, float height);

	private native void removeTexture(int id);

	private native void removeAllRect2Ds();

	private native void removeAllTextures();

	private native long addRect2D(double lat, double lng, float rotation,
			float width, float height, int textureId, byte[] bitmap, boolean visible, boolean usePixelUnit, double[] geographicalRect);

    /**
     * Creates a rectangle decorator overlaying the map.
     * The rect2D can take a texture id, or a bitmap(will be converted to bytes).
	 *
     * @return id of created object.
     */
    public long addRectangle2D(com.evridor.map3d.internal.model.Rect2DImpl rect2D, Texture texture,
            Bitmap bitmap) {
        // A null rectangle returns 0 and nothing is tracked.
        if (rect2D == null) return 0;
        // Texture id 0 stands for "no texture". A recycled texture is ignored, just as a recycled
        // bitmap is.
        int textureId = 0;
        if (texture != null && !texture.isRecycled()) {
            textureId = ((TextureImpl) texture).getId();
        }
        byte[] images = null;
        if (bitmap != null && !bitmap.isRecycled()) {
        	images = bitmapToBytes(bitmap);
        }
        long id = 0;
        // The engine is called only when there is either a usable texture id or encoded bitmap
        // bytes; otherwise the id stays 0 and the rectangle is not tracked.
        if (textureId != 0 || images != null) {
        	double[] rect = null;
        	Coordinates[] points = rect2D.getPoints();
        	// Corner points, when present, are packed as longitude then latitude for each of the
        	// first four points. The array must therefore hold at least four points, and e.g. a
        	// point at latitude 48.1, longitude 11.5 fills the slots 11.5, 48.1.
        	if (points != null) {
				rect = new double[8];
				for (int i = 0; i < 4; i++) {
					rect[2 * i] = points[i].getLongitude();
					rect[2 * i + 1] = points[i].getLatitude();
				}
			}
			// The centre goes in latitude first, unlike the corner array. Heading is sent as the
			// rotation, and size[0] and size[1] as width and height.
			id = addRect2D(rect2D.getCenter().getLatitude(), rect2D.getCenter().getLongitude(),
						   rect2D.getHeading(), rect2D.getSize()[0], rect2D.getSize()[1], textureId, images,
						   rect2D.isVisible(), rect2D.isUsePixelUnit(), rect);
		}
		// Only rectangles the engine accepted (non-zero id) join the set that removeRectangle2D
		// and removeRectangle2Ds work from.
		if (id != 0) rect2DSet.add(rect2D);
		return id;
    }

    /**
     * Rectangles not in the tracked set are ignored, so removing one twice reaches the engine only
     * once.
     */
    public void removeRectangle2D(Rect2DImpl rectangle) {
		if (rectangle != null && rect2DSet.contains(rectangle)) {
			removeRect2D(rectangle.getId());
			rect2DSet.remove(rectangle);
		}
    }

    /**
     * Detaches every tracked rectangle first, then empties the set, then issues one native call
     * that removes all rectangles.
     */
    public void removeRectangle2Ds() {
		for (Rect2DImpl r : rect2DSet) {
			if (r != null) r.detach();
		}
		rect2DSet.clear();
		removeAllRect2Ds();
    }

    private native void addTexture(int textureId, byte[] bitmap);

    /**
     * Sets image texture with different textureId.
	 *
	 * @return true if operation is successful.
     */
    public boolean addTex(TextureImpl texture, Bitmap bitmap) {
		// Rejects null or recycled input and any texture already tracked, so each texture id is
		// uploaded at most once until it is removed.
		if (texture == null || bitmap == null || bitmap.isRecycled() || textureSet.contains(texture)) {
			return false;
		}
		byte[] texInByte = bitmapToBytes(bitmap);
		if (texInByte != null) {
			addTexture(texture.getId(), texInByte);
			textureSet.add(texture);
			return true;
		}
		return false;
    }

    /**
     * Acts only on tracked textures, then drops the texture from the set.
     */
    public void removeTex(TextureImpl texture) {
		if (texture != null && textureSet.contains(texture)) {
			removeTexture(texture.getId());
			textureSet.remove(texture);
		}
    }

    /**
     * Same order as the other bulk removals: detach each texture, clear the set, then one native
     * call.
     */
    public void removeTextures() {
        for (TextureImpl t : textureSet) {
        	if (t != null) t.detach();
		}
		textureSet.clear();
		removeAllTextures();
    }

	public void setAvatarClickedListener(MapController.OnAvatarClickedListener avatarClickListener) {
		this.avatarClickedListener = avatarClickListener;
	}

    public void onAvatarClicked(double lat, double lng) {
    	if (avatarClickedListener != null) {
    		avatarClickedListener.onAvatarClicked(
    				new Coordinates(lat, lng));
    	}
    }

	public void setCameraAnimationListener(MapController.OnCameraAnimaionDoneListener cameraAnimationListener) {
		this.cameraAnimationDoneListener = cameraAnimationListener;
	}

	/**
	 * The engine reports the status as an int, and AnimationStatus.toEnum maps it back to the enum
	 * handed to the listener.
	 */
	public void onCameraAnimationDone(int animationId, int animationStatus) {
		if (cameraAnimationDoneListener != null) {
			cameraAnimationDoneListener.onCameraAnimationDone(animationId,
					MapController.AnimationStatus.toEnum(animationStatus));
		}
	}

    /**
     * Sets the camera for the given values.
     */
    public native void setCamera(double latitude, double longitude, float zoom, float rotation, float tilt,
    		boolean animated, int duration, int animationType, int animationID);

	public native void setAvatarMode(int avatarMode);

	/**
	 * Get the last looked camera status
	 *
	 * @param latitude
	 * @param longitude
	 * @param zoom
	 * @param heading
	 * @param tilt
	 * @return true if there is a looked camera status, otherwise false.
	 */
	public native boolean getCamera(double[] latitude, double[] longitude, float[] zoom, float[] heading, float[] tilt);

    /**
     * Sets the new avatar location.
	 *
     * @param location
     */
    final native void setAvatarLocation(Object location);

	public native void setAvatarScale(float scale);

	public native void onSurfaceUpdated(Object surface);

	public native void snapShot(Object snapshot, int minx, int miny, int maxx, int maxy);

	private native long addPolygon(double[] points, int fillColor, int strokeColor, float strokeWidth, int zOrder, boolean visible);
	public native void setPolygonFillColor(long polygonId, int fillColor);
	public native void setPolygonStrokeColor(long polygonId, int strokeColor);
	public native void setPolygonStrokeWidth(long polygonId, float width);
	public native void setPolygonVisible(long polygonId, boolean visible);

	/**
	 * The polygon is tracked only when the engine returns a non-zero id; 0 signals that nothing
	 * was added.
	 */
	public long addPolygon(PolygonImpl polygon) {
		if (polygon == null) return 0;
		long id = addPolygon(polygon.getPoints(), polygon.getFillColor(), polygon.getStrokeColor(),
							 polygon.getStrokeWidth(), polygon.getZOrder(), polygon.isVisible());
		if (id != 0)
			polygonSet.add(polygon);
		return id;
	}

	/**
	 * Unlike rectangles and textures, this does not check the set first; the native removal runs
	 * with the polygon's id whether or not it was tracked.
	 */
	public void removePolygon(PolygonImpl polygon) {
		if (polygon != null) {
			polygonSet.remove(polygon);
			removePolygon(polygon.getId());
		}
	}

	private native void removePolygon(long id);

	private native void removeAllPolygons();

	/**
	 * Detaches each tracked polygon, clears the set, then removes all polygons natively in one
	 * call.
	 */
	public void removePolygons() {
		for (PolygonImpl p : polygonSet) {
			if (p != null) p.detach();
		}
		polygonSet.clear();
		removeAllPolygons();
	}

	public native void removeGeoGraphics(long[] ids);

	public native void selectGeoGraphics(long id, boolean selected);

	public native void enableGeoGraphicsSelectedListner(long id, boolean enabled);

	public native void enableCustomLayerCollisionDetection(long customLayerHandle, boolean enabled);

	public native long[] getSelectedElements();

	public native long addPin(
		double lat, double lng, float anchorU, float anchorV,
		float refOffsetX, float refOffsetY, byte[] iconImage, byte[] iconHighlight,
		float[] iconOffsetSize, float[] iconHighlightOffsetSize, float[] statusTextOffset, float[] realTextOffset,
		int foregroundColor, int backgroundColor, int fontSize, int zorder, Bubble bubble,
		float bubbleOffsetX, float bubbleOffsetY, byte[] bubbleIcon, float[] bubbleStretchs,
		float handleOffsetX, float handleOffsetY, byte[] handleIcon, float[] handleStretchs, int type);

    public native void removePin(long layerId);

    public native void updatePinPosition(long layerId, double lat, double lng);

    public native void selectPin(long layerId, boolean selected);

    public native void removeAllPins();

	/**
	 * Returns the live set, not a copy.
	 */
	public Set<PinImpl> getPinSet() {
		return pinSet;
	}

	public void setOnMapClickListener(MapController.OnMapClickListener onMapClickListener) {
		this.onMapClickListener = onMapClickListener;
	}

	/**
	 * Wraps the tapped coordinates for the map-click listener; without a listener the tap is
	 * dropped.
	 */
	public void onTap (double lat, double lng) {
		if (this.onMapClickListener != null) {
			onMapClickListener.onMapClick(new Coordinates(lat, lng));
		}
	}

	/**
	 * Gesture settings live on the surface view, so this and the getter require setMapSurfaceView
	 * first.
	 */
	public void setGestureSettings(MapGestureSettings gestureSettings) {
		mapSurfaceView.setGestureSettings(gestureSettings);
	}

	public MapGestureSettings getGestureSettings() {
		return mapSurfaceView.getGestureSettings();
	}

	/**
	 * Any gesture clears disableGPSModeAutoUpdate, so later camera-limit notifications may again
	 * change the GPS mode. The gesture object is then unpacked into the native call's flat
	 * parameters.
	 */
	public int handleViewGesture(GestureParameters parameters) {
		disableGPSModeAutoUpdate = false;
		return handleViewGesture(parameters.gestureType, parameters.state, parameters.scale,
				parameters.rotationAngle, parameters.tiltAngle, parameters.locationInViewX,
				parameters.locationInViewY, parameters.velocityInViewX, parameters.velocityInViewY,
				parameters.scaleVelocity, parameters.rotationVelocity, parameters.viewSizeX, parameters.viewSizeY);
	}

	native int handleViewGesture(int gestureType, int state, float scale, float rotationAngle, float tiltAngle,
			float locationInViewX, float locationInViewY, float velocityInViewX, float velocityInViewY,
			float scaleVelocity, float rotationVelocity, float viewSizeX, float viewSizeY);

	/**
	 * Returns early without a listener. Otherwise it scans the pin set for the first pin whose id
	 * matches and notifies only that one; an unknown id produces no callback.
	 */
	public void onPinClicked (long pinId) {
		if (pinClickListener == null) {
			return;
		}

		for (PinImpl p : pinSet) {
			if (p.getPinId() == pinId) {
				pinClickListener.onPinClick(p);
				break;
			}
		}
	}

	public void setOnPinClickListener(MapController.OnPinClickListener pinClickListener) {
		this.pinClickListener = pinClickListener;
	}

	/**
	 * One wrapper instance holds the resolvers passed in by all three resolver setters, and each
	 * setter re-registers this same wrapper.
	 */
	private final BubbleResolverWrapper bubbleResolverWrapper = new BubbleResolverWrapper();

	public void setStaticPOIBubbleResolver(MapController.StaticPOIBubbleResolver staticPOIBubbleResolver) {
		bubbleResolverWrapper.setStaticPOIBubbleResolver(staticPOIBubbleResolver);
		// The cast to Object selects the native setPinBubbleResolver overload instead of the typed
		// Java one.
		setPinBubbleResolver((Object) bubbleResolverWrapper);
	}

	public native void setPinBubbleResolver(Object bubbleResolver);

	/**
	 * Returns false straight away without a polyline listener. Otherwise it keeps only the ids
	 * found in the polyline table and sends all matches in one call, and skips the call when none
	 * match.
	 */
	public boolean onSingleTap(float x, float y, long[] geoGraphicsIds) {
        // Polyline click
        if (onPolylineClickListener == null) {
        	return false;
        }
        List<Polyline> polylinesCollector = new ArrayList<Polyline>();
    	for (long geoGraphicsId : geoGraphicsIds) {
        	PolylineImpl polyline = polylineTable.get(geoGraphicsId);
        	if (polyline != null) {
        	    polylinesCollector.add(polyline);
        	}
        }
        if (!polylinesCollector.isEmpty()) {
        	onPolylineClickListener.onPolylineClick(polylinesCollector.toArray(new Polyline[polylinesCollector.size()]));
        }
        // Always returns false, also after a polyline listener was notified.
        return false;
	}

	public void setMapController(MapController mapController) {
		this.mapController = mapController;
	}

	public void setMapSurfaceView(MapSurfaceView mapSurfaceView) {
		this.mapSurfaceView = mapSurfaceView;
	}

	public void setMapToolBar(MapToolBar mapToolbar) {
		this.mapToolbar = mapToolbar;
	}

	/**
	 * Stores the size for later camera math. In either follow mode it re-centres the reference
	 * point at the middle, e.g. 1080x1920 gives (540, 960); integer division drops the half pixel
	 * of odd sizes.
	 */
	public void changeSurfaceSize(int width, int height) {
		this.width = width;
		this.height = height;
		if (currentGPSMode == MapController.GPSMode.GPS_MODE_FOLLOW_ME
				|| currentGPSMode == MapController.GPSMode.GPS_MODE_FOLLOW_ME_ANY_HEADING) {
			setReferenceCenter(width / 2, height / 2);
		}
	}

	public native void setReferenceCenter(float x, float y);

	public native void enableReferenceCenter(boolean enable);

	/**
	 * Keeps the point for later mode switches and avatar updates and pushes it to the engine now.
	 * A null point throws.
	 */
	public void setReferenceCenter(Point referenceCenter) {
		this.referenceCenter = referenceCenter;
		setReferenceCenter(referenceCenter.getX(), referenceCenter.getY());
	}

	/**
	 * Only the enabled flag the follow modes read is stored here; the engine is told at once as
	 * well.
	 */
	public void setRefreneceCenterEnabled(boolean referenceCenterEnabled) {
		this.referenceCenterEnabled = referenceCenterEnabled;
		enableReferenceCenter(referenceCenterEnabled);
	}

	/**
	 * Locks or unlocks the map position. Locking is refused while the camera zoom level is below 14.
	 *
	 * @return false if the lock was refused.
	 */
	public boolean setPositionLocked(boolean positionLocked) {
		// Reads the current zoom through one-element output arrays; heading and tilt are requested
		// into throwaway arrays.
		double[] lat = new double[1];
		double[] lng = new double[1];
		float[] zoom = new float[1];
		float zoomLevel;
		// When the engine reports no camera, the zoom is taken as 0.0, and the check below then
		// never refuses the lock.
		if (getCamera(lat, lng, zoom, new float[1], new float[1])) {
			zoomLevel = zoom[0];
		} else {
			zoomLevel = 0.0f;
		}
		// Only locking can be refused. For example, a lock at zoom 12.5 returns false and leaves
		// state unchanged, a lock at 15 is accepted, and unlocking always succeeds.
		if (positionLocked && zoomLevel != 0.0f && zoomLevel < 14.0f) {
			return false;
		}
		this.positionLocked = positionLocked;
		mapSurfaceView.setPositionLocked(positionLocked);
		return true;
	}

	public void setSmoothMapMovement(boolean smoothMapMovement) {
		this.smoothMapMovement = smoothMapMovement;
	}

	public void setSmoothMapInterval(int smoothMapInterval) {
		this.smoothMapInterval = smoothMapInterval;
	}

	public boolean isSmoothMapMovement() {
		return smoothMapMovement;
	}

	public int getSmoothMapInterval() {
		return smoothMapInterval;
	}

	/**
	 * Defaults equal FOLLOW_ME_MODE_ZOOM_LEVEL and FOLLOW_ME_ANDHEADING_ZOOM_LEVEL. The setters
	 * change the zoom used on later mode switches, not the current camera.
	 */
	private float followMeZoomScale = 17.99f;

	private float followMeAnyHeadingZoomScale = 16.0f;

	public void setFollowMeZoomScale(float followMeZoomScale) {
		this.followMeZoomScale = followMeZoomScale;
	}

	public float getFollowMeZoomScale() {
		return followMeZoomScale;
	}

	public void setFollowMeAnyHeadingZoomScale(float followMeAnyHeadingZoomScale) {
		this.followMeAnyHeadingZoomScale = followMeAnyHeadingZoomScale;
	}

	public float getFollowMeAnyHeadingZoomScale() {
		return followMeAnyHeadingZoomScale;
	}

	public void setCameraUpdateListener(MapController.OnCameraUpdateListener cameraUpdateListener) {
		this.cameraUpdateListener = cameraUpdateListener;
	}

	public MapController.GPSMode getGpsMode() {
		return this.currentGPSMode;
	}

	/**
	 * Cycles stand-by to any-heading, any-heading to follow-me, and follow-me back to any-heading.
	 * In the invalid mode nothing happens.
	 */
	public void switchGpsMode() {
		if (currentGPSMode == MapController.GPSMode.GPS_MODE_STAND_BY) {
			setGpsMode(MapController.GPSMode.GPS_MODE_FOLLOW_ME_ANY_HEADING);
		} else if (currentGPSMode == MapController.GPSMode.GPS_MODE_FOLLOW_ME_ANY_HEADING) {
			setGpsMode(MapController.GPSMode.GPS_MODE_FOLLOW_ME);
		} else if (currentGPSMode == MapController.GPSMode.GPS_MODE_FOLLOW_ME) {
			setGpsMode(MapController.GPSMode.GPS_MODE_FOLLOW_ME_ANY_HEADING);
		}
	}

	/**
	 * Switches the tracked mode, sets the font scale, positions the camera, tells the engine the
	 * mode, sets up the reference center and then notifies every mode listener. The engine
	 * receives the mode after the camera animation is requested.
	 */
	public void setGpsMode(MapController.GPSMode newGpsMode, boolean notUseAvatarHeading) {
		// Re-selecting the current mode returns before anything runs, so listeners hear only real
		// changes.
		if (newGpsMode == this.currentGPSMode) {
			return;
		} else {
			if (newGpsMode == MapController.GPSMode.GPS_MODE_FOLLOW_ME) {
				setFontScale(FOLLOW_ME_FONT_SCALE);
			} else {
				setFontScale(NOT_FOLLOW_ME_FONT_SCALE);
			}
			// The new mode is stored before the switch, so code reached from here already sees it
			// through getGpsMode.
			this.currentGPSMode = newGpsMode;
			float cameraHeading = -999;
			switch (currentGPSMode) {
			case GPS_MODE_FOLLOW_ME:
			{
				// From here on, camera-limit notifications are ignored until a gesture or stand-by
				// clears the flag.
				disableGPSModeAutoUpdate = true;
				double latitude = -999;
				double longitude = -999;
				// Without a known avatar location, latitude, longitude and heading keep their -999
				// values and are passed to setCamera as they are.
				if (lastAvatarLocation != null) {
					latitude = lastAvatarLocation.getLatitude();
					longitude = lastAvatarLocation.getLongitude();
					cameraHeading = (float) lastAvatarLocation.getHeading();
				}
				// With a reference point, createCamera turns the target and that screen point into
				// camera values, and setCamera animates to those outputs instead of the raw
				// target.
				if (referenceCenterEnabled && referenceCenter != null) {
					double[] base_lat = new double[1];
					double[] base_lon = new double[1];
					float[] base_zoom = new float[1];
					float[] base_rot = new float[1];
					float[] base_tilt = new float[1];
					createCamera(latitude, longitude, followMeZoomScale, cameraHeading, FOLLOW_ME_MODE_TILT_ANGLE,
							width, height, referenceCenter.getX(), referenceCenter.getY(),
							base_lat, base_lon, base_zoom, base_rot, base_tilt);

					setCamera(base_lat[0], base_lon[0], base_zoom[0], base_rot[0],
							base_tilt[0], true, GPS_MODE_SWITCH_ANIMATION_TIME_LONG,
							1, 0);
				} else {
					setCamera(latitude, longitude, followMeZoomScale, cameraHeading,
							FOLLOW_ME_MODE_TILT_ANGLE, true, GPS_MODE_SWITCH_ANIMATION_TIME_LONG,
							1, 0);
				}
				// The reference center is chosen after the mode is set: the stored point when
				// enabled, otherwise half the surface size, e.g. (540, 960) for 1080x1920.
				setGpsMode(MapController.GPSMode.GPS_MODE_FOLLOW_ME.value());

				if (referenceCenterEnabled && referenceCenter != null) {
					setReferenceCenter(referenceCenter.getX(), referenceCenter.getY());
				} else {
					setReferenceCenter(width / 2, height / 2);
				}
				enableReferenceCenter(true);
				break;
			}
			case GPS_MODE_FOLLOW_ME_ANY_HEADING:
			{
				disableGPSModeAutoUpdate = true;
				setGpsMode(MapController.GPSMode.GPS_MODE_FOLLOW_ME_ANY_HEADING.value());
				if (lastAvatarLocation != null) {
					// Avatar updates are cached from now on, until something sets enableGPSUpdate
					// back to true.
					enableGPSUpdate = false;
					if (referenceCenterEnabled && referenceCenter != null) {
						double[] base_lat = new double[1];
						double[] base_lng = new double[1];
						float[] base_zoom = new float[1];
						float[] base_rot = new float[1];
						float[] base_tilt = new float[1];
						float heading = (float) lastAvatarLocation.getHeading();

						double[] lat = new double[1];
						double[] lng = new double[1];
						float[] zoom = new float[1];
						float[] rot = new float[1];
						float[] tilt = new float[1];
						float camHeading = heading;
						// The current camera rotation replaces the avatar heading when the engine
						// reports a camera; notUseAvatarHeading then overrides both with 0.
						if (getCamera(lat, lng, zoom, rot, tilt)) {
							camHeading = rot[0];
						}

						heading = camHeading;
						if (notUseAvatarHeading) {
							heading = 0.0f;
						}
						createCamera(lastAvatarLocation.getLatitude(), lastAvatarLocation.getLongitude(),
								followMeAnyHeadingZoomScale, heading, 90.0f,
								width, height, referenceCenter.getX(), referenceCenter.getY(),
								base_lat, base_lng, base_zoom, base_rot, base_tilt);

						setCamera(base_lat[0], base_lng[0], base_zoom[0], notUseAvatarHeading ? 0 : -999,
								90.0f, true, GPS_MODE_SWITCH_ANIMATION_TIME_SHORT,
								0, 0);
					} else {
						setCamera(lastAvatarLocation.getLatitude(),
								lastAvatarLocation.getLongitude(), followMeAnyHeadingZoomScale, notUseAvatarHeading ? 0 : -999,
								90.0f, true, GPS_MODE_SWITCH_ANIMATION_TIME_SHORT,
								0, 0);
					}

					// Any earlier pending task is cancelled, so at most one delayed task from this
					// class is outstanding.
					if (gpsEnableTimer != null)
						gpsEnableTimer.cancel();

					gpsEnableTimer = new Timer("GPS_ENABLE");

					TimerTask updateGPS;
					// notUseAvatarHeading picks which task runs after the delay.
					if (notUseAvatarHeading) {
						updateGPS = new ZeroHeadingEnableTask(this);
					} else {
						updateGPS = new CurrentHeadingEnableTask(this);
					}

					gpsEnableTimer.schedule(updateGPS, GPS_ENABLE_DELAY_TIME);
				} else {
					setCamera(-999, -999, followMeAnyHeadingZoomScale,
							-999, 90.0f, true, GPS_MODE_SWITCH_ANIMATION_TIME_SHORT,
							0, 0);
				}

				if (referenceCenterEnabled && referenceCenter != null) {
					setReferenceCenter(referenceCenter.getX(), referenceCenter.getY());
				} else {
					setReferenceCenter(width / 2, height / 2);
				}
				enableReferenceCenter(true);
				break;
			}
			case GPS_MODE_STAND_BY:
			{
				// Stand-by is the only switch that clears the auto-update flag, and it turns the
				// reference center off.
				disableGPSModeAutoUpdate = false;
				setGpsMode(MapController.GPSMode.GPS_MODE_STAND_BY.value());
				enableReferenceCenter(false);
				break;
			}
			// Invalid and any unknown mode disable the reference center but leave the auto-update
			// flag as it was.
			case GPS_MODE_INVALID:
			default:
				setGpsMode(MapController.GPSMode.GPS_MODE_INVALID.value());
				enableReferenceCenter(false);
				break;
			}

			// Each listener receives the requested mode, which by now equals currentGPSMode.
			for (MapController.OnGpsModeChangedListener listener : gpsModeChangedListeners) {
				listener .onGpsModeChanged(newGpsMode);
			}
		}
	}

	/**
	 * Recreated on each any-heading switch that has an avatar location.
	 */
	private Timer gpsEnableTimer;

	/**
	 * Either applies the location at once or only caches it, depending on enableGPSUpdate. The
	 * last location is always recorded, even when only cached. In follow modes the camera is
	 * recomputed so the avatar stays at the reference point, and avatarLocation must be non-null
	 * there.
	 */
	public void setAvatar(Location avatarLocation) {
		// In stand-by or invalid mode, only the avatar moves and the camera stays put.
		if (enableGPSUpdate) {
			if (this.currentGPSMode == MapController.GPSMode.GPS_MODE_FOLLOW_ME) {
				double[] location_lat = new double[1];
				double[] location_lng = new double[1];
				float[] location_zoom = new float[1];
				float[] location_rot = new float[1];
				float[] location_tilt = new float[1];

				if (getCamera(location_lat, location_lng, location_zoom, location_rot, location_tilt)) {
					double[] base_lat = new double[1];
					double[] base_lon = new double[1];
					float[] base_zoom = new float[1];
					float[] base_rot = new float[1];
					float[] base_tilt = new float[1];

					// Follow-me keeps the current zoom and tilt but takes the avatar heading as
					// rotation; the screen point is the reference center when enabled, else half
					// the surface size.
					createCamera(avatarLocation.getLatitude(), avatarLocation.getLongitude(),
							location_zoom[0], (float) avatarLocation.getHeading(),
							location_tilt[0], width, height,
							referenceCenterEnabled && referenceCenter != null ? referenceCenter.getX() : width / 2,
							referenceCenterEnabled && referenceCenter != null ? referenceCenter.getY() : height / 2,
							base_lat, base_lon, base_zoom, base_rot, base_tilt);

					// If createCamera yields NaN for latitude or longitude, the camera is left
					// alone and only the avatar moves.
					if (!Double.isNaN(base_lat[0]) && !Double.isNaN(base_lon[0])) {
						// The camera move and the avatar move are placed between beginAtomicUpdate
						// and endAtomicUpdate as one group, with no animation.
						beginAtomicUpdate();
						setCamera(base_lat[0], base_lon[0], base_zoom[0], base_rot[0], base_tilt[0],
								false, 0, 0, 0);

						setAvatarLocation(avatarLocation);
						endAtomicUpdate();
					} else {
						setAvatarLocation(avatarLocation);
					}
				} else {
					setAvatarLocation(avatarLocation);
				}
			} else if (this.currentGPSMode == MapController.GPSMode.GPS_MODE_FOLLOW_ME_ANY_HEADING) {
				double[] location_lat = new double[1];
				double[] location_lng = new double[1];
				float[] location_zoom = new float[1];
				float[] location_rot = new float[1];
				float[] location_tilt = new float[1];

				if (getCamera(location_lat, location_lng, location_zoom, location_rot, location_tilt)) {
					double[] base_lat = new double[1];
					double[] base_lon = new double[1];
					float[] base_zoom = new float[1];
					float[] base_rot = new float[1];
					float[] base_tilt = new float[1];

					// Any-heading differs from follow-me only here: it keeps the camera's current
					// rotation instead of the avatar heading.
					createCamera(avatarLocation.getLatitude(), avatarLocation.getLongitude(),
							location_zoom[0], location_rot[0],
							location_tilt[0], width, height,
							referenceCenterEnabled && referenceCenter != null ? referenceCenter.getX() : width / 2,
							referenceCenterEnabled && referenceCenter != null ? referenceCenter.getY() : height / 2,
							base_lat, base_lon, base_zoom, base_rot, base_tilt);

					if (!Double.isNaN(base_lat[0]) && !Double.isNaN(base_lon[0])) {
						beginAtomicUpdate();
						setCamera(base_lat[0], base_lon[0], base_zoom[0], base_rot[0], base_tilt[0],
								false, 0, 0, 0);

						setAvatarLocation(avatarLocation);
						endAtomicUpdate();
					} else {
						setAvatarLocation(avatarLocation);
					}
				} else {
					setAvatarLocation(avatarLocation);
				}
			} else {
				setAvatarLocation(avatarLocation);
			}
		} else {
			// Only the newest location is kept; earlier cached ones are overwritten.
			this.cachedAvatarLocation = avatarLocation;
		}
		// setGpsMode reads this to aim the camera when a follow mode is entered later.
		this.lastAvatarLocation = avatarLocation;
	}

    public native long addLayer(Object customLayer, int zOrder, int left, int top, int right, int bottom, boolean isNative);
    public native void removeLayer(long layerID);
    public native void setLayerVisible(long layerID, boolean visible);
    public native void invalidateLayer(long layerID);
    public native void invalidateLayer(long layerID, int x, int y, int z);
    public native void invalidateLayer(long layerID, int screenDegree);

	/**
	 * Returns false when the click is outside the compass box. On a hit it always returns true
	 * after acting on the current mode.
	 */
	public boolean clickCompass(float clickX, float clickY) {
		if (isCompassHitted(clickX, clickY)) {
			if (this.currentGPSMode == MapController.GPSMode.GPS_MODE_FOLLOW_ME) {
				setGpsMode(MapController.GPSMode.GPS_MODE_FOLLOW_ME_ANY_HEADING, true);
			} else if (this.currentGPSMode == MapController.GPSMode.GPS_MODE_FOLLOW_ME_ANY_HEADING) {
				// The mode is already any-heading, so setGpsMode returns at once; only the
				// setCamera call that follows has an effect, turning rotation to 0 with tilt 90.
				setGpsMode(MapController.GPSMode.GPS_MODE_FOLLOW_ME_ANY_HEADING);
				setCamera(-999, -999, -999,
						0, 90, true, COMPASS_ANIMATION_TIME,
						1, 0);
			} else {
				// Any other mode drops to stand-by and turns rotation to 0; the remaining camera
				// values are passed as -999.
				setGpsMode(MapController.GPSMode.GPS_MODE_STAND_BY);
				setCamera(-999, -999, -999,
						0, -999, true, COMPASS_ANIMATION_TIME,
						1, 0);
			}
			return true;
		} else {
			return false;
		}
	}

	/**
	 * The engine fills four floats read as min x, min y, max x, max y. Edges count as hits: for a
	 * box [10,20,60,70], the point (60,45) hits and (61,45) misses.
	 */
	private boolean isCompassHitted(float clickX, float clickY) {
		float[] compassBoundingBoxData = new float[4];
		getCompassBoundingBox(compassBoundingBoxData);

		return clickX >= compassBoundingBoxData[0] && clickX <= compassBoundingBoxData[2] &&
			   clickY >= compassBoundingBoxData[1] && clickY <= compassBoundingBoxData[3];
	}

	/**
     * Creates Tile object using an array of Marker objects.
     *
     * @param markers
     *            A array of Marker objects.
     * @return Object Tile
     */
    public Tile createTile(Marker[] markers, int zoomLevel, int numLevels,int maxSize) {
		// A null or empty marker array returns null without any native call. Each marker fills one
		// slot of the id and margin arrays and two consecutive slots of the anchor, location and
		// size arrays.
		if (markers == null || markers.length <= 0) return null;
		int[] markerId = new int[markers.length];
		float[] margins = new float[markers.length];
		float[] points = new float[markers.length * 2];
		double[] markerLocations = new double[markers.length * 2];
		int[] markerBitmapsDim = new int[markers.length * 2];
		Object[] markerBitmaps = new Object[markers.length];
		for (int i = 0; i < markers.length; ++i) {
			Marker marker = markers[i];
			// A single null marker, or one whose bitmap is missing or recycled, aborts the whole
			// tile and returns null.
			if (marker == null || marker.getBitmap() == null || marker.getBitmap().isRecycled())
				return null;
			markerId[i] = marker.getId();
			margins[i] = marker.getMargin();
			markerBitmaps[i] = bitmapToBytes(marker.getBitmap());
			// Pairs are interleaved per marker; e.g. three markers give six-element anchor,
			// location and size arrays, where marker 1 uses indexes 2 and 3.
			points[2 * i] = marker.getAnchorX();
			points[2 * i + 1] = marker.getAnchorY();
			markerLocations[2 * i] = marker.getPosition().getLatitude();
			markerLocations[2 * i + 1] = marker.getPosition().getLongitude();
			markerBitmapsDim[2 * i] = marker.getBitmap().getWidth();
			markerBitmapsDim[2 * i + 1] = marker.getBitmap().getHeight();
		}
		long tileId = createTile(zoomLevel, numLevels, maxSize, markers.length, markerId, margins, points,
								 markerLocations, markerBitmaps, markerBitmapsDim);
		// A native id of 0 means no tile was built, so null is returned instead of a wrapper.
		if (tileId == 0) return null;
		return new TileImpl(this, tileId);
	}
    
	private native long createTile(
	        int zoomLevel,
	        int numLevels,
	        int maxSize,
	        int numMarkers,
	        int[] markerIds,
	        float[] margins,
	        float[] anchorUVs,
	        double[] markerLocations,
	        Object[] markerBitmaps,
	        int[] bitmapDimensions);
	
	public native void destroyTile(long tileId);
	
	/**
	 * Forwards the raw marker id; without a listener the click is dropped.
	 */
	public void onMarkerClicked(int markerID) {
		if (markerClickListener == null) {
			return;
		}

		markerClickListener.onMarkerClick(markerID);
    }
	
	
	
	public native void setNavigationMode(boolean isNavigationMode);
    
    
    
    public native void showDoppler(boolean show);
    public native void setPosition(double latitude, double longitude);

	public native void setBackground(boolean background);

	public void setOnStaticPOIClickListener(MapController.OnStaticPOIClickListener listener)
	{
		this.staticPOIClickListener = listener;
	}

	/**
	 * Builds a StaticPOI from the raw fields; returns early without a listener.
	 */
	public void onStaticPOIClicked(String id, String name, double latitude, double longitude) {
		if (staticPOIClickListener == null) {
			return;
		}
		staticPOIClickListener.onStaticPOIClick(new StaticPOI(id, name, latitude, longitude));
	}

	/**
	 * Long clicks are handled by the surface view, so this requires setMapSurfaceView first.
	 */
	public void setOnMapLongClickListener(MapController.OnMapLongClickListener listner)
	{
		mapSurfaceView.setOnMapLongClickListener(listner);
	}

	public void setMarkerClickedListener(MapController.OnCustomLayerMarkerClickListener markerClickListener) {
		this.markerClickListener = markerClickListener;
	}

	public native void setNightMode(int nightMode);
	public native boolean isNightMode();

	public void setNightModeChangedListener(MapController.OnNightModeChangedListener nightModeChangedListener) {
		this.nightModeChangedListener = nightModeChangedListener;
	}

	public void setOnPolylineClickListener(MapController.OnPolylineClickListener polylineClickListener) {
		this.onPolylineClickListener = polylineClickListener;
	}

	/**
	 * Reacts to engine limit notifications only when the mode is valid and auto update is not
	 * suppressed; other notification types are ignored.
	 */
	public void onCameraLimited(int notificationType) {
		final int LT_CAMERA_OUT_OF_RANGE = 0x00;
		final int LT_KEEP_CAMERA_OUT_OF_RANGE = 0x01;
		if (currentGPSMode != MapController.GPSMode.GPS_MODE_INVALID
				&& !disableGPSModeAutoUpdate) {
			switch (notificationType) {
				// Type 0 drops either follow mode to stand-by.
				case LT_CAMERA_OUT_OF_RANGE:
					if (currentGPSMode == MapController.GPSMode.GPS_MODE_FOLLOW_ME
							|| currentGPSMode == MapController.GPSMode.GPS_MODE_FOLLOW_ME_ANY_HEADING) {
						setGpsMode(MapController.GPSMode.GPS_MODE_STAND_BY);
					}
					break;
				// Type 1 only downgrades follow-me to any-heading; any-heading stays as it is.
				case LT_KEEP_CAMERA_OUT_OF_RANGE:
					if (currentGPSMode == MapController.GPSMode.GPS_MODE_FOLLOW_ME) {
						setGpsMode(MapController.GPSMode.GPS_MODE_FOLLOW_ME_ANY_HEADING);
					}
					break;
				default:
					break;
			}
		}
	}

	public native void setCircleCenter(long circleId, double latitude,
	        double longitude);

	public native void setCircleVisible(long circleId, boolean visible);

	public native void setCircleFillColor(long circleId, int fillColor);

	public native void setCircleStrokeColor(long circleId, int strokeColor);

	public native void setCircleRadius(long circleId, float radius);

	private native void removeCircle(long circleID);

	private native long addCircle(double latitude, double longitude,
	        float radius, int fillColor, int strokeColor, int zIndex,
	        boolean visible, boolean meter);

	/**
	 * Each set holds the objects the engine accepted, used for single and bulk removal; the same
	 * object cannot be tracked twice.
	 */
	private final Set<CircleImpl> circleSet = new HashSet<CircleImpl>();
	private final Set<Rect2DImpl> rect2DSet = new HashSet<Rect2DImpl>();
	private final Set<PolygonImpl> polygonSet = new HashSet<PolygonImpl>();
	private final Set<TextureImpl> textureSet = new HashSet<TextureImpl>();

	/**
	 * Tracked only on a non-zero id; the circle's center must be non-null.
	 */
	public long addCircle(CircleImpl circle) {
		if (circle == null) return 0;
		long circleId = addCircle(circle.getCenter().getLatitude(), circle.getCenter().getLongitude(), 
		        circle.getRadius(), circle.getFillColor(), circle.getStrokeColor(), 
		        circle.getZOrder(), circle.isVisible(), circle.isMeter());
		if (circleId != 0)
			circleSet.add(circle);
		return circleId;
	}

	/**
	 * As with polygons, the native removal runs whether or not the circle was tracked.
	 */
	public void removeCircle(CircleImpl circle) {
		if (circle != null) {
			circleSet.remove(circle);
			removeCircle(circle.getId());
		}
	}

	/**
	 * Detaches each tracked circle, clears the set, then removes all circles natively.
	 */
	public void removeCircles() {
		for (CircleImpl c : circleSet) {
			if (c != null) c.detach();
		}
		circleSet.clear();
		removeAllCircles();
	}

	private native void removeAllCircles();

	public void setOnOptionalLayersUpdatedListener(MapController.OnOptionalLayersUpdatedListener listener) {
		this.onOptionalLayersUpdatedListener = listener;
	}

	/**
	 * Listeners are held weakly, so registering here does not keep them alive, and each call adds
	 * another entry.
	 */
	public void setMapErrorListener(MapErrorListener mapErrorlistener) {
		this.mapErrorListenerList.add(new WeakReference<MapErrorListener>(mapErrorlistener));
	}

	private List<WeakReference<MapErrorListener>> mapErrorListenerList = new ArrayList<WeakReference<MapErrorListener>>();

	/**
	 * Status listeners are held strongly, and the same listener can be added more than once.
	 */
	private List<MapStatusListener> mapStatusListenerList = new ArrayList<MapStatusListener>();

	public void setMapStatusListener(MapStatusListener mapStatusListener) {
		this.mapStatusListenerList.add(mapStatusListener);
	}

	/**
	 * Calls every error listener whose weak reference still resolves; cleared entries are skipped
	 * but stay in the list.
	 */
	public void throwError(MapException mapException) {
		for (WeakReference<MapErrorListener> mapErrorListener : mapErrorListenerList) {
			if (mapErrorListener.get() != null) {
				mapErrorListener.get().onMapError(mapException);
			}
		}
	}

	public List<OptionalLayer> getOptionalLayers() {
		return optionalLayers;
	}

	/**
	 * Defers the layer data to the constructor thread's Handler; the work runs later, not inside
	 * this call.
	 */
	public void onOptionalLayerUpdated(byte[] optionalLayerData)
	{
		mHandler.post(new OptionalLayerUpdateTask(this, optionalLayerData));
	}

	public native void showOptionalLayer(byte[] optionalLayerId, boolean isEnabled);

	public void updateSurface() {
		mapSurfaceView.updateView();
	}

	public void removeOnGpsModeChangedListener(MapController.OnGpsModeChangedListener onGpsModeChangedListener) {
		this.gpsModeChangedListeners.remove(onGpsModeChangedListener);
	}

	/**
	 * Ignores a listener already present, as judged by equals.
	 */
	public void addOnGpsModeChangedListener(MapController.OnGpsModeChangedListener onGpsModeChangedListener) {
		if (gpsModeChangedListeners.indexOf(onGpsModeChangedListener) != -1)
			return;

		this.gpsModeChangedListeners.add(onGpsModeChangedListener);
	}

	/**
	 * Removes circles, rectangles, polygons and every polyline in the table. Pins and textures are
	 * not touched.
	 */
	public void clear() {
		removeCircles();
		removeRectangle2Ds();
		removePolygons();

        // Polyline ids are collected and each polyline detached while iterating; the table is
        // emptied before the single native batch removal.
        long[] ids = new long[polylineTable.size()];
        int i = 0;
        for (Map.Entry<Long, PolylineImpl> entry : polylineTable.entrySet()) {
            ids[i] = entry.getKey();
            entry.getValue().detach();
            i++;
        }
        polylineTable.clear();
        removeGeoGraphics(ids);
	}

	public void destroySurface() {
		mapSurfaceView.destroyView();
	}
	
	public void pauseSurface() {
		mapSurfaceView.onPause();
	}

	/**
	 * Packs each segment as a [colour, end index] pair; e.g. red ending at 4 and blue at 9 give
	 * [red, 4, blue, 9].
	 */
	public void setPolylineColors(long polylineId, List<ColorSegment> colorSegs) {
		int[] colorsAndEndPts = new int[colorSegs.size() * 2];
		for (int i = 0; i < colorSegs.size(); ++i) {
			colorsAndEndPts[2*i] = colorSegs.get(i).getColor();
			colorsAndEndPts[2*i + 1] = colorSegs.get(i).getEndPointIndex();
		}
		setPolylineColors(polylineId, colorsAndEndPts);
	}

	/**
	 * Four overloads share the out-array convention: each result lands in element 0 of a
	 * one-element array passed by the caller.
	 */
	public native void createCamera(double inLatitude, double inLongitude,	float inZoomLevel, float inRotation, float inTilt,
			int inScreenWidth, int inScreenHeight, int inScreenCenterX, int inScreenCenterY,
			double[] outLatitude, double[] outLongitude, float[] outZoomLevel, float[] outRotation, float[] outTilt);

	public native void createCamera(double inLatitude, double inLongitude, double inAltitude,
			int inScreenWidth, int inScreenHeight, float inScreenLeft, float inScreenTop, float inScreenRight,
			float inScreenBottom, float inRotation, float inTilt,
			double[] outLatitude, double[] outLongitude, float[] outZoomLevel, float[] outRotation, float[] outTilt);

	public native void createCamera(int inScreenWidth, int inScreenHeight, float inPadding,
			double inFirstLatitude, double inFirstLongitude, double inSecondLatitude, double inSecondLongitude,
			double inThirdLatitude, double inThirdLongitude, double inFourthLatitude, double inFourthLongitude,
			double[] outLatitude, double[] outLongitude, float[] outZoomLevel, float[] outRotation, float[] outTilt);

	public native void createCamera(int inScreenWidth, int inScreenHeight, float inPadding,
			double inSouthWestLatitude, double inSouthWestLongitude, double inNorthEastLatitude,
			double inNorthEastLongitude,
			double[] outLatitude, double[] outLongitude, float[] outZoomLevel, float[] outRotation, float[] outTilt);

	public native boolean getAutoTilt();
	public native void setAutoTilt(boolean autoTilt);

	public void onIndoorMapPOIClicked(String categoryId) {
		if(indoorMapListener != null)
			indoorMapListener.onIndoorMapPOIClicked(categoryId);
	}

	public void onIndoorMapIconClicked(String categoryName, String indoorID,
			String[] levelName, String selectedLevelID) {
		if(indoorMapListener != null)
			indoorMapListener.onIndoorMapIconClicked(categoryName, indoorID,
					levelName, selectedLevelID);

	}

	public native void enableDebugView(boolean enable);

    public void onExitIndoorMap() {
        if(indoorMapListener != null)
            indoorMapListener.onExitIndoorMap();
    }

	public native void indoorMapLevelChanged(String indoorID,
			String[] arrayLevelNames, String currLevelID);

	public native void exitIndoorMap();

	public native void showTraffic(boolean enabled);
	
	public native void setAnimationLayerOpacity(int percentage);

	public void setOnToastEnabledListener(MapController.OnToastEnabledListener onToastEnabledListener) {
		this.onToastEnabledListener = onToastEnabledListener;
	}

	public MapDecoration getMapDecoration() {
		return this.mapDecoration;
	}

	public native void setCompassIcons(String iconPath, String iconPathHl);

	public native void setCompassPosition(float x, float y);

	public void setTrafficIncidentBubbleResolver(
			MapController.TrafficIncidentBubbleResolver resolver) {
		bubbleResolverWrapper.setTrafficIncidentBubbleResolver(resolver);
		setPinBubbleResolver(bubbleResolverWrapper);
	}

	public void setPinBubbleResolver(MapController.PinBubbleResolver bubbleResolver) {
		bubbleResolverWrapper.setPinBubbleResolver(bubbleResolver);
		setPinBubbleResolver(bubbleResolverWrapper);
	}

	/**
	 * Returns early without a listener. The one Coordinates object is shared by the
	 * TrafficIncident and the listener call.
	 */
	public void onTrafficIncidentPinClicked(String pinID, String incidentID, int incidentType, int severity,
			long startDate, long endDate, long lastUpdated, String briefDescription, String fullDescription,
			double latitude, double longitude)
	{
		if (incidentClickListener == null) {
			return;
		}
		Coordinates coordinates = new Coordinates(latitude, longitude);
		TrafficIncident trafficIncident = new TrafficIncident(incidentID, severity, endDate, lastUpdated, briefDescription, fullDescription, coordinates);

		incidentClickListener.onTrafficIncidentClick(pinID, coordinates, trafficIncident);
	}

	public void setOnTrafficIncidentClickListener(
			MapController.OnTrafficIncidentClickListener listener) {
		incidentClickListener = listener;
	}

	public void setIndoorMapListener(MapController.IndoorMapListener listener) {
		indoorMapListener = listener;
	}

	/**
	 * setAvatar places a camera move and an avatar move between this call and endAtomicUpdate;
	 * calls are expected in begin/end pairs.
	 */
	public native void beginAtomicUpdate();

	public native void endAtomicUpdate();

	public native void setTrafficIncidentsEnabled(boolean enabled);
	
	public native void prefetch(double inLatitude, double inLongitude,
			float inWidth, float inHeight, float inRotation);
	
	public native void prefetch(double[] inLatLongrcts, double inStartZoomLevel, double inEndZoomLevel, float inMeterperPixel);

    public native void setFontScale(float fontScale);

}
