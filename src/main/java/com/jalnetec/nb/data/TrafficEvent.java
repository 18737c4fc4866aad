package com.jalnetec.nb.data;

import com.jalnetec.nb.internal.data.TrafficRegion;

/**
 * A traffic event ahead on the route: either a congestion region (with the position of the turn
 * point of its maneuver) or an incident. The public com.evridor.common.data.TrafficEvent wraps it.
 */
public class TrafficEvent {
    public static final byte TYPE_INCIDENT = 0;
    public static final byte TYPE_CONGESTION = 1;

    private final TrafficRegion congestion;
    private final GeoPoint2 position;
    private final TrafficIncident2 incident;

    public TrafficEvent(TrafficRegion congestion, GeoPoint2 position) {
        this.congestion = congestion;
        this.position = position;
        this.incident = null;
    }

    public TrafficEvent(TrafficIncident2 incident) {
        this.congestion = null;
        this.position = null;
        this.incident = incident;
    }

    public byte getType() { return congestion != null ? TYPE_CONGESTION : TYPE_INCIDENT; }
    public GeoPoint2 getPosition() { return position; }

    /** Metres from the trip start; an incident on the route carries it in its latitude field (TrafficProcessor). */
    public double getStartFromTrip() { return congestion != null ? congestion.getStartFromTrip() : incident.getLatitude(); }

    public double getLength() { return congestion != null ? congestion.getLength() : 0; }

    public int getSeverity() { return congestion != null ? congestion.getCongestionSeverity() : incident.getSeverity(); }

    public String getDescription() { return incident != null ? incident.getDescription() : null; }

    /** The maneuver a congestion region lies on; an incident record names none (-1). */
    public int getManeuverNumber() { return congestion != null ? congestion.getManeuverNumber() : -1; }
}
