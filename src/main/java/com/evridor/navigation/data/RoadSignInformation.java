package com.evridor.navigation.data;

/** The road sign to show ahead of a highway maneuver. */
public interface RoadSignInformation {
    String signInformation();
}
