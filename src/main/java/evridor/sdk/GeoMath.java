/*
 * Converts between latitude/longitude in degrees, spherical Mercator coordinates in radians
 * limited to [-π, π] on each axis, integer map tiles and screen pixels, and also computes
 * spherical bearings, distances and destination points. Most conversions pass through toMercator
 * and toLatLon: the tile routines split the Mercator square into 2^zoom tiles per axis, and the
 * screen routines turn Mercator offsets into meters through EARTH_RADIUS_FACTOR times the cosine
 * of latitude and then into pixels through metersPerPixel. Results are mostly written into arrays
 * the caller allocates, rather than returned. No state is kept between calls. The private wrap and
 * clamp helpers keep angles inside the ranges the formulas expect.
 */
package evridor.sdk;

public class GeoMath {
    static final double EPSILON = 1.0E-15D;

    /**
     * Same value as the literal that turns meter offsets into degrees of latitude in
     * computeHeadingOffset and computeRotatedOffset.
     */
    public static final double METERS_PER_DEGREE = 111319.5D;

    public static final int TILE_BITS = 2;

    public static final double METERS_PER_GRADE = 111111.11111111111D;

    /**
     * Meters per radian of arc: destinationPoint and computeLatLonBounds divide meters by it to
     * get angles, and the screen routines multiply Mercator offsets by it times cos(latitude) to
     * get ground meters.
     */
    public static final double EARTH_RADIUS_FACTOR = 6.3661977236758135E06D;

    /** Latitude limit in radians used for the Mercator projection. */
    static final double MERCATOR_LAT_LIMIT = 1.5533430342749537D;

    public static final double TWO_PI = 6.283185307179586D;

    /**
     * Protected rather than private: every member is static, but subclasses can still call this
     * constructor.
     */
    protected GeoMath() {
    }

    /**
     * Remainder that takes the sign of modulus, unlike %. With modulus 2π, -1 gives 2π - 1, which
     * lets destinationPoint shift by π, reduce, and shift back into [-π, π).
     */
    private static double floorMod(double value, double modulus) {
        return value - modulus * Math.floor(value / modulus);
    }

    /**
     * Returns the Mercator X in radians, not degrees, of a point inside a column of tiles. The
     * shift reads as 1 << (zoom - 1) because subtraction binds tighter, so the 2^zoom columns
     * split [-π, π] evenly. At zoom 1, tile 1 with offset 0.5 gives (1.5 - 1) * π = π/2.
     */
    public static final double tileToLon(int tile, double offset, int zoom) {
        double scale = 1 << zoom - 1;
        return ((tile + offset) / scale - 1.0D) * 3.141592653589793D;
    }

    /**
     * Meters per pixel at which 2.2 times the larger of the fix's accuracy and distance fits
     * across the shorter screen side. On 480x800 with a larger value of 100 m this gives 220 / 480
     * ≈ 0.458.
     */
    public static double computeScaleForFix(int width, int height, LocationFix fix) {
        return 2.2D * Math.max(fix.getHorizontalAccuracy(), fix.getDistance()) / Math.min(width, height);
    }

    /**
     * Writes a box of side distance meters around the point, in degrees: index 0 holds latitudes
     * (north in northWest, south in southEast) and index 1 holds longitudes (west and east).
     * Latitude is clipped at ±90 instead of wrapping over the pole.
     */
    public static void computeLatLonBounds(double latitude, double longitude, double distance, double[] northWest, double[] southEast) {
        double latRad = Math.toRadians(latitude);
        double lonRad = Math.toRadians(longitude);
        double halfAngle = distance / 2.0D / EARTH_RADIUS_FACTOR;
        double north = Math.toDegrees(latRad + halfAngle);
        if (north > 90.0D)
            north = 90.0D;
        double south = Math.toDegrees(latRad - halfAngle);
        if (south < -90.0D)
            south = -90.0D;
        northWest[0] = north;
        southEast[0] = south;
        // Longitude goes into [0, 2π) so that wrapOnce can fold values above π back to negatives:
        // -10° becomes about 6.109 rad and comes back near -10°. Across 180° the west edge can
        // exceed the east edge: at 179° with a 2° half angle, west is 177° and east is -179°.
        lonRad = wrapTo2Pi(lonRad);
        double west = Math.toDegrees(wrapOnce(lonRad - halfAngle));
        double east = Math.toDegrees(wrapOnce(lonRad + halfAngle));
        northWest[1] = west;
        southEast[1] = east;
    }

    /**
     * Projects degrees to Mercator, then picks the tile holding the point, writing index 0 of each
     * output array.
     */
    public static final void latLonToTile(double latitude, double longitude, int zoom, int[] tileX, int[] tileY) {
        double[] mercatorX = new double[1];
        double[] mercatorY = new double[1];
        toMercator(latitude, longitude, mercatorX, mercatorY);
        latLonToTileAt(mercatorX[0], mercatorY[0], zoom, tileX, tileY, 0);
    }

