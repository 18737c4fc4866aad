/*
 * Contract for a location source. Callers register it, optionally with a Context, check isReady,
 * and then either stream updates to a LocationListener or ask for a single location through a
 * callback. Three methods declare LocationException, so callers must be ready for it.
 */
package com.jallatro.mapcommon.common

import android.content.Context
import android.location.Location
import android.location.LocationListener
import com.evridor.location.LocationException

interface LocationProviderWrapper {
    fun register(context: Context? = null)
    fun isReady(): Boolean
    fun startLocationUpdates(locationListener: LocationListener)
    @Throws(LocationException::class)
    fun getOneFixedLocation(listener: (Location) -> Unit)
    fun stopLocationUpdates(locationListener: LocationListener)
    @Throws(LocationException::class)
    fun cancelUpdatesForListener(locationListener: LocationListener)
    @Throws(LocationException::class)
    fun getLastLocation(listener: (Location) -> Unit)
    fun pauseForCompletion(worker: () -> Unit)
}
