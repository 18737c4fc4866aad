package evridor.sdk;

/**
 * GeoMath's helpers under the name many callers use.
 */
public class GeoUtils extends GeoMath {
}
