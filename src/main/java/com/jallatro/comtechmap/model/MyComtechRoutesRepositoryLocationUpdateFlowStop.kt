/*
 * Tears down a location flow: it unregisters the listener from the location provider, then closes
 * the producer scope so that collectors of the flow complete.
 */
package com.jallatro.comtechmap.model

import android.location.Location
import android.location.LocationListener
import android.util.Log
import com.jallatro.comtechmap.locationprovider.ComtechLocationProviderWrapper
import kotlinx.coroutines.channels.ProducerScope
import kotlin.jvm.internal.Lambda

internal class MyComtechRoutesRepositoryLocationUpdateFlowStop(scope: ProducerScope<Location>, listener: MyComtechRoutesRepositoryLocationUpdateFlowListener) : Lambda<Unit>(0), Function0<Unit> {
    private val scope: ProducerScope<Location>
    private val listener: MyComtechRoutesRepositoryLocationUpdateFlowListener

    init {
        this.scope = scope
        this.listener = listener
    }

    public override fun invoke() {
        // Updates are stopped first so that the listener makes no more trySend calls into a
        // channel that is about to close.
        ComtechLocationProviderWrapper.stopLocationUpdates(this.listener as LocationListener)
        // Closing the scope ends the flow normally; any locations already sent can still be
        // collected.
        this.scope.close()
        Log.d(MyComtechRoutesRepository.tag, "Closing LocationUpdateFlow")
    }
}
