package com.evridor.appsupport.auth;

import evridor.sdk.ContentDescriptor;

/**
 * Represents a feature supported by the server.
 *
 * <p>
 * Use <code>AuthResponseAddFeatures.getTokenIndex</code> to get a token index value. Use this token index value to
 * access features from from <code>AuthResponseListFeatures.getFeature(int)</code> and
 * <code>AuthResponseAddFeatures.getFeature(int)</code>
 *
 * @see AuthResponse
 */
public class Feature {
    /**
     * Indicates cached map license Type.
     *
     */
    public static final String TYPE_M = "m";

    /**
     * Indicates no License Type.
     *
     */
    public static final String TYPE_N = "n";

    /**
     * Indicates Named pointy place license Type.
     *
     */
    public static final String TYPE_D = "d";

    /**
     * Indicates the "w" license Type.
     *
     */
    public static final String TYPE_W = "w";

    /**
     * Indicates dynamic route overview map license Type.
     *
     */
    public static final String TYPE_R = "r";

    /**
     * Indicates cached Traffic flow license Type.
     *
     */
    public static final String TYPE_T = "t";

    /**
     * Every getter reads from this descriptor; no values are copied at construction.
     */
    private ContentDescriptor nativeFeature;

    /**
     * Initializes the feature.
     *
     * @param nativeFeature
     *        - a feature
     */
    public Feature(Object nativeFeature) {
        // The parameter type is Object, but it is cast at once. Any other type throws
        // ClassCastException here. A null passes the cast and then fails on the first getter call.
        this.nativeFeature = (ContentDescriptor) nativeFeature;
    }

    /**
     * Gets the feature end date.
     *
     * @return feature end date
     */
    public int getEndDate() {
        return nativeFeature.getEndDate();
    }

    /**
     * Gets the feature name string.
     *
     * @return feature name, possible values include "motion".
     */
    public String getName() {
        return nativeFeature.getName();
    }

    /**
     * Gets the feature enabled region array.
     *
     * @return a string array in which each element is in special format, e.g. 'US00 or 'world'.
     */
    public String[] getRegions() {
        return nativeFeature.getRegions();
    }

    /**
     * Gets the feature type that indicates feature usage.
     *
     * @return feature type, one of <code>TYPE_M</code>, <code>TYPE_N</code>, <code>TYPE_D</code>,
     *         <code>TYPE_W</code>,<code>TYPE_R</code>, <code>TYPE_T</code>.
     */
    public String getType() {
        // The value comes from the native descriptor. Compare it with the TYPE_ constants using
        // equals, not ==.
        return nativeFeature.getType();
    }

    /**
     * Checks if the feature belongs to an external application.
     *
     * @return true if the feature is for an external application, otherwise false
     */
    public boolean isExternalApp() {
        return nativeFeature.isExternalApp();
    }
}
