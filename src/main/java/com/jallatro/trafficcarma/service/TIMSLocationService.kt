/*
 * Fetches TIMS messages around the device's current location, but only in build flavors listed in
 * R.array.dsrc_build_flavors. afterInject decides this and, when enabled, sets up a non-persistent
 * cache and subscribes to location changes. Each fetch records where it was made, and the listener
 * calls refresh once the device moves beyond REFRESH_RADIUS from that point; when disabled,
 * forceGet returns the current value unchanged.
 */
package com.jallatro.trafficcarma.service

import android.content.Context
import android.location.Location
import com.jallatro.comtechmap.adapters.LocationListenerAndroidAdapter
import com.jallatro.trafficcarma.R
import com.jallatro.trafficcarma.data.dsrc.tims.TIMSMessage
import com.jallatro.trafficcarma.data.iface.ITrafficCarmaApplication
import com.jallatro.trafficcarma.data.route.Point
import com.jallatro.trafficcarma.util.collection.IdentityList
import io.reactivex.Single
import java.util.Hashtable
import org.slf4j.Logger
import org.slf4j.LoggerFactory

open class TIMSLocationService : ApplicationService<IdentityList<Int, TIMSMessage>>() {
    companion object {
        private val persistenceName = TIMSLocationService::class.java.name
        private var RADIUS = 5.0
        // Half of RADIUS, in meters
        private var REFRESH_RADIUS = 1609.34 * RADIUS / 2
    }
    private val log: Logger = LoggerFactory.getLogger(TIMSLocationService::class.java.name)
    protected lateinit var context: Context
    var isEnabled: Boolean = false
    protected lateinit var locationService: LocationService
    private var lastLocation: Point? = null

    private var timsMessageMap: Hashtable<Int, String>? = null

    val locationListener = object : LocationListenerAndroidAdapter() {
        override fun locationUpdate(location: Location) {
            // lastLocation is null until forceGet has run, so no refresh happens before the first
            // fetch.
            lastLocation?.let {
                if (it.distanceTo(location) > REFRESH_RADIUS) {
                    refresh()
                }
            }
        }
    }

    /**
     * context and locationService are lateinit and must be set before this runs.
     */
    protected fun afterInject() {
        val flavors = context.resources.getStringArray(R.array.dsrc_build_flavors)

        isEnabled = (context.applicationContext as ITrafficCarmaApplication).isApplicationFlavor(flavors)

        if (isEnabled) {
            cache.initialize(this,
                             persistenceName,
                             Cache.PersistenceType.NONE,
                             IdentityList<Int, TIMSMessage>(),
                             -1,
                             false)

            locationService.addOnLocationChangedListener(locationListener)
        }
    }

    override fun forceGet(): Single<IdentityList<Int, TIMSMessage>> {
        return if (isEnabled) {
            locationService.getCurrentLocation()
                    .flatMap {
                        // Recorded before the request so later distance checks measure from the
                        // point the messages were fetched for.
                        lastLocation = Point(it.latitude, it.longitude)
                        trafficCarmaService.getTIMSMessageByCurrentLocation(RADIUS)
                    }
        } else {
            Single.just(current)
        }
    }
}
