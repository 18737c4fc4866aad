/*
 * Tracks the device position through a location provider wrapper and hands each fix to the
 * registered observers. Provider fixes arrive through locationUpdate. Every fix goes to the update
 * listeners. Only fixes that move at least gpsAccuracy from the last accepted position reach the
 * changed listeners and become the new lastLocation. A deep link location, once set, overrides the
 * provider: getCurrentLocation returns it and locationUpdate drops incoming fixes. context,
 * googleMapsService and properties must be assigned before init, which registers the provider and
 * seeds the fallback position.
 */
package com.jallatro.trafficcarma.service

import android.content.Context
import android.location.Location
import android.provider.Settings

import com.jallatro.comtechmap.adapters.LocationListenerAndroidAdapter
import com.jallatro.comtechmap.adapters.getGPSTimeNow
import com.jallatro.comtechmap.adapters.init
import com.jallatro.comtechmap.locationprovider.ComtechLocationProviderWrapper
import com.jallatro.trafficcarma.R
import com.jallatro.trafficcarma.data.iface.ITrafficCarmaApplication
import com.jallatro.trafficcarma.data.iface.IViewLocationChangedObserver
import com.jallatro.trafficcarma.data.place.google.Address
import com.jallatro.trafficcarma.data.route.Point
import com.jallatro.trafficcarma.util.ApplicationProperties
import com.jallatro.trafficcarma.util.collection.WeakCollection
import com.jallatro.trafficcarma.util.printval

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.BiFunction

import java.util.LinkedHashSet
import java.util.Optional

import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * Extends the listener adapter so that it can pass itself to the provider wrapper and receive
 * fixes through locationUpdate.
 */
open class LocationService: LocationListenerAndroidAdapter() {

    /**
     * Must be assigned before init; initLocation casts it to ITrafficCarmaApplication, so it has
     * to be an object implementing that interface.
     */
    lateinit var context: Context

    lateinit var googleMapsService: GoogleMapsService

    lateinit var properties: ApplicationProperties

    private var locationUpdatesEnabled: Boolean = false
    /**
     * Set only by startUpdates and stopUpdates, so repeated calls are ignored; getLocationStatus
     * reports this flag, not the provider's real state.
     */
    private var locationUpdating: Boolean = false
    /**
     * Fallback position built in initLocation; if the application has no defaultLocation it keeps
     * the coordinates of a bare Location.
     */
    private lateinit var cityCenter: Location
    /**
     * Minimum distance, in the units returned by Location.distanceTo, that a fix must move from
     * lastLocation before it counts as a change.
     */
    private var gpsAccuracy = 0f
    /**
     * Assigned empty in init; until init runs, getCurrentLocation and locationUpdate would fail on
     * this uninitialized property.
     */
    private lateinit var deepLinkLocation: Optional<Location>
    private var mockDriving: Boolean = false

    /**
     * Read by isLocationStale without an initialization check, so it must be set first, either by
     * getLastLocation, locationUpdate or the initLocation subscription.
     */
    private lateinit var lastLocation: Location

    /**
     * A non-null value is stored and sent to the view observers; null is replaced by a zero
     * location and nobody is notified.
     */
    var viewLocation: Location? = Location("").init(0.0, 0.0)
        set(coordinates) {
            if (coordinates != null) {
                // Logs the previous value, because the assignment happens on the next line.
                log.debug(viewLocation.printval("setViewLocation"))
                field = coordinates
                notifyViewLocationChangedListeners(coordinates)
            } else {
                field = Location(" ").init(0.0, 0.0)
            }
        }

    /**
     * Receives only fixes that pass the distance filter in locationUpdate;
     * onLocationUpdateListeners receives every fix.
     */
    private val onLocationChangedListeners = WeakCollection<LocationListenerAndroidAdapter>(LinkedHashSet::class.java)
    private val onViewLocationChangedListeners = WeakCollection<IViewLocationChangedObserver>(LinkedHashSet::class.java)
    private val onLocationUpdateListeners = WeakCollection<LocationListenerAndroidAdapter>(LinkedHashSet::class.java)
    private val locationStatusObservers = WeakCollection<ILocationStatusObserver>(LinkedHashSet::class.java)

    enum class LocationStatus {
        AVAILABLE, UNAVAILABLE
    }

    protected fun init() {
        ComtechLocationProviderWrapper.register(context)
        log.debug("**********INITIALIZED API CLIENT************")

        // Must precede initLocation, whose getCurrentLocation call reads this field.
        deepLinkLocation = Optional.empty()

        initLocation()
    }

