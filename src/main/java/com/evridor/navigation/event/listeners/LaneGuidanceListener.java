package com.evridor.navigation.event.listeners;

import com.evridor.navigation.data.LaneInformation;

/** Told the lane guidance to show, and when to stop showing it. */
public interface LaneGuidanceListener {
    void laneInformation(LaneInformation laneInformation);

    void disableLaneInformation();
}
