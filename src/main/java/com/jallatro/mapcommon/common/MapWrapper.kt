/*
 * Abstract contract for a map view. register and setParent return the wrapper so set-up calls can
 * be chained, and initMap reports readiness through a callback that receives a Location. Camera
 * state travels as a Location paired with a Triple of floats, both in scroll notifications and
 * from getCurrentCameraLocationParams. Bounds use LatLngBound, and listeners for pins, polylines
 * and long clicks are set through callbacks. The navigation and stand-by modes each have their own
 * setter and query.
 */
package com.jallatro.mapcommon.common

import android.content.Context
import android.location.Location
import android.util.AttributeSet
import android.widget.FrameLayout
import java.util.Optional

abstract class MapWrapper {
    /**
     * Used as the default scroll threshold below: 1 * 1609.34 truncated by toInt gives 1609
     * meters.
     */
    val MILE_IN_METERS = 1609.34

    abstract fun register(
        context: Context,
        screenName: String,
        attributeSet: AttributeSet? = null,
        defStyleAttr: Int? = null
    ): MapWrapper

    abstract fun initMap(
        initialLocation: Location,
        showTraffic: Boolean = true,
        mapReadyHandler: (Location) -> Unit
    )

    /**
     * The callback gets the same Pair shape that getCurrentCameraLocationParams returns.
     */
    abstract fun notifyOnUserScroll(newLocation: (Pair<Location, Triple<Float, Float, Float>>) -> Unit)

    // notifies listener once the user has scrolled farther than distanceThreshold meters from anchorLocation
    abstract fun listenForUserScrollCompletion(
        anchorLocation: Location?,
        distanceThreshold: Int = (1 * MILE_IN_METERS).toInt(),
        listener: (Location) -> Unit
    )

    abstract fun setPadding(left: Int, top: Int, right: Int, bottom: Int)

    /**
     * zoomScale defaults to 1f, and the done listener, when given, receives a Triple of floats.
     */
    abstract fun mapZoom(
        zoomIn: Boolean,
        zoomScale: Float = 1f,
        zoomDoneListener: ((Triple<Float, Float, Float>) -> Unit)? = null
    )

    abstract fun zoomToBounds(bounds: LatLngBound, zoomDoneListener: (() -> Unit)? = null)

    abstract fun getCurrentCameraLocationParams(): Pair<Location, Triple<Float, Float, Float>>

    abstract fun getCurrentZoom(): Float

    /**
     * durationMilis defaults to 1000; zoom, tilt and heading default to null and forceExecution to
     * false.
     */
    abstract fun animateTo(
        location: Location,
        durationMilis: Int = 1000,
        zoomLevel: Float? = null,
        tiltAngle: Float? = null,
        heading: Float? = null,
        forceExecution: Boolean = false,
        animateDoneListener: (() -> Unit)? = null
    )

    abstract fun moveTo(
        location: Location,
        zoomLevel: Float? = null,
        tiltAngle: Float? = null,
        heading: Float? = null,
        cameraUpdateDoneListener: (() -> Unit)? = null
    )

    abstract fun setParent(parent: FrameLayout): MapWrapper

    abstract fun isMapReady(): Boolean
    abstract fun isMapCreated(): Boolean

    /**
     * Optional lets an implementation report that it has no bounds, instead of returning a
     * sentinel LatLngBound.
     */
    abstract fun getLatLngBounds(): Optional<LatLngBound>

    abstract fun setLatLngBounds(bounds: LatLngBound?)

    abstract fun setPinListener(onPinListener: (Triple<Int, String, Pair<Double, Double>>) -> Unit)

    abstract fun setPolylineListener(onPolylineListener: (List<Pair<Int, String>>) -> Unit)

    abstract fun setOnLongClickListener(onLongClickListener: (Location) -> Unit)

    abstract fun removeOnLongClickListener()

    abstract fun clearAndRefreshShapes(onCompletion: (() -> Unit)? = null)

    abstract fun clearAndDeleteShapes(onCompletion: (() -> Unit)? = null)

    abstract fun toScreenLocation(location: Location): Pair<Int, Int>

    abstract fun fromScreenLocation(lat: Int, lon: Int): Location

    abstract fun setNavigationMode(navigationModeOnOff: Boolean)
    abstract fun setStandByMode()
    abstract fun isNavigationMode(): Boolean
    abstract fun isStandByMode(): Boolean

    /**
     * saveClear defaults to true, and getSavedCameraParams may return null.
     */
    abstract fun saveClearCameraParams(saveClear: Boolean = true)
    abstract fun getSavedCameraParams(): Triple<Float, Float, Float>?

    abstract fun fromAndroidColor(androidColor: Int, alpha: Int? = null): Int

    abstract fun getVisibleRegion(): VisibleRegion

    abstract fun resetCameraOutOfRangeCheck()

    abstract fun killNavigation()
}
