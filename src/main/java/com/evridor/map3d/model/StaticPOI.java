package com.evridor.map3d.model;

/**
 * Class represents a StaticPOI reference. 
 */
public class StaticPOI {
    /**
     * All fields are final and set once, so an instance never changes after construction. Null
     * values are not rejected.
     */
    private final String id;
    private final double latitude;
    private final double longitude;
    private final String name;
    
    /**
     * Constructs a StaticPOI object.
     * @param id The id.
     * @param name The name.
     * @param latitude The latitude in degrees.
     * @param longitude The longitude in degrees.
     */
    public StaticPOI(String id, String name, double latitude, double longitude) {
        // The argument order is id, name, latitude, longitude, which differs from the field order.
        // Swapping the two doubles still compiles without any error.
        this.id = id;
        this.name = name;
        this.latitude = latitude;
        this.longitude = longitude;
    }
    
    /**
     * Returns the StaticPOI id.
     * @return The id
     */
    public String getId() {
        return id;
    }

    /**
     * Returns the StaticPOI latitude.
     * @return The latitude.
     */
    public double getLatitude() {
        return latitude;
    }
    
    /**
     * Returns the StaticPOI longitude.
     * @return The longitude.
     */
    public double getLongitude() {
        return longitude;
    }
    
    /**
     * Returns the StaticPOI name.
     * @return The name.
     */
    public String getName() {
        return name;
    }

}
