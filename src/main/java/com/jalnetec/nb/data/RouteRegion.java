package com.jalnetec.nb.data;

/** A special region along a route: its dataset, sign, image, extent in maneuvers and time window (implemented by RegionDescriptor). */
public interface RouteRegion {
    String getDatasetId();
    String getDescription();
    byte[] getImage();
    int getLength();
    int getRegionId();
    String getType();
    String getVersion();
    String getSignId();
    int getStartManeuverIndex();
    double getStartManeuverOffset();
    int getEndManeuverIndex();
    double getEndManeuverOffset();
    long getNextOccurrenceStartTime();
    long getNextOccurrenceEndTime();
    double getStartPosition();
}
