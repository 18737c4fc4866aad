package com.jalnetec.nb.navigation.internal;

/**
 * The clipper's camera projection parameters (AbstractGeoClipper): plain fields, every one starts at 0.0.
 */
class RouteMetrics {

    double cameraHeight;
    double cameraOffset;
    double fieldOfView;
    double aspectRatio;
    double pitch;
    double sinPitch;
    double cosPitch;
    double rotation;
    double sinRotation;
    double cosRotation;
    double latitudeCos;
    double metersScale;
    double offsetX;
    double offsetY;
}
