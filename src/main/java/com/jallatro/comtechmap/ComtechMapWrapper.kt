/*
 * Adapts one map view from the 3D map library to the MapWrapper interface as a process-wide
 * singleton that every screen reuses. register creates the view once and tracks the current and
 * previous screen names, setParent moves that view into a screen's container, and initMap installs
 * the status listener whose readiness gates most camera calls. Shapes, bounds and saved camera
 * parameters are kept per screen name in a ShapeCacheManager, and a lifecycle observer hides the
 * previous screen's shapes and draws the current screen's on start. Camera moves and animations
 * queue completion callbacks in shared lists that the next completion drains. A coroutine flow of
 * camera updates backs a scroll-distance check that lets animateTo skip moves that are not forced.
 */
package com.jallatro.comtechmap

import android.content.Context
import android.location.Location
import android.util.AttributeSet
import android.util.Log
import android.widget.FrameLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import com.evridor.common.data.Coordinates
import com.evridor.common.data.Point
import com.evridor.map3d.MapController
import com.evridor.map3d.MapController.GPSMode
import com.evridor.map3d.MapView
import com.evridor.map3d.model.AnimationParameters
import com.evridor.map3d.model.Avatar.AvatarMode
import com.evridor.map3d.model.CameraParameters
import com.evridor.map3d.model.Circle
import com.evridor.map3d.model.Polygon
import com.evridor.map3d.model.Polyline
import com.jallatro.comtechmap.adapters.AnimationDoneListenerAdapter
import com.jallatro.comtechmap.adapters.Coordinates
import com.jallatro.comtechmap.adapters.Location
import com.jallatro.comtechmap.adapters.MapStatusListenerAdapter
import com.jallatro.comtechmap.cache.ShapeCacheManager
import com.jallatro.comtechmap.drawmap.PinExtended
import com.jallatro.comtechmap.drawmap.getCameraZoomToFitRoute
import com.jallatro.comtechmap.model.MyComtechRoutesRepository
import com.jallatro.mapcommon.common.LatLngBound
import com.jallatro.mapcommon.common.MapWrapper
import com.jallatro.mapcommon.common.VisibleRegion
import com.jallatro.mapcommon.common.shapes.ShapeWrapper
import java.util.Optional
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch

object ComtechMapWrapper : MapWrapper() {

    fun setApiKey(context: Context, apiKey: String) {
        MapUtils.getLTKContext(context, apiKey)
    }

    /**
     * Created once by register and kept for the life of the process, so all screens share this one
     * view and its controller.
     */
    lateinit var mapView: MapView
    /**
     * The container that holds mapView now; setParent compares against it to move the view only
     * when the container changes.
     */
    lateinit var lastParent: FrameLayout
    lateinit var lastScreenName: String
    /**
     * Together with lastScreenName this keys every per-screen cache call; register shifts the old
     * current name into lastScreenName before storing the new one.
     */
    lateinit var currentScreenName: String

    /**
     * Default duration for getAnimationParams and the duration mapZoom passes to animateTo.
     */
    private var ANIMATION_DURATION_MILLIS = 1000
    /**
     * Set by listenForUserScrollCompletion once the camera is farther than the threshold from the
     * anchor; while true, animateTo skips every call that is not forced, until
     * resetCameraOutOfRangeCheck clears it.
     */
    private var scrolledOutOfRange = false
    internal val tag = ComtechMapWrapper::class.java.simpleName

    internal var localCameraUpdateLister: MapController.OnCameraUpdateListener? = null
    internal val shapeCacheManager = ShapeCacheManager()
    /**
     * Shared by moveTo and animateTo: whichever completion fires next runs and empties all
     * callbacks queued by either method.
     */
    internal val moveToListeners = ArrayList<() -> Unit>()
    private val zoomBoundsListeners = ArrayList<() -> Unit>()
    /**
     * Filled by mapZoom and emptied by the animation-done callback that mapZoom passes to
     * animateTo.
     */
    internal val zoomResultsListeners = ArrayList<(Triple<Float, Float, Float>) -> Unit>()

    private val locationChannel = Channel<Int>()

    private var myMapStatusListener: MapStatusListenerAdapter? = null
    /**
     * Handlers from initMap calls made after the listener exists but before the map is ready;
     * onMapReady runs them once and clears the list.
     */
    private val mapReadyWaiters = ArrayList<() -> Unit>()

