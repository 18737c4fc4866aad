/*
 * Holds one traffic incident as a Place2 subtype with plain mutable fields: four time stamps,
 * description, road and id text, a position, a delay, flags and int codes. Each value comes in
 * through a setter and is returned unchanged by its getter, with no checks or conversion. Callers
 * fill the object field by field after the implicit no-argument constructor. The public int
 * constants name code values, but the fields store whatever int is passed.
 */
package com.jalnetec.nb.data;

/**
 * TrafficIncident contains traffic incident information.
 * 
 *
 */
public class TrafficIncident2 extends Place2{
    /**
     * Incident kind codes. NO_INCIDENT is -1, and the sequence jumps from OTHER_NEWS at 9 to MISC
     * at 11, so no constant has the value 10.
     */
    public static final int NO_INCIDENT = -1;
    public static final int ACCIDENT = 1;
    public static final int CONGESTION = 2;
    public static final int DISABLED_VEHICLE = 3;
    public static final int ROAD_HAZARD = 4;
    public static final int UNSCHEDULED_CONSTRUCTION = 5;
    public static final int ROAD_CLOSURE = 6;
    public static final int PLANNED_EVENT = 7;
    public static final int MASS_TRANSIT = 8;
    public static final int OTHER_NEWS = 9;
    public static final int MISC = 11;
    /**
     * Severity levels run from SEVERE at 0 to LOW_IMPACT at 3. Values 1 to 3 equal ACCIDENT,
     * CONGESTION and DISABLED_VEHICLE, so an int alone does not tell which group it came from.
     */
    public static final int SEVERE = 0;
    public static final int MAJOR = 1;
    public static final int MINOR = 2;
    public static final int LOW_IMPACT = 3;

    /**
     * Four time stamps, each 0 until its setter runs; nothing checks any ordering between them.
     */
    private long startTime; 
    private long endTime;	
    private long entryTime;
    private long exitTime;

    private String description;
    private String road; 
    private int severity;
    /**
     * Coordinates kept in this class's own fields and returned by getLatitude and getLongitude.
     */
    private double latitude; 
    private double longitude;
    private int delay;
    private boolean active;
    /**
     * Public and without accessors, so other code reads and writes it directly; it starts false
     * and is printed last by toString.
     */
    public boolean visible = false;
    private String trafficIncidentId;
    private int type;
    private int impact;
    private int category;
    
    

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }


    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }


    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }


    public void setEntryTime(long entryTime) {
        this.entryTime = entryTime;
    }


    public void setExitTime(long exitTime) {
        this.exitTime = exitTime;
    }


    public void setActive(boolean active) {
        this.active = active;
    }


    /**
     * Stores any int as given; nothing checks it against the SEVERE to LOW_IMPACT range.
     */
    public void setSeverity(int severity) {
        this.severity = severity;
    }


    public void setDelay(int delay) {
        this.delay = delay;
    }


    public void setImpact(int impact) {
        this.impact = impact;
    }


    public void setCategory(int category) {
        this.category = category;
    }
    


    public void setTrafficIncidentId(String trafficIncidentId) {
        this.trafficIncidentId = trafficIncidentId;
    }


    public void setRoad(String road) {
        this.road = road;
    }


    public String getDescription() {
        return description;
    }


    public long getEndTime() {
        return endTime;
    }


    public long getEntryTime() {
        return entryTime;
    }


    public String getRoad() {
        return road;
    }


    public int getSeverity() {
        return severity;
    }

 		
    public long getStartTime() {
        return startTime;
    }


    public String getTrafficIncidentId() {
        return trafficIncidentId;
    }


    public int getType() {
        return type;
    }


    public void setDescription(String description) {
        this.description = description;
    }


    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }


    public void setType(int type) {
        this.type = type;
    }
    

    @Override
    public String toString(){
        // Builds one space-separated line of road, id, description, severity, latitude, delay and
        // visible after the Incident prefix; a null string field is appended as the text null.
        return new StringBuffer().append("Incident: ")
        .append(road).append(' ')
        .append(trafficIncidentId).append(' ')
        .append(description).append(' ')
        .append(severity).append(' ')
        .append(latitude).append(' ')
        .append(delay).append(' ')
        .append(visible).toString();
    }
    /**
     * Retrieve the exit time
     * 
     * @return long exit time stamp
     */
    public long getExitTime() {
        return exitTime;
    }

    /**
     * Get the Longitude of the incident
     * 
     * @return longitude
     */
    public double getLongitude() {
        return longitude;
    }

    /**
     * Get the Latitude of the incident
     * 
     * @return Latitude
     */
    public double getLatitude() {
        return latitude;
    }

    /**
     * Get delay
     * 
     * @return delay
     */
    public int getDelay() {
        return delay;
    }

    /**
     * Tells whether the incident is active or not.
     * 
     * @return true if active
     */
    public boolean isActive() {
        return active;
    }


    public int getImpact() {
        return impact;
    }


    public int getCategory() {
        return category;
    }
}
