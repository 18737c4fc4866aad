/*
 * Keeps a latitude/longitude box that widens to take in points, with sentinel defaults meaning no
 * point yet. The top-left fields hold the minimum latitude and longitude and the bottom-right
 * fields the maximum, updated through min and max in include. hasLocation reports whether the
 * sentinels have been replaced, and getCenterLocation returns the midpoint.
 */
package com.jallatro.mapcommon.common

import android.location.Location
import kotlin.math.max
import kotlin.math.min

// Bounding box that grows to include points; the default values mark a bound with no location yet
data class LatLngBound(
    var topLeftLatitude: Double = Double.MIN_VALUE,
    var topLeftLongitude: Double = Double.MIN_VALUE,
    var bottomRightLatitude: Double = Double.MAX_VALUE,
    var bottomRightLongitude: Double = Double.MAX_VALUE
) {
    /**
     * Midpoint of each range, e.g. latitudes 10..14 and longitudes 20..30 give a centre at (12,
     * 25).
     */
    fun getCenterLocation(): Location =
        Location("").apply {
            latitude = topLeftLatitude + (bottomRightLatitude - topLeftLatitude) / 2
            longitude = topLeftLongitude + (bottomRightLongitude - topLeftLongitude) / 2
        }

    fun include(point: Location): LatLngBound {
        // in case of initial
        if (topLeftLatitude == Double.MIN_VALUE
            && topLeftLongitude == Double.MIN_VALUE
            && bottomRightLatitude == Double.MAX_VALUE
            && bottomRightLongitude == Double.MAX_VALUE
        ) {
            topLeftLatitude = point.latitude
            bottomRightLatitude = point.latitude
            topLeftLongitude = point.longitude
            bottomRightLongitude = point.longitude
        }
        val newTopLeftLatitude = min(topLeftLatitude, point.latitude)
        val newBottomRightLatitude = max(bottomRightLatitude, point.latitude)
        val newTopLeftLongitude = min(topLeftLongitude, point.longitude)
        val newBottomRightLongitude = max(bottomRightLongitude, point.longitude)
        topLeftLatitude = newTopLeftLatitude
        topLeftLongitude = newTopLeftLongitude
        bottomRightLatitude = newBottomRightLatitude
        bottomRightLongitude = newBottomRightLongitude
        return this
    }

    fun include(coordinates: List<Location>): LatLngBound {
        // An empty list leaves the bound unchanged; otherwise the box is reset to the first point,
        // dropping whatever it held before.
        if (coordinates.isNotEmpty()) {
            coordinates[0].also { start ->
                topLeftLatitude = start.latitude
                bottomRightLatitude = start.latitude
                topLeftLongitude = start.longitude
                bottomRightLongitude = start.longitude
            }
            (1..coordinates.lastIndex).forEach { include(coordinates[it]) }
        }
        return this
    }

    /**
     * True only when none of the four fields still equals its sentinel.
     */
    fun hasLocation(): Boolean = topLeftLatitude != Double.MIN_VALUE
            && bottomRightLatitude != Double.MAX_VALUE
            && topLeftLongitude != Double.MIN_VALUE
            && bottomRightLongitude != Double.MAX_VALUE
}
