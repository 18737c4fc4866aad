/*
 * Reduces the library's location listener to one abstract method. locationUpdated passes each fix
 * straight to locationUpdate, while provider errors and state changes are only logged. Subclasses
 * get a member extension that copies a library location field by field into the common data
 * location.
 */
package com.jallatro.comtechmap.adapters

import android.util.Log

import com.evridor.location.LocationListener

abstract class ComtechLocationListenerAdapter: LocationListener {

    /**
     * This is the simple name of this base class, not of the subclass, so every subclass logs
     * under the same tag.
     */
    val tag: String = ComtechLocationListenerAdapter::class.java.simpleName

    abstract fun locationUpdate(location: com.evridor.location.Location)

    override fun onLocationError(providerErrorCode: Int) {
        Log.d(tag, "Location provider error: $providerErrorCode")
    }

    override fun providerStateChanged(newState: Int) {
        Log.d(tag, "Location provider state changed: $newState")
    }

    override fun locationUpdated(location: com.evridor.location.Location) {
        locationUpdate(location)
    }

    /**
     * Being a member extension, it can be called only inside this class and its subclasses; valid
     * is copied.
     */
    fun com.evridor.location.Location.toLocation(): com.evridor.common.data.Location =
        com.evridor.common.data.Location().also {
            it.longitude        = longitude
            it.latitude         = latitude
            it.accuracy         = accuracy
            it.gpsTime          = gpsTime
            it.heading          = heading
            it.locationType     = locationType
            it.numberOfSatellites = numberOfSatellites
            it.status           = status
            it.altitude         = altitude
            it.valid            = valid
        }
}
