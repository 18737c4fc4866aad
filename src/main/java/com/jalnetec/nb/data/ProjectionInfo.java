package com.jalnetec.nb.data;

/**
 * Defines a projection interface for the calculation of regions in geo coordinates for
 * different map projections.
 * 
 *
 */
public interface ProjectionInfo {
    /**
     * Defines a mercator projection
     */
    public static final String PROJECTION_MERCATOR = "mercator";

    /**
     * Defines a transverse mercator projection
     */
    public static final String PROJECTION_TRANSVERSE_MERCATOR = "transverse-mercator";

    /**
     * Defines a universal transverse mercator projection
     */
    public static final String PROJECTION_UTM = "universal-transverse-mercator";

    /**
     * Defines a web mercator projection
     */    
    public static final String PROJECTION_WEB_MERCATOR = "web-mercator";
    
    /**
     * Defines a WGS 84 datum
     */
    public static final String DATUM_WGS84 = "WGS84";

    /**
     * Defines a NAD83 datum
     */
    public static final String DATUM_NAD83 = "D_North_American_1983";
    
    /**
     * Returns a projection defined in the package.
     * 
     * @return a projection name string.
     */
    public String getProjectionName();

    /**
     * Returns a "false easting" defined in the package.
     * 
     * @return false easting.
     */
    public double getFalseEasting();

    /**
     * Returns a "false northing" defined in the package. 
     * 
     * @return false northing.
     */
    public double getFalseNorthing();

    /**
     * Returns a "central meridian" defined in the package. 
     * 
     * @return central meridian.
     */
    public double getCentralMeridian();

    /**
     * Returns a "origin latitude" defined in the package. 
     * 
     * @return origin latitude.
     */
    public double getOriginLatitude();

    /**
     * Returns a "scale factor" defined in the package. 
     * 
     * @return scale factor.
     */
    public double getScaleFactor();

    /**
     * Returns a "standard parallel" defined in the package. 
     * 
     * @return standard parallel.
     */
    public double getStandardParallel();

    /**
     * Returns a "datum" defined in the package. 
     * 
     * @return datum name string.
     */
    public String getDatumName();
}