    /**
     * Inverse of tileToLatLon, truncated to a tile index. At zoom 2 (scale 2), x = -π/2 and y = 0
     * give tileX = (-0.5 + 1) * 2 = 1 and tileY = (1 - 0) * 2 = 2. Rows count southward because Y
     * is subtracted from 1.
     */
    public static final void latLonToTileAt(double mercatorX, double mercatorY, int zoom, int[] tileX, int[] tileY, int index) {
        double scale = 1 << zoom - 1;
        tileX[index] = (int) ((mercatorX / 3.141592653589793D + 1.0D) * scale);
        tileY[index] = (int) ((1.0D - mercatorY / 3.141592653589793D) * scale);
    }

    /**
     * Moves distance meters from the start along bearing degrees on a sphere, writing latitude to
     * result[0] and longitude to result[1] in degrees. A null result does nothing.
     */
    public static void destinationPoint(double latitude, double longitude, long distance, int bearing, double[] result) {
        if (result == null)
            return;
        double latRad = Math.toRadians(latitude);
        double lonRad = Math.toRadians(longitude);
        // Arc angle in radians. Heading north from the equator (bearing 0), the destination
        // latitude becomes this angle, and the longitude stays put because sin(0) is 0.
        double angularDistance = distance / EARTH_RADIUS_FACTOR;
        double bearingRad = Math.toRadians(bearing);
        double destLat = MathUtil.asin(Math.sin(latRad) * Math.cos(angularDistance) + Math.cos(latRad) * Math.sin(angularDistance) * Math.cos(bearingRad));
        double destLon = lonRad;
        // The guard skips the division when cos(destLat) is zero and keeps the start longitude.
        // Otherwise the sum is shifted by π, reduced with floorMod and shifted back, so it lands
        // in [-π, π).
        if (Math.cos(destLat) != 0.0D)
            destLon = floorMod(lonRad + MathUtil.asin(Math.sin(bearingRad) * Math.sin(angularDistance) / Math.cos(destLat)) + Math.PI, TWO_PI) - Math.PI;
        result[0] = Math.toDegrees(destLat);
        result[1] = Math.toDegrees(destLon);
    }

    /**
     * X is the longitude in radians, brought into [-π, π) by normalizeRadians, so 180° comes out
     * as -π. Y is MathUtil.log of tan φ + sec φ; at φ = 0 that is the log of 1.
     */
    public static void toMercator(double latitude, double longitude, double[] mercatorX, double[] mercatorY) {
        double lonRad = Math.toRadians(longitude);
        lonRad = normalizeRadians(lonRad);
        mercatorX[0] = lonRad;
        double latRad = Math.toRadians(latitude);
        // Clamping to ±MERCATOR_LAT_LIMIT keeps tan and sec finite near the poles.
        latRad = clampMercatorLat(latRad);
        double y = MathUtil.log(Math.tan(latRad) + 1.0D / Math.cos(latRad));
        mercatorY[0] = y;
    }

    /**
     * Fits two points in a view. The center is their Mercator midpoint, and metersPerPixel is the
     * larger of the horizontal and vertical spans after both points are rotated about that center,
     * padded and divided by the screen size. Any output array may be null to skip it.
     */
    public static void computeMeterScale(int width, int height, double latitude1, double longitude1, double latitude2, double longitude2, float rotation, double[] centerLatitude, double[] centerLongitude, float[] metersPerPixel) {
        double[] x1 = new double[1];
        double[] y1 = new double[1];
        double[] x2 = new double[1];
        double[] y2 = new double[1];
        double[] centerLat = new double[1];
        double[] centerLon = new double[1];
        double[] centerX = new double[1];
        double[] centerY = new double[1];
        double[] rotatedX1 = new double[1];
        double[] rotatedY1 = new double[1];
        double[] rotatedX2 = new double[1];
        double[] rotatedY2 = new double[1];
        toMercator(latitude1, longitude1, x1, y1);
        toMercator(latitude2, longitude2, x2, y2);
        double midX = (x1[0] + x2[0]) / 2.0D;
        double midY = (y1[0] + y2[0]) / 2.0D;
        // The midpoint goes to lat/lon and back, so centerX and centerY hold the clamped,
        // normalized form used as the rotation pivot.
        toLatLon(midX, midY, centerLat, centerLon);
        toMercatorArrays(centerLat, centerLon, centerX, centerY);
        rotatePoint(x1, y1, centerX, centerY, rotation, rotatedX1, rotatedY1);
        rotatePoint(x2, y2, centerX, centerY, rotation, rotatedX2, rotatedY2);
        // The factor 1.4 pads each span by 40%. For example, points 0.01 rad apart in X at the
        // equator with no rotation give spanX 0.014 and scaleX = 0.014 * EARTH_RADIUS_FACTOR /
        // width.
        double spanX = 1.4D * Math.abs(rotatedX1[0] - rotatedX2[0]);
        double spanY = 1.4D * Math.abs(rotatedY1[0] - rotatedY2[0]);
        double cosLat = Math.cos(Math.toRadians(centerLat[0]));
        double scaleX = spanX * EARTH_RADIUS_FACTOR * cosLat / width;
        // The negative sign has no effect, because only absolute values are compared below.
        double scaleY = (-spanY) * EARTH_RADIUS_FACTOR * cosLat / height;
        if (metersPerPixel != null)
            metersPerPixel[0] = (float) Math.max(Math.abs(scaleX), Math.abs(scaleY));
        if (centerLatitude != null)
            centerLatitude[0] = centerLat[0];
        if (centerLongitude != null)
            centerLongitude[0] = centerLon[0];
    }

