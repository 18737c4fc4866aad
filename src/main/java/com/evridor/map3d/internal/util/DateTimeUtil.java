/*
 * Converts between Java millisecond timestamps and a seconds count measured from EPOCH_OFFSET,
 * optionally shifted by a time-zone offset, and uses per-month sunrise and sunset tables to decide
 * whether a clock time counts as daytime. Each GPS-to-Java overload ends in the three-argument
 * getJavaTimeFromGPSTime, and each Java-to-GPS overload ends in the two-argument
 * getGpsServerTimeFromJavaTime.
 */
package com.evridor.map3d.internal.util;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Utility to handle different time conversion
 */
public class DateTimeUtil {
    public static final long EPOCH_OFFSET = 315964800000L;

    /**
     * Indexed by Calendar.MONTH, from 0 for January to 11 for December, in minutes after midnight;
     * any other month index throws ArrayIndexOutOfBoundsException in isDayTimeInUS.
     */
    public static int[] sunRiseTimeUSinMinutes = {
            7*60+21, 6*60+56, 6*60+47, 6*60+37, 6*60+5, 5*60+48, 6*60+1,
            6*60+28, 6*60+51, 7*60+14, 7*60+21, 7*60+18
    };

    public static int[] sunSetTimeUSinMinutes = {
            17*60+21, 17*60+44, 18*60+46, 19*60+43, 20*60+14, 20*60+34, 20*60+30,
            20*60+2, 19*60+12, 18*60+32, 17*60+33, 16*60+58
    };

    public static final int MILLISECONDS_IN_HOUR = 3600000;

    public static final int getGpsServerTimeFromJavaTime(long t) {
        return getGpsServerTimeFromJavaTime(t, 0);
    }

    public static final int getGpsServerTimeFromJavaTimeInUTC(long t) {
        TimeZone timeZone = Calendar.getInstance().getTimeZone();
        // The raw offset leaves out daylight saving, so adding it shifts the result to local
        // standard time only.
        int dstOffset = timeZone.getRawOffset();

        return getGpsServerTimeFromJavaTime(t, dstOffset);
    }

    public static final int getGpsServerTimeFromJavaTime(long t, int dstOffset) {
        return (int) ((t + (long)dstOffset - EPOCH_OFFSET) / 1000L);
    }


    public static final long getJavaTimeFromGPSTime(long gps) {
       return getJavaTimeFromGPSTime(gps, 0);
    }

    public static final long getLocaleCorrectedJavaTimeFromGPSTime(long gpsTime) {
		Calendar cal= Calendar.getInstance();
		TimeZone tz = cal.getTimeZone();     

		long javaTime = DateTimeUtil.getJavaTimeFromGPSTime(gpsTime);
		cal.setTime(new java.util.Date(javaTime));
		int timeOfDay = ((cal.get(Calendar.HOUR_OF_DAY)*60 + cal.get(Calendar.MINUTE)) *60 + cal.get(Calendar.SECOND))*1000 + cal.get(Calendar.MILLISECOND);

		// Subtracts the default zone's full offset, daylight saving included, at the local date
		// and time of day the calendar reads for javaTime; era 1 is AD. In a zone two hours ahead,
		// the result is 7,200,000 ms below javaTime.
		return javaTime - tz.getOffset(1, cal.get(Calendar.YEAR), 
				cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), 
				cal.get(Calendar.DAY_OF_WEEK), timeOfDay);
	}

    /**
     * Determine whethen it's day time in US locale according to the time.
     * @return
     */
    public static boolean isDayTimeInUS(int month, int hour, int min) {
        int time = hour * 60 + min;
        // Both bounds are exclusive: in January (index 0) sunrise is 441 minutes, so 07:21 gives
        // false and 07:22 gives true.
        return time>sunRiseTimeUSinMinutes[month] && time< sunSetTimeUSinMinutes[month];
    }

    public static final long getJavaTimeFromGPSTime(long gps, int localTimeConfiguration) {
        return getJavaTimeFromGPSTime(gps, localTimeConfiguration, 0);
    }

    /**
     * Determine whethen it's day time in US locale according to the system time.
     * @return
     */
    public static boolean isDayTimeInUS() {
        Calendar calendar = Calendar.getInstance();
        int month = calendar.get(Calendar.MONTH);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int min = calendar.get(Calendar.MINUTE);
        
        return isDayTimeInUS(month, hour, min);
    }

    public static final long getJavaTimeFromGPSTime(long gps, int localTimeConfiguration, long offset) {
        long t = 0;
        t = gps+ (long)localTimeConfiguration;
        return t*1000L + EPOCH_OFFSET - offset;
    }
}
