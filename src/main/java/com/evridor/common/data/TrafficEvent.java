/*
 * Snapshot of an nb traffic event: the constructor copies each field once, so later changes to the
 * nb event do not show here, and the type constants reuse the nb values so getType compares
 * directly against them.
 */
package com.evridor.common.data;

/**
 * A traffic event on the route (congestion or incident), the public view of the engine's
 * com.jalnetec.nb.data.TrafficEvent.
 */
public class TrafficEvent {

    public static final byte TYPE_INCIDENT = com.jalnetec.nb.data.TrafficEvent.TYPE_INCIDENT;
    public static final byte TYPE_CONGESTION = com.jalnetec.nb.data.TrafficEvent.TYPE_CONGESTION;

    private byte type;
    private double startFromTrip;
    private double length;
    private int severity;
    private String description;
    private int maneuverNumber;

    public TrafficEvent(com.jalnetec.nb.data.TrafficEvent event) {
        type = event.getType();
        startFromTrip = event.getStartFromTrip();
        length = event.getLength();
        severity = event.getSeverity();
        description = event.getDescription();
        maneuverNumber = event.getManeuverNumber();
    }

    public byte getType() {
        return type;
    }

    /** Metres from the trip start to where the event begins. */
    public double getStartFromTrip() {
        return startFromTrip;
    }

    public double getLength() {
        return length;
    }

    public int getSeverity() {
        return severity;
    }

    public String getDescription() {
        return description;
    }

    public int getManeuverNumber() {
        return maneuverNumber;
    }

    /**
     * Description and maneuver number are left out, so events differing only in those compare
     * equal.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof TrafficEvent)) {
            return false;
        }
        TrafficEvent e = (TrafficEvent) o;
        return type == e.type && startFromTrip == e.startFromTrip && length == e.length && severity == e.severity;
    }

    @Override
    public int hashCode() {
        // Mixes only the start offset and type, both of which equals compares; the cast applies
        // before the multiply, keeping the low 32 bits, so a start of 0.0 gives bits 0 and a hash
        // equal to the type.
        return (int) Double.doubleToLongBits(startFromTrip) * 31 + type;
    }
}