    override fun register(
        context: Context, screenName: String, attributeSet: AttributeSet?, defStyleAttr: Int?
    ): MapWrapper {
        // The view is built only on the first call, so later calls ignore their attributeSet and
        // defStyleAttr and reuse the existing view.
        if (!this::mapView.isInitialized) {
            mapView = create(context, attributeSet, defStyleAttr)
            MapUtils.getMapOptions(context)
        }
        // Screen names and the observer change only for LifecycleOwner contexts; for any other
        // context the names keep their previous values.
        if (context is LifecycleOwner) {
            // First call sets both names to the same value, so onStart just draws that screen.
            // Later, register "A" then "B" leaves last = "A" and current = "B", and onStart hides
            // A's shapes and shows B's.
            if (!this::lastScreenName.isInitialized) {
                lastScreenName = screenName
                currentScreenName = lastScreenName
            } else {
                lastScreenName = currentScreenName
                currentScreenName = screenName
            }
            // Removing before adding keeps the shared observer from being registered twice on the
            // same lifecycle when a screen registers again.
            context.lifecycle.removeObserver(lifecycleObserver)
            context.lifecycle.addObserver(lifecycleObserver)
        }
        return this
    }

    override fun setParent(parent: FrameLayout): MapWrapper {
        // Before register has created mapView this does nothing and leaves lastParent unset.
        if (this::mapView.isInitialized) {
            if (!this::lastParent.isInitialized) {
                lastParent = parent
                lastParent.addView(mapView)
                Log.d(tag, "setParent as : $currentScreenName")
            } else {
                if (lastParent != parent) {
                    // The view is taken out of its old container first because Android's addView
                    // throws when the child already has a parent.
                    lastParent.removeView(mapView)
                    lastParent = parent
                    lastParent.addView(mapView)
                    Log.d(tag, "setParent as : $currentScreenName")
                }
            }
        }
        return this
    }

    override fun killNavigation() {
        // Stops the route session kept for the current screen name.
        MyComtechRoutesRepository.stopSession(currentScreenName)
    }

    internal fun setShapeVisibilityForScreen(
        screenName: String,
        showHide: Boolean,
        deleteFromCache: Boolean = false,
        onCompletion: (() -> Unit)? = null
    ) {
        // true draws every cached shape for the screen; false clears them from the map and, when
        // deleteFromCache is set, also drops them from the cache so they cannot be drawn again.
        if (showHide) {
            shapeCacheManager.drawAllShapes(screenName, onCompletion)
        } else {
            shapeCacheManager.clearAllShapes(screenName, deleteFromCache, onCompletion)
        }
    }

    override fun clearAndRefreshShapes(onCompletion: (() -> Unit)?) {
        // once the shapes are cleared they are drawn again for the current screen
        setShapeVisibilityForScreen(
            screenName = currentScreenName,
            showHide = false,
            onCompletion = { shapeCacheManager.drawAllShapes(currentScreenName, onCompletion) }
        )
    }

    /**
     * Works on lastScreenName, which equals the current screen after the first register and names
     * the previous screen after any later one.
     */
    override fun clearAndDeleteShapes(onCompletion: (() -> Unit)?) {
        setShapeVisibilityForScreen(
            screenName = lastScreenName, showHide = false, deleteFromCache = true, onCompletion = onCompletion
        )
    }

    private fun create(
        context: Context,
        attributeSet: AttributeSet? = null,
        defStyleAttr: Int? = null
    ): MapView {
        // Picks the MapView constructor by which optional arguments are present; defStyleAttr is
        // used only when attributeSet is also given.
        val view = if (attributeSet != null)
            if (defStyleAttr != null)
                MapView(context, attributeSet, defStyleAttr)
            else
                MapView(context, attributeSet)
        else
            MapView(context)
        view.layoutDirection
        return view
    }

    override fun initMap(
        initialLocation: Location,
        showTraffic: Boolean,
        mapReadyHandler: (Location) -> Unit
    ) {
        // Only the first call that finds mapView created initializes the map; showTraffic and
        // initialLocation from later calls are ignored, and their mapReadyHandler runs once the map
        // is ready. A call made before register leaves the listener null, so a later call can still
        // initialize the map.
        if (myMapStatusListener == null) {
            if (this::mapView.isInitialized) {
                myMapStatusListener = object : MapStatusListenerAdapter() {
                    override fun onMapReady() {
                        // super.onMapReady() runs before moveTo, which itself does nothing unless
                        // isMapReady() is true.
                        super.onMapReady()
                        mapView.controller.showTraffic(showTraffic)
                        moveTo(initialLocation, null, null, null, null)
                        mapReadyHandler(initialLocation)
                        // Handlers queued by earlier initMap calls run after this call's own
                        // handler; clearing the list makes each of them run only once.
                        mapReadyWaiters.forEach { it() }
                        mapReadyWaiters.clear()
                    }
                }
                // Options and context come from MapUtils; register has already called
                // getMapOptions with a context before this no-argument call.
                mapView.initialize(MapUtils.getMapOptions(), MapUtils.getLTKContext())
                mapView.setMapStatusListener(myMapStatusListener!!)
            }
        } else if (!isMapReady()) mapReadyWaiters.add { mapReadyHandler(initialLocation) }
        else mapReadyHandler(initialLocation)
    }