    /**
     * Below minSpeed the center is the fix itself. Otherwise the center moves from the fix toward
     * the screen edge the heading points at, stopping margin + 2 pixels short of that edge.
     */
    public static void computeHeadingOffset(int width, int height, float metersPerPixel, LocationFix fix, double[] latitude, double[] longitude, float rotation, double minSpeed, int margin, boolean rotated) {
        if (fix.getSpeed() < minSpeed) {
            latitude[0] = fix.getLatitude();
            longitude[0] = fix.getLongitude();
            return;
        }
        double heading = fix.getHeading();
        int offsetX;
        int offsetY;
        // On a rotated map the offset is first found in the rotated frame, from heading plus 360 -
        // rotation, and then turned back by mapRotation into north-up pixel offsets.
        if (rotated) {
            float mapRotation = 360.0F - rotation;
            double angle = heading + mapRotation;
            double sin = Math.sin(Math.toRadians(angle));
            double cos = Math.cos(Math.toRadians(angle));
            int halfWidth = width / 2;
            int inset = margin + 2;
            int screenY = (int) (cos * (height / 2 - inset));
            double screenX = (int) (sin * (halfWidth - inset));
            offsetX = (int) (Math.cos(Math.toRadians(mapRotation)) * screenX - Math.sin(Math.toRadians(mapRotation)) * screenY);
            offsetY = (int) (screenX * Math.sin(Math.toRadians(mapRotation)) + screenY * Math.cos(Math.toRadians(mapRotation)));
        } else {
            double sin = Math.sin(Math.toRadians(heading));
            double cos = Math.cos(Math.toRadians(heading));
            int halfWidth = width / 2;
            int inset = margin + 2;
            // Heading 90 on a 480-wide screen with margin 8 gives an inset of 10, offsetX = 230
            // px, and offsetY = 0, because the int cast drops the tiny cosine.
            offsetX = (int) (sin * (halfWidth - inset));
            offsetY = (int) (cos * (height / 2 - inset));
        }
        // Pixels become meters through metersPerPixel, then degrees through 111319.5 m per degree.
        // Latitude is written first because the longitude step reads latitude[0] for its cosine.
        latitude[0] = fix.getLatitude() + offsetY * metersPerPixel / 111319.5D;
        longitude[0] = fix.getLongitude() + offsetX * metersPerPixel / (Math.cos(Math.toRadians(latitude[0])) * 111319.5D);
    }

