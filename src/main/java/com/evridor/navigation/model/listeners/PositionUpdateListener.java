package com.evridor.navigation.model.listeners;

import com.evridor.common.data.Coordinates;

/** Each position update: the maneuver's remaining delay, distance and time, the position, speed, heading and the trip's remainders. */
public interface PositionUpdateListener {
    void positionUpdateListener(int maneuverRemainingDelay, double maneuverRemainingDistance, int maneuverRemainingTime,
            Coordinates coordinates, double speed, int heading, int tripRemainingDelay, double tripRemainingDistance,
            int tripRemainingTime);
}
