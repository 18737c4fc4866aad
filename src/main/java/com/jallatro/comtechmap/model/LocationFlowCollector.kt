/*
 * Turns each location from the flow into a route refresh lookup on the repository, and passes any
 * non-null route and position pair to the callback.
 */
package com.jallatro.comtechmap.model

import android.location.Location
import android.util.Log
import com.jallatro.mapcommon.common.routes.LocationOnRoute
import com.jallatro.mapcommon.common.routes.MyRoute
import kotlinx.coroutines.flow.FlowCollector

/**
 * Relays only non-null refreshes.
 */
class LocationFlowCollector(private val callback: (Pair<MyRoute, LocationOnRoute?>) -> Unit) : FlowCollector<Location> {
    override suspend fun emit(location: Location) {
        val result = MyComtechRoutesRepository.getRouteRefreshOnNewLocation(location)

        // A null result means no refresh for this location, so the callback is skipped.
        if (result != null) {
            Log.d(MyComtechRoutesRepository.tag, "coroutine updating UI ${location.latitude},${location.longitude}")
            callback(result)
        }
    }
}
