package com.evridor.navigation.event.listeners;

import com.evridor.common.data.TrafficEvent;
import com.evridor.common.traffic.TrafficInformation;

/** Told of the traffic event ahead (and when none applies) and of changed route traffic. */
public interface TrafficListener {
    void trafficAlerted(TrafficEvent trafficEvent);

    void disableTrafficAlerted();

    void trafficChanged(TrafficInformation trafficInformation);
}
