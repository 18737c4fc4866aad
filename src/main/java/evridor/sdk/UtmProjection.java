/*
 * Converts between latitude/longitude in degrees and planar metres with truncated transverse
 * Mercator series; toMercator and fromMercator invert each other using the same offsets. create
 * sets the scale, central meridian, two false offsets and the origin's meridian arc, and forLatLon
 * also shifts results so its reference point maps to (0, 0). In both directions x is the
 * north-south value built from the meridian arc and y the east-west value built from the longitude
 * difference. Results go into the first element of caller-supplied arrays.
 */
package evridor.sdk;

/**
 * Universal Transverse Mercator projection. (Datum: WGS84)
 */
public class UtmProjection implements Projection {

	/* WGS84 ellipsoid. */
	private static final double SEMI_MAJOR_AXIS = 6378137.0;
	private static final double SEMI_MINOR_AXIS = 6356752.3142;
	private static final double ECCENTRICITY = Math.sqrt(0.006694380004260814);
	/**
	 * e'^2 = e^2 / (1 - e^2), used in the higher-order terms of both directions.
	 */
	private static final double SECOND_ECCENTRICITY_SQUARED = ECCENTRICITY * ECCENTRICITY
			/ (1. - ECCENTRICITY * ECCENTRICITY);

	private static final double N_RATIO = 0.0016792203899373642;
	private static final double MERIDIAN_RADIUS = 6367449.145800845;
	/**
	 * Coefficients of the sin(2φ), sin(4φ), sin(6φ) and sin(8φ) terms in meridianArcLength.
	 */
	private static final double SERIES_COEF_2 = 16038.429553159074;
	private static final double SERIES_COEF_4 = 16.832613334334404;
	private static final double SERIES_COEF_6 = 0.02198436158319771;
	private static final double SERIES_COEF_8 = 0.0003127052179504484;

	private double scaleFactor = 0.9996;
	private double falseNorthing = 0;
	private double falseEasting = 0;
	private double centralMeridian = 0;
	/**
	 * Meridian arc at create's origin latitude; toMercator subtracts it and fromMercator adds it
	 * back.
	 */
	private double originArcLength = 0;
	private double originNorthing = 0;
	private double originEasting = 0;


	/**
	 * Gets instance of UTM projection with given latitude and longitude.
	 * 
	 * @param lat
	 *			  latitude in degree.
	 * @param lon
	 *			  longitude in degree.
	 * @return UtmProjection object.
	 */
	public static UtmProjection forLatLon(double lat, double lon) {
		// Origin latitude 0 makes originArcLength 0, and the third argument is 10000000 for
		// southern latitudes, else 0. The given point is then projected while both origin offsets
		// are still 0, and the results are stored, so the same point later projects to (0, 0).
		UtmProjection proj = create(0.9996, 500000, lat < 0 ? 10000000 : 0, 0, zoneCentralMeridian(lon));
		double[] origin = new double[1];
		double[] ea = new double[1];
		proj.toMercator(lat, lon, ea, origin);
		proj.originNorthing = origin[0];
		proj.originEasting = ea[0];
		return proj;
	}

	/**
	 * The int cast acts as a floor because lon + 180 is non-negative for lon >= -180; e.g. lon
	 * 13.4 gives 193.4 / 6 = 32.2 -> 32, and 32 * 6 - 180 + 3 = 15.
	 */
	private static double zoneCentralMeridian(double lon) {
		return ((int) ((lon + 180) / 6)) * 6 - 180 + 3;
	}

	/**
	 * Takes latitude in radians and returns metres as a linear term plus a sine series, so
	 * latitude 0 gives exactly 0.
	 */
	private static double meridianArcLength(double lat) {
		return MERIDIAN_RADIUS * lat - Math.sin(2 * lat) * SERIES_COEF_2 + Math.sin(lat * 4) * SERIES_COEF_4
				- Math.sin(6 * lat) * SERIES_COEF_6 + Math.sin(8 * lat) * SERIES_COEF_8;
	}


	public static UtmProjection create(double scale, double falseNorthing, double falseEasting, double originLat,
									   double centralMeridian) {
		UtmProjection proj = new UtmProjection();
		proj.scaleFactor = scale;
		proj.falseNorthing = falseNorthing;
		proj.falseEasting = falseEasting;
		proj.centralMeridian = centralMeridian;
		proj.originArcLength = meridianArcLength(Math.toRadians(originLat));
		return proj;
	}


	@Override
	public boolean isInsideRange(double lat, double lon) {
		return true;
	}


	@Override
	public boolean isOnBoundary(double lat, double lon) {
		return true;
	}


