package com.evridor.navigation.event.listeners;

import com.evridor.navigation.data.RoadSignInformation;

/** Told the road sign to show, and when to stop showing it. */
public interface RoadSignListener {
    void roadSign(RoadSignInformation roadSign);

    void disableRoadSign();
}
