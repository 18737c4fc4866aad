/*
 * Adapts location callbacks into a coroutine channel: each update received through the Android
 * listener adapter is offered to the producer scope that backs a location flow.
 */
package com.jallatro.comtechmap.model

import android.location.Location
import com.jallatro.comtechmap.adapters.LocationListenerAndroidAdapter
import kotlinx.coroutines.channels.ProducerScope

class MyComtechRoutesRepositoryLocationUpdateFlowListener(scope: ProducerScope<Location>, intervalMs: Int) : LocationListenerAndroidAdapter(intervalMs) {
    private val scope: ProducerScope<Location>

    init {
        this.scope = scope
    }

    public override fun locationUpdate(location: Location) {
        // trySend does not suspend; if the channel is closed or has no room, the location is
        // dropped and the failure result is ignored.
        this.scope.trySend(location)
    }
}
