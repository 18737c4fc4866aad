/*
 * Turns one routing result into the app's route model. The constructor copies name, description,
 * distance, times, status, incident count, polyline points and bounding corners from
 * RouteInformation, then calls updateSegments to build per-maneuver segments. Later updateSegments
 * calls splice a new maneuver list in after the segments already passed. copy rebuilds from the
 * same RouteInformation but keeps the current segments.
 */
package com.jallatro.comtechmap.routes

import android.location.Location
import com.evridor.common.data.ManeuverList
import com.evridor.common.data.TrafficEvent
import com.evridor.common.route.RouteInformation
import com.jallatro.comtechmap.adapters.Location
import com.jallatro.comtechmap.adapters.init
import com.jallatro.mapcommon.common.routes.Distance
import com.jallatro.mapcommon.common.routes.MyRoute
import com.jallatro.mapcommon.common.routes.Place
import com.jallatro.mapcommon.common.routes.RouteStatus

open class MyComtechRoute : MyRoute{

    companion object {
        /**
         * Grades delay as the share of totalTime left after it, truncated to an int: delay 2 and
         * totalTime 10 give 80, SUCCESS; 3 gives 70, WARNING; 6 gives 40, DANGER. Anything under
         * 25, negative results included, falls through to CLUSTER.
         */
        fun getRouteStatus(delay : Float, totalTime: Float) : RouteStatus {
            val percentage = ((1f - delay/totalTime)*100).toInt()
            if(80 <= percentage && Integer.MAX_VALUE >= percentage){
                return RouteStatus.SUCCESS
            }
            if(50 <= percentage && 80 > percentage){
                return RouteStatus.WARNING
            }
            if(25 <= percentage && 50 > percentage){
                return RouteStatus.DANGER
            }

            return RouteStatus.CLUSTER
        }
    }

    val routeInformation: RouteInformation
    val tcRouteID: Int
    val startPlace: Place

    @JvmOverloads
    constructor(routeInformation: RouteInformation, tcRouteID: Int = 0, startPlace: Place, endPlace: Place){
        this.routeInformation = routeInformation
        this.tcRouteID = tcRouteID
        this.startPlace = startPlace

        this.startAddress = startPlace
        this.endAddress = endPlace
        // The name falls back from the primary major-road name to the secondary one, then to the
        // end place's name.
        this.name = if (routeInformation.firstMajorRoadPrimaryName == null) routeInformation.firstMajorRoadSecondaryName else routeInformation.firstMajorRoadPrimaryName
        if(this.name == null){
            this.name = endPlace.name
        }
        
        this.description = routeInformation.routeDescription
        this.distance = Distance()
        this.distance.value = routeInformation.distance.toFloat() // the route's length, m
        this.distance.uom = ""

        this.id = tcRouteID
        this.delay = (routeInformation.delay / 60.0).toFloat()
        this.travelTime = (routeInformation.time / 60.0).toFloat()
        // Delay and time are both divided by 60, and normal time is what remains once the delay is
        // taken out; getRouteStatus grades against this normal time, not the full travel time.
        this.normalTravelTime = this.travelTime - this.delay
        this.routeStatus = getRouteStatus(this.delay, this.normalTravelTime)

        this.incidentCount = routeInformation.trafficEvents.count {
            it.type == TrafficEvent.TYPE_INCIDENT
        }

        this.points =  ArrayList(routeInformation.polyline.size)
        for (coord in routeInformation.polyline){
            points!!.add(Location("").init(coord.latitude, coord.longitude))
        }

        this.boundingCoordinate1 = (routeInformation.boundingBox.point1.Location())
        this.boundingCoordinate2 = (routeInformation.boundingBox.point2.Location())

        updateSegments(routeInformation.maneuverList)

    }

    /**
     * With segments still null, each maneuver becomes a segment whose IDs both equal its index.
     * Otherwise the first currentSegment segments (capped at the list size) are kept, renumbered
     * by position and given a reset incidentID, and the new maneuvers follow keyed from
     * currentSegment on. For 5 segments, currentSegment 2 and 4 maneuvers, keys are 0 to 5. An
     * empty result leaves segments unchanged.
     */
    fun updateSegments(maneuverList: ManeuverList, currentSegment : Int = 0) {
        val newSegments = LinkedHashMap<Int,MyComtechSegment>()

        if (segments == null) {
            var i = 0
            while (i < maneuverList.numberOfManeuvers) {
                val seg = MyComtechSegment(maneuverList.getManeuver(i), i, i)
                newSegments.put(seg.maneuverID, seg)
                i++
            }
        } else {
            // keep prior information and overwrite higher stuff
            val indexToStat = if ((currentSegment >= segments.orEmpty().size)) segments.orEmpty().size else currentSegment

            for (r in 0 until indexToStat) {
                val seg = segments.orEmpty()[r] as MyComtechSegment
                seg.maneuverID = r
                seg.incidentID = Integer.MIN_VALUE

                newSegments.put(seg.maneuverID, seg)
            }

            // Overwrite
            var mI = 0
            while (mI < maneuverList.numberOfManeuvers) {
                val seg = MyComtechSegment(maneuverList.getManeuver(mI), (currentSegment + mI), mI)
                newSegments.put(seg.maneuverID, seg)
                mI++
            }
        }

        if(newSegments.size > 0){
            this.segments = newSegments.toList().map { it.second }.toCollection(ArrayList())
        }

    }

    /**
     * An id of -1 keeps tcRouteID; the segments the constructor builds are then replaced by this
     * route's segments.
     */
    fun copy(id: Int = -1) = MyComtechRoute(this.routeInformation, if(id == -1) this.tcRouteID else id, this.startAddress,this.endAddress).also {
                                                    newObj -> newObj.segments = this.segments
                                                }
}
