/*
 * Computes distances, headings, offsets and intermediate points between android Locations on a
 * sphere of radius EARTH_RADIUS meters. angleBetween supplies the central angle that
 * computeDistanceBetween scales and interpolate weighs by, and computeOffset and interpolate build
 * their results through at. No state is kept between calls.
 */
package com.jallatro.comtechmap.adapters

import android.location.Location
import kotlin.math.*

/**
 * Great-circle geometry on android Locations (spherical earth); headings in degrees from north, [-180, 180).
 */
class SphericalUtilCoordinates {
    companion object {
        const val EARTH_RADIUS = 6371009.0

        private fun at(lat: Double, lng: Double) = Location("").apply { latitude = lat; longitude = lng }

        /** Central angle between two points, in radians (haversine). */
        fun angleBetween(from: Location, to: Location): Double {
            val lat1 = Math.toRadians(from.latitude); val lat2 = Math.toRadians(to.latitude)
            val h = sin((lat2 - lat1) / 2).pow(2) + cos(lat1) * cos(lat2) * sin(Math.toRadians(to.longitude - from.longitude) / 2).pow(2)
            // Clamping h to 1 keeps rounding from making asin return NaN for nearly antipodal
            // points.
            return 2 * asin(sqrt(min(1.0, h)))
        }

        fun computeDistanceBetween(from: Location, to: Location): Double = angleBetween(from, to) * EARTH_RADIUS

        fun computeHeading(from: Location, to: Location): Double {
            val lat1 = Math.toRadians(from.latitude); val lat2 = Math.toRadians(to.latitude)
            val dLng = Math.toRadians(to.longitude - from.longitude)
            val h = Math.toDegrees(atan2(sin(dLng) * cos(lat2), cos(lat1) * sin(lat2) - sin(lat1) * cos(lat2) * cos(dLng)))
            // atan2 gives (-180, 180], so due south maps to -180. Example: from (0, 0) to (-1, 0)
            // gives atan2(0, negative) = 180, returned as -180.
            return if (h >= 180.0) h - 360.0 else h
        }

        /** The point [distance] meters from [from] along [heading] degrees. */
        fun computeOffset(from: Location, distance: Double, heading: Double): Location {
            val d = distance / EARTH_RADIUS; val h = Math.toRadians(heading)
            val lat1 = Math.toRadians(from.latitude)
            val lat2 = asin(sin(lat1) * cos(d) + cos(lat1) * sin(d) * cos(h))
            val dLng = atan2(sin(h) * sin(d) * cos(lat1), cos(d) - sin(lat1) * sin(lat2))
            // Adding 540 before % 360 and subtracting 180 wraps longitude into [-180, 180).
            // Example: 181 becomes (721 % 360) - 180 = -179.
            return at(Math.toDegrees(lat2), (from.longitude + Math.toDegrees(dLng) + 540.0) % 360.0 - 180.0)
        }

        /** The point at [fraction] of the great-circle way from [from] to [to]. */
        fun interpolate(from: Location, to: Location, fraction: Double): Location {
            val a = angleBetween(from, to)
            // Near-identical points would make sin(a) almost zero, so the fraction is applied
            // linearly to latitude and longitude instead.
            if (a < 1e-9) return at(from.latitude + fraction * (to.latitude - from.latitude), from.longitude + fraction * (to.longitude - from.longitude))
            // Slerp weights: at fraction 0 they give from, and at 1 they give to.
            val f1 = sin((1 - fraction) * a) / sin(a); val f2 = sin(fraction * a) / sin(a)
            val lat1 = Math.toRadians(from.latitude); val lng1 = Math.toRadians(from.longitude)
            val lat2 = Math.toRadians(to.latitude); val lng2 = Math.toRadians(to.longitude)
            val x = f1 * cos(lat1) * cos(lng1) + f2 * cos(lat2) * cos(lng2)
            val y = f1 * cos(lat1) * sin(lng1) + f2 * cos(lat2) * sin(lng2)
            val z = f1 * sin(lat1) + f2 * sin(lat2)
            return at(Math.toDegrees(atan2(z, sqrt(x * x + y * y))), Math.toDegrees(atan2(y, x)))
        }
    }
}