    override fun moveTo(
        location: Location,
        zoomLevel: Float?,
        tiltAngle: Float?,
        heading: Float?,
        cameraUpdateDoneListener: (() -> Unit)?
    ) {
        // Before the map is ready the call is dropped, and its cameraUpdateDoneListener is not
        // queued either.
        if (isMapReady()) {
            Log.d(tag, "$currentScreenName: moveTo started")
            if (cameraUpdateDoneListener != null)
                moveToListeners.add(cameraUpdateDoneListener)
            // The list is copied and cleared before the callbacks run, so a callback that starts
            // another move queues its listener for the next update instead of losing it to the
            // clear.
            mapView.controller.setCameraUpdateListener { _ ->
                val listeners = ArrayList(moveToListeners)
                moveToListeners.clear()
                listeners.forEach { it() }
            }
            // Null zoom, tilt or heading leave the camera's current value, so only the position is
            // sure to change.
            mapView.controller.cameraPosition.apply {
                position = location.Coordinates()
                if (zoomLevel != null)
                    this.zoomLevel = zoomLevel
                if (tiltAngle != null)
                    this.tiltAngle = tiltAngle
                if (heading != null)
                    this.headingAngle = heading
                mapView.controller.moveTo(this)
            }
        }
    }

    /**
     * Stand-by turns smooth movement off and resets the avatar to scale 1.
     */
    override fun setStandByMode() {
        mapView.controller.apply {
            isSmoothMapMovement = false
            gpsMode = GPSMode.GPS_MODE_STAND_BY
            avatar.apply {
                scale = 1.0f
            }
        }
    }

    override fun setNavigationMode(navigationModeOnOff: Boolean) {
        mapView.controller.apply {
            if (navigationModeOnOff) {
                // On: follow-me at a fixed zoom scale of 18. Off: follow-me with any heading at
                // whatever zoom the camera has now, which is 0 before the map is ready.
                setFollowMeZoomScale(18.0f)
                isSmoothMapMovement = true
                gpsMode = GPSMode.GPS_MODE_FOLLOW_ME
            } else {
                setFollowMeAnyHeadingZoomScale(getCurrentZoom())
                isSmoothMapMovement = true
                gpsMode = GPSMode.GPS_MODE_FOLLOW_ME_ANY_HEADING
            }
        }
    }

    override fun notifyOnUserScroll(userScrollListener: (Pair<Location, Triple<Float, Float, Float>>) -> Unit) {
        // The listener is added, not replaced, and runs on every GPS mode change with the camera
        // position, zoom, tilt and heading of that moment.
        mapView.controller.addOnGpsModeChangedListener {
            userScrollListener(getCurrentCameraLocationParams())
        }
    }

    /**
     * Only children of this job are cancelled by stopListeningForUserScrollCompletion, so the
     * scope stays usable for later collectors.
     */
    private val job = Job()
    private val scope = CoroutineScope(Dispatchers.Default + job)

    // emits the camera position on every camera update while collected
    internal val cameraUpdateFlow: Flow<Location> = channelFlow {
        // Each collection installs its own listener through the controller's camera update setter
        // and stays suspended in awaitClose until the collecting coroutine is cancelled, when the
        // closer runs.
        mapView.controller.setCameraUpdateListener(CameraUpdateListener(this))
        awaitClose(CameraUpdateFlowCloser(this))
    }

    override fun listenForUserScrollCompletion(
        anchorLocation: Location?,
        distanceThreshold: Int,
        listener: (Location) -> Unit
    ) {
        // Every call launches another collector on the Default dispatcher; earlier collectors keep
        // running until stopListeningForUserScrollCompletion cancels them.
        scope.launch {
            cameraUpdateFlow.collect { location ->
                if (anchorLocation != null && anchorLocation.distanceTo(location) > distanceThreshold) {
                    scrolledOutOfRange = true
                    listener(location)
                }
            }
        }
    }

    fun stopListeningForUserScrollCompletion() {
        scope.coroutineContext.cancelChildren()
    }

    override fun resetCameraOutOfRangeCheck() {
        scrolledOutOfRange = false
    }