    /**
     * Places the map center 60% of the half screen ahead of a moving fix and writes to
     * mapHeading[0] either the heading to rotate the map by, or 0. A rotated map moves the center
     * straight along the heading. An unrotated map snaps the move to one of eight compass sectors.
     */
    public static void computeRotatedOffset(int width, int height, float metersPerPixel, LocationFix fix, double[] latitude, double[] longitude, float[] mapHeading, double minSpeed, boolean rotated, float maxRotateScale) {
        // -999 marks an unknown heading
        double angle = -(fix.getSpeed() < minSpeed ? -999.0D : fix.getHeading());
        double sin = Math.sin(Math.toRadians(angle));
        double cos = Math.cos(Math.toRadians(angle));
        double heading = fix.getHeading();
        // Half the screen in meters, times 0.6: 480x800 at 2 m per pixel gives 288 and 480.
        double offsetX = width * metersPerPixel / 2.0F * 0.6D;
        double offsetY = height * metersPerPixel / 2.0F * 0.6D;
        // Sector bounds in degrees. On 480x800, cornerAngle ≈ 16.7 and sideAngle ≈ 39.8, so north
        // covers 0–16.7, north-east up to 50.2, east up to 129.8, and so on clockwise.
        double cornerAngle = Math.toDegrees(MathUtil.atan(width / 2.0D / height));
        double sideAngle = Math.toDegrees(MathUtil.atan(height / 2.0D / width));
        double shiftY = 0.0D;
        if (rotated) {
            double forward;
            if (!(fix.getSpeed() < minSpeed) && heading != -999.0D) {
                forward = -offsetY;
            } else {
                forward = 0.0D;
                heading = -999.0D;
            }
            // Since angle is -heading, this moves the center forward along the heading. Heading 0
            // gives shiftY = -offsetY, which after the subtraction below raises the latitude by
            // offsetY meters.
            offsetX = 0.0D * cos - forward * sin;
            shiftY = 0.0D * sin + forward * cos;
        } else if (!(fix.getSpeed() < minSpeed) && heading != -999.0D) {
            // Branches go clockwise by sector. Negative offsetX moves the center east, and
            // negative shiftY moves it north once subtracted below. Headings between 270 ±
            // sideAngle match no branch, which leaves offsetX positive and shiftY 0: due west.
            if (heading >= 0.0D && heading <= cornerAngle) {
                offsetY = -offsetY;
                offsetX = 0.0D;
                shiftY = offsetY;
            } else if (heading <= 90.0D - sideAngle) {
                offsetX = -offsetX;
                offsetY = -offsetY;
                shiftY = offsetY;
            } else if (heading <= 90.0D + sideAngle) {
                offsetX = -offsetX;
            } else if (heading <= 180.0D - cornerAngle) {
                offsetX = -offsetX;
                shiftY = offsetY;
            } else if (heading <= 180.0D + cornerAngle) {
                offsetX = 0.0D;
                shiftY = offsetY;
            } else if (heading <= 270.0D - sideAngle) {
                shiftY = offsetY;
            } else if (!(heading <= 270.0D + sideAngle)) {
                if (!(heading <= 360.0D - cornerAngle)) {
                    offsetY = -offsetY;
                    offsetX = 0.0D;
                    shiftY = offsetY;
                } else {
                    offsetY = -offsetY;
                    shiftY = offsetY;
                }
            }
        } else {
            // A slow fix or a -999 heading keeps the center on the fix and reports no rotation.
            offsetX = 0.0D;
            heading = -999.0D;
        }
        latitude[0] = fix.getLatitude() - shiftY / 111319.5D;
        longitude[0] = fix.getLongitude() - offsetX / (Math.cos(Math.toRadians(latitude[0])) * 111319.5D);
        // A heading is reported only when it is known, the map is rotated, and the scale is at
        // most maxRotateScale meters per pixel.
        if (heading != -999.0D && rotated && metersPerPixel <= maxRotateScale) {
            mapHeading[0] = (float) heading;
            return;
        }
        mapHeading[0] = 0.0F;
    }

    /**
     * Writes the Mercator X and Y in radians of a point at fractional offsets (0 to 1) inside the
     * tile. At zoom 1, tile (0, 0) with offsets (0, 0) gives its north-west corner, (-π, π).
     */
    public static final void tileToLatLon(int tileX, int tileY, int zoom, double offsetX, double offsetY, double[] mercatorX, double[] mercatorY) {
        double scale = (1 << zoom - 1);
        mercatorX[0] = ((tileX + offsetX) / scale - 1.0D) * 3.141592653589793D;
        mercatorY[0] = (1.0D - (tileY + offsetY) / scale) * 3.141592653589793D;
    }

    /**
     * Fills the corners clockwise from north-west (NW, NE, SE, SW) through tileToLatLon and
     * toLatLon, and throws if either array is shorter than four. The scratch arrays are reused, so
     * each corner is copied out before the next one is computed.
     */
    public static final void tileCorners(int tileX, int tileY, int zoom, double[] latitudes, double[] longitudes) {
        if (latitudes.length < 4 || longitudes.length < 4)
            throw new IllegalArgumentException("Wrong sized lat/lon array passed in");
        double[] mercatorX = new double[1];
        double[] mercatorY = new double[1];
        double[] cornerLat = new double[1];
        double[] cornerLon = new double[1];
        tileToLatLon(tileX, tileY, zoom, 0.0D, 0.0D, mercatorX, mercatorY);
        toLatLon(mercatorX[0], mercatorY[0], cornerLat, cornerLon);
        latitudes[0] = cornerLat[0];
        longitudes[0] = cornerLon[0];
        tileToLatLon(tileX, tileY, zoom, 1.0D, 0.0D, mercatorX, mercatorY);
        toLatLon(mercatorX[0], mercatorY[0], cornerLat, cornerLon);
        latitudes[1] = cornerLat[0];
        longitudes[1] = cornerLon[0];
        tileToLatLon(tileX, tileY, zoom, 1.0D, 1.0D, mercatorX, mercatorY);
        toLatLon(mercatorX[0], mercatorY[0], cornerLat, cornerLon);
        latitudes[2] = cornerLat[0];
        longitudes[2] = cornerLon[0];
        tileToLatLon(tileX, tileY, zoom, 0.0D, 1.0D, mercatorX, mercatorY);
        toLatLon(mercatorX[0], mercatorY[0], cornerLat, cornerLon);
        latitudes[3] = cornerLat[0];
        longitudes[3] = cornerLon[0];
    }

