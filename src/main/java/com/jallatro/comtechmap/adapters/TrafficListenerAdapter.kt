/*
 * Turns TrafficListener into a base class whose subclasses implement only trafficEventUpdate:
 * trafficChanged and disableTrafficAlerted do nothing, and trafficAlerted logs incident and
 * congestion events before passing every non-null event on.
 */
package com.jallatro.comtechmap.adapters

import android.util.Log

import com.evridor.common.data.TrafficEvent
import com.evridor.common.traffic.TrafficInformation
import com.evridor.navigation.event.listeners.TrafficListener

abstract class TrafficListenerAdapter : TrafficListener {
    val tag: String = TrafficListenerAdapter::class.java.simpleName
    override fun trafficChanged(trafficInformation: TrafficInformation?) {}
    override fun trafficAlerted(trafficEvent: TrafficEvent?) {
        trafficEvent?.let {
            // Other event types are not logged but are still forwarded below.
            when (it.type) {
                TrafficEvent.TYPE_INCIDENT     -> Log.d(tag, "TrafficEvent incident update: ${it.description}, maneuver number ${it.maneuverNumber}")
                TrafficEvent.TYPE_CONGESTION    -> Log.d(tag, "TrafficEvent congestion update: ${it.description}, maneuver number ${it.maneuverNumber}")
            }
        }
        // A null event is dropped without reaching trafficEventUpdate.
        trafficEvent?.let { trafficEventUpdate(it) }
    }
    override fun disableTrafficAlerted() {}
    abstract fun trafficEventUpdate(trafficEvent: TrafficEvent)
}
