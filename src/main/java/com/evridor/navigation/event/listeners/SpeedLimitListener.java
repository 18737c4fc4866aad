package com.evridor.navigation.event.listeners;

import com.evridor.navigation.data.SpeedLimitInformation;

/** Told the speed limit to show, and when to stop showing it. */
public interface SpeedLimitListener {
    void speedLimit(SpeedLimitInformation speedLimit);

    void disableSpeedLimit();
}
