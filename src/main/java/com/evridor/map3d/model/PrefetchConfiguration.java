package com.evridor.map3d.model;

/**
 * Class represent prefetch configuration
 */
public class PrefetchConfiguration {
    /**
     * Values are stored exactly as given with no range check, so negative, zero or NaN distances
     * and any zoom level pass through unchanged.
     */
    private double prefetchExtensionLengthMeters;
    private double prefetchExtensionWidthMeters;
    private float zoomLevel;

    /**
     * Construct an instance of PrefetchConfiguration with given parameter
     *
     * @param prefetchExtensionLength The prefetch extension length in meters.
     * @param prefetchExtensionWidth The prefetch extension width in meters.
     * @param zoomLevel The desired zoom level.
     */
    public PrefetchConfiguration(double prefetchExtensionLength, double prefetchExtensionWidth, float zoomLevel) {
        // The parameter names drop the Meters suffix, but the values are in meters, the same as
        // the fields and getters.
        this.prefetchExtensionLengthMeters = prefetchExtensionLength;
        this.prefetchExtensionWidthMeters = prefetchExtensionWidth;
        this.zoomLevel = zoomLevel;
    }

    /**
     * Returns the prefetch extension length of this prefetch configuration.
     * @return The prefetch extension length in meters
     */
    public double getPrefetchExtensionLengthMeters() {
        return prefetchExtensionLengthMeters;
    }

    /**
     * Returns the prefetch extension width of this prefetch configuration.
     * @return The prefetch extension width in meters
     */
    public double getPrefetchExtensionWidthMeters() {
        return prefetchExtensionWidthMeters;
    }

    /**
     * Returns the zoom level
     * @return The zoom level
     */
    public float getZoomLevel() {
        return zoomLevel;
    }

    /**
     * Sets the prefetch extension length of this prefetch configuration.
     * @param prefetchExtensionLength The prefetch extension length in meters
     */
    public void setPrefetchExtensionLengthMeters(double prefetchExtensionLength) {
        // The setters change the object in place, so every holder of a shared configuration sees
        // the new values.
        this.prefetchExtensionLengthMeters = prefetchExtensionLength;
    }

    /**
     * Sets the prefetch extension width of this prefetch configuration
     * @param prefetchExtensionWidth The prefetch extension width in meters
     */
    public void setPrefetchExtensionWidthMeters(double prefetchExtensionWidth) {
        this.prefetchExtensionWidthMeters = prefetchExtensionWidth;
    }

    /**
     * Sets the desired zoom level
     * @param zoomLevel The desired zoom level
     */
    public void setZoomLevel(float zoomLevel) {
        this.zoomLevel = zoomLevel;
    }
}
