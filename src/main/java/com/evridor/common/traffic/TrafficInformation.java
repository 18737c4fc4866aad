package com.evridor.common.traffic;

import com.evridor.common.data.TrafficEvent;

import java.util.List;

/** The traffic on the route: its events in route order. */
public interface TrafficInformation {
    List<TrafficEvent> getTrafficEvents();
}