    /**
     * Duration comes from the caller, or ANIMATION_DURATION_MILLIS when none is given.
     */
    private fun getAnimationParams(ms: Int = ANIMATION_DURATION_MILLIS): AnimationParameters {
        return AnimationParameters(1, ms).animationId(9999)
    }

    override fun animateTo(
        location: Location,
        durationMilis: Int,
        zoomLevel: Float?,
        tiltAngle: Float?,
        heading: Float?,
        forceExecution: Boolean,
        animateDoneListener: (() -> Unit)?
    ) {
        if (isMapReady()) {
            Log.d(tag, "$currentScreenName: animateTo started")
            // A scroll past the threshold blocks automatic camera animations; forceExecution, as
            // mapZoom uses, bypasses the check.
            if (!forceExecution && scrolledOutOfRange) {
                Log.d(tag, "$currentScreenName: animateTo user scrolled out of range!!! animateTo bypassed!")
            } else {
                if (animateDoneListener != null)
                    moveToListeners.add(animateDoneListener)
                // The same adapter instance is reused on every call; its completion callback
                // copies and clears moveToListeners the same way moveTo's camera update listener
                // does.
                animationDoneListenerAdapter.onAnimationCompletion { _, _ ->
                    val listeners = ArrayList(moveToListeners)
                    moveToListeners.clear()
                    listeners.forEach { it() }
                }
                mapView.controller.setOnCameraAnimationDoneListener(animationDoneListenerAdapter)
                // As in moveTo, null zoom, tilt or heading keep the camera's current value.
                mapView.controller.cameraPosition.apply {
                    position = location.Coordinates()
                    if (zoomLevel != null)
                        this.zoomLevel = zoomLevel
                    if (tiltAngle != null)
                        this.tiltAngle = tiltAngle
                    if (heading != null)
                        this.headingAngle = heading
                    mapView.controller.animateTo(this, getAnimationParams(durationMilis))
                }
            }
        }
    }

    override fun getCurrentZoom(): Float {
        // Returns 0 as a sentinel when the map is not ready.
        if (isMapReady()) {
            Log.d(tag, "$currentScreenName: getCurrentZoom called")
            return mapView.controller.cameraPosition.zoomLevel
        }
        return 0.0f
    }

    override fun zoomToBounds(bounds: LatLngBound, zoomDoneListener: (() -> Unit)?) {
        // Bounds without a location are ignored, so zoomDoneListener never runs in that case.
        if (isMapReady() && bounds.hasLocation()) {
            Log.d(tag, "$currentScreenName: zoomToBounds started")
            // The listener removes itself on the first camera update, so zoomDoneListener runs
            // only once per call.
            mapView.controller.setCameraUpdateListener { _ ->
                mapView.controller.setCameraUpdateListener(null)
                zoomDoneListener?.invoke()
            }
            mapView.controller.moveTo(getCameraZoomToFitRoute(bounds))
        }
    }

    /**
     * Single adapter shared by all animateTo calls; see the completion setup there.
     */
    internal val animationDoneListenerAdapter = AnimationDoneListenerAdapter()
    override fun mapZoom(zoomIn: Boolean, zoomScale: Float, zoomDoneListener: ((Triple<Float, Float, Float>) -> Unit)?) {
        Log.d(tag, "$currentScreenName: mapZoom started")
        // The zoom before the change is kept so listeners receive it. For example, zoom 15 with
        // zoomIn and scale 2 sets 17, and listeners get (15, 2, the zoom read after the
        // animation).
        val pos = mapView.controller.cameraPosition
        val zoom = pos.zoomLevel
        if (zoomIn)
            pos.zoomLevel += zoomScale
        else
            pos.zoomLevel -= zoomScale
        if (zoomDoneListener != null)
            zoomResultsListeners.add(zoomDoneListener)
        // Forced so the zoom also runs after the user has scrolled out of range; position, tilt
        // and heading come from the current camera, so only the zoom changes.
        animateTo(
            location = pos.position.Location(),
            durationMilis = ANIMATION_DURATION_MILLIS,
            zoomLevel = pos.zoomLevel,
            tiltAngle = pos.tiltAngle,
            heading = pos.headingAngle,
            forceExecution = true,
            animateDoneListener = {
                val listeners = ArrayList(zoomResultsListeners)
                zoomResultsListeners.clear()
                listeners.forEach { it(Triple(zoom, zoomScale, getCurrentZoom())) }
            }
        )
    }

