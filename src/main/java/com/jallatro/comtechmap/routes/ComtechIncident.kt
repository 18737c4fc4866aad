/*
 * Wraps a traffic event as an incident with id -1 and no autoplay, using the prefix as the
 * description when one is given.
 */
package com.jallatro.comtechmap.routes

import com.evridor.common.data.TrafficEvent
import com.jallatro.mapcommon.common.incident.Incident

class ComtechIncident(
    val trafficEvent: TrafficEvent, var prefix: String? = null) : Incident() {

    init {
        id = -1
        description = if (prefix != null) prefix else trafficEvent.description
        autoPlayAudio = false
    }
}
