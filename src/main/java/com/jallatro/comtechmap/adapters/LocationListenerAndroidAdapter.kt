/*
 * An abstract Android LocationListener whose four callbacks all do nothing. Subclasses supply
 * locationUpdate, and the threshold (default 33), traveledAnchor and delegate are only stored
 * here.
 */
package com.jallatro.comtechmap.adapters

import android.location.Location
import android.location.LocationListener
import android.os.Bundle

abstract class LocationListenerAndroidAdapter(val updatesThresholdMeters: Int = 33): LocationListener {

    var traveledAnchor: Location? = null
    var delegate: Any? = null

    abstract fun locationUpdate(location: Location)

    override fun onStatusChanged(provider: String, status: Int, extras: Bundle) {}

    override fun onProviderEnabled(provider: String) {}

    override fun onProviderDisabled(provider: String) {}

    override fun onLocationChanged(location: Location) {}
}
