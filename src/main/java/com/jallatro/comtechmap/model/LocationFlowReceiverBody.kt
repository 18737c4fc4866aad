package com.jallatro.comtechmap.model

import android.location.Location
import android.util.Log

class LocationFlowReceiverBody(private val callback: (Pair<Route, Location>?) -> Unit) {
    suspend fun collectLocations() {
        val threadName = Thread.currentThread().name

        try {
            MyComtechRoutesRepository.locationUpdateFlow.collect(LocationFlowCollector(callback))
        } finally {
            // The thread name is captured before collecting, and this log also runs when
            // collection is cancelled.
            Log.d(MyComtechRoutesRepository.tag, "coroutine LocationFlowReceiver killed ($threadName)")
        }
    }
}