    /**
     * Same projection as toMercator, but reads index 0 of the input arrays. A null output skips
     * both its computation and the read of its input.
     */
    public static void toMercatorArrays(double[] latitude, double[] longitude, double[] mercatorX, double[] mercatorY) {
        if (mercatorX != null) {
            double lonRad = Math.toRadians(longitude[0]);
            lonRad = normalizeRadians(lonRad);
            mercatorX[0] = lonRad;
        }
        if (mercatorY != null) {
            double latRad = Math.toRadians(latitude[0]);
            latRad = clampMercatorLat(latRad);
            mercatorY[0] = MathUtil.log(Math.tan(latRad) + 1.0D / Math.cos(latRad));
        }
    }

    /**
     * Rotates the point about the center by rotation degrees, counter-clockwise in math axes. With
     * rotation 90, offset (1, 0) becomes (0, 1), apart from rounding in cos 90°.
     */
    private static void rotatePoint(double[] x, double[] y, double[] centerX, double[] centerY, float rotation, double[] rotatedX, double[] rotatedY) {
        double angle = -rotation;
        double sin = Math.sin(Math.toRadians(angle));
        double cos = Math.cos(Math.toRadians(angle));
        double dx = x[0] - centerX[0];
        double dy = y[0] - centerY[0];
        double newX = dx * cos + dy * sin + centerX[0];
        double newY = (-sin) * dx + dy * cos + centerY[0];
        rotatedX[0] = newX;
        rotatedY[0] = newY;
    }

    /**
     * Converts count Mercator points to degrees, first clamping X and Y to [-π, π] in place.
     * Latitude uses MathUtil.atan of MathUtil.sinh, the same steps as toLatLon. Either output
     * array may be null.
     */
    public static void normalizeAngles(double[] mercatorX, double[] mercatorY, double[] latitudes, double[] longitudes, int count) {
        for (int i = 0; i < count; i++) {
            mercatorX[i] = clampToPi(mercatorX[i]);
            mercatorY[i] = clampToPi(mercatorY[i]);
            if (longitudes != null)
                longitudes[i] = Math.toDegrees(mercatorX[i]);
            if (latitudes != null)
                latitudes[i] = Math.toDegrees(MathUtil.atan(MathUtil.sinh(mercatorY[i])));
        }
    }

    /**
     * Solves p1 + t1(p2 - p1) = p3 + t2(p4 - p3). Parallel or collinear lines give a zero
     * denominator and return false without writing the outputs. Otherwise the crossing of the
     * infinite lines is written even when it lies outside a segment, and true means both t1 and t2
     * are in [0, 1]. Example: (0,0)-(2,2) and (0,2)-(2,0) give a denominator of -8 and t1 = t2 =
     * 0.5, at (1, 1).
     */
    public static final boolean intersectSegments(double x1, double y1, double x2, double y2, double x3, double y3, double x4, double y4, double[] intersectX, double[] intersectY) {
        boolean result = false;
        double dy2 = y4 - y3;
        double dx1 = x2 - x1;
        double dx2 = x4 - x3;
        double dy1 = y2 - y1;
        double denominator = dy2 * dx1 - dx2 * dy1;
        if (denominator == 0.0D)
            return false;
        double startDy = y1 - y3;
        double startDx = x1 - x3;
        double t1 = (dx2 * startDy - dy2 * startDx) / denominator;
        double t2 = (startDy * dx1 - startDx * dy1) / denominator;
        if (intersectX != null)
            intersectX[0] = dx1 * t1 + x1;
        if (intersectY != null)
            intersectY[0] = y1 + dy1 * t1;
        if (t1 >= 0.0D && t1 <= 1.0D && t2 >= 0.0D && t2 <= 1.0D)
            result = true;
        return result;
    }

    /**
     * Linear position at step * stepLength along a segment of totalLength: step 2, stepLength 5
     * and total 20 give fraction 0.5, the midpoint. A fraction above 1 lands past the end point.
     * The method always returns true.
     */
    public static final boolean interpolatePoint(double x1, double y1, double x2, double y2, double totalLength, int step, double stepLength, double[] resultX, double[] resultY) {
        double fraction = step * stepLength / totalLength;
        resultX[0] = (x2 - x1) * fraction + x1;
        resultY[0] = (y2 - y1) * fraction + y1;
        return true;
    }

