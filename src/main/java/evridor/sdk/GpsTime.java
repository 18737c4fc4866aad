/*
 * Converts between Java epoch milliseconds and GPS seconds counted from GPS_EPOCH_MILLIS, with
 * UTC, raw-offset and local-time variants. It also tests whether a month and time of day fall
 * inside a per-month daylight window.
 */
package evridor.sdk;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class GpsTime {
    public static final long GPS_EPOCH_MILLIS = 315964800000L;
    public static final int MILLIS_PER_HOUR = 3600000;
    // per-month daylight bounds, in minutes since midnight
    public static int[] dayStartMinutes = {441, 416, 407, 397, 365, 348, 361, 388, 411, 434, 441, 438};
    public static int[] dayEndMinutes = {1041, 1064, 1126, 1183, 1214, 1234, 1230, 1202, 1152, 1112, 1053, 1018};

    public static final long toGpsMillisOffset(long gpsSeconds, int offsetSeconds) {
        return toGpsMillis(gpsSeconds, offsetSeconds, 0L);
    }

    public static final int toGpsSeconds(long millis) {
        return toGpsSecondsOffset(millis, 0);
    }

    /**
     * The offset is added before the epoch is subtracted, and the result is truncated to whole
     * seconds and cast to int.
     */
    public static final int toGpsSecondsOffset(long millis, int offsetMillis) {
        return (int) (((millis + offsetMillis) - 315964800000L) / 1000L);
    }

    public static final int toLocalSeconds(long millis) {
        // Uses the zone's raw offset, so daylight saving time is not applied here.
        return toGpsSecondsOffset(millis, Calendar.getInstance().getTimeZone().getRawOffset());
    }

    public static boolean isDaytime() {
        Calendar calendar = Calendar.getInstance();
        return isDaytimeAt(calendar.get(2), calendar.get(11), calendar.get(12));
    }

    public static boolean isDaytimeAt(int month, int hour, int minute) {
        int minutes = (hour * 60) + minute;
        // Both bounds are exclusive. In month 0, 7:21 gives 441 and is not daytime, while 7:22
        // gives 442 and is.
        return minutes > dayStartMinutes[month] && minutes < dayEndMinutes[month];
    }

    public static final long toGpsMillis(long gpsSeconds, int offsetSeconds, long correctionMillis) {
        return ((1000 * (gpsSeconds + offsetSeconds)) + 315964800000L) - correctionMillis;
    }

    public static final long toGpsMillisUtc(long gpsSeconds) {
        return toGpsMillisOffset(gpsSeconds, 0);
    }

    public static final long toLocalMillis(long gpsSeconds) {
        Calendar calendar = Calendar.getInstance();
        TimeZone timeZone = calendar.getTimeZone();
        long gpsMillisUtc = toGpsMillisUtc(gpsSeconds);
        calendar.setTime(new Date(gpsMillisUtc));
        // Subtracts the zone offset, including any daylight saving in effect, computed from the
        // local calendar fields of that instant: era, year, month, day, weekday and milliseconds
        // into the day.
        return gpsMillisUtc - timeZone.getOffset(1, calendar.get(1), calendar.get(2), calendar.get(5), calendar.get(7), (((((calendar.get(11) * 60) + calendar.get(12)) * 60) + calendar.get(13)) * 1000) + calendar.get(14));
    }
}
