package evridor.sdk;

/**
 * SegmentProjector class is used to implement the projector of the route geometry
 */
public class SegmentProjector {
    public static final double EARTH_RADIUS = 6378155.0;
    public static final double EARTH_RADIUS_MILES = 3958.899;

    public static final double HALF_PI = (Math.PI / 2.0);

    /**
     * These are scratch vectors reused by the static methods instead of allocating new ones.
     * project, greatCircleDistance and isOutside overwrite them, so those calls must not
     * run on several threads at once.
     */
    private static final SegmentProjector unitFirst = new SegmentProjector();
    private static final SegmentProjector unitSecond = new SegmentProjector();
    private static final SegmentProjector normalFirst = new SegmentProjector();
    private static final SegmentProjector normalSecond = new SegmentProjector();
    private static final SegmentProjector pointA = new SegmentProjector();
    private static final SegmentProjector pointB = new SegmentProjector();
    private static final SegmentProjector pointC = new SegmentProjector();
    private static final SegmentProjector planeNormal = new SegmentProjector();
    private static final SegmentProjector unitPlaneNormal = new SegmentProjector();
    private static final SegmentProjector projection = new SegmentProjector();
    private static final SegmentProjector deltaPoint = new SegmentProjector();
    private static final SegmentProjector intersection = new SegmentProjector();

    public double x, y, z;

    /**
     * Creates a new SegmentProjector object.
     */
    public SegmentProjector() {
    }

