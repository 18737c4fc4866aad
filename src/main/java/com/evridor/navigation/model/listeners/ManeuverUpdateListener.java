package com.evridor.navigation.model.listeners;

import com.evridor.common.data.Coordinates;
import com.evridor.common.data.ManeuverList;

/** Each maneuver update: the road names, exit, turn image, maneuver point and type, stack image and the maneuvers. */
public interface ManeuverUpdateListener {
    void maneuverUpdateListener(String currentRoadPrimaryName, String currentRoadSecondaryName, String maneuverExitNumber,
            String maneuverImageId, Coordinates maneuverPoint, String maneuverType, String nextRoadPrimaryName,
            String nextRoadSecondaryName, String maneuverStackTurnImageTTF, ManeuverList maneuvers);
}
