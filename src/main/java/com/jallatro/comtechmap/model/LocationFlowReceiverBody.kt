/*
 * Collects the repository's location flow with a LocationFlowCollector, suspending until the flow
 * completes, fails or is cancelled.
 */
package com.jallatro.comtechmap.model

import android.location.Location
import android.util.Log
import com.jallatro.mapcommon.common.routes.LocationOnRoute
import com.jallatro.mapcommon.common.routes.MyRoute

class LocationFlowReceiverBody(private val callback: (Pair<MyRoute, LocationOnRoute?>) -> Unit) {
    suspend fun collectLocations() {
        // Read before collecting, so the log names the thread that started collection.
        val threadName = Thread.currentThread().name

        try {
            MyComtechRoutesRepository.locationUpdateFlow.collect(LocationFlowCollector(callback))
        } finally {
            Log.d(MyComtechRoutesRepository.tag, "coroutine LocationFlowReceiver killed ($threadName)")
        }
    }
}
