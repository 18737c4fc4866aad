package com.jalnetec.nb.navigation.internal;

import evridor.sdk.CameraGeometry;
import evridor.sdk.ConfigLog;
import evridor.sdk.GeoMath;
import evridor.sdk.Maneuver;
import evridor.sdk.MathUtil;
import evridor.sdk.SegmentProjector;
import com.jalnetec.nb.data.Place2;
import com.jalnetec.nb.data.Polyline2;

/**
 * Util class for clipping an object in geographical coordinates.
 * Supports 3D frustum and a 2D polygon clipping against the view port.
 * Set up the viewport using setViewport().
 */
public abstract class AbstractGeoClipper
{
    /**
     * Fixed capacity of every shared buffer. addProjectedPoint and the clipping code never check
     * it, so more than 500 points throws ArrayIndexOutOfBoundsException.
     */
    private static final int MAX_POINTS = 500;

    /**
     * Counters and buffers are static, so every instance shares them and only one projection or
     * clip can be in progress at a time.
     */
    protected static int pointCount = 0;
    protected static int clippedCount = 0;

    /**
     * Bit flags combined into a clip kind: one axis bit, optionally with CLIP_INVERT.
     */
    protected static final int CLIP_X = 1;
    protected static final int CLIP_Y = 2;
    protected static final int CLIP_Z = 4;
    protected static final int CLIP_INVERT = 8;  // Inverts the comparison of a clip test.
    protected static final int CLIP_FLAG_16 = 16;

    /* The max screen position that is rendered */
    static private double minXBound;
    static private double maxXBound;
    static private double minYBound;
    static private double maxYBound;

    protected static double[] pointsX;
    protected static double[] pointsY;
    protected static double[] pointsZ;

    protected static double[] outX;
    protected static double[] outY;
    protected static double[] outZ;

    static
    {
        pointsX = new double[MAX_POINTS];
        pointsY = new double[MAX_POINTS];
        pointsZ = new double[MAX_POINTS];

        outX = new double[MAX_POINTS];
        outY = new double[MAX_POINTS];
        outZ = new double[MAX_POINTS];
    }

    // Cached data for distance projection calculations
    private static final double[] segmentLength = new double[1];
    private static final double[] distanceOut = new double[1];
    private static final double[] latBuf = new double[1];
    private static final double[] lonBuf = new double[1];
    private static double[] lastLat = new double[1];
    private static double[] lastLon = new double[1];

    // Projection matrix used to render the vector
    protected static RouteMetrics projection = new RouteMetrics();

    // Reference to the engine of the caller to access the next command and waypoint
    protected NavContext renderContext;

    // Reference point subtracted from every point before it is projected
    protected double centerX;
    protected double centerY;

    protected double cornersA[] = {0, 0, 0, 0};
    protected double cornersB[] = {0, 0, 0, 0};

    /* Zeroes the used part of the shared point buffers. */
    public static void resetBuffers()
    {
        // Only the used entries are zeroed. pointCount and clippedCount keep their values.
        int i;

        for (i = 0; i < pointCount; i++)
            pointsX[i] = pointsY[i] = pointsZ[i] = 0.0;

        for (i = 0; i < clippedCount; i++)
            outX[i] = outY[i] = outZ[i] = 0.0;
    }

    /*
     * Check if any of the points from start to end is beyond a range on the Z axis.
     * - returns 1 if a point is beyond the range, else 0.
     */
    private final int hasZBeyondRange(int start, int end, boolean isInverted, double range) {
        int i;
        boolean beyond;

        for (i = start; i < end; i++) {
            if (isInverted) beyond = pointsZ[i] >= range;
            else beyond = pointsZ[i] <= range;
            if (beyond) return 1;
        }
        return 0;
    }

    /*
     * Check if there are any points beyond a plane with slope "range" on the X-axis.
     * - returns 1 if any of the points is beyond the plane.
     * - returns 0 if all points are in front of the plane.
     */
    private final int hasXBeyond(int end, boolean inverted, double range)
    {
        int i;
        boolean isbeyond;

        for (i = 0; i < end; i++) {
            // The range is a slope, so the boundary is the plane x = z * range. With range 1, a
            // point at z = 10 is compared against x = 10.
            if (inverted) isbeyond = pointsX[i] > pointsZ[i] * range;
            else isbeyond = pointsX[i] < pointsZ[i] * range;
            if (isbeyond) return 1;
        }

        return 0;
    }

    /*
     * Check if there are any points beyond a plane with slope "range" on the Y-axis.
     * - returns 1 if any of the points is beyond the plane.
     * - returns 0 if all points are in front of the plane.
     */
    private final int hasYBeyond(int end, boolean inverted, double range)
    {
        int i;
        boolean isbeyond;

        for (i = 0; i < end; i++) {
            if (inverted) isbeyond = pointsY[i] > pointsZ[i] * range;
            else isbeyond = pointsY[i] < pointsZ[i] * range;
            if (isbeyond) return 1;
        }

        return 0;
    }

