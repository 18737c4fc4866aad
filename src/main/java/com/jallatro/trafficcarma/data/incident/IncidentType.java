/*
 * Fixed incident type names usable as Incident.type. That field is a plain String, so nothing
 * limits it to these values.
 */
package com.jallatro.trafficcarma.data.incident;

public class IncidentType {
    public static final String TRAFFIC_REPORT = "Traffic Report";
    public static final String CONSTRUCTION = "Construction";
    public static final String POLICE = "Police";
    public static final String ACCIDENT = "Accident";
    public static final String WEATHER = "Weather";
    public static final String HAZARD = "Hazard";
    public static final String TRAFFIC_JAM = "Traffic Jam";
}