    /**
     * Maps a screen pixel to degrees. The pixel's offset from the view center (left + width/2,
     * with integer halving) is rotated by rotation, scaled into Mercator radians by metersPerPixel
     * / (cos(lat) * EARTH_RADIUS_FACTOR), and added to the center's Mercator point. Y is negated
     * because screen rows grow downward. Returns {latitude, longitude}.
     */
    public static double[] offsetLatLon(double latitude, double longitude, float metersPerPixel, float rotation, int left, int top, int width, int height, int pixelX, int pixelY) {
        double sin = Math.sin(Math.toRadians(rotation));
        double cos = Math.cos(Math.toRadians(rotation));
        double[] mercatorX = new double[1];
        double[] mercatorY = new double[1];
        double dx = (pixelX - (left + width / 2));
        double dy = (pixelY - (top + height / 2));
        double cosLat = Math.cos(Math.toRadians(latitude));
        toMercator(latitude, longitude, mercatorX, mercatorY);
        double radius = cosLat * EARTH_RADIUS_FACTOR;
        double[] resultLat = new double[1];
        double[] resultLon = new double[1];
        toLatLon(mercatorX[0] + (dx * cos + -sin * dy) * metersPerPixel / radius, -(dx * sin + dy * cos) * metersPerPixel / radius + mercatorY[0], resultLat, resultLon);
        return new double[]{resultLat[0], resultLon[0]};
    }

    /**
     * Inverse of offsetLatLon. The Mercator offset from the center becomes pixels through
     * EARTH_RADIUS_FACTOR * cos(center latitude) / metersPerPixel, is rotated by -rotation, and is
     * added to the view center; the int casts truncate toward zero. Returns {x, y}.
     */
    public static int[] latLonToPixel(double centerLatitude, double centerLongitude, float metersPerPixel, float rotation, int left, int top, int width, int height, double latitude, double longitude) {
        double sin = Math.sin(Math.toRadians(-rotation));
        double cos = Math.cos(Math.toRadians(-rotation));
        double[] centerX = new double[1];
        double[] centerY = new double[1];
        double[] pointX = new double[1];
        double[] pointY = new double[1];
        double cosLat = Math.cos(Math.toRadians(centerLatitude));
        toMercator(centerLatitude, centerLongitude, centerX, centerY);
        toMercator(latitude, longitude, pointX, pointY);
        double dx = pointX[0] - centerX[0];
        double dy = pointY[0] - centerY[0];
        double screenX = dx * EARTH_RADIUS_FACTOR * cosLat / metersPerPixel;
        double screenY = -dy * EARTH_RADIUS_FACTOR * cosLat / metersPerPixel;
        int resultX = left + width / 2 + (int) (screenX * cos + -sin * screenY);
        int resultY = top + height / 2 + (int) (screenX * sin + screenY * cos);
        return new int[]{resultX, resultY};
    }

    /**
     * Mercator Y in radians, not degrees, of a row edge plus offset. Row 0 at offset 0 is π at any
     * zoom, and rows grow southward.
     */
    public static final double tileToLat(int tile, double offset, int zoom) {
        double scale = (1 << zoom - 1);
        return (1.0D - (tile + offset) / scale) * 3.141592653589793D;
    }

    /**
     * Writes a square of side distance meters around the point as four Mercator corners, clockwise
     * from north-west as in tileCorners. halfSpan turns meters into Mercator radians at this
     * latitude, and each edge is clipped to [-π, π] rather than wrapped.
     */
    public static void expandLatLonBounds(double latitude, double longitude, double distance, double[] cornersX, double[] cornersY) {
        double halfSpan = distance / 2.0D / (EARTH_RADIUS_FACTOR * Math.cos(Math.toRadians(latitude)));
        double[] mercatorX = new double[1];
        double[] mercatorY = new double[1];
        toMercator(latitude, longitude, mercatorX, mercatorY);
        double minX = mercatorX[0] - halfSpan;
        double maxX = mercatorX[0] + halfSpan;
        double minY = mercatorY[0] - halfSpan;
        double maxY = mercatorY[0] + halfSpan;
        if (minX < -3.141592653589793D)
            minX = -3.141592653589793D;
        if (maxY > 3.141592653589793D)
            maxY = 3.141592653589793D;
        if (maxX > 3.141592653589793D)
            maxX = 3.141592653589793D;
        if (minY < -3.141592653589793D)
            minY = -3.141592653589793D;
        cornersX[0] = minX;
        cornersX[1] = maxX;
        cornersX[2] = maxX;
        cornersX[3] = minX;
        cornersY[0] = maxY;
        cornersY[1] = maxY;
        cornersY[2] = minY;
        cornersY[3] = minY;
    }

    /**
     * Inverse of toMercator. Both inputs are clamped to [-π, π]; longitude is X in degrees, and
     * latitude is MathUtil.atan of MathUtil.sinh of Y, in degrees. A null output is skipped.
     */
    public static void toLatLon(double mercatorX, double mercatorY, double[] latitude, double[] longitude) {
        double x = clampToPi(mercatorX);
        double y = clampToPi(mercatorY);
        if (longitude != null) {
            longitude[0] = Math.toDegrees(x);
        }
        if (latitude != null) {
            y = MathUtil.sinh(y);
            y = MathUtil.atan(y);
            y = Math.toDegrees(y);
            latitude[0] = y;
        }
    }