    /*
     * Transforms a point to camera view and appends it to the point buffers.
     * The point is moved relative to the center, scaled, offset by the camera
     * and then rotated by the rotation and pitch of the projection.
     */
    private final void addProjectedPoint(double lon, double lat) {
        double deltaX, deltaY, x1, y1, z1, xt;

        deltaX = lon - centerX;
        deltaY = lat - centerY;

        x1 = deltaX * projection.metersScale + projection.offsetX;

        // The camera is placed above the plane
        y1 = -projection.cameraHeight;

        z1 = deltaY * projection.metersScale + projection.offsetY;

        // Rotate around the vertical axis
        xt = projection.cosRotation * z1 + projection.sinRotation * x1;

        // Rotate by the pitch
        pointsX[pointCount] = projection.cosRotation * x1 - projection.sinRotation * z1;
        pointsY[pointCount] = projection.sinPitch * xt + projection.cosPitch * y1;
        pointsZ[pointCount] = projection.cosPitch * xt - projection.sinPitch * y1;

        pointCount++;
    }

    protected static void plotLatLon(double lon, double lat) {
        double[] lat2 = {0.0}, lon2 = {0.0};
        GeoMath.toLatLon(lon, lat, lat2, lon2);
        ConfigLog.writePrefetchWindow(lat2[0], lon2[0], -999.0, -999.0, -999.0, -999.0);
    }

    /**
     * Updates the shared projection from its pitch, rotation and camera offset,
     * and the screen bounds from the viewport.
     */
    public void updateProjection()
    {
        // Setup up direction of the camera using the viewport
        projection.sinPitch = Math.sin(Math.toRadians(-projection.pitch));
        projection.cosPitch = Math.cos(Math.toRadians(-projection.pitch));
        projection.sinRotation = Math.sin(Math.toRadians(-projection.rotation));
        projection.cosRotation = Math.cos(Math.toRadians(-projection.rotation));
        projection.offsetX = projection.sinRotation * projection.cameraOffset;
        projection.offsetY = projection.cosRotation * projection.cameraOffset;

        // The bounds are tangents compared with x / z and y / z, not pixel positions. A 90 degree
        // field of view gives maxYBound 1.
        maxXBound = viewport.getHalfFovTan();
        minXBound = -maxXBound;
        maxYBound = Math.tan(Math.toRadians(projection.fieldOfView / 2));
        minYBound = -maxYBound;
    }

    /**
     * Walks back from the end of the road of the maneuver by the given distance and
     * measures the line of sight distance from the last visited road point to the
     * start location of the maneuver, or to the waypoint for command type 3.
     *
     * @return the measured distance, 0 if the given distance is not positive
     */
    protected final double measureAlongRoute(Maneuver info, double fraction) {
        // fraction is a distance in the same unit as the segment lengths, consumed from the end of
        // the road backwards.
        if (fraction <= 0) return 0;
        Polyline2 polyline = info.getRoad();
        // Starts at the second-to-last point. Roads with one or two points skip the loop.
        int i = polyline.getPointCount() - 2;
        double[] lat0 = new double[1];
        double[] lon0 = new double[1];

        // Without inner points the first point of the road is used
        if (i <= 0) {
            polyline.getSegment(0, lat0, lon0, segmentLength, distanceOut);
        }

        double prevX = 0;
        double prevY = 0;

        // Start from the end point of the road
        if (i > 0) {
            polyline.getSegment(i + 1, latBuf, lonBuf, segmentLength, distanceOut);
            GeoMath.toMercator(latBuf[0], lonBuf[0], lastLat, lastLon);
            prevX = lastLat[0];
            prevY = lastLon[0];
        }

        // Find the segment that the remaining distance ends in
        while (i > 0 && fraction > 0) {
            polyline.getSegment(i, latBuf, lonBuf, segmentLength, distanceOut);
            lat0[0] = latBuf[0];
            lon0[0] = lonBuf[0];
            // Decremented before the checks, so after the loop i is one below the last visited
            // segment. The fallback reads that segment.
            i--;

            GeoMath.toMercator(latBuf[0], lonBuf[0], lastLat, lastLon);
            if (fraction > segmentLength[0]) {
                fraction -= segmentLength[0];
                prevX = lastLat[0];
                prevY = lastLon[0];
                continue;
            }
            // Skips zero-length segments so the ratio below never divides by zero.
            if (segmentLength[0] == 0) {
                continue;
            }

            SegmentProjector v1 = new SegmentProjector();
            SegmentProjector v2 = new SegmentProjector();
            SegmentProjector p = new SegmentProjector();

            v1.set(prevX, prevY, 0);
            v2.set(lastLat[0], lastLon[0], 0);

            // Interpolate along the segment
            SegmentProjector.subtract(p, v2, v1);
            SegmentProjector.scale(p, p, fraction / segmentLength[0]);
            SegmentProjector.add(v2, v1, p);

            // Convert back to geographical coordinates
            GeoMath.toLatLon(v2.x, v2.y, latBuf, lonBuf);
            lat0[0] = latBuf[0];
            lon0[0] = lonBuf[0];
            break;
        }

        double lat1 = 0;
        double lon1 = 0;

        // renderContext must be set, since destroy clears it. The waypoint is read even when it is
        // not used.
        Place2 waypoint = renderContext.getRoute().getEndPoint();

        // For command type 3 the distance is measured to the waypoint location instead
        if (CommandKinds.getCommandType(info.getCommand()) == 3) {
            lat1 = waypoint.getLocation().getLatitude();
            lon1 = waypoint.getLocation().getLongitude();

            GeoMath.losDistance(lat0[0], lon0[0], lat1, lon1, distanceOut);
        } else {
            lat1 = info.getStartLocation().lat;
            lon1 = info.getStartLocation().lon;

            GeoMath.losDistance(lat0[0], lon0[0], lat1, lon1, distanceOut);
        }

        // -999 marks a failed measurement; take the distance stored with the road point
        if (distanceOut[0] == -999) {
            // The null arguments ask only for the stored distance.
            polyline.getSegment(i, null, null, null, distanceOut);
        }

        return distanceOut[0];
    }

