/*
 * Hosts a map view inside a fragment and connects map taps and map readiness to the rest of the
 * app. onCreateView attaches the wrapper's map to the inflated container. setUp fetches a single
 * location, initializes the map if needed, then installs the pin and polyline listeners, gets the
 * activity-scoped view model and registers a readiness observer. Readiness observers wait in a
 * list that is flushed only when addMapStatusObserver runs while the map reports ready. onResume
 * and onPause start and stop location updates, and onResume also reattaches the map if the
 * container has lost it.
 */
package com.jallatro.trafficcarma.controller

import android.app.Activity
import android.location.Location
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders

import com.jallatro.comtechmap.ComtechMapWrapper
import com.jallatro.trafficcarma.R
import com.jallatro.trafficcarma.data.iface.DoNothingMapReadyListener
import com.jallatro.trafficcarma.data.iface.MapReadyListener
import com.jallatro.trafficcarma.service.LocationService_
import com.jallatro.trafficcarma.ui.map.MapInteractiveViewModel
import com.jallatro.trafficcarma.ui.route.AnimatedRoute
import com.jallatro.trafficcarma.util.ResourcesUtils

import io.reactivex.Completable
import io.reactivex.subjects.CompletableSubject

import java.util.Optional

import org.slf4j.Logger
import org.slf4j.LoggerFactory

open class ApplicationMapComtechFragment : Fragment() {

    protected open lateinit var mapPaddingLeft: Integer

    protected open lateinit var mapPaddingTop: Integer

    protected open lateinit var mapPaddingRight: Integer

    protected open lateinit var mapPaddingBottom: Integer
    private val instanceLog = LoggerFactory.getLogger(ApplicationMapComtechFragment::class.java.simpleName)
    protected open lateinit var comtech_map_container: FrameLayout
    /**
     * Assigned only in initOnMapReady; the pin and polyline callbacks read it whenever they fire.
     */
    private lateinit var mapClickViewModel: MapInteractiveViewModel

    private var hostActivity: Activity? = null
    private var viewLaidOut = false

    open var animatedRoute: AnimatedRoute? = null

    open val log: Logger
        get() = instanceLog

    /**
     * Observers waiting for map readiness; the list is emptied after each flush in
     * addMapStatusObserver.
     */
    private val mapStatusObservers = ArrayList<MapReadyListener>()
    private val mapLaidOut = CompletableSubject.create()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        val root = inflater.inflate(R.layout.comtech_map, container, false)

        comtech_map_container = root.findViewById<FrameLayout>(R.id.comtech_map_container)!!

        // Makes the inflated container the parent view that the wrapper draws its map into.
        ComtechMapWrapper.setParent(comtech_map_container)

        val mapAttributionTextView = root.findViewById<TextView>(R.id.osm_copyright_tv)

        return root
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }


    /**
     * Listeners are registered before initOnMapReady assigns the view model, which the callbacks
     * read only when invoked. Location errors are logged in doOnError, and the empty subscribe
     * handlers discard them.
     */
    open fun setUp() {
        LocationService_.getInstance_(activity)
                .getLocationNow()
                .doOnSuccess {
                    initMap(it) {
                        setPinListener()
                        setPolylineListener()
                        initOnMapReady()
                        val mapInitListener = object : DoNothingMapReadyListener() {}
                        // Adding an observer while the map is ready flushes the whole list, so any
                        // waiters queued earlier by waitForMapReady complete here.
                        addMapStatusObserver(mapInitListener)
                    }
                }
                .doOnError {
                    log.debug("Error calling locationNow", it)
                }
                .subscribe({}, {})
    }

    open fun showAnimatedRoute() {

        // Keeps a route found on an earlier call; otherwise it searches the container's view
        // hierarchy by id and caches the result.
        animatedRoute = animatedRoute ?: comtech_map_container?.let {
            ResourcesUtils.findViewInHeirarchy(R.id.animated_route, comtech_map_container)
                    as AnimatedRoute
        }
        animatedRoute?.visibility = View.VISIBLE
    }

    open fun onPostMapReady() {
    }

    internal fun setPinListener() {

        // Each tapped pin is wrapped in an Optional and posted to the shared view model.
        ComtechMapWrapper.setPinListener { result ->
            mapClickViewModel.pinSelection.postValue(Optional.of(result))
        }
    }

    internal fun setPolylineListener() {

        ComtechMapWrapper.setPolylineListener { result ->
            mapClickViewModel.polyLineSelections.postValue(Optional.of(result))
        }
    }


    override fun onResume() {
        super.onResume()
        // Reattaches the map only when the container has no child views.
        if (comtech_map_container?.childCount == 0) {
            ComtechMapWrapper.setParent(comtech_map_container)
        }
        LocationService_.getInstance_(activity).startUpdates()
        // Only the pin listener is registered again on resume; the polyline listener is not.
        setPinListener()

        log.debug("onResume")
    }

    override fun onPause() {
        super.onPause()
        log.debug("onDetach")

        LocationService_.getInstance_(activity).stopUpdates()
    }

    internal fun initOnMapReady() {
        mapClickViewModel = ViewModelProviders.of(requireActivity()).get(MapInteractiveViewModel::class.java)
        setCompassUpperRight()
    }


    /**
     * If the map is already ready, the continuation runs synchronously; otherwise it runs from the
     * wrapper's init callback.
     */
    open fun initMap(currentLocation: Location, initContinue: () -> Unit) {
        if (ComtechMapWrapper.isMapReady()) {
            initContinue()
        } else {
            ComtechMapWrapper.initMap(currentLocation, true) { initContinue() }
        }
    }

    private fun setCompassUpperRight() {
    }

    /**
     * Example: two observers added before the map is ready simply wait. A third observer added
     * after the map is ready triggers onMapReady on all three, and then the list is cleared.
     */
    internal fun addMapStatusObserver(newObserver: MapReadyListener) {
        mapStatusObservers.add(newObserver)
        // Notify and drop all waiting observers right away if the map is ready
        if (ComtechMapWrapper.isMapReady()) {

            for (mapReadyListener in mapStatusObservers) {
                mapReadyListener.onMapReady()
            }

            mapStatusObservers.clear()
        }

    }


    /**
     * Each subscription registers its own observer. It completes at once if the map is already
     * ready, otherwise only when a later addMapStatusObserver call finds the map ready.
     */
    open fun waitForMapReady(): Completable {

        return Completable.create { emitter ->

            addMapStatusObserver(object : MapReadyListener {

                override fun onMapReady() {
                    emitter.onComplete()
                }
            })
        }
    }

    companion object {
        private val log = LoggerFactory.getLogger(ApplicationMapComtechFragment::class.java)


        private val zoomToBoundsPadding = 150
        private val METERS_PER_PIXEL_ON_RELATIVE_ZOOM_LEVEL = 156543.034
        private val RELATIVE_CAMERA_DISTANCE = 1.118608E8
    }
}
