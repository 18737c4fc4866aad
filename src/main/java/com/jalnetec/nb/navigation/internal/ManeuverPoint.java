package com.jalnetec.nb.navigation.internal;

import com.jalnetec.nb.data.SpeedCamera;

/**
 * This entity class contains the details of a maneuver point: the route and step indices,
 * the kind, the position, the range and the speed camera.
 */
public class ManeuverPoint {
    private int routeIndex;
    private int stepIndex;
    private int kind;
    private double latitude;
    private double longitude;
    private double altitude;
    private double rangeStart;
    private double rangeEnd;
    private SpeedCamera edge;

    /**
     * A new point starts in the cleared state, not with Java defaults.
     */
    public ManeuverPoint() {
        clear();
    } // endproc ManeuverPoint.


    /**
     * Get the route index.
     *
     * @return route index
     */
    public int getRouteIndex() {
        return routeIndex;
    } // endproc getRouteIndex.


    /**
     * Get the maneuver kind.
     *
     * @return maneuver kind
     */
    public int getKind() {
        return kind;
    } // endproc getKind.


    /**
     * Get step index.
     *
     * @return step index
     */
    public int getStepIndex() {
        return stepIndex;
    } // endproc getStepIndex.


    /**
     * Get latitude.
     *
     * @return latitude
     */
    public double getLatitude() {
        return latitude;
    } // endproc getLatitude.


    /**
     * Get longitude.
     *
     * @return longitude
     */
    public double getLongitude() {
        return longitude;
    } // endproc getLongitude.


    /**
     * Get altitude.
     *
     * @return altitude
     */
    public double getAltitude() {
        return altitude;
    } // endproc getAltitude.


    /**
     * Get speed camera edge.
     *
     * @return speed camera
     */
    public SpeedCamera getEdge() {
        return edge;
    } // endproc getEdge.

    public void setEdge(SpeedCamera edge) {
        this.edge = edge;
    } // endproc setEdge.

    /**
     * Set the latitude.
     *
     * @param lat the new latitude
     */

    public void setLatitude(double lat) {
        latitude = lat;
    } // endproc setLatitude.


    /**
     * Set the longitude.
     *
     * @param lng the new longitude
     */

    public void setLongitude(double lng) {
        longitude = lng;
    } // endproc setLongitude.


    /**
     * Set the altitude.
     *
     * @param alt the new altitude
     */

    public void setAltitude(double alt) {
        altitude = alt;
    } // endproc setAltitude.

    /**
     * Copies every field. The SpeedCamera reference is shared, not duplicated, and otherMp must be
     * non-null.
     */
    public void copyFrom(ManeuverPoint otherMp) {
        routeIndex = otherMp.routeIndex;
        stepIndex = otherMp.stepIndex;
        kind = otherMp.kind;
        latitude = otherMp.latitude;
        longitude = otherMp.longitude;
        altitude = otherMp.altitude;
        rangeStart = otherMp.rangeStart;
        rangeEnd = otherMp.rangeEnd;
        edge = otherMp.edge;
    } // endfunc copyFrom.

    /**
     * Clear the current values.
     */

    public void clear() {
        // Indices of -1 mean no route or step. Kind falls back to 0 and the speed camera to null.
        routeIndex = -1;
        stepIndex = -1;
        kind = 0;
        // Position fields fall back to -1.0. Altitude here uses -1.0, while PositionFix uses
        // -999.0, so sentinel checks cannot be shared between the classes.
        latitude = -1.0;
        longitude = -1.0;
        altitude = -1.0;
        // Both range ends fall back to -999.0, not -1.0.
        rangeStart = -999.0;
        rangeEnd = -999.0;
        edge = null;
    } // endproc clear.


    public void setRouteIndex(int ri) {
        routeIndex = ri;
    }


    public void setKind(int k) {
        kind = k;
    }


    public void setStepIndex(int index) {
        stepIndex = index;
    }

    /**
     * Gets the rangeStart value for the maneuver.
     *
     * @return the rangeStart value for the maneuver.
     */
    public double getRangeStart() {
        return rangeStart;
    }

    /**
     * Gets the rangeEnd value for the maneuver.
     *
     * @return the rangeEnd value for the maneuver.
     */
    public double getRangeEnd() {
        return rangeEnd;
    }

    public void setRangeStart(double rangeStart) {
        this.rangeStart = rangeStart;
    }

    public void setRangeEnd(double rangeEnd) {
        this.rangeEnd = rangeEnd;
    }
} // endclass ManeuverPoint.