    /**
     * A square test, not a circular one. (0,0) and (3,-4) pass at tolerance 4 though they are 5
     * apart, and a negative tolerance never passes.
     */
    public static boolean isWithin(double x1, double y1, double x2, double y2, double tolerance) {
        double deltaX = Math.abs(x1 - x2);
        double deltaY = Math.abs(y1 - y2);
        return deltaX <= tolerance && deltaY <= tolerance;
    }

    /**
     * Adds or subtracts 2π until the angle lies in [-π, π]; both ends stay unchanged.
     */
    private static double wrapToPi(double angle) {
        while (angle < -3.141592653589793D)
            angle += 6.283185307179586D;
        while (angle > 3.141592653589793D)
            angle -= 6.283185307179586D;
        return angle;
    }

    /**
     * Brings the angle into [0, 2π); 2π itself becomes 0.
     */
    private static double wrapTo2Pi(double angle) {
        while (angle < 0.0D)
            angle += 6.283185307179586D;
        while (angle >= 6.283185307179586D)
            angle -= 6.283185307179586D;
        return angle;
    }

    /**
     * Clamps rather than wraps, so 4 becomes π.
     */
    private static double clampToPi(double angle) {
        if (angle < -3.141592653589793D) {
            angle = -3.141592653589793D;
        } else if (angle > 3.141592653589793D) {
            angle = 3.141592653589793D;
        }
        return angle;
    }

    /**
     * Each loop body runs at most once, so this acts as a clamp to ±MERCATOR_LAT_LIMIT.
     */
    public static double clampMercatorLat(double latitude) {
        while (latitude < -MERCATOR_LAT_LIMIT)
            latitude = -MERCATOR_LAT_LIMIT;
        while (latitude > MERCATOR_LAT_LIMIT)
            latitude = MERCATOR_LAT_LIMIT;
        return latitude;
    }

    /**
     * Brings the angle into [-π, π): π becomes -π and 3π/2 becomes -π/2.
     */
    public static double normalizeRadians(double angle) {
        while (angle < -3.141592653589793D)
            angle += 6.283185307179586D;
        while (angle >= 3.141592653589793D)
            angle -= 6.283185307179586D;
        return angle;
    }

    /**
     * Only angles strictly between π and 2π change, dropping by 2π; π itself stays.
     */
    private static double wrapOnce(double angle) {
        if (6.283185307179586D <= angle && angle < 3.141592653589793D) {
            angle += 6.283185307179586D;
        } else if (3.141592653589793D < angle && angle < 6.283185307179586D) {
            angle -= 6.283185307179586D;
        }
        return angle;
    }

    /** Returns the bearing in radians from the first point to the second. */
    public static double bearingBetween(double latitude1, double longitude1, double latitude2, double longitude2) {
        double lat1 = Math.toRadians(latitude1);
        lat1 = wrapToPi(lat1);
        double lon1 = Math.toRadians(longitude1);
        lon1 = wrapTo2Pi(lon1);
        double lat2 = Math.toRadians(latitude2);
        lat2 = wrapToPi(lat2);
        double lon2 = Math.toRadians(longitude2);
        lon2 = wrapTo2Pi(lon2);
        double deltaLat = lat2 - lat1;
        double deltaLon = lon2 - lon1;
        if (deltaLat == 0.0D && deltaLon == 0.0D)
            return 0.0D;
        // Reduces deltaLon into [-π, π] so the bearing takes the shorter way around: from 350° to
        // 10° it gives +20°.
        if (deltaLon >= 0.0D) {
            if (deltaLon > 3.141592653589793D && deltaLon <= 6.283185307179586D)
                deltaLon -= 6.283185307179586D;
        } else if (deltaLon > -6.283185307179586D && deltaLon < -3.141592653589793D) {
            deltaLon += 6.283185307179586D;
        }
        double bearing = 0.0D;
        if (deltaLon == 0.0D) {
            if (deltaLat > 0.0D) {
                bearing = 0.0D;
            } else if (deltaLat < 0.0D) {
                bearing = 3.141592653589793D;
            }
            return bearing;
        }
        // ratio is cot θ = (cos φ1 tan φ2 - cos Δλ sin φ1) / sin Δλ. From (0,0) to (10,10) it is
        // 0.1763 / 0.1736 ≈ 1.015, and the bearing is then MathUtil.atan of 1/ratio.
        double ratio = (Math.cos(lat1) * Math.tan(lat2) - Math.cos(deltaLon) * Math.sin(lat1)) / Math.sin(deltaLon);
        // A near-zero cotangent means due east (π/2) or due west (3π/2). This case is handled
        // before 1/ratio can grow without bound.
        if (ratio > -1.0E-5D && ratio < 1.0E-5D) {
            if (deltaLon > 0.0D) {
                bearing = 1.5707963267948966D;
            } else if (deltaLon < 0.0D) {
                bearing = 4.71238898038469D;
            }
            return bearing;
        }
        bearing = MathUtil.atan(1.0D / ratio);
        // Puts the result into [0, 2π) by quadrant. A positive atan going west, or a negative one
        // going east, gains π for the southern half. A negative atan going west gains 2π for
        // north-west.
        if (!(bearing > 0.0D) || !(deltaLon > 0.0D)) {
            if (bearing > 0.0D && deltaLon < 0.0D || bearing < 0.0D && deltaLon > 0.0D) {
                bearing += 3.141592653589793D;
            } else if (bearing < 0.0D && deltaLon < 0.0D) {
                bearing += 6.283185307179586D;
            }
        }
        return bearing;
    }

