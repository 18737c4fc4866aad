package evridor.sdk;

import java.util.Calendar;

/**
 * <p>
 * The DaylightCalculator computes sunrise and sunset times for a latitude and
 * longitude. If the latitude and longitude provided are not accurate, then the
 * sunrise and sunset times will be incorrect.
 * 
 * <p>
 * {@link #isDaylight(Calendar calendar, double latitude, double longitude)}
 * will be used to determine if the time of the calendar represents "day" or
 * "night".
 * 
 * <p>
 * "Day" is defined as: sunrise_time <= current_time < sunset_time
 */
public final class DaylightCalculator {

    /**
     * Correlates the time of the calendar against the sunrise and sunset times
     * calculated using the provided latitude and longitude.
     * 
     * @param calendar A {@link Calendar} object that contains the current time
     * @param latitude The latitude in the range +90.0 (north) to -90.0 (south).
     * @param longitude The longitude in the range +180.0 (east) to -180 (west).
     * 
     * @return true if the current time is after sunrise and before sunset; false
     *         otherwise.
     */
    public static final boolean isDaylight(Calendar calendar, double latitude, double longitude) {
        // currently assumes latitude is on the range [-90, 90]
        // and longitude is on the range [-180, 180]
        
        double jd = julianDay(calendar.get(Calendar.YEAR),
                              calendar.get(Calendar.MONTH) + 1, // by this
                                                                // function
                                                                // January is 1
                                                                // not 0
                              calendar.get(Calendar.DATE));

        // Both offsets are in minutes; their sum converts sunrise and sunset from minutes after
        // UTC midnight into local minutes after midnight.
        int daylightTime = 0;
        int timeZoneTime = 0;

        // With TimeRules present, the raw zone offset and a fixed 60-minute daylight saving shift
        // are kept apart; without them, one call supplies the whole offset.
        TimeRules rules = InternalManager.getInstance().getSession().getDisplayInfo();
        if (rules != null) {
            // determine the current time zone offset (includes daylight savings)
            daylightTime = rules.getDaylightRule().isInEffect(calendar.getTimeZone(), calendar.getTime())?60:0;
            // getRawOffset excludes daylight saving, which is why the 60 minutes are added
            // separately; e.g. -18000000 ms / 60000 = -300 minutes.
            timeZoneTime = calendar.getTimeZone().getRawOffset()/60000;
        } else {
            // Milliseconds since local midnight, e.g. 13:30:00.250 gives (13 * 60 + 30) * 60 *
            // 1000 + 250 = 48600250.
            int d = ((calendar.get(Calendar.HOUR_OF_DAY) * 60) + calendar.get(Calendar.MINUTE)) * 60 * 1000 + calendar.get(Calendar.MILLISECOND);
            // Era 1 is AD, and MONTH stays zero-based here as TimeZone.getOffset expects; the
            // result already includes daylight saving, so timeZoneTime stays 0 and nothing is
            // counted twice.
            daylightTime = calendar.getTimeZone().getOffset(1, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                                      calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.DAY_OF_WEEK), d)/60000;
        }  
            
        // Local offset in minutes, e.g. -300 + 60 = -240.
        int dt = daylightTime + timeZoneTime;

