/*
 * Wraps an Incident so it can be identified through IIdentifiable, using the incident's integer
 * id.
 */
package com.jallatro.trafficcarma.data.route

import com.jallatro.mapcommon.common.incident.Incident
import com.jallatro.trafficcarma.data.IIdentifiable

data class IncidentIdent(val incident: Incident) : IIdentifiable<Int> {
    override fun getId(): Int {
        return incident.id
    }
}
