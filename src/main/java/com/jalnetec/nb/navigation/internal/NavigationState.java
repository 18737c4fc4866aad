package com.jalnetec.nb.navigation.internal;

import com.jalnetec.nb.data.NavPosition;
import evridor.sdk.ContentBlob;

/**
 * What the guidance engine reports of one trip's state (the QA log's navigation-state record).
 */
public interface NavigationState {
    String getStateName();

    RouteId getRouteInformation();

    int getNavigationMode();

    String getCurrentManeuverCode();

    String getNextManeuverCode();

    double getTripDistance();

    double getTripTime();

    NavPosition getLastPosition();

    long getElapsedTime();

    double getRemainingRouteDistance();

    long getRemainingTime();

    double getHeading();

    double getSpeed();

    double getDistanceToTurn();

    double getTimeToTurn();

    int getStatusCode();

    int getError();

    int getRecalcCount();

    ContentBlob getCurrentContent();

    /** The trip's route as the QA log reads it (its id in hex). */
    interface RouteId {
        String getRouteId();
    }
}