    /**
     * Creates a new SegmentProjector object.
     * 
     * @param x The x value of a latitude/longitude point in the route geometry
     * @param y The y value of a latitude/longitude point in the route geometry
     * @param z The z value of a latitude/longitude point in the route geometry
     */
    public SegmentProjector(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /**
     * computes the dot product of two 3-Vectors
     * 
     * @param v0 The first vector
     * @param v1 The second vector
     * @return Double value of the dot product
     */
    public static double dot(SegmentProjector v0, SegmentProjector v1) {
        return v0.x * v1.x + v0.y * v1.y + v0.z * v1.z;
    }

    /**
     * Returns whether the original location point's nearest approach is at the segment start point, end point or
     * somewhere between the segment start and end point. Also returns nearest approach point and nearest approach
     * distance
     * 
     * @param srcLat geographical latitude value, in degrees
     * @param srcLon geographical longitude value, in degrees
     * @param segStartLat geographical latitude value, in degrees, of one end of the segment
     * @param segStartLon geographical longitude value, in degrees, of one end of the segment
     * @param segEndLat The segment end latitude. In degrees.
     * @param segEndLon The segment end longitude. In degrees.
     * @param trgLat The point nearest approach latitude. Internal - code will fill in.
     * @param trgLon The point nearest approach longitude. Internal - code will fill in.
     * @param trgDist The point nearest approach distance. Internal - code will fill in.
     * @return 0 - The nearest approach is somewhere between, the segment start and end points <BR>
     *         -1 - The nearest approach is at the segment start point <BR>
     *         1 - The nearest approach is at the segment end point
     */
    public static int project(double srcLat, double srcLon, double segStartLat, double segStartLon,
            double segEndLat, double segEndLon, double[] trgLat, double[] trgLon, double[] trgDist) {
        // All three points are placed on a sphere of radius EARTH_RADIUS, so distances come out in
        // the same unit as that constant.
        toVector(srcLat, srcLon, pointA);
        toVector(segStartLat, segStartLon, pointB);
        toVector(segEndLat, segEndLon, pointC);

        // The normal of the plane through the origin, B and C defines the segment's great circle.
        // If B and C are equal or antipodal, the normal is zero and scaleToLength fills it with
        // NaN.
        cross(planeNormal, pointB, pointC);
        scaleToLength(unitPlaneNormal, planeNormal, 1.0);
        // Removing A's component along the unit normal projects A onto that plane. Rescaling to
        // EARTH_RADIUS puts the result back on the surface as the nearest point of the whole great
        // circle. If A lies on the normal itself, the difference is zero and turns into NaN.
        double length = dot(pointA, unitPlaneNormal);
        scale(projection, unitPlaneNormal, length);
        subtract(deltaPoint, pointA, projection);
        scaleToLength(deltaPoint, deltaPoint, 1.0);
        scale(intersection, deltaPoint, EARTH_RADIUS);
        // The target lat/lon are written here even when an endpoint wins below; in that case they
        // are overwritten with the exact input endpoint.
        toLatLon(intersection, trgLat, trgLon);
        // True means the projected point lies between B and C, so it is the nearest approach.
        if (isOutside(intersection, pointB, pointC)) {
            trgDist[0] = greatCircleDistance(pointA, intersection);
            return 0;
        }
        double distb = greatCircleDistance(pointA, pointB);
        double distc = greatCircleDistance(pointA, pointC);
        // On a tie the end point is chosen and 1 is returned.
        if (distb < distc) {
            trgDist[0] = distb;
            trgLat[0] = segStartLat;
            trgLon[0] = segStartLon;
            return -1;
        } else {
            trgDist[0] = distc;
            trgLat[0] = segEndLat;
            trgLon[0] = segEndLon;
            return 1;
        }
    }

    /**
     * Converts lat/lon to 3-Vector
     * 
     * @param lat Latitude of a point, in degrees
     * @param lon Longitude of a point, in degrees
     * @param out point represented as a vector with the x, y and z value
     * @return SegmentProjector object represented latitude and longitude as a vector
     */
    public static SegmentProjector toVector(double lat, double lon, SegmentProjector out) {
        double xlat, xlon;

        xlat = Math.toRadians(lat);
        xlon = Math.toRadians(lon);

        double slat = Math.sin(xlat);
        double clat = Math.cos(xlat);
        double slon = Math.sin(xlon);
        double clon = Math.cos(xlon);

        // Example: lat 0, lon 0 gives (EARTH_RADIUS, 0, 0), and lat 90 gives z = EARTH_RADIUS with
        // x and y near zero.
        out.z = EARTH_RADIUS * (slat);
        out.x = EARTH_RADIUS * (clon * clat);
        out.y = EARTH_RADIUS * (slon * clat);
        return out;
    }

    /**
     * Scales a 3-vector to the length len, keeping its direction.
     * 
     * @param out result of the method
     * @param v the vector to scale to the length
     * @param len the length of the result vector
     * @return the out vector
     */
    public static SegmentProjector scaleToLength(SegmentProjector out, SegmentProjector v, double len) {

        // Each component is read before it is written, so out may be v itself. A zero-length v
        // gives 0/0, so every component becomes NaN.
        double scale = length(v) / len;

        out.x = v.x / scale;
        out.y = v.y / scale;
        out.z = v.z / scale;

        return out;
    }

    /**
     * Computes the cross product of two 3-Vectors
     * 
     * @param out result of the method
     * @param v0 The first vector
     * @param v1 The second vector
     * @return the out vector
     */
    public static SegmentProjector cross(SegmentProjector out, SegmentProjector v0, SegmentProjector v1) {
        // out must be a different object from v0 and v1, because out.x is written before the y and
        // z lines read v0.x and v1.x.
        out.x = v0.y * v1.z - v0.z * v1.y;
        out.y = v0.z * v1.x - v0.x * v1.z;
        out.z = v0.x * v1.y - v0.y * v1.x;
        return out;

    }

    /**
     * Converts 3-Vector to lat/lon
     * 
     * @param v The vector will be converted to latitude and longitude
     * @param trgLat The array to store result latitude
     * @param trgLon The array to store result longitude
     */
    public static void toLatLon(SegmentProjector v, double[] trgLat, double[] trgLon) {
        // Latitude comes from z alone, so v is expected to have length EARTH_RADIUS. Latitude is
        // 90 degrees minus the angle from the north axis.
        double centralAngle = MathUtil.acos(v.z / EARTH_RADIUS);

        trgLat[0] = Math.toDegrees(HALF_PI - centralAngle);
        // On the z axis x and y are both zero, so longitude falls to -90.
        if ((v.x) == 0) {
            if ((v.y) > 0) {
                trgLon[0] = 90;
            }
            else {
                trgLon[0] = -90;
            }
        }
        else {
            double rayAngle = MathUtil.atan(v.y / v.x);

            // The ratio y/x loses the sign of x, so for negative x the angle is shifted by pi
            // toward the side of y to land in the negative-x half-plane.
            if (v.x > 0) {
                trgLon[0] = Math.toDegrees(rayAngle);
            }
            else if (v.y > 0) {
                trgLon[0] = Math.toDegrees(rayAngle + Math.PI);
            }
            else {
                trgLon[0] = Math.toDegrees(rayAngle - Math.PI);
            }
        }
    }

    /**
     * computes the length of a 3-Vector
     * 
     * @param v the vector to compute the length
     * @return double value of the length.
     */
    public static double length(SegmentProjector v) {
        double param = (v.x * v.x + v.y * v.y + v.z * v.z);
        return Math.sqrt(param);
    }

    /**
     * Length of great circle distance between two points on the surface of the Earth.
     * 
     * @param first The first Earth surface point as a vector
     * @param second The second Earth surface point as a vector
     * @return double value of the length of great circle distance between two vectors
     */
    public static double greatCircleDistance(SegmentProjector first, SegmentProjector second) {
        // Both inputs are normalized first, so only their directions matter, not their lengths.
        scaleToLength(unitFirst, first, 1.0);
        scaleToLength(unitSecond, second, 1.0);
        double dtPrd = dot(unitFirst, unitSecond);
        // Rounding can push the dot of two unit vectors just above 1, outside the domain of acos,
        // so it is capped here. Example: perpendicular directions give EARTH_RADIUS * pi / 2.
        dtPrd = (dtPrd > 1.0 ? 1.0 : dtPrd);
        return EARTH_RADIUS * MathUtil.acos(dtPrd);
    }

    /**
     * Computes result = scaleFactor * V
     * 
     * @param result The result vector
     * @param first The vector to scale
     * @param scale The scale factor
     * @return the result vector
     */
    public static SegmentProjector scale(SegmentProjector result, SegmentProjector first, double scale) {
        result.x = first.x * scale;
        result.y = first.y * scale;
        result.z = first.z * scale;
        return result;
    }

    /**
     * Computes the difference of two vectors
     * 
     * @param result The result vector
     * @param first The first vector
     * @param second The second vector
     * @return the result vector holding the difference of two vector
     */
    public static SegmentProjector subtract(SegmentProjector result, SegmentProjector first, SegmentProjector second) {
        result.x = first.x - second.x;
        result.y = first.y - second.y;
        result.z = first.z - second.z;
        return result;
    }

    /**
     * Computes the sum of two vectors
     * 
     * @param result The result vector
     * @param first The first vector
     * @param second The second vector
     * @return the result vector holding the sum of two vector
     */
    public static SegmentProjector add(SegmentProjector result, SegmentProjector first, SegmentProjector second) {
        result.x = first.x + second.x;
        result.y = first.y + second.y;
        result.z = first.z + second.z;
        return result;
    }

    /**
     * Returns whether the Intersection (generalPoint) is inside the given segment
     * 
     * @param generalPoint the point represented as a vector is checking for inside of the segment
     * @param b one end of the segment represented by a vector
     * @param c the other end of the segment represented by a vector
     * @return boolean value. Return true if the dot product of "a", "b" is smaller than 0.0, "a" is the normal from "g"
     *         toward "b" (cross(b, g)) "c" is the normal from "g" toward "c" (cross(c, g))
     */
    public static boolean isOutside(SegmentProjector generalPoint, SegmentProjector b, SegmentProjector c) {
        // When the point lies between b and c on their great circle, b x g and c x g point
        // opposite ways and their dot is negative, so true means the point is between them.
        cross(normalFirst, b, generalPoint);
        cross(normalSecond, c, generalPoint);
        return dot(normalFirst, normalSecond) < 0;
    }

    public void set(double xValue, double yValue, double zValue) {
        this.x = xValue;
        this.y = yValue;
        this.z = zValue;
    }

}