    fun initLocation() {
        gpsAccuracy = properties.getFloatProperty("gpsAccuracy")

        cityCenter = Location("")
        val point = (context as ITrafficCarmaApplication).defaultLocation
        point?.let {
            Point(it).let {
                cityCenter.init(latitude = it.latitude, longitude = it.longitude)
                // Stamping the fallback with the current GPS time makes isLocationStale measure
                // from initialization.
                cityCenter.time = context.getGPSTimeNow().toLong()
                cityCenter.accuracy = gpsAccuracy
            }
        }
        // The subscription is kept, so lastLocation is assigned when the Single emits, even if the
        // provider calls back later.
        getCurrentLocation().subscribe {
            // The one-shot fix replaces lastLocation directly, bypassing the gpsAccuracy filter,
            // even if locationUpdate stored a newer fix meanwhile.
            lastLocation = it
        }
    }

    fun startUpdates() {
        if (locationUpdating)
            return

        log.debug("REGISTERING FOR LOCATION UPDATES")
        ComtechLocationProviderWrapper.startLocationUpdates(this)
        locationUpdating = true
    }

    fun stopUpdates() {
        if (!locationUpdating)
            return

        log.debug("UNREGISTERING FOR LOCATION UPDATES")
        ComtechLocationProviderWrapper.stopLocationUpdates(this)
        locationUpdating = false
    }

    fun isLocationStale(): Boolean {
        // Compares in the units of getGPSTimeNow and Location.time; e.g. last fix at 1000 and now
        // 12000 gives 11000 > 10000, so stale.
        return context.getGPSTimeNow() - lastLocation.time > STALE_INTERVAL
    }

    /**
     * Falls back to the city center while no location is known yet.
     */
    fun getLastLocation(): Location {
        if (!this::lastLocation.isInitialized) {
            // Storing the same cityCenter object lets locationUpdate detect it by identity and
            // replace it with the first real fix.
            lastLocation = cityCenter
        }
        return lastLocation
    }

    fun getLocationNow(): Single<Location> {
        // Single.create is lazy, so each subscription asks the provider for a new fix and emits
        // whatever the callback delivers.
        return Single.create { emitter ->
            ComtechLocationProviderWrapper.getOneFixedLocation { location ->
                emitter.onSuccess(location)
            }
        }
    }

    fun getCurrentLocation(): Single<Location> {
        var locationSingle: Single<Location>?
        locationSingle = if (deepLinkLocation.isPresent) {
            Single.just(deepLinkLocation.get())
        } else getLocationNow()
        return locationSingle
    }

    fun getAddressListFromLocation(latitude: Double, longitude: Double): Single<List<Address>> {
        return googleMapsService.getAddressListFromLocation(latitude, longitude)
    }

    fun getAddressListFromLocationName(name: String): Single<List<Address>> {
        return googleMapsService.getAddressListFromLocationName(name)
    }

    fun getAddressListForCurrentLocation(): Single<List<Address>> {
        return getCurrentLocation().flatMap { location ->
            getAddressListFromLocation(location.latitude, location.longitude)
        }
    }

    fun isCurrentLocationValid(): Single<Pair<Boolean, String>> {
        // Drops addresses without an ISO code before choosing one.
        return getAddressListForCurrentLocation().flatMap { list ->
            Single.just(list.filter {
                it.isoCode != null
            })
        }.map { list ->
            val validCountries = context.resources.getStringArray(R.array.valid_countries)
            var result = false
            // Default result when no address remains: false with the unresolved-country text.
            var formattedAddress = context.getString(R.string.unresolved_country)
            if (list.isNotEmpty()) {
                // Uses the last remaining entry; its code is lowercased, so valid_countries
                // entries must be lowercase to match.
                var address = list.get(list.size - 1)
                formattedAddress = address.formattedAddress
                if (validCountries.contains(address.isoCode.lowercase())) {
                    result = true
                }
            }
            Pair(result, formattedAddress)
        }
    }

    /**
     * Register the specified {Callback}
     *
     * @param listener The callback to notify
     */
    fun addOnLocationChangedListener(listener: LocationListenerAndroidAdapter) {
        onLocationChangedListeners.add(listener)
    }

    /**
     * Unregister the specified {Callback}
     *
     * @param listener The callback to unregister
     */
    fun removeOnLocationChangedListener(listener: LocationListenerAndroidAdapter?) {
        onLocationChangedListeners.remove(listener)
    }

    /**
     * Each listener gets the fix and then the anchor; the anchor still holds the previous accepted
     * fix, because locationUpdate moves it only after this call.
     */
    protected open fun notifyLocationChangedListeners(coordinates: Location?) {
        for (location in onLocationChangedListeners) {
            // Throws if called with null while any listener is registered.
            location.locationUpdate(coordinates!!)
            location.traveledAnchor = getTravelAnchor()
        }
    }

    fun addOnViewLocationChangedListener(observer: IViewLocationChangedObserver) {
        onViewLocationChangedListeners.add(observer)
    }

    fun removeOnViewLocationChangedListener(observer: IViewLocationChangedObserver?) {
        onViewLocationChangedListeners.remove(observer)
    }

    protected open fun notifyViewLocationChangedListeners(coordinates: Location) {
        for (location in onViewLocationChangedListeners) {
            log.debug(coordinates.printval("notifyViewLocationChangedListeners") )
            location.onViewLocationChanged(coordinates)
        }
    }

