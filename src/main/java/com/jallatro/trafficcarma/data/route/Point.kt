/*
 * Holds a latitude/longitude pair and gives the geometry helpers that route code uses. A point can
 * be built from two numbers, a comma-separated string or an Android Location. Distance,
 * distance-to-line and interpolation build temporary Location objects for the adapter library,
 * while projection onto a segment and bearing are computed here directly. Equality compares exact
 * doubles, and hashCode is kept in line with it.
 */
package com.jallatro.trafficcarma.data.route

import android.location.Location
import com.jallatro.comtechmap.adapters.PolyUtilLocation
import com.jallatro.comtechmap.adapters.SphericalUtilCoordinates
import com.jallatro.comtechmap.adapters.init
import com.jallatro.trafficcarma.data.DataObject

class Point : DataObject {

    var latitude: Double = 0.0
    var longitude: Double = 0.0

    /**
     * Each call returns a new Location with an empty provider name, so changing the result does
     * not touch this point.
     */
    fun Location(): Location = Location("").init(latitude, longitude)

    constructor()

    constructor(latitude:Double, longitude: Double){
        this.latitude = latitude
        this.longitude = longitude
    }

    /**
     * Expects "lat,lon", so "12.5,-3.25" gives 12.5 and -3.25; input with no comma throws
     * IndexOutOfBoundsException, and a non-numeric part throws NumberFormatException.
     */
    constructor(latLonString: String) {
        var ss = latLonString.split(",")
        latitude = java.lang.Double.parseDouble(ss[0])
        longitude = java.lang.Double.parseDouble(ss[1])
    }

    constructor(location: Location){
        latitude = location.latitude
        longitude = location.longitude
    }

    override fun equals(obj: Any?): Boolean {
        // There is no tolerance, so points that differ by any rounding are not equal.
        val point = obj as? Point ?: return false
        return this.latitude == point.latitude && this.longitude == point.longitude
    }

    override fun hashCode(): Int {
        // Adding 0.0 turns -0.0 into 0.0, which equals treats as the same value.
        return 31 * (latitude + 0.0).hashCode() + (longitude + 0.0).hashCode()
    }

    override fun toString(): String {
        // Prints six decimals using the default locale's number format.
        return java.lang.String.format("%f, %f", latitude, longitude)
    }

    fun distanceTo(point: Location): Double {
        return SphericalUtilCoordinates.computeDistanceBetween(Location("").init(latitude, longitude), Location("").init(point.latitude, point.longitude))
    }

    fun distanceTo(location: Point): Double {
        return distanceTo(Location("").init(location.latitude, location.longitude))
    }

    /**
     * Converts all three points to Location and passes them to the library's point-to-segment
     * distance.
     */
    fun distanceToLine(start: Point, end: Point): Double {
        return PolyUtilLocation.distanceToLine(Location("").init(latitude, longitude), Location("").init(start.latitude, start.longitude), Location("").init(end.latitude, end.longitude))
    }

    /**
     * Projects this point onto the segment from [start] to [end], clamped to the
     * segment's endpoints.
     */
    fun nearestPointOnLine(start: Location, end: Location): Location {
        // Equal endpoints would make the denominator below zero and t NaN, so the start is
        // returned directly.
        if (start.latitude == end.latitude && start.longitude == end.longitude) {
            return start
        }

        val latPoint = Math.toRadians(latitude)
        val lonPoint = Math.toRadians(longitude)
        val lat1 = Math.toRadians(start.latitude)
        val lon1 = Math.toRadians(start.longitude)
        val lat2 = Math.toRadians(end.latitude)
        val lon2 = Math.toRadians(end.longitude)
        val latDiff = lat2 - lat1
        val lonDiff = lon2 - lon1
        // Treats lat/lon as flat plane coordinates; start (0,0), end (0,2) and point (1,1) give t
        // = (0·0 + 1·2)/4 = 0.5, and the result is (0,1).
        val t = ((latPoint - lat1) * latDiff + (lonPoint - lon1) * lonDiff) / (latDiff * latDiff + lonDiff * lonDiff)

        // A t outside 0..1 means the projection falls past an end, so the caller's own endpoint
        // object is returned.
        return if (t <= 0) {
            start
        } else if (t >= 1) {
            end
        } else Location("").init(start.latitude + t * (end.latitude - start.latitude), start.longitude + t * (end.longitude - start.longitude))
    }

    fun interpolateBetween(point: Point, fraction: Double): Point {
        // Interpolates along the great circle, then wraps the resulting Location in a new Point.
        return Point(SphericalUtilCoordinates.interpolate(Location("").init(latitude, longitude), Location("").init(point.latitude, point.longitude), fraction))
    }

    /**
     * Returns the initial heading from this point to another point.
     *
     * @param point the destination point.
     * @return The heading in degrees clockwise from north, in the range [0, 360).
     */
    fun bearingTo(point: Point): Double {
        var lat1 = Math.toRadians(this.latitude)
        val lon1 = Math.toRadians(this.longitude.toDouble())
        val lat2 = Math.toRadians(point.latitude)
        val lon2 = Math.toRadians(point.longitude.toDouble())
        // This is the longitude difference taken straight from degrees; the bearing formula below
        // uses only dLon, lat1 and lat2.
        val dLon = Math.toRadians(point.longitude.toDouble() - this.longitude)
        val y = Math.sin(dLon) * Math.cos(lat2)
        val x = Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1) * Math.cos(lat2) * Math.cos(dLon)
        // atan2 gives -180..180, so for example -90 becomes (270) % 360 = 270.
        return (Math.toDegrees(Math.atan2(y, x)) + 360) % 360
    }

    companion object {
        private const val serialVersionUID = 1L
    }
}
