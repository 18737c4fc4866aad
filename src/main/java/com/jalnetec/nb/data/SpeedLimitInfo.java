package com.jalnetec.nb.data;

/** A speed-limit zone on the route (implemented by SpeedLimitRegion). */
public interface SpeedLimitInfo {
    double getSpeedLimit();
    String getZoneType();
}