    fun addOnLocationUpdateListener(listener: LocationListenerAndroidAdapter) {
        onLocationUpdateListeners.add(listener)
    }

    fun removeOnLocationUpdateListener(listener: LocationListenerAndroidAdapter?) {
        onLocationUpdateListeners.remove(listener)
    }

    protected open fun notifyLocationUpdateListeners(coordinates: Location?) {
        for (location in onLocationUpdateListeners) {
            // Sets the anchor before delivering the fix, the reverse of the order used in
            // notifyLocationChangedListeners.
            location.traveledAnchor = traveledAnchor
            location.locationUpdate(coordinates!!)
        }
    }

    fun addLocationStatusObserver(observer: ILocationStatusObserver) {
        locationStatusObservers.add(observer)
    }

    fun removeLocationStatusObserver(observer: ILocationStatusObserver?) {
        locationStatusObservers.remove(observer)
    }

    protected open fun notifyLocationStatusObservers(status: LocationStatus?) {
        for (observer in locationStatusObservers) {
            observer.onStatusChanged(status)
        }
    }

    fun getLocationStatus(): Single<LocationStatus> {
        // Evaluated at subscription time, not when the Single is created.
        return Single.create { emitter ->
            if (locationUpdating) {
                emitter.onSuccess(LocationStatus.AVAILABLE)
            } else {
                emitter.onSuccess(LocationStatus.UNAVAILABLE)
            }
        }
    }

    /**
     * Gets a pair containing LocationStatus and the current Location.
     *
     * @return Single of Pair of LocationStatus and Location
     */
    fun getLocationInfo(): Single<Pair<LocationStatus, Location>> {
        // Subscribing on the main thread means the provider request in getLocationNow is made from
        // there; the pair is emitted once both sources succeed.
        return Single.zip(getLocationStatus(), getCurrentLocation(), BiFunction {
            t1: LocationStatus, t2: Location -> Pair(t1, t2)
        }).subscribeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Check if current location mode uses GPS.
     * @return true if high accuracy or device only mode, false otherwise
     */
    fun isUsingHighAccuracy(): Boolean {
        try {
            val locationMode = Settings.Secure.getInt(context.contentResolver, Settings.Secure.LOCATION_MODE)
            return locationMode == Settings.Secure.LOCATION_MODE_HIGH_ACCURACY || locationMode == Settings.Secure.LOCATION_MODE_SENSORS_ONLY
        } catch (e: Settings.SettingNotFoundException) {
            // A missing setting is treated as not using high accuracy.
            log.warn("Unexpected location mode.")
            return false
        }
    }

    override fun locationUpdate(location: Location) {
        // While a deep link location is set, provider fixes are logged and discarded, so no
        // listener is notified.
        if (deepLinkLocation.isPresent) {
            log.debug(deepLinkLocation.get().printval("onLocation changed stopped, deeplink:"))
            log.debug(location.printval("onLocation changed stopped, new location:"))
            return
        } else {
            // Update listeners see every fix, before the distance filter.
            notifyLocationUpdateListeners(location)

            // Only the first real fix replaces an unset or fallback value; the distance is then
            // zero, so that fix stops at the filter below unless gpsAccuracy is zero or less.
            if (!this::lastLocation.isInitialized || lastLocation === cityCenter) {
                lastLocation = location
            }

            // E.g. with gpsAccuracy 20, a fix 15 away is ignored and lastLocation stays put, so
            // slow drift must add up to 20 from the last accepted fix.
            if (lastLocation.distanceTo(location) < gpsAccuracy)
                return

            lastLocation = location
            notifyLocationChangedListeners(location)

            // Updated after notifying, so changed listeners received the anchor from the previous
            // accepted fix.
            traveledAnchor = location
        }
    }

    private var activatedListener: LocationListenerAndroidAdapter? = null

    /**
     * Only the latest listener is remembered; deactivate removes just that one, and any earlier
     * activated listener stays registered.
     */
    fun activate(onLocationChangedListener: LocationListenerAndroidAdapter) {
        activatedListener = onLocationChangedListener
        addOnLocationUpdateListener(onLocationChangedListener)
    }

    fun deactivate() {
        removeOnLocationUpdateListener(activatedListener)
    }

    /**
     * A present value freezes position tracking; passing Optional.empty() makes locationUpdate and
     * getCurrentLocation use the provider again.
     */
    fun setDeepLinkLocation(deepLinkLocation: Optional<Location>) {
        this.deepLinkLocation = deepLinkLocation
    }

    fun getTravelAnchor(): Location? {
        return traveledAnchor
    }


    companion object {
        private val log: Logger = LoggerFactory.getLogger(LocationService::class.java)
        const val MOCK_LOCATION_PROVIDER = "MOCK_LOCATION_PROVIDER"
        const val DEEPLINKED_LOCATION_PROVIDER = "DEEPLINKED_LOCATION_PROVIDER"
        private const val STALE_INTERVAL = 10000
    }
}