	@Override
	public void toMercator(double lat, double lon, double[] x, double[] y) {
		double rlat = Math.toRadians(lat);
		double rlon = Math.toRadians(lon);
		double sinlat = Math.sin(rlat);
		double sin2lat = Math.sin(2 * rlat);
		double coslat = Math.cos(rlat);
		double tanlat = Math.tan(rlat);
		double dlon = rlon - Math.toRadians(centralMeridian);
		double arc = meridianArcLength(rlat) - originArcLength;
		// Prime-vertical radius of curvature. Example: with originLat 0, a point at latitude 0 on
		// the central meridian zeroes every series term, giving x = falseEasting - originEasting
		// and y = falseNorthing - originNorthing.
		double N = SEMI_MAJOR_AXIS / Math.sqrt(1 - ECCENTRICITY * ECCENTRICITY * sinlat * sinlat);
		x[0] = arc * scaleFactor + scaleFactor * N * sin2lat / 4 * dlon * dlon + scaleFactor * N * sinlat
				* coslat * coslat * coslat / 24 * (5 - tanlat * tanlat
				 + 9 * SECOND_ECCENTRICITY_SQUARED * coslat * coslat
				 + 4 * SECOND_ECCENTRICITY_SQUARED * SECOND_ECCENTRICITY_SQUARED * coslat * coslat * coslat * coslat)
				* dlon * dlon * dlon * dlon + falseEasting - originEasting;
		y[0] = scaleFactor * N * coslat * dlon + scaleFactor * N * coslat * coslat * coslat / 6
				* (1 - tanlat * tanlat + SECOND_ECCENTRICITY_SQUARED * coslat * coslat) * dlon * dlon * dlon
				+ falseNorthing - originNorthing;
	}


	@Override
	public void fromMercator(double x, double y, double[] lat, double[] lon) {
		// Undoes toMercator's offsets first, so x and y must carry the roles toMercator gave them.
		x = x - falseEasting + originEasting;
		y = y - falseNorthing + originNorthing;
		// beta is the footpoint's meridian arc length; dividing by the bracketed series times a
		// gives the rectifying latitude mu in radians.
		double beta = (originArcLength + x / scaleFactor);
		double mu = beta / ((1 - ECCENTRICITY * ECCENTRICITY / 4 - ECCENTRICITY * 3
				* ECCENTRICITY * ECCENTRICITY * ECCENTRICITY / 64 - ECCENTRICITY * 5 * ECCENTRICITY
				* ECCENTRICITY * ECCENTRICITY * ECCENTRICITY * ECCENTRICITY / 256) * SEMI_MAJOR_AXIS);

		double e1 = (1 - Math.sqrt(1 - ECCENTRICITY * ECCENTRICITY)) / (1 + Math.sqrt(1 - ECCENTRICITY
				* ECCENTRICITY));

		// Footpoint latitude.
		double latRad = mu + (e1 * 3 / 2 - 27 * e1 * e1 * e1 / 32) * Math.sin(2 * mu) + (21 * e1 * e1 / 16 - 55
				* e1 * e1 * e1 * e1 / 32) * Math.sin(4 * mu) + 151 * e1 * e1 * e1 / 96 * Math.sin(6 * mu) + 1097
				* e1 * e1 * e1 * e1 / 512 * Math.sin(8 * mu);
		double sinLat = Math.sin(latRad);
		double cosLat = Math.cos(latRad);
		double tanLat = Math.tan(latRad);

		// Intermediate values
		double eps = SECOND_ECCENTRICITY_SQUARED * cosLat * cosLat; // e'^2 cos^2phi1
		double sqrtTerm = Math.sqrt(1 - ECCENTRICITY * ECCENTRICITY * sinLat * sinLat);
		double N = SEMI_MAJOR_AXIS / sqrtTerm;
		// d, y over scaleFactor * N, is the dimensionless east-west distance in whose powers the
		// latitude and longitude series below are expanded.
		double d = y / (scaleFactor * N);
		double phiMu = (1 - ECCENTRICITY * ECCENTRICITY) * SEMI_MAJOR_AXIS / (sqrtTerm * sqrtTerm * sqrtTerm);
		double t = tanLat * tanLat;
		lat[0] = Math.toDegrees(latRad - N * tanLat / phiMu * (d * d / 2 - (5 + (3 * t) + (10 * eps)
				- (4 * eps * eps) - (9 * SECOND_ECCENTRICITY_SQUARED)) * d * d * d * d / 24 + (61 + (90 * t)
				+ (298 * eps) + (45 * t * t) - (3 * eps * eps) - (252 * SECOND_ECCENTRICITY_SQUARED))
				* d * d * d * d * d * d / 720));
		lon[0] = centralMeridian + Math.toDegrees((d - ((d * d * d / 6) * (1 + (2 * t) + eps)) + ((d * d * d * d
				* d / 120) * (5 - (2 * eps) + (28 * t) - (3 * eps * eps) + (8 * SECOND_ECCENTRICITY_SQUARED)
				+ (24 * t * t)))) / cosLat);
	}
}