    /** Returns the distance in meters between two points and stores the bearing in degrees in bearingOut when given. */
    public static double losDistance(double latitude1, double longitude1, double latitude2, double longitude2, double[] bearingOut) {
        double lat1 = Math.toRadians(latitude1);
        lat1 = wrapToPi(lat1);
        double lon1 = Math.toRadians(longitude1);
        lon1 = wrapTo2Pi(lon1);
        double lat2 = Math.toRadians(latitude2);
        lat2 = wrapToPi(lat2);
        double lon2 = Math.toRadians(longitude2);
        lon2 = wrapTo2Pi(lon2);
        double deltaLat = lat2 - lat1;
        double deltaLon = lon2 - lon1;
        // Identical points return 0 before bearingOut is written.
        if (deltaLat == 0.0D && deltaLon == 0.0D)
            return 0.0D;
        if (deltaLon >= 0.0D) {
            if (deltaLon > 3.141592653589793D && deltaLon <= 6.283185307179586D)
                deltaLon -= 6.283185307179586D;
        } else if (deltaLon > -6.283185307179586D && deltaLon < -3.141592653589793D) {
            deltaLon += 6.283185307179586D;
        }
        // Bearing found as in bearingBetween. It is needed below as the divisor in the law of
        // sines.
        double bearing;
        if (deltaLon == 0.0D) {
            if (deltaLat < 0.0D) {
                bearing = 3.141592653589793D;
            } else {
                bearing = 0.0D;
            }
        } else {
            double ratio = (Math.cos(lat1) * Math.tan(lat2) - Math.cos(deltaLon) * Math.sin(lat1)) / Math.sin(deltaLon);
            if (ratio > -1.0E-5D && ratio < 1.0E-5D) {
                if (deltaLon > 0.0D) {
                    bearing = 1.5707963267948966D;
                } else if (deltaLon < 0.0D) {
                    bearing = 4.71238898038469D;
                } else {
                    bearing = 0.0D;
                }
            } else {
                bearing = MathUtil.atan(1.0D / ratio);
                if (!(bearing > 0.0D) || !(deltaLon > 0.0D)) {
                    if (bearing > 0.0D && deltaLon < 0.0D || bearing < 0.0D && deltaLon > 0.0D) {
                        bearing += 3.141592653589793D;
                    } else if (bearing < 0.0D && deltaLon < 0.0D) {
                        bearing += 6.283185307179586D;
                    }
                }
            }
        }
        double arc = deltaLat;
        if (deltaLon == 0.0D) {
            if (!(arc >= 0.0D))
                arc = -arc;
        } else {
            // By the spherical law of sines, sin(arc) = sin Δλ cos φ2 / sin θ. s / sqrt(1 - s²) is
            // tan of the arc, and both branches keep the arc non-negative. From (0,0) to (0,1°), θ
            // is π/2 and sinArc = sin(0.01745).
            double sinArc = Math.sin(deltaLon) * Math.cos(lat2) / Math.sin(bearing);
            if (sinArc >= 0.0D) {
                arc = MathUtil.atan(sinArc / Math.sqrt(1.0D - sinArc * sinArc));
            } else {
                arc = -MathUtil.atan(sinArc / Math.sqrt(1.0D - sinArc * sinArc));
            }
        }
        // Radians become meters by 6378155, not by EARTH_RADIUS_FACTOR as in destinationPoint.
        double distance = arc * 6378155.0D;
        if (bearingOut != null)
            bearingOut[0] = Math.toDegrees(bearing);
        return distance;
    }

    /**
     * Builds one digit per level from zoom down to 1, highest bit first, where the digit is the
     * tileX bit plus twice the tileY bit. tileX 3, tileY 5 at zoom 3 gives "213"; zoom 0 gives an
     * empty string.
     */
    public static String toQuadKey(int tileX, int tileY, int zoom) {
        StringBuffer stringBuffer = new StringBuffer();
        for (int level = zoom; level > 0; level--) {
            byte digit = 0;
            int mask = 1 << level - 1;
            if ((tileX & mask) != 0)
                digit = 1;
            if ((mask & tileY) != 0)
                digit += 2;
            // The byte widens to int, so append adds the decimal digit 0–3, not a character code.
            stringBuffer.append(digit);
        }
        return stringBuffer.toString();
    }
}