    /**
     * Appends the point on edge index0 to index1 where the chosen axis equals range. For example,
     * x0 = 2, x1 = 6 and range 4 give scale 0.5, the midpoint. If the axis does not change along
     * the edge, scale stays 0 and index0 is copied.
     */
    protected void addIntersection(int index0, int index1, int inKind, double range)
    {
        double xrange, yrange, zrange, scale;

        xrange = pointsX[index1] - pointsX[index0];
        yrange = pointsY[index1] - pointsY[index0];
        zrange = pointsZ[index1] - pointsZ[index0];

        scale = 0;
        // Same axis priority as isPointBeyond: X, then Y, then Z. CLIP_INVERT has no effect here.
        if ((inKind & CLIP_X) != 0) {
            if (xrange != 0) scale = (range - pointsX[index0]) / xrange;
        } else if ((inKind & CLIP_Y) != 0) {
            if (yrange != 0) scale = (range - pointsY[index0]) / yrange;
        } else if ((inKind & CLIP_Z) != 0) {
           if (zrange != 0) scale = (range - pointsZ[index0]) / zrange;
        }

        outX[clippedCount] = pointsX[index0] + xrange * scale;
        outY[clippedCount] = pointsY[index0] + yrange * scale;
        outZ[clippedCount++] = pointsZ[index0] + zrange * scale;
    }

    public abstract void render(NavContext renderContext, DrawCommand command);
    protected CameraGeometry viewport;

    /**
     * Subclasses can override this method to perform additional operations on setting new viewport
     * @param viewport - new viewport data
     */
    public void setViewport(CameraGeometry viewport) {
        this.viewport = viewport;
    }

    /**
     * Only the lowest axis bit set in inKind is tested. The comparison includes the limit. Without
     * an axis bit this always returns false.
     */
    protected final boolean isPointBeyond(int index, int inKind, double range)
    {
        boolean  isbeyond = false;

        if ((inKind & CLIP_X) != 0) {
            isbeyond = (inKind & CLIP_INVERT) != 0 ?
           	pointsX[index] >= range :
           	pointsX[index] <= range;
        } else if ((inKind & CLIP_Y) != 0) {
            isbeyond = (inKind & CLIP_INVERT) != 0 ?
           	pointsY[index] >= range :
           	pointsY[index] <= range;
        } else if ((inKind & CLIP_Z) != 0) {
            isbeyond = (inKind & CLIP_INVERT) != 0 ?
           	pointsZ[index] >= range :
           	pointsZ[index] <= range;
        }

        return isbeyond;
    }

    protected final void configureCamera(double angle)
    {
        // Calculate optimal settings for the projection matrix.
        projection.cameraHeight = viewport.getCameraHeight();
        // After updateProjection negates it, this gives sinPitch 1 and cosPitch 0.
        projection.pitch = -90;
        projection.rotation = -angle;

        // Camera offset derived from the field of view
        projection.cameraOffset = -projection.cameraHeight * Math.tan(Math.toRadians(projection.fieldOfView / 2));
        projection.cameraOffset = -projection.cameraOffset / 3;
    }

    /**
     * The static buffers and projection remain. lastLat and lastLon are shared, so clearing them
     * affects every instance.
     */
    public void destroy() {
        viewport = null;
        renderContext = null;
        cornersA = null;
        cornersB = null;
        lastLat[0] = 0;
        lastLon[0] = 0;
    }

