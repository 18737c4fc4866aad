/*
 * Splits each guidance update into one callback per field, so a listener reacts only to the values
 * it uses. Times and delays are ints, distances are doubles, and road names come as primary and
 * secondary pairs.
 */
package com.evridor.navigation.event.listeners;

import com.evridor.common.data.Coordinates;
import com.evridor.common.data.ManeuverList;
import com.evridor.common.data.Place;

/** Each guidance update field by field: trip and maneuver remainders, road names, turn images, position. */
public interface NavigationUpdateListener {
    void tripRemainingTime(int time);

    void tripRemainingDelay(int delay);

    void tripRemainingDistance(double distance);

    void currentRoadName(String primaryName, String secondaryName);

    void maneuverExitNumber(String exitNumber);

    void nextRoadName(String primaryName, String secondaryName);

    void maneuverType(String type);

    void maneuverRemainingTime(int time);

    void maneuverRemainingDelay(int delay);

    void maneuverRemainingDistance(double distance);

    /**
     * Position, speed and heading arrive together in one call rather than as separate fields.
     */
    void positionUpdated(Coordinates coordinates, double speed, int heading);

    void maneuverPoint(Coordinates point);

    void maneuverImageId(String imageId);

    void stackTurnImageTTF(String stackImageTTF);

    void updateManeuverList(ManeuverList maneuvers);

    /**
     * Called with the via place the trip has reached.
     */
    void onReachViaPoint(Place via);
}