    override fun getVisibleRegion(): VisibleRegion {
        Log.d(tag, "$currentScreenName: getVisibleRegion called")
        // The corners use width - 1 and height - 1 as the last pixel; for a 1080x1920 view they
        // are (0,0), (1079,0), (1079,1919) and (0,1919).
        val topCorner = mapView.measuredWidth
        val bottomCorner = mapView.measuredHeight
        val topLeft = mapView.controller.projection.fromScreenLocation(Point(0, 0))
        val topRight = mapView.controller.projection.fromScreenLocation(Point(topCorner - 1, 0))
        val bottomRight = mapView.controller.projection.fromScreenLocation(
            Point(
                topCorner - 1,
                bottomCorner - 1
            )
        )
        val bottomLeft = mapView.controller.projection.fromScreenLocation(Point(0, bottomCorner - 1))
        val topLeftLocation = topLeft.Location()
        val topRightLocation = topRight.Location()
        val bottomLeftLocation = bottomLeft.Location()
        val bottomRightLocation = bottomRight.Location()
        // Top corners map to north and bottom ones to south in the returned region.
        return VisibleRegion(
            northWest = topLeftLocation,
            northEast = topRightLocation,
            southWest = bottomLeftLocation,
            southEast = bottomRightLocation
        )
    }

    override fun isStandByMode(): Boolean {
        return mapView.controller.gpsMode == GPSMode.GPS_MODE_STAND_BY
    }

    override fun isNavigationMode(): Boolean {
        // Only FOLLOW_ME counts here; FOLLOW_ME_ANY_HEADING is neither navigation nor stand-by
        // mode.
        return mapView.controller.gpsMode == GPSMode.GPS_MODE_FOLLOW_ME
    }

    fun setUpAvatar(show: Boolean = false, followMe: Boolean? = false, smoothMovement: Boolean? = false, zoom: Float? = null) {
        // Does nothing until the map has been created through initMap.
        if (isMapCreated()) {
            if (show) {
                Log.d(tag, "$currentScreenName: setUpAvatar called")
                // A null smoothMovement turns smooth movement off.
                mapView.controller.isSmoothMapMovement = smoothMovement ?: false
                mapView.controller.avatar.apply {
                    val gpsMode = mapView.controller.gpsMode
                    // followMe true sets a large car avatar that follows the heading with
                    // any-heading zoom scale 18. False sets a normal-size car with any heading.
                    // Null switches to that any-heading car only when the mode is not stand-by, so
                    // stand-by is kept.
                    if (followMe != null) {
                        if (followMe) {
                            this.scale = 5.0f
                            mapView.controller.gpsMode = GPSMode.GPS_MODE_FOLLOW_ME
                            mapView.controller.setFollowMeAnyHeadingZoomScale(18.0f)
                            mode = AvatarMode.AVATAR_MODE_CAR
                        } else {
                            this.scale = 1.0f
                            mapView.controller.gpsMode = GPSMode.GPS_MODE_FOLLOW_ME_ANY_HEADING
                            mode = AvatarMode.AVATAR_MODE_CAR
                        }
                    } else if (gpsMode != GPSMode.GPS_MODE_STAND_BY) {
                        this.scale = 1.0f
                        mapView.controller.gpsMode = GPSMode.GPS_MODE_FOLLOW_ME_ANY_HEADING
                        mode = AvatarMode.AVATAR_MODE_CAR
                    }
                }
            } else {
                Log.d(tag, "$currentScreenName: setUpAvatar reset!!!")
                // Hiding removes the avatar but still leaves the GPS mode on any heading.
                mapView.controller.avatar.apply {
                    mode = AvatarMode.AVATAR_MODE_NONE
                }
                mapView.controller.gpsMode = GPSMode.GPS_MODE_FOLLOW_ME_ANY_HEADING
            }
            Log.d(tag, "$currentScreenName: setUpAvatar finished, GPS mode:${mapView.controller.gpsMode}, scale: ${mapView.controller.avatar.scale}, avatar mode: ${mapView.controller.avatar.mode}, smooth map: ${mapView.controller.isSmoothMapMovement}")
        }
    }

    fun setAvatarLocation(location: Location) {
        Log.d(tag, "$currentScreenName: setAvatarLocation called")
        // The location is converted with the adapter's Location() and marked with setValid before
        // the avatar gets it.
        val loc = location.Location().apply { setValid(11) }
        mapView.controller.avatar.setLocation(loc)
    }

    override fun setOnLongClickListener(onLongClickListener: (Location) -> Unit) {
        // Any previous long-click listener is removed first; the new one converts the tapped
        // coordinates and returns true to the controller for every long click.
        removeOnLongClickListener()
        mapView.controller.setOnMapLongClickListener { coordinates ->
            onLongClickListener(coordinates.Location())
            true
        }
    }

    override fun removeOnLongClickListener() {
        mapView.controller.setOnMapLongClickListener(null)
    }

