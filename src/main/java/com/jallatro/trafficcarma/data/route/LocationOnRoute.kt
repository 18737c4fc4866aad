/*
 * Holds a position matched against a route: the raw location and bearing, plus the segment index,
 * point index, snapped point and distance found on that route. Constructors take a Location or a
 * Point with either a route or a KeyRoute, or copy another instance; the KeyRoute forms also set
 * isKeyRoute. A point at latitude and longitude zero marks "no match", which found, notFound,
 * clear and clearPoint all rely on. The segment and point getters read the route through the
 * stored indices.
 */
package com.jallatro.trafficcarma.data.route

import android.location.Location
import com.jallatro.comtechmap.adapters.SphericalUtilCoordinates
import com.jallatro.comtechmap.adapters.init
import com.jallatro.mapcommon.common.routes.Route
import com.jallatro.mapcommon.common.routes.Segment

class LocationOnRoute {
    /**
     * Left unset by the no-arg constructor, and by copying from such an instance; reading it
     * before assignment throws.
     */
    lateinit var route:Route
    var isKeyRoute: Boolean = false
    var segmentIndex: Int = 0
    var pointIndex: Int = 0
    var location: Location = Location(" ").init(0.0,0.0)
    var bearing: Float = 0.0F
    /**
     * Stays at (0, 0) until a match is found on the route.
     */
    var point: Location = Location(" ").init(0.0,0.0)
    var distance: Float = 0.0F

    constructor()

    constructor(location: Location, bearing: Float, route: Route) {
        this.location = location
        this.route = route
        this.bearing = bearing
    }

    constructor(location: Point, bearing: Float, route: Route) {
        this.bearing = bearing
        this.route = route
        this.location = Location("").init(location.latitude, location.longitude)
    }
    constructor(location: Location, bearing: Float, keyRoute: KeyRoute) {
        this.location = location
        this.bearing = bearing
        saveKeyRoute(keyRoute)
        isKeyRoute = true
    }

    constructor(location: Point, bearing: Float, keyRoute: KeyRoute) {
        this.bearing = bearing
        this.location = Location("").init(location.latitude, location.longitude)
        saveKeyRoute(keyRoute)
        isKeyRoute = true
    }
    private fun saveKeyRoute(keyRoute:KeyRoute){
        val newRoute = object: com.jallatro.trafficcarma.data.route.Route() {
        }
        newRoute.routeStatus = keyRoute.routeStatus
        newRoute.routeStatus = keyRoute.routeStatus
        newRoute.id = keyRoute.id
        newRoute.points = keyRoute.points
        newRoute.name = keyRoute.name
        newRoute.normalTravelTime = keyRoute.normalTravelTime
        newRoute.audioReportUrl = keyRoute.audioReportUrl
        newRoute.audioTranscript = keyRoute.audioTranscript
        newRoute.boundingCoordinate1 = keyRoute.boundingCoordinate1
        newRoute.boundingCoordinate2 = keyRoute.boundingCoordinate2
        route = Route(keyRoute)!!
    }


    /**
     * Location values are written into this instance's own Location through init, but point
     * becomes the source's Location object. Calling clear on either instance therefore resets the
     * point of both.
     */
    constructor(locationOnRoute:LocationOnRoute) {
        copy(locationOnRoute)
    }

    /**
     * Distance is narrowed to Float, and isKeyRoute keeps its false default.
     */
    constructor(locationOnRoute:com.jallatro.mapcommon.common.routes.LocationOnRoute){
        location = locationOnRoute.location
        bearing = locationOnRoute.bearing
        route = locationOnRoute.route
        segmentIndex = locationOnRoute.segmentIndex
        pointIndex = locationOnRoute.pointIndex
        point = locationOnRoute.point
        distance = locationOnRoute.distance.toFloat()
    }

    fun copy(locationOnRoute:LocationOnRoute) {
        location.init(locationOnRoute.location.latitude, locationOnRoute.location.longitude)
        bearing = locationOnRoute.bearing
        if ( locationOnRoute::route.isInitialized ) {
            route = locationOnRoute.route
        }
        segmentIndex = locationOnRoute.segmentIndex
        pointIndex = locationOnRoute.pointIndex
        point = locationOnRoute.point
        distance = locationOnRoute.distance
    }

    /**
     * Resets the match and also the raw location and bearing, but keeps the route and isKeyRoute.
     */
    fun clear() {
        location.init(0.0,0.0)
        bearing = 0.0F
        segmentIndex = 0
        pointIndex = 0
        point.init(0.0, 0.0)
        distance = 0.0F
    }

    /**
     * Drops only the match and keeps location and bearing.
     */
    fun clearPoint() {
        segmentIndex = 0
        pointIndex = 0
        point.latitude = 0.0
        point.longitude = 0.0
        distance = 0.0F
    }

    /**
     * Measures from the matched point, not from the raw location.
     */
    fun distanceTo(toPoint: Location) : Double {
        return SphericalUtilCoordinates.computeDistanceBetween(this.point, toPoint)
    }

    /**
     * Projects point, not location, onto the stretch from start to end. The result is clamped to
     * that stretch, so it never lies beyond either end.
     */
    fun nearestPointOnLine(start: Location, end: Location) : Location {

        // Handle corner cases.
        if ( ( start.latitude == end.latitude ) && ( start.longitude == end.longitude ) ) {
            return start
        }

        var diff1: Double = Math.toRadians(point.latitude)
        var diff2: Double = Math.toRadians(point.longitude)
        val start_lat : Double = Math.toRadians(start.latitude)
        val lat_diff: Double = Math.toRadians(end.latitude) - start_lat
        val start_lon : Double = Math.toRadians(start.longitude)
        val lon_diff : Double = Math.toRadians(end.longitude) - start_lon

        diff1 -= start_lat
        diff2 -= start_lon

        // Get the projection point.
        val projection_factor: Double = (diff1 * lat_diff + diff2 * lon_diff) / (lat_diff * lat_diff + lon_diff * lon_diff )

        // If the factor is less than or equal to zero, the start point is the nearest.
        if ( projection_factor <= 0 ) {
            return start
        } else if ( projection_factor >= 1 ) {
            return end
        }
        // Compute the projection coordinates.
        return Location("").init (
           start.latitude + projection_factor * (end.latitude - start.latitude),
           start.longitude + projection_factor * (end.longitude - start.longitude) )
    }

    fun notFound() : Boolean {
        return ( ( point.latitude == 0.0 ) && ( point.longitude == 0.0 ) )
    }

    /**
     * This is the exact complement of notFound.
     */
    fun found() : Boolean {
        return ( ( point.latitude != 0.0 ) || ( point.longitude != 0.0 ) )
    }

    fun getSegment() : Segment? {
        return route.segments[segmentIndex]
    }

    /**
     * Returns the point at pointIndex, which is the start of the matched stretch.
     */
    fun getPreviousPoint() : Location? {
        val lastPoint = route.segments[segmentIndex].points[pointIndex]
        return lastPoint?.let {
            Location("").init(it.latitude, it.longitude)
        }
    }

    /**
     * Reads pointIndex + 1, so the current point must not be the last one in its segment.
     */
    fun getNextPoint() : Location? {
        val nextPoint = route.segments[segmentIndex].points[pointIndex + 1]
        return nextPoint?.let{
            Location("").init(it.latitude, it.longitude)
        }
    }
}
