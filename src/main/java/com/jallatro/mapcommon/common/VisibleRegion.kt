package com.jallatro.mapcommon.common

import android.location.Location

/**
 * Represent a visible regionfor mapping purpose and can be
 * represented with lat/lng bounds or by four corners
 */
data class VisibleRegion(
    val northWest: Location,
    val northEast: Location,
    val southWest: Location,
    val southEast: Location
) {
    /**
     * Built from the north-west and south-east corners only.
     */
    fun toLatLng(): LatLngBound {
        return LatLngBound(
            northWest.latitude, northWest.longitude,
            southEast.latitude, southEast.longitude
        )
    }

    /**
     * Listed around the perimeter, not in field order.
     */
    fun toList(): List<Location> {
        return arrayListOf(northWest, northEast, southEast, southWest)
    }
}