    override fun isMapCreated(): Boolean {
        // Both checks stay false until initMap has created the status listener, and then read that
        // listener's flags.
        return myMapStatusListener?.isMapCreated ?: false
    }

    override fun isMapReady(): Boolean {
        return myMapStatusListener?.isMapReady ?: false
    }

    private val lifecycleObserver = object : LifecycleObserver {
        @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
        fun onResume() {
            Log.d(tag, "onResume: ${currentScreenName}")
            mapView.onResume()
            // The route session is resumed or paused only once the map is ready; mapView itself
            // always gets the lifecycle call.
            if(isMapReady())
                MyComtechRoutesRepository.resumeSession(currentScreenName)
        }
        @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
        fun onPause() {
            mapView.onPause()
            Log.d(tag, "onPause: ${currentScreenName}")
            if(isMapReady())
                MyComtechRoutesRepository.pauseSession(currentScreenName)
        }
        @OnLifecycleEvent(Lifecycle.Event.ON_START)
        fun onStart() {
            Log.d(tag, "onStart: ${currentScreenName}")
            // Hiding the previous screen keeps its shapes cached, since deleteFromCache defaults
            // to false, so returning to it can draw them again.
            if(currentScreenName != lastScreenName) {
                Log.d(tag, "onStart: hiding $lastScreenName")
                setShapeVisibilityForScreen(lastScreenName, false)
                Log.d(tag, "onStart: showing $currentScreenName")
                setShapeVisibilityForScreen(currentScreenName, true)
            }
            else
                setShapeVisibilityForScreen(currentScreenName, true)
            // If the current screen stored bounds through setLatLngBounds, the camera fits them
            // each time the screen starts.
            getLatLngBounds().ifPresent { zoomToBounds(it, null) }
        }
        @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
        fun onStop() {
            Log.d(tag, "onStop: ${lastScreenName}")
        }
        @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        fun onDestory() {
            Log.d(tag, "onDestory: ${lastScreenName}")
        }
    }

    /**
     * Each Clear and Delete helper acts on the current screen and one category; deleteFromCache
     * decides whether the shapes can still be redrawn later.
     */
    fun ClearPolylines(category: String = "default", deleteFromCache: Boolean) {
        shapeCacheManager.clearPolylines(currentScreenName, category, deleteFromCache)
    }

    fun ClearPolygons(category: String = "default", deleteFromCache: Boolean) {
        shapeCacheManager.clearPolygons(currentScreenName, category, deleteFromCache)
    }

    fun ClearCircles(category: String = "default", deleteFromCache: Boolean) {
        shapeCacheManager.clearCircles(currentScreenName, category, deleteFromCache)
    }

    fun ClearPins(category: String = "default", deleteFromCache: Boolean) {
        shapeCacheManager.clearPins(currentScreenName, category, deleteFromCache)
    }

    fun DeletePins(category: String = "default", pinId: Int) {
        shapeCacheManager.deletePins(currentScreenName, category, pinId)
    }

    /**
     * Before the map is created, no listener is registered at all.
     */
    override fun setPinListener(onPinListener: (Triple<Int, String, Pair<Double, Double>>) -> Unit) {
        if (isMapCreated())
            mapView.controller.setOnPinClickListener(PinClickListener(onPinListener))
    }

    override fun setPolylineListener(onPolylineListener: (List<Pair<Int, String>>) -> Unit) {
        // As with pins, nothing is registered before the map is created.
        if (isMapCreated())
            mapView.controller.setOnPolylineClickListener(PolylineClickListener(onPolylineListener))
    }

    fun CachePin(category: String = "default", pinMaker: () -> ShapeWrapper?) {
        // A maker that returns null caches nothing.
        pinMaker()?.let {
            shapeCacheManager.addCachedPin(
                currentScreenName,
                category,
                it
            )
        }
    }

    fun CachePins(category: String = "default", pinMakers: (ArrayList<ShapeWrapper>) -> Unit) {
        val pins = ArrayList<ShapeWrapper>()
        pinMakers(pins)
        // Only wrappers whose shape is a PinExtended are cached; any other entry the maker adds is
        // dropped without notice.
        for(it in pins) {
            if (it?.shape is PinExtended)
                shapeCacheManager.addCachedPin(
                    screenName = currentScreenName,
                    category = category,
                    pin = it
                )
        }
    }

    fun deletePins(category: String, id: Int) {
        shapeCacheManager.deletePins(
            screenName = currentScreenName,
            category = category,
            id = id
        )
    }

