package com.evridor.navigation.data;

/** The lanes to take at the next maneuver. */
public interface LaneInformation {
}
