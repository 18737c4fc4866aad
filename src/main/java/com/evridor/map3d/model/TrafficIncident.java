package com.evridor.map3d.model;

import com.evridor.common.data.Coordinates;

/**
 * Class represents traffic incident
 */
public class TrafficIncident {
	/**
	 * There are no setters, so fields keep their constructor values. The Coordinates object is
	 * shared with the caller, not copied.
	 */
	private Coordinates location;

	/**
	 * startTime and endTime are stored as given, and nothing checks that endTime is not before
	 * startTime.
	 */
	private long startTime;

	private long endTime;

	private String description;
	
	private String road;

	private String trafficIncidentId;

	/**
	 * Any int is accepted as severity, since no range is enforced here.
	 */
	private int severity;

	/**
	 * Construct an instance of TrafficIncident
	 * @param trafficIncidentId Id of traffic incident
	 * @param severity Severity of traffic incident
	 * @param startTime Time traffic incident is started
	 * @param endTime Time traffic incident is ended
	 * @param description Description
	 * @param road Road affected
	 * @param location Location of traffic incident
	 */
	public TrafficIncident(String trafficIncidentId, int severity, long startTime, long endTime, String description,
	        String road, Coordinates location) {
		// No argument is checked for null, so the getters return whatever was passed in.
		this.trafficIncidentId = trafficIncidentId;
		this.severity = severity;
		this.startTime = startTime;
		this.endTime = endTime;
		this.description = description;
		this.road = road;
		this.location = location;
	}

	/** The public form of an SDK incident (a 2D map traffic pin's place). */
	public TrafficIncident(com.jalnetec.nb.data.TrafficIncident2 t) {
		this(t.getTrafficIncidentId(), t.getSeverity(), t.getStartTime(), t.getEndTime(), t.getDescription(), t.getRoad(),
		        new Coordinates(t.getLatitude(), t.getLongitude()));
	}

	/**
	 * Get description of the incident
	 * 
	 * @return Description of the incident
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * Get the end time
	 * 
	 * @return Traffic incident end time
	 */
	public long getEndTime() {
		return endTime;
	}

	/**
	 * Get location of the incident
	 * 
	 * @return The location of traffic incident
	 */
	public Coordinates getLocation() {
		return location;
	}

	/**
	 * Get affected road
	 * 
	 * @return affected road
	 */
	public String getRoad() {
		return road;
	}

	/**
	 * Get severity of the traffic incident
	 * 
	 * @return Severity of traffic incident
	 */
	public int getSeverity() {
		return severity;
	}

	/**
	 * Get start time
	 * 
	 * @return Traffic incident start time
	 */
	public long getStartTime() {
		return startTime;
	}

	/**
	 * Get Id of incident
	 * 
	 * @return Id of incident
	 */
	public String getTrafficIncidentId() {
		return trafficIncidentId;
	}

}