    fun deleteAllPins(vararg restoreList: String) {
        // Every pin leaves the map first, whatever the restore list, and the cache entries are
        // then restored or deleted.
        mapView.controller.removeAllPins()
        val mapDrawCache = shapeCacheManager.mapDrawCache
        if(restoreList.isNotEmpty()) {
            // on the current screen the listed categories are put back, all others are deleted
            mapDrawCache[currentScreenName]?.apply element@{
                // Example: current screen with "route" and "poi" pins and deleteAllPins("route"):
                // route pins are redrawn, poi pins leave the cache, and every other screen loses
                // all its pins.
                val myPins = this.getPinCategories()
                myPins.filter { mpc ->
                    restoreList.contains(mpc)
                }?.apply {
                    for(it in this) {
                        // the re-added pins take the removed ones' places in the cache (same pinId), where taps look them up
                        val readded = ArrayList<ShapeWrapper>()
                        this@element.applyToPins(category = it) { s -> ReAddPinShape(s)?.let { p -> readded.add(p) } }
                        readded.forEach { p -> this@element.addPin(it, p) }
                    }
                }
                myPins.filter { mpc ->
                    !restoreList.contains(mpc)
                }?.apply {
                    for(it in this)
                        this@element.deletePin(
                        category = it,
                        predicate = { true }
                    )
                }
            }
        }
        // every other screen loses all its pins; the current one too when nothing is restored
        mapDrawCache.keys.filter {
            (it.compareTo(currentScreenName) != 0) || (it.compareTo(currentScreenName) == 0 && restoreList.isEmpty()) }
            .apply {
                for(screenName in this)
                    mapDrawCache[screenName]?.apply {
                        for(category in this.getPinCategories())
                            this.deletePin(category = category, predicate = { true })
                    }
            }
    }

    fun hasAPin(category: String, booleanCheck: Boolean = true, pinId: Int? = null, handler: (String) -> Unit) {
        // Without pinId this checks for the category on the current screen: booleanCheck true runs
        // the handler when the category exists, false when it is missing. If the screen has no
        // cache entry, the handler does not run.
        if (pinId == null) {
            val mapDrawCache = shapeCacheManager.mapDrawCache
            mapDrawCache[currentScreenName]?.apply {
                if(booleanCheck == (this.getPinCategories()?.contains(category)))
                    handler(category)
            }
        }
        else {
            val mapDrawCache = shapeCacheManager.mapDrawCache
            // With pinId it looks for that pin in the category. A screen with no cache entry
            // counts as no pin, so booleanCheck false then runs the handler.
            val pin = mapDrawCache[currentScreenName]?.findAllPins(category, pinId)
            if(booleanCheck == (pin != null && pin.isNotEmpty()))
                handler(category)
        }
    }

    fun CacheCircle(category: String = "default", circleMaker: () -> ShapeWrapper) {
        // Unlike CacheCircles, the maker's result is cached without a type check.
        shapeCacheManager.addCachedCircle(currentScreenName, category, circleMaker())
    }

    fun hasACircle(category: String, booleanCheck: Boolean = true, handler: (String) -> Unit) {
        val mapDrawCache = shapeCacheManager.mapDrawCache
        mapDrawCache[currentScreenName]?.apply {
            // The same rule as hasAPin's category branch: booleanCheck picks whether presence or
            // absence runs the handler.
            if(booleanCheck == (this.getCircleCategories()?.contains(category)))
                handler(category)
        }
    }

    fun CacheCircles(category: String = "default", circleMakers: (ArrayList<ShapeWrapper>) -> Unit) {
        val circles = ArrayList<ShapeWrapper>()
        circleMakers(circles)
        for(circle in circles) {
            // Only Circle shapes are cached from the list; other entries are skipped.
            if(circle?.shape is Circle)
                shapeCacheManager.addCachedCircle(currentScreenName, category, circle)
        }
    }

    fun CachePolyline(category: String = "default", polylineMaker: () -> ShapeWrapper) {
        shapeCacheManager.addCachedPolyline(currentScreenName, category, polylineMaker())
    }

    fun hasAPolyline(category: String = "default", booleanCheck: Boolean = true, handler: (String) -> Unit) {
        val mapDrawCache = shapeCacheManager.mapDrawCache
        mapDrawCache[currentScreenName]?.apply {
            if(booleanCheck == this.getPolylineCategories()?.contains(category)) {
                handler(category)
            }
        }
    }

    fun CachePolylines(category: String = "default", polylineMaker: (ArrayList<ShapeWrapper>) -> Unit) {
        val polylines = ArrayList<ShapeWrapper>()
        polylineMaker(polylines)
        for(polyline in polylines) {
            // Only Polyline shapes are cached from the list; other entries are skipped.
            if(polyline?.shape is Polyline)
                shapeCacheManager.addCachedPolyline(currentScreenName, category, polyline)
        }
    }

