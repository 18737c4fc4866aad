package com.evridor.common;

/**
 * This class represents the build version.
 */
public class LTKVersion {
    
    /** The location toolkit version. */ 
    public static final int LOCATION_KIT=1;

    /** The MapKitVersion version. */
    public static final int MAP_KIT=1;
    
    /** The API version. */
    public static final String API="4.1.23";

    /** The build number. */
    public static final String BUILD="530";
    
}
