package com.jallatro.comtechmap.adapters

import android.location.Location
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.min

/**
 * Polygon and polyline tests on android Locations; distances and tolerances in meters. Edges are
 * treated as straight in latitude/longitude, short enough for the geodesic flag not to matter.
 */
class PolyUtilLocation {
    companion object {
        private fun lngDelta(a: Double, b: Double) = (b - a + 540.0) % 360.0 - 180.0

        /** Ray casting: counts the polygon edges crossed eastwards from [point]. */
        fun containsLocation(point: Location, polygon: List<Location>, geodesic: Boolean): Boolean {
            var inside = false
            for (i in polygon.indices) {
                val a = polygon[if (i == 0) polygon.lastIndex else i - 1]; val b = polygon[i]
                if ((a.latitude > point.latitude) != (b.latitude > point.latitude)) {
                    val xa = lngDelta(point.longitude, a.longitude); val xb = lngDelta(point.longitude, b.longitude)
                    if (xa + (point.latitude - a.latitude) * (xb - xa) / (b.latitude - a.latitude) > 0) inside = !inside
                }
            }
            return inside
        }

        /** Distance from [p] to the segment [start]-[end], projected on a plane local to [p]. */
        fun distanceToLine(p: Location, start: Location, end: Location): Double {
            val k = cos(Math.toRadians(p.latitude))
            val sx = lngDelta(p.longitude, start.longitude) * k; val sy = start.latitude - p.latitude
            val ex = lngDelta(p.longitude, end.longitude) * k; val ey = end.latitude - p.latitude
            val len2 = (ex - sx) * (ex - sx) + (ey - sy) * (ey - sy)
            if (len2 == 0.0) return SphericalUtilCoordinates.computeDistanceBetween(p, start)
            val u = max(0.0, min(1.0, -(sx * (ex - sx) + sy * (ey - sy)) / len2))
            val q = Location("").apply { latitude = start.latitude + u * (end.latitude - start.latitude)
                longitude = start.longitude + u * lngDelta(start.longitude, end.longitude) }
            return SphericalUtilCoordinates.computeDistanceBetween(p, q)
        }

        /** True when [point] lies within [tolerance] meters of some segment of [polyline]. */
        fun isLocationOnPath(point: Location, polyline: List<Location>, geodesic: Boolean, tolerance: Double): Boolean {
            if (polyline.size == 1) return SphericalUtilCoordinates.computeDistanceBetween(point, polyline[0]) <= tolerance
            return (0 until polyline.size - 1).any { distanceToLine(point, polyline[it], polyline[it + 1]) <= tolerance }
        }

        fun isClosedPolygon(polygon: List<Location>): Boolean =
            polygon.size > 2 && polygon.first().latitude == polygon.last().latitude && polygon.first().longitude == polygon.last().longitude
    }
}
