/*
 * Gathers remaining delay, time and distance for a route, dividing the times by 60 and converting
 * distance with MILES_PER_METER. Each setter raises its flag, stores the converted value and calls
 * updateStatus. The STALE status set in init stays until all three values have been reported. The
 * setters may arrive in any order, because normal travel time is recomputed by whichever of delay
 * or time comes second.
 */
package com.jallatro.trafficcarma.data.route

import com.jallatro.comtechmap.routes.MyComtechRoute
import com.jallatro.mapcommon.common.routes.RouteStatus
import com.jallatro.mapcommon.common.routes.RouteTraffic

class ComtechRouteTraffic : RouteTraffic() {
    var isDistanceSet: Boolean = false
    var isTimeSet: Boolean = false
    var isDelaySet: Boolean = false

    init {
        this.status = RouteStatus.STALE
        this.travelTime = 0.0F
        this.delay = 0.0F
        this.distance = 0.0
        this.normalTravelTime = 0.0F
        this.incidentCount = 0
    }

    fun setTripRemainingDelay(delayTime: Int) {
        isDelaySet = true
        // For example, 300 becomes 5.0.
        delay = delayTime / 60.0F
        if (isTimeSet) {
            // With travelTime 20.0 and delay 5.0, normalTravelTime becomes 15.0.
            normalTravelTime = travelTime - delay
        }
        updateStatus()
    }

    fun setTripRemainingTime(time: Int) {
        isTimeSet = true
        travelTime = time / 60.0F
        // Uses the current delay; normal time is recomputed whenever the delay is reported again.
        normalTravelTime = travelTime - delay
        updateStatus()
    }

    fun setTripRemainingDistance(distance: Double) {
        isDistanceSet = true
        this.distance = distance * MILES_PER_METER
        updateStatus()
    }

    fun updateStatus() {
        if (isDelaySet && isTimeSet && isDistanceSet) {
            // The status is derived only from delay and normal travel time; distance is needed
            // just to open this gate.
            status = MyComtechRoute.getRouteStatus(delay, normalTravelTime)
        }
    }

    companion object {
        var MILES_PER_METER: Double = 0.00062137
            private set
    }
}
