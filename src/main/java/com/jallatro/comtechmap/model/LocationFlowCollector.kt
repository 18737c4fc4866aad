package com.jallatro.comtechmap.model

import android.location.Location
import android.util.Log
import kotlinx.coroutines.flow.FlowCollector

/**
 * Relays only non-null refreshes, so the callback never receives null from this collector despite
 * its nullable parameter type.
 */
class LocationFlowCollector(private val callback: (Pair<Route, Location>?) -> Unit) : FlowCollector<Location> {
    override suspend fun emit(location: Location) {
        val result = MyComtechRoutesRepository.getRouteRefreshOnNewLocation(location)

        if (result != null) {
            Log.d(MyComtechRoutesRepository.tag, "coroutine updating UI ${location.latitude},${location.longitude}")
            callback(result)
        }
    }
}
