/*
 * Turns Android's last known locations into PositionFix objects and answers daylight-saving
 * questions through TimeZone. getStartRule accepts only a GPS fix younger than one minute.
 * getEndRule falls back to the network provider when GPS has no fix or only an older one. Both
 * copy the Location through copyLocation and return null when there is no Context, no
 * LocationManager or no usable fix, or when the lookup throws.
 */
package evridor.sdk;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import java.util.Date;
import java.util.TimeZone;

/**
 * Provides last known device positions and daylight saving checks.
 */
public class LocationProvider2 implements TimeRules {

    private Context context = null;

    public LocationProvider2(Context context) {
        this.context = context;
    }

    @Override
    public DateChecker getDaylightRule() {
        return new SystemDaylightChecker();
    }

    private static final long MAX_AGE_MS = 60 * 1000L;

    /**
     * Fills out from location and builds a validity mask. The mask starts at 3 and gains 0x80 for
     * accuracy, 4 for altitude, 0x10 for speed and 0x20 for time, so a fix with accuracy and speed
     * gives 3|0x80|0x10 = 0x93. Heading is -999.0 when there is no bearing.
     */
    private void copyLocation(Location location, PositionFix out) {
        if (location != null && out != null) {
            out.setLatitude(location.getLatitude());
            out.setLongitude(location.getLongitude());
            {
                int flags = 3;
                if (location.hasAccuracy()) {
                    out.setAccuracy((int)location.getAccuracy());
                    flags |= 0x80;
                }
                if (location.hasAltitude()) {
                    out.setAltitude((int)location.getAltitude());
                    flags |= 4;
                }
                out.setHeading(location.hasBearing() ? (int)location.getBearing() : -999.0);
                if (location.hasSpeed()) {
                    out.setHorizontalVelocity(location.getSpeed());
                    flags |= 0x10;
                }
                // Location has time() in mls
                if (location.getTime() > 0) {
                    // Milliseconds become whole seconds, then GPS_EPOCH_SECONDS is subtracted; for
                    // example 1,000,000,000,000 ms gives 1,000,000,000 − 315,964,800 =
                    // 684,035,200.
                    out.setGpsTime(location.getTime() / 1000L - (GPS_EPOCH_SECONDS));
                    flags |= 0x20;
                }
                final int locationType = 0x1;
                out.setLocationType(locationType);
                out.setValid(flags);
            }
        }
    }

    private static class SystemDaylightChecker implements DateChecker {
        @Override
        public boolean isInEffect(TimeZone zone, Date date) {
            return zone.inDaylightTime(date);
        }
    }

    private static final long GPS_EPOCH_SECONDS = 315964800L;

    @Override
    public PositionFix getStartRule() {
        if (context == null) {
            return null;
        }
        LocationManager manager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
        if (manager != null) {
            try {
                Location gps = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                // A GPS fix 60,000 ms old or older is ignored here, and there is no network
                // fallback in this method.
                if (gps != null && (System.currentTimeMillis() - gps.getTime()) < MAX_AGE_MS) {
                    PositionFix tmp = new PositionFix();
                    copyLocation(gps, tmp);
                    return tmp; // convert and return
                }
            } catch (Exception e) {} // security exception is quite possible
        }
        return null;
    }

    @Override
    public PositionFix getEndRule() {
        if (context == null) {
            return null;
        }
        LocationManager manager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
        if (manager != null) {
            try {
                Location gps = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                // The network fix is taken whatever its age, so this method can return an older
                // position than getStartRule allows.
                if (gps == null || (System.currentTimeMillis() - gps.getTime()) > MAX_AGE_MS) {
                    gps = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                }
                if (gps != null) {
                    PositionFix tmp = new PositionFix();
                    copyLocation(gps, tmp);
                    return tmp; // convert and return
                }
            } catch (Exception e) {} // security exception is quite possible
        }
        return null;
    }
}