    public void reset()
    {
    }

    /**
     * Clips the polygon in the point buffers against one plane, keeping the side where
     * isPointBeyond is true. The output goes to the out buffers and the input points are left
     * unchanged. Starting i at the last point makes the closing edge from the last point to the
     * first take part. With no points the result is false.
     */
    protected boolean clipPolygon(int clippingKind, double limit) {
        int i, j;

        i = pointCount - 1;
        // Restarts output at index 0, overwriting the previous clip result.
        clippedCount = 0;

        for (j = 0; j < pointCount; j++) {
            if (isPointBeyond(j, clippingKind, limit)) {
                if (isPointBeyond(i, clippingKind, limit)) {
                    outX[clippedCount] = pointsX[j];
                    outY[clippedCount] = pointsY[j];
                    outZ[clippedCount++] = pointsZ[j];
                } else {
                    addIntersection(i, j, clippingKind, limit);
                    outX[clippedCount] = pointsX[j];
                    outY[clippedCount] = pointsY[j];
                    outZ[clippedCount++] = pointsZ[j];
                }
            } else if (isPointBeyond(i, clippingKind, limit)){
                addIntersection(i, j, clippingKind, limit);
            }
            // i trails j, so each step handles the edge from i to j.
            i = j;
        }

        return clippedCount >= 2;
    }

    protected final void configureProjection(double latitude, double aspect)
    {
        projection.aspectRatio = aspect;

        // Scale factor with respect to the current latitude position
        projection.latitudeCos = Math.cos(Math.toRadians(latitude));
        // The scale follows the cosine of the latitude; at 60 degrees it is half the equator
        // value.
        projection.metersScale = projection.latitudeCos * 6.3661977236758135E6;

        // Field of view in degrees
        projection.fieldOfView = Math.toDegrees(MathUtil.atan(projection.aspectRatio * viewport.getHalfFovTan()) * 2);
    }

    /**
     * Projects the four tile corners, overwriting the point buffers from index 0. Each of the six
     * tests only needs some corner to hit it, and different corners may satisfy different tests.
     */
    protected final boolean isBoxVisible(int tileX, int tileY, int zoomLevel) { // returns true if visible.
        pointCount = 0;
        addProjectedPoint(GeoMath.tileToLon(tileX, 0, zoomLevel),                 GeoMath.tileToLat(tileY, 0, zoomLevel));
        addProjectedPoint(GeoMath.tileToLon(tileX, 1, zoomLevel),                 GeoMath.tileToLat(tileY, 0, zoomLevel));
        addProjectedPoint(GeoMath.tileToLon(tileX, 1, zoomLevel),                 GeoMath.tileToLat(tileY, 1, zoomLevel));
        addProjectedPoint(GeoMath.tileToLon(tileX, 0, zoomLevel),                 GeoMath.tileToLat(tileY, 1, zoomLevel));

        int zAboveDist  = hasZBeyondRange(0, pointCount, true,  viewport.getZoomLevel()) > 0 ? 1 : 0,
            zBelowDist  = hasZBeyondRange(0, pointCount, false, viewport.getRenderDistance()) > 0 ? 1 : 0;
        int xInverted   = hasXBeyond(pointCount, true,  minXBound) > 0 ? 1 : 0,
            xNonInverted= hasXBeyond(pointCount, false, maxXBound) > 0 ? 1 : 0;
        int yInverted   = hasYBeyond(pointCount, true,  minYBound) > 0 ? 1 : 0,
            yNonInverted= hasYBeyond(pointCount, false, maxYBound) > 0 ? 1 : 0;

        // at least one corner must be hitting every test.
        return (
                zAboveDist != 0 && zBelowDist != 0 &&
                xInverted != 0 && xNonInverted != 0 &&
                yInverted != 0 && yNonInverted != 0
        );

    }

    /**
     * Needs fieldOfView from configureProjection. The altitude must be at least the camera height,
     * or the square root is NaN; altitude 5 with height 3 gives radius 4.
     */
    protected final void configureFrustum(double latitude, double altitude)
    {
        projection.cameraHeight = viewport.getCameraHeight();

        // Angle of the camera for the current altitude
        double radius = Math.sqrt(altitude * altitude - projection.cameraHeight * projection.cameraHeight);
        double alpha = MathUtil.atan(projection.cameraHeight / radius);
        double beta = Math.PI / 2 - alpha - Math.toRadians(projection.fieldOfView);

        // Camera offset along the view direction
        projection.cameraOffset = projection.cameraHeight * Math.tan(beta + Math.toRadians(projection.fieldOfView * 2 / 3));

        // The pitch goes from the FOV downwards
        projection.pitch = -(Math.toDegrees(alpha) + projection.fieldOfView / 2);
        projection.rotation = -latitude;
    }
}