        // The solar formulas take longitude as positive west, hence the negation; the int cast
        // drops fractional minutes. Example: 660 minutes UTC with dt = -300 gives 360, i.e. 06:00
        // local.
        int sunrise = (int)sunriseMinutes(jd, latitude, -longitude) + dt;
        int sunset = (int)sunsetMinutes(jd, latitude, -longitude) + dt;
        // Local minutes since midnight, 0 to 1439; seconds are ignored.
        int time = calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);

        // Half-open window: exactly at sunrise is day, exactly at sunset is night.
        return (sunrise <= time) && (time < sunset);
    }

    /**
     * Returns the Obliquity of the Ecliptic (tilt of the Earth's axis of rotation) in degrees (23.5 for the Earth).
     * @param t the Julian Century (Julian Date) at which to calculate the obliquity.
     * 
     * @return the Obliquity of the Ecliptic in degrees
     */
    private static final double correctedObliquity(double t) {
        // Same angle term as the nutation in sunApparentLongitude; it adds up to 0.00256 degrees
        // to the mean obliquity.
        double L1 = 125.04 - 1934.136 * t;

        return meanObliquity(t) + 0.00256 * Math.cos(Math.toRadians(L1));
    }

    /**
     * Returns the Geometric Mean Longitude of the sun in degrees.
     * 
     * @param t the Julian Century (Julian Date) at which to calculate the Geometric Mean Longitude.
     * 
     * @return the Geometric Mean Longitude of the sun in degrees.
     */
    private static final double sunMeanLongitude(double t) {
        // Degrees, brought into [0, 360]; exactly 360 is left as is. Example: t = 0.25 gives about
        // 9280.66, reduced to 280.66.
        double L0 = 280.46646 + t * (36000.76983 + 0.0003032 * t);

        while (L0 > 360) {
            L0 -= 360;
        }

        while (L0 < 0) {
            L0 += 360;
        }

        return L0;
    }

    /**
     * Returns the Geometric Mean Anomaly of the Sun in degrees.
     * 
     * @param t the Julian Century (Julian Date) at which to calculate the Geometric Mean Anomaly.
     * 
     * @return the Geometric Mean Anomaly of the Sun in degrees.
     */
    private static final double sunMeanAnomaly(double t) {
        // Not normalised; it is only used through sin and cos, which accept any angle.
        return 357.52911 + t * (35999.05029 - 0.0001537 * t);
    }

    /**
     * Returns the equation of the center of the Sun.
     * 
     * @param t the Julian Century (Julian Date) at which to calculate the equation of the center.
     * 
     * @return the equation of the center of the Sun
     */
    private static final double sunEquationOfCenter(double t) {
        double M = sunMeanAnomaly(t);
        double mRad = Math.toRadians(M);
        double sinM = Math.sin(mRad);
        double sin2M = Math.sin(mRad + mRad);
        double sin3M = Math.sin(mRad + mRad + mRad);
        double C = sinM * (1.914602 - 0.004817 * t - 0.000014 * t * t) + sin2M * (0.019993 - 0.000101 * t)
                + sin3M * 0.000289;

        return C;
    }

    /**
     * Degrees; it may leave [0, 360] slightly, which is harmless because it is only used through
     * sin.
     */
    private static final double sunTrueLongitude(double t) {
        return sunMeanLongitude(t) + sunEquationOfCenter(t);
    }

    /**
     * Returns the "apparent" ecliptical longitude of the sun (celestial longitude), true equinox of the date plus nutation plus abberation. 
     * 
     * @param t the Julian Century (Julian Date) at which to calculate the apparent ecliptical longitude of the Sun.
     * 
     * @return the "apparent" ecliptical longitude of the sun (celestial longitude).
     */
    private static final double sunApparentLongitude(double t) {
    	
    	// Nutation and aberration correction in degrees, a few thousandths of a degree.
    	double nutation = -0.00569 - 0.00478 * Math.sin(Math.toRadians(125.04 - 1934.136 * t));
    	
        return sunTrueLongitude(t) + nutation;
    }

    /**
     * Returns the Julian day given the Julian Century (Julian Date).
     * 
     * @param t the Julian Century (Julian Date)
     * @return the Julian day
     */
    private static final double julianDayFromCenturies(double t) {
        // Inverse of julianCenturies: 36525 days per Julian century counted from J2000.0 (JD
        // 2451545), so t = 0 gives 2451545.
        return t * 36525 + 2451545;
    }

    /**
     * Returns the eccentricity of the earth orbit.
     * 
     * @param t the Julian Century (Julian Date) at which to calculate the eccentricity of the earth orbit.
     * 
     * @return the eccentricity of the earth orbit
     */
    private static final double earthOrbitEccentricity(double t) {
        // Dimensionless, about 0.0167 near t = 0.
        return  0.016708634 - t * (0.000042037 + (0.0000001267 * t));
    }

    /**
     * Returns the Equation of Time.
     * 
     * @param t the Julian Century (Julian Date) at which to calculate the Equation of Time.  
     * 
     * @return the Equation of Time
     */
    private static final double equationOfTime(double t) {
        double epsilon = correctedObliquity(t);
        double l0 = sunMeanLongitude(t); // sun's geometric mean longitude
        double e = earthOrbitEccentricity(t); // Eccentricity of the Earth's orbital ellipse
        double m = sunMeanAnomaly(t); // Sun's geometric mean anomaly

        // y = tan²(obliquity / 2), squared on the next line.
        double y = Math.tan(Math.toRadians(epsilon) / 2.0);

        y *= y;

        double sin2L0 = Math.sin(2.0 * Math.toRadians(l0));
        double sinM = Math.sin(Math.toRadians(m));
        double cos2L0 = Math.cos(2.0 * Math.toRadians(l0));
        double sin4L0 = Math.sin(4.0 * Math.toRadians(l0));
        double sin2M = Math.sin(2.0 * Math.toRadians(m));

        // e_time is in radians; converted to degrees and multiplied by 4 because the Earth turns
        // one degree every 4 minutes. Example: 0.01 rad = 0.573 degrees, which is 2.29 minutes.
        double e_time = (y * sin2L0) - (2.0 * e * sinM) + (4.0 * e * y * sinM * cos2L0) - (0.5 * y * y * sin4L0) - (1.25 * e * e * sin2M);

        return 4.0 * Math.toDegrees(e_time); // return value in minutes
    }

    /**
     * Returns the declination of the sun.
     * 
     * @param t the Julian Century (Julian Date) at which to calculate the declination of the sun.
     * 
     * @return the declination of the sun
     */
    private static final double sunDeclination(double t) {
        double e = correctedObliquity(t);
        double lambda = sunApparentLongitude(t);

        // sin(declination) = sin(obliquity) * sin(apparent longitude).
        double sint = Math.sin(Math.toRadians(e)) * Math.sin(Math.toRadians(lambda));

        return Math.toDegrees(BinaryCodec.asin(sint));
    }

    /**
     * Returns the Julian day expressed in Julian Centuries.
     * 
     * @param jd the Julian day.
     * @return the Julian day expressed in Julian Centuries.
     */
    private static final double julianCenturies(double jd) {
        // Centuries since J2000.0; e.g. jd 2460676.5 gives 9131.5 / 36525 = 0.25.
        return (jd - 2451545) / 36525;
    }

    /**
     * Returns the mean obliquity.
     * <p>
     * <u>Note</u>: a <i>mean obliquity</i> is based on a <i>mean longitude of the ecliptic</i>.  Thus, the obliquity calculated for a given epoch is an average figure for that year.
     *
     * @param t the Julian Century (Julian Date) at which to calculate the mean obliquity.
     * 
     * @return the mean obliquity.
     */
    private static final double meanObliquity(double t) {
        // e4 is in arc seconds, so the result is 23°26′ plus e4″. At t = 0: 23 + (26 + 21.448 /
        // 60) / 60 = 23.43929 degrees.
        double e4 = 21.448 - t * (46.815 + t * (0.00059 - t * 0.001813));
        double e3 = (26 + e4 / 60) / 60; // arc minutes converted to degrees

        return 23 + e3;
    }

    /**
     * Returns the sunrise time in minutes.
     *  
     * @param jd the Julian day at which to calculate the sunrise time.
     * @param latitude the latitude.
     * @param longitude the longitude.
     * 
     * @return the sunrise time in minutes
     */
    private static final double sunriseMinutes(double jd, double latitude, double longitude) {
        // Two passes: first estimate sunrise from solar noon, then recompute the equation of time
        // and declination at that estimated sunrise. Longitude is positive west; the result is
        // minutes after UTC midnight of jd.
        double t = julianCenturies(jd);

        // Solar noon in minutes after UTC midnight, turned into a day fraction of 1440 minutes.
        double noon = refineTimeOffset(t, longitude);
        double noonfraction = noon / 1440.0;
        double calct = julianCenturies(jd + noonfraction);

        double eot = equationOfTime(calct);
        double offset = longitude - Math.toDegrees(sunriseHourAngle(latitude, sunDeclination(calct)));
        // 720 is noon; each degree of hour angle or longitude is 4 minutes. Example: longitude 75,
        // hour angle 90, eot 0 gives 720 + (75 - 90) * 4 = 660.
        double sunriseMin = 720.0 + offset * 4.0 - eot;
        double sunriseFraction = sunriseMin / 1440.0;

        // julianDayFromCenturies(t) equals jd, which ends in .5 (midnight), so this is the instant
        // of the first sunrise estimate.
        calct = julianCenturies(julianDayFromCenturies(t) + sunriseFraction);

        eot = equationOfTime(calct);
        offset = longitude - Math.toDegrees(sunriseHourAngle(latitude, sunDeclination(calct)));

        return 720.0 + offset * 4.0 - eot; // in minutes
    }

    /**
     * Returns the sunset time in minutes.
     *  
     * @param jd the Julian day at which to calculate the sunset time, in minutes.
     * @param latitude the latitude.
     * @param longitude the longitude.
     * 
     * @return the sunset time in minutes
     */
    private static final double sunsetMinutes(double jd, double latitude, double longitude) {
        // Same two passes as sunriseMinutes; the hour angle is negative, which places the result
        // after noon.
        double t = julianCenturies(jd);

        double noon = refineTimeOffset(t, longitude);
        double noonfraction = noon / 1440.0;
        double calct = julianCenturies(jd + noonfraction);

        double eot = equationOfTime(calct);
        double offset = longitude - Math.toDegrees(sunsetHourAngle(latitude, sunDeclination(calct)));
        double sunsetMin = 720.0 + offset * 4.0 - eot;
        double sunsetFraction = sunsetMin / 1440.0;

        calct = julianCenturies(julianDayFromCenturies(t) + sunsetFraction);

        eot = equationOfTime(calct);
        offset = longitude - Math.toDegrees(sunsetHourAngle(latitude, sunDeclination(calct)));

        return 720.0 + offset * 4.0 - eot; // in minutes
    }

    /**
     * Returns the Julian Date which is the average number of days elapsed since January 1, 4713 B.C.
     * 
     * @param year the year.
     * @param month the month, January being 1.
     * @param day the day.
     * 
     * @return Julian Date which is the average number of days elapsed since January 1, 4713 B.C.
     */
    private static double julianDay(int year, int month, int day) {
        // January and February count as months 13 and 14 of the previous year
        int y = (month > 2) ? year : year - 1;
        int m = (month > 2) ? month : month + 12;

        // Gregorian calendar only: k5 is the century correction, and y / 100 is already integer
        // division. Example: 2000-01-01 gives 2452653 + 428 + 1 - 13 - 1524.5 = 2451544.5,
        // midnight UT.
        double k1 = Math.floor(365.25 * (y + 4716));
        double k2 = Math.floor(y / 100);
        double k3 = Math.floor(k2 / 4);
        double k4 = Math.floor(30.6001 * (m + 1));
        double k5 = 2 - k2 + k3;

        return k1 + k4 + day + k5 - 1524.5;
    }

    /**
     * Returns whether or not it is the daylight at a given latitude / longitude at exactly this instant.
     * 
     * @param latitude the latitude.
     * @param longitude the longitude.
     * @return whether or not it is the daylight at a given latitude / longitude at exactly this instant.
     */
    public static final boolean isDaylightNow(double latitude, double longitude) {
        // Current time in the default time zone; isDaylight reads that zone for the local offset.
        Calendar cal = Calendar.getInstance();

        if (cal != null) {
            return isDaylight(cal, latitude, longitude);
        }

        return false;
    }

    /**
     * Refine time offset.
     *  
     * @param t the Julian Century (Julian Date) at which to calculate the refined time offset.
     * @param longitude the longitude.
     * @return refine time offset in minutes
     */
    private static final double refineTimeOffset(double t, double longitude) {
        // Returns solar noon in minutes after UTC midnight, with longitude positive west: 720 + 4
        // * longitude, corrected by the equation of time. Example: longitude 75 with eot -3 gives
        // about 1023.
        double t1, noonEot;

        // change in longitude ratio
        double deltaMinLongEot = longitude / 360.0;

        // get equation of time for the date given
        noonEot = equationOfTime(julianCenturies(julianDayFromCenturies(t) + deltaMinLongEot));

        // calculate time offset value using known noon EOT
        t1 = longitude * 4.0 + 720.0;

        // calculate actual EOT using initial time offset and get a midpoint time
        double calcTimeOffset = julianCenturies(julianDayFromCenturies(t) - 0.5 + (t1 - noonEot) / 1440.0);

        return t1 - equationOfTime(calcTimeOffset);
    }

    /**
     * Returns the hour angle of sunrise expressed in radians.
     * 
     * @param latitude the latitude.
     * @param declination the declination of the sun.
     * 
     * @return the hour angle of sunrise expressed in radians
     */
    private static final double sunriseHourAngle(double latitude, double declination) {
        // cos(hourAngle) = cos(zenith) / (cos lat * cos dec) - tan lat * tan dec, with zenith
        // 90.833 = 90°50′. When the sun does not rise or set that day, the argument leaves [-1,
        // 1]; at ±90 latitude the division is by zero.
        double latRad = Math.toRadians(latitude);
        double decRad = Math.toRadians(declination);

        // return value in radians
        return BinaryCodec.acos((Math.cos(Math.toRadians(SUNSET_ANGLE)) / (Math.cos(latRad) * Math.cos(decRad))) - Math.tan(latRad) * Math.tan(decRad));
    }

    /**
     * Returns the hour angle of sunset expressed in radians.
     * 
     * @param latitude the latitude.
     * @param declination the declination of the sun.
     * 
     * @return the hour angle of sunset expressed in radians
     */
    private static final double sunsetHourAngle(double latitude, double declination) {
        // Negated, so that longitude - hourAngle adds the angle and gives a time after noon.
        double latRad = Math.toRadians(latitude);
        double decRad = Math.toRadians(declination);

        // return value in radians
        return -BinaryCodec.acos((Math.cos(Math.toRadians(SUNSET_ANGLE)) / (Math.cos(latRad) * Math.cos(decRad))) - Math.tan(latRad) * Math.tan(decRad));
    }

    /** 
     * Zenith angle of the sun at sunrise and sunset, in degrees.
     */
    private static final double SUNSET_ANGLE = 90.833;
}