    fun CachePolygon(category: String = "default", polygonMaker: () -> ShapeWrapper) {
        shapeCacheManager.addCachedPolygon(currentScreenName, category, polygonMaker())
    }

    fun hasAPolygon(category: String = "default", booleanCheck: Boolean = true, handler: (String) -> Unit) {
        val mapDrawCache = shapeCacheManager.mapDrawCache
        mapDrawCache[currentScreenName]?.apply {
            if(booleanCheck == this.getPolygonCategories()?.contains(category))
                handler(category)
        }
    }

    fun CachePolygons(category: String = "default", polygonMaker: (ArrayList<ShapeWrapper>) -> Unit) {
        val polygons = ArrayList<ShapeWrapper>()
        polygonMaker(polygons)
        for(polygon in polygons) {
            // Only Polygon shapes are cached from the list; other entries are skipped.
            if(polygon?.shape is Polygon)
                shapeCacheManager.addCachedPolygon(currentScreenName, category, polygon)
        }
    }

    override fun setLatLngBounds(bounds: LatLngBound?) {
        // Bounds are stored per screen; the lifecycle observer's onStart zooms to them.
        shapeCacheManager.setLatLngBounds(currentScreenName, bounds)
    }

    override fun getLatLngBounds(): Optional<LatLngBound> {
        return shapeCacheManager.getLatLngBounds(currentScreenName)
    }

    override fun saveClearCameraParams(saveClear: Boolean) {
        // true stores the live camera position of the current screen so getSavedCameraParams can
        // return it later.
        val pos = if(saveClear) {
            val pos = mapView.controller.cameraPosition
            Log.d(currentScreenName, "saving camera params, zoom:${pos.zoomLevel}, tilt:${pos.tiltAngle}, head:${pos.headingAngle}")
            pos
        }
        else
            null
        // false stores a wrapper around a plain placeholder, which clears the saved params.
        // getSavedCameraParams then finds no CameraParameters and returns null.
        shapeCacheManager.setCameraParams(currentScreenName, ShapeWrapper(pos ?: Any()))
    }

    override fun getSavedCameraParams(): Triple<Float, Float, Float>? {
        var ret: Triple<Float, Float, Float>? = null
        // Only a stored CameraParameters yields a result, in the order zoom, tilt, heading; no
        // entry or the placeholder leaves null.
        shapeCacheManager.getCameraParams(currentScreenName)?.ifPresent { saved ->
            (saved.shape as? CameraParameters)?.let {
                ret = Triple(it.zoomLevel, it.tiltAngle, it.headingAngle)
            }
        }
        ret?.apply { Log.d(currentScreenName, "returning camera params, zoom:${first}, tilt:${second}, head:${third}") } ?: run { Log.d(currentScreenName, "returning camera params: null") }
        return ret
    }

    override fun getCurrentCameraLocationParams(): Pair<Location, Triple<Float, Float, Float>> {
        // The Triple uses the same zoom, tilt, heading order as getSavedCameraParams and mapZoom's
        // source values.
        val pos = mapView.controller.cameraPosition
        return Pair(
            first = pos.position.Location(),
            second = Triple(
                first = pos.zoomLevel,
                second = pos.tiltAngle,
                third = pos.headingAngle
            )
        )
    }

    override fun toScreenLocation(location: Location): Pair<Int, Int> {
        Log.d(tag, "$currentScreenName: toScreenLocation called")
        val pt = mapView.controller.projection
            .toScreenLocation(Coordinates(location.latitude, location.longitude))
        return Pair(pt.x, pt.y)
    }

    override fun fromScreenLocation(lat: Int, lon: Int): Location {
        Log.d(tag, "$currentScreenName: fromScreenLocation called")
        // lat is passed as the x pixel and lon as the y pixel of the screen point.
        val pt = mapView.controller.projection.fromScreenLocation(Point(lat, lon))
        return pt.Location()
    }

    override fun fromAndroidColor(androidColor: Int, alpha: Int?): Int {
        //turns the android ARGB color into RGBA: the RGB bytes are shifted up by one byte and the
        //alpha (the given one, or the top byte of the android color) goes into the lowest byte.
        return (androidColor shl 8) or (alpha ?: (androidColor ushr (3 * Byte.SIZE_BITS)))
    }

    override fun setPadding(left: Int, top: Int, right: Int, bottom: Int) {
        // Padding is set on the view itself rather than through the map controller.
        mapView.setPadding(left, top, right, bottom)
    }
}
