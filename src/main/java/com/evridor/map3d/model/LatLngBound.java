package com.evridor.map3d.model;

/**
 * Geographic bounding box given by its top-left and bottom-right corners.
 */
public class LatLngBound {
    public double topLeftLatitude;
    public double topLeftLongitude;
    public double bottomRightLatitude;
    public double bottomRightLongitude;
}
