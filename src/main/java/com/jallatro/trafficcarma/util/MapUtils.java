/*
 * Map helpers: route status colors, flow line width per zoom, pixels-per-meter conversions at a
 * latitude and zoom, Spherical Mercator scaling of coordinates, PNG encoding of bitmaps, and the
 * shortest distance from a location to a polygon's edges. Instance methods read context,
 * routeUtils and the color fields, so those must be set first; the static methods need none of
 * them.
 */
package com.jallatro.trafficcarma.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.location.Location;

import com.jallatro.comtechmap.adapters.PolyUtilLocation;
import com.jallatro.mapcommon.common.routes.RouteStatus;

import java.io.ByteArrayOutputStream;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MapUtils {
    private static Logger log = LoggerFactory.getLogger(MapUtils.class);

    private final static int SCREEN_DENSITY_FACTOR = 160; // See DisplayMetrics
    private final static int TILE_SIZE_DP = 256;
    private final static int EARTH_CIRCUMFERENCE_METERS = 40075000;

    /**
     * Clamping to this bound makes the projected y run from -180 to 180, keeping the projected map
     * square.
     */
    private final static double MIN_LATITUDE = -85.0511287798;
    private final static double MAX_LATITUDE = 85.0511287798;

    protected Context context;

    protected int defaultColor;

    protected int warnColor;

    protected int dangerColor;

    protected int successColor;

    protected int clusterColor;

    protected RouteUtils routeUtils;

    protected ApplicationProperties properties;

    protected void afterInject() {

    }

    public byte[] bitmapToByteArray(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument has no effect on the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);

        return stream.toByteArray();
    }

    public int getStatusColor(Float percentage) {
        // The percentage is first mapped to a RouteStatus by routeUtils, then to a color.
        return getStatusColor(routeUtils.getStatus(percentage));
    }

    public int getStatusColor(RouteStatus status) {
        // A null status gives defaultColor without logging; an unlisted status logs a warning and
        // also gives defaultColor.
        if (status == null) {
            return defaultColor;
        }

        switch (status) {
            case WARNING:
                return warnColor;
            case DANGER:
                return dangerColor;
            case SUCCESS:
                return successColor;
            case CLUSTER:
                return clusterColor;
            default:
                log.warn("An unexpected route state was provided");
                return defaultColor;
        }
    }

    public static float getFlowLineWidth(int zoom) {
        float power = 0.006f;
        // Width grows exponentially with zoom above a floor of 5: zoom 6 gives 5.006, zoom 16
        // gives 1024 * 0.006 + 5 = 11.144.
        return (float) (Math.pow(2, zoom - 6) * power + 5);
    }

    // Maps latitude (-90 to 90) to a Spherical Mercator y value in degrees (-inf to inf)
    private double latitudeToSphericalMercator(double latitude) {
        return Math.toDegrees(Math.log(Math.tan(Math.toRadians(latitude + 90) / 2)));
    }

    // Inverse of latitudeToSphericalMercator
    private double toLatitudeFromSphericalMercator(double y) {
        return Math.toDegrees(Math.atan(Math.exp(Math.toRadians(y))) * 2) - 90;
    }

    /**
     * The result spans 0 to 360 for any input latitude; latitude 0 maps to 180.
     */
    private double scaleLatitudeToSphericalMercator(double latitude) {
        // Make sure latitude is within the maximum range;
        // Spherical Mercator is not fit for the top and bottom
        if (latitude < MIN_LATITUDE) {
            latitude = MIN_LATITUDE;
        } else if (latitude > MAX_LATITUDE) {
            latitude = MAX_LATITUDE;
        }

        // Shift the projected latitude by 180
        return 180.0 + latitudeToSphericalMercator(latitude);
    }

    private double scaleLongitudeToSphericalMercator(double longitude) {
        // Map longitude to a positive value:
        // -180 to 180 -> 0 to 360
        return 180.0 + longitude;
    }

    public double getPixelsPerMeter(double latitude, double zoom) {
        double dpi = context.getResources().getDisplayMetrics().densityDpi;
        // A 256 dp tile in physical pixels: densityDpi 320 gives 256 * 2 = 512.
        double tileSize = (TILE_SIZE_DP * (dpi / (double) SCREEN_DENSITY_FACTOR));
        double numOfTiles = Math.pow(2, zoom);

        // Pixels per tile divided by meters per tile at this latitude: at latitude 0, zoom 10 and
        // 512-pixel tiles, 40075000 / 1024 = 39135.7 m per tile, so about 0.0131 px per meter.
        return (tileSize / ((EARTH_CIRCUMFERENCE_METERS * Math.cos(Math.toRadians(latitude))) / numOfTiles));
    }

    public double getMetersPerPixel(double latitude, double zoom) {
        double dpi = context.getResources().getDisplayMetrics().densityDpi;
        double tileSize = (TILE_SIZE_DP * (dpi / (double) SCREEN_DENSITY_FACTOR));
        double numOfTiles = Math.pow(2, zoom);

        // Reciprocal of getPixelsPerMeter; the same example gives about 76.4 meters per pixel.
        return ((EARTH_CIRCUMFERENCE_METERS * Math.cos(Math.toRadians(latitude))) / numOfTiles) / tileSize;
    }

    public static double shortestDistanceFromPolygonEdge(Location point, List<Location> polygon) {
        // Stays -1 when the polygon has fewer than two points, which callers must treat as no
        // result.
        double shortestDistance = -1;

        if (polygon.size() >= 2) {
            boolean isClosed = PolyUtilLocation.Companion.isClosedPolygon(polygon);
            // remainder is 1 for an odd point count: with three closed points A, B, C the loop
            // checks AB and BC and the extra check adds CA, while four points get only the three
            // consecutive segments.
            int remainder = polygon.size() % 2;

            // The loop measures every segment between consecutive points. With an odd point count
            // the segment from the last point back to the first is also checked for a closed polygon.
            for (int i = 0; i < polygon.size() - 1; i++) {
                double distance = PolyUtilLocation.Companion.distanceToLine(point, polygon.get(i), polygon.get(i + 1));

                if (shortestDistance == -1 || distance < shortestDistance) {
                    shortestDistance = distance;
                }
            }

            if (remainder > 0 && isClosed) {
                double distance = PolyUtilLocation.Companion.distanceToLine(point, polygon.get(polygon.size() - 1), polygon.get(0));

                // The loop ran at least once here, so shortestDistance already holds a real
                // distance and can be compared directly.
                if (distance < shortestDistance) {
                    return distance;
                }
            }
        }

        return shortestDistance;
    }
}
