/*
 * Whenever the GPS mode changes to standby, reports the camera position converted by Location(),
 * together with zoom, tilt and heading. Other mode changes are ignored.
 */
package com.jallatro.comtechmap

import android.location.Location
import com.evridor.map3d.MapController
import com.jallatro.comtechmap.ComtechMapWrapper.mapView
import com.jallatro.comtechmap.adapters.Location

class UserScrollGpsModeListener(
        private val userScrollListener: (Pair<Location, Triple<Float, Float, Float>>) -> Unit
) : MapController.OnGpsModeChangedListener {

    override fun onGpsModeChanged(mode: MapController.GPSMode) {
        if (mode == MapController.GPSMode.GPS_MODE_STAND_BY) {
            mapView.controller.cameraPosition.run {
                // The Triple holds zoom level, tilt angle and heading angle, in that order.
                userScrollListener(Pair(position.Location(),
                        Triple(zoomLevel, tiltAngle, headingAngle)))
            }
        }
    }
}
