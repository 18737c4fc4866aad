/*
 * Two callbacks, each passing a collection of incidents that came into range or went out of range.
 */
package com.jallatro.trafficcarma.data.iface;

import com.jallatro.mapcommon.common.incident.Incident;

import java.util.Collection;

public interface IInRangeIncidentObserver {
    void onIncidentsInRange(Collection<Incident> incidents);

    void onIncidentsOutOfRange(Collection<Incident> incidents);
}
