package com.jallatro.comtechmap.adapters

import android.location.Location
import com.evridor.map3d.MapController
import com.evridor.map3d.MapStatusListener

/**
 * Records whether the map was created and is ready; onMapReady passes on the location given at
 * construction.
 */
open class MapStatusListenerAdapter(private val location: Location? = null) : MapStatusListener {
    var isMapCreated = false
    var isMapReady = false

    override fun onMapCreated(mapController: MapController) {
        isMapCreated = true
    }

    override fun onMapReady() {
        onMapReady(location)
    }

    open fun onMapReady(location: Location?) {
        isMapReady = true
    }
}
