package com.jalnetec.nb.data;

/**
 * A traffic incident found by a search, with its distance from the search origin.
 */
public class TrafficIncidentResult extends SearchResult {

    protected TrafficIncident2 incident;

    public TrafficIncidentResult(TrafficIncident2 place, double distance) {
        super(place, distance);
        this.incident = place;
    }

    public TrafficIncident2 getIncident() {
        return incident;
    }
}
