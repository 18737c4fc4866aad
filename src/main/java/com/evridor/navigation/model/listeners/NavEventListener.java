package com.evridor.navigation.model.listeners;

import com.evridor.common.data.TrafficEvent;
import com.evridor.common.traffic.TrafficInformation;
import com.evridor.navigation.data.LaneInformation;
import com.evridor.navigation.data.RoadSignInformation;
import com.evridor.navigation.data.SpecialRegionInformation;
import com.evridor.navigation.data.SpeedLimitInformation;

/** One navigation event: the mask of what changed and the current information of each kind. */
public interface NavEventListener {
    void navEventListener(int eventMask, LaneInformation laneInformation, RoadSignInformation roadSignInformation,
            SpeedLimitInformation speedLimitInformation, SpecialRegionInformation specialRegionInformation,
            TrafficEvent trafficEvent, TrafficInformation trafficInformation);
}
