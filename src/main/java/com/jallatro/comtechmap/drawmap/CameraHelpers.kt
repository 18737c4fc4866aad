/*
 * Measures distances between Android locations with MapUtils, reports whether a move passes a
 * threshold, and builds a camera that fits a bound, using mapView's measured size and
 * calculateFov.
 */
package com.jallatro.comtechmap.drawmap

import android.location.Location
import android.util.Log

import com.evridor.map.android.MapUtils
import com.evridor.map3d.model.CameraParameters
import com.jallatro.comtechmap.ComtechMapWrapper
import com.evridor.common.data.Coordinates
import com.jallatro.comtechmap.adapters.ComtechLatLngBound
import com.jallatro.comtechmap.adapters.Coordinates
import com.jallatro.mapcommon.common.LatLngBound

fun distanceBetweenLocations(location1: Location, location2: Location): Double {
    val distance = MapUtils.mapDistance(location1.Coordinates(), location2.Coordinates())
    return distance.length
}


/**
 * The listener is called exactly once: with 0 when location2 is null or the truncated distance is
 * under threshHold, else with that distance; e.g. 12.7 m against a threshold of 10 gives 12.
 */
fun OnLocationChangeInMeters(location1: Location, threshHold: Int, location2: Location? = null, thresholdMetListener: (Int) -> Unit) {
    var distance = 0
    when(location2) {
        null -> thresholdMetListener(distance)
        else -> {
            distance = distanceBetweenLocations(location1, location2).toInt()
            // distance > 0 keeps a zero move from counting when threshHold is zero or negative.
            if (distance > 0 && (distance >= threshHold)) {
                Log.d(ComtechMapWrapper.currentScreenName, "OnLocationChangeInMeters currentLocation delta: $distance")
                thresholdMetListener(distance)
            }
            else thresholdMetListener(0)
        }
    }
}

fun getCameraZoomToFitRoute(latLngBound: LatLngBound): CameraParameters {
    // Measured sizes are 0 until mapView has been laid out.
    val height = ComtechMapWrapper.mapView.measuredHeight
    val width = ComtechMapWrapper.mapView.measuredWidth
    return ComtechMapWrapper.mapView.controller.createCameraFactory().createCamera(width, height, calculateFov(width).toFloat(),  latLngBound.ComtechLatLngBound() )
}

// Field of view in degrees for a map of the given width in pixels
fun calculateFov(width: Int): Double {
    // The angle grows with width and stays below 180 degrees, since atan is under 90.
    return Math.toDegrees(Math.atan(width * 156543.034 / 2.0 / 1.118608E8) * 2.0)
}
