package com.evridor.map3d;

/**
 * Settings the map is created with (see MapView.initialize).
 */
public class MapOptions {
    public double defaultLatitude;
    public double defaultLongitude;
    public double defaultTiltAngle;
    public int maximumCachingTileCount;
    public int maximumTileRequestCountPerLayer;
    public int zorderLevel;
    public boolean enableFullScreenAntiAliasing;
    public boolean enableAnisotropicFiltering;
    public boolean cleanMetadataFirst;
    public MapController.FontMagnifierLevel fontMagnifierLevel = MapController.FontMagnifierLevel.FONT_MAGNIFIER_LEVEL_SMALL;
    public String cacheFolder;
    public String resourceFolder;
    public String assetsFolder;
    public String languageCode;
    public boolean smoothMapMovement;
    /**
     * Milliseconds; must be greater than 0.
     */
    public int smoothMapInterval = 50;
}
