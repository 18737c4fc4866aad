/*
 * Turns one maneuver into a route segment: its polyline becomes points, its incident events become
 * ComtechIncident objects, and its time, delay, speed, description and distance fill the segment's
 * fields. updateIncidents then grows or clears the incident list, and copy rebuilds the segment
 * from the same maneuver while keeping the current incidents.
 */
package com.jallatro.comtechmap.routes

import android.location.Location
import com.evridor.common.data.Maneuver
import com.evridor.common.data.TrafficEvent
import com.jallatro.comtechmap.adapters.init
import com.jallatro.mapcommon.common.routes.Distance
import com.jallatro.mapcommon.common.routes.MyRouteSegment

class MyComtechSegment : MyRouteSegment {
    val maneuver : Maneuver
    override var maneuverID = 0
    var incidentID = Integer.MIN_VALUE

    @JvmOverloads
    constructor(maneuver: Maneuver, maneuverID : Int, incidentID : Int = Integer.MIN_VALUE) : super() {
        this.maneuver = maneuver
        this.maneuverID = maneuverID
        this.incidentID = incidentID

        points = ArrayList()
        for (coordinates in maneuver.polyline) {
            points!!.add(Location("").init(coordinates.latitude,coordinates.longitude))
        }
        // The maneuver's incident events are the initial incidents; updateIncidents later adds
        // to them or clears them.
        this.incidents = this.maneuver.trafficEvents.filter {
            it.type == TrafficEvent.TYPE_INCIDENT
        }.map { ComtechIncident(it) }
        this.incidentCount = this.incidents.size

        //Default values
        this.travelTime = (maneuver.time / 60.0).toFloat()
        val trafficDelay = (maneuver.trafficDelay / 60.0).toFloat()
        this.normalTravelTime = this.travelTime - trafficDelay
        this.routeStatus = MyComtechRoute.getRouteStatus(trafficDelay,this.normalTravelTime)
        this.travelTime = this.normalTravelTime + (maneuver.trafficDelay / 60.0).toFloat()
        this.speedPercent = maneuver.speed.toFloat()
        this.description = maneuver.description
        this.instruction = this.description
        this.duration = "Duration--text needed"
        this.distance = Distance()
        this.distance?.value = maneuver.distance.toFloat()
    }

    /**
     * A non-null incident is appended to a new list holding the existing ones, so the count grows
     * by one; calling with no argument sets incidents to null and the count to 0.
     */
    fun updateIncidents(comtechIncident: ComtechIncident? = null){
        if(comtechIncident != null){
            val newIncidents = ArrayList<com.jallatro.mapcommon.common.incident.Incident>()
            if(this.incidents != null){
                newIncidents.addAll(this.incidents.orEmpty())
            }

            newIncidents.add(comtechIncident)

            this.incidents = newIncidents
            this.incidentCount = newIncidents.size
        }
        else{
            this.incidents = null
            this.incidentCount = 0
        }
    }


    fun copy() : MyComtechSegment {
        // Incidents added through updateIncidents carry over, and the count is recomputed from
        // them, 0 when null.
        return MyComtechSegment(this.maneuver, this.maneuverID, this.incidentID).also { newObj ->
            newObj.incidents = this.incidents
            newObj.incidentCount = newObj.incidents?.size ?: 0
        }
    }
}
