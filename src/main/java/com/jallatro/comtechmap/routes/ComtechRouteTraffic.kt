/*
 * Route traffic that starts STALE with zeroed values, is filled by three separate setters, and
 * gets a computed status once time, delay and distance are all set.
 */
package com.jallatro.comtechmap.routes

import com.jallatro.mapcommon.common.routes.RouteStatus
import com.jallatro.mapcommon.common.routes.RouteTraffic

class ComtechRouteTraffic : RouteTraffic() {
    var isTimeSet = false
    var isDelaySet = false
    var isDistanceSet: Boolean = false

    init {
        status = RouteStatus.STALE

        travelTime = 0.0f
        delay = 0.0f
        distance = 0.0
        normalTravelTime = 0.0f

        incidentCount = 0
    }

    fun setTripRemainingDelay(delayTime: Int) {
        this.isDelaySet = true
        // Divides by 60, so 90 becomes 1.5.
        delay = (delayTime / 60.0f)

        updateStatus()
    }

    fun setTripRemainingTime(time: Int) {
        this.isTimeSet = true
        travelTime = (time / 60.0f)
        // Uses whatever delay is set at this moment, so a later delay update leaves this
        // unchanged; 600 with a 2.0 delay gives 10 − 2 = 8.
        normalTravelTime = (travelTime - delay)

        updateStatus()
    }

    fun setTripRemainingDistance(distance: Double) {
        isDistanceSet = true
        // 1000 meters gives about 0.62 miles.
        this.distance = (distance * MILES_PER_METER)

        updateStatus()
    }

    fun updateStatus() {
        if (this.isTimeSet && this.isDelaySet && this.isDistanceSet) {
            status = MyComtechRoute.getRouteStatus(delay, normalTravelTime)
        }
    }

    companion object {
        val MILES_PER_METER = 0.00062137
    }
}
