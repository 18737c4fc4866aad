package evridor.sdk;

/**
 * LocationItem is the base class for stored locations.
 */
public abstract class LocationItem {

    public static final int TYPE_PRIMARY = 0;
    public static final int TYPE_SECONDARY = 1;
    
    /**
     * -999 lies outside every valid latitude and longitude, so a coordinate equal to it means no
     * value has been set.
     */
    public static final double UNSET_VALUE = -999.0d;
    
    protected double latitude = UNSET_VALUE;
    
    protected double longitude = UNSET_VALUE;
    
    protected String label;
    
    /**
     * -1 matches neither TYPE_PRIMARY nor TYPE_SECONDARY and marks a type not yet set. setType
     * accepts any int.
     */
    protected int type = -1;
    
    public abstract String getKey();
    
    public abstract byte[] getData();
    
    public abstract void setData(byte[] bytes);
    
    /**
     * Returns the latitude.
     * @return The latitude.
     */
    public double getLatitude() {
        return latitude;
    }
    
    /**
     * Returns the longitude.
     * @return The Longitude.
     */
    public double getLongitude() {
        return longitude;    
    }
    
    /**
     * Returns the label. 
     * @return The Label.
     */
    public String getLabel() {
        return label;
    }
    
    /**
     * Sets the latitude.
     * 
     * @param latitude The Latitude.
     */
    public void setLatitude(double latitude) {
        // There is no range check; any double, including UNSET_VALUE, is stored as given.
        this.latitude = latitude;
    }
    
    /**
     * Sets the longitude.
     * 
     * @param longitude The Longitude.
     */
    public void setLongitude(double longitude) {
        this.longitude = longitude;    
    }
    
    /**
     * Sets the label. 
     * 
     * @param label The Label.
     */
    public void setLabel(String label) {
        this.label = label;
    }
    
    /**
     * Returns the type, Primary or Secondary.
     * 
     * @return The type.
     */
    public int getType() {
        return type;
    }

    /**
     * Sets the type, Primary or Secondary.
     * 
     * @param type The type.
     */
    public void setType(int type) {
        this.type = type;
    }
}
