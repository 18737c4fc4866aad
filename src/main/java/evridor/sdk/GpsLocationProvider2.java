/*
 * Turns Android GPS location updates into PositionFix objects and hands each one to a
 * LocationListener2. The constructor stores the listener, context and config and looks up the
 * LocationManager. requestLocationFix then registers this object for GPS updates,
 * onLocationChanged fills a PositionFix through fillFix and forwards it, and stopLocationFix or
 * destroy unregisters. A null listener marks the provider as inactive: callbacks and requests
 * check it, and destroy clears it. When GPS can't be reached or is disabled, the listener gets
 * error 9033.
 */
package evridor.sdk;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;

/** Get a fix provider using the Android GPS *
 */
public class GpsLocationProvider2 implements LocationListener, LocationFixer2 {

    static private final int MIN_TIME = 0;
    static private final int MIN_UPDATE_INTERVAL = 1000;
    static final private float ACCURACY_LIMIT = 5.5f;
    static private final long GPS_EPOCH = 315964800l;

    LocationListener2 listener = null;
    LocationManager locationManager = null;
    private Context context = null;
    private Toggle config = null;

    /**
     * With a null listener or context nothing is stored, so requestLocationFix later returns
     * false.
     */
    public GpsLocationProvider2(LocationListener2 listener, Context context, Toggle config) {
        if (listener == null || context == null) {
            return;
        }
        this.context = context;
        this.config = config;
        this.listener = listener;
        initLocationManager();
    }

    /**
     * The manager is kept even when GPS is disabled, so a later requestLocationFix checks the
     * provider again.
     */
    private boolean initLocationManager() {
        if (context == null) {
            return false;
        }
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        if (locationManager != null) {
            if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) && listener != null) {
                listener.onLocationError(9033);
                return false;
            }
            return true;
        }
        if (listener != null)
            listener.onLocationError(9033);
        return false;
    }


    /**
     * Builds the validity bitmask alongside the fields: 0x03 for latitude and longitude, then 0x80
     * accuracy, 0x04 altitude, 0x10 speed, 0x20 time and 0x40 satellite count, each set only when
     * that value was written.
     */
    private void fillFix(Location fix, PositionFix lFix) {
        if (fix == null || lFix == null) {
            return;
        }
        // latitude and longitude valid
        int valid = 0x03;
        lFix.setLatitude(fix.getLatitude());
        lFix.setLongitude(fix.getLongitude());

        if (fix.hasAccuracy()) {
            lFix.setAccuracy((int) fix.getAccuracy());
            valid |= 0x80;
        }

        if (fix.hasAltitude()) {
            lFix.setAltitude((int) fix.getAltitude());
            valid |= 0x04;
        }

        lFix.setHeading(fix.hasBearing() ? (int) fix.getBearing() : -999.0D);

        if (fix.hasSpeed()) {
            lFix.setHorizontalVelocity(fix.getSpeed());
            valid |= 0x10;
        }

        //Compute gps time
        if (fix.getTime() > 0) {
            // Milliseconds become seconds before GPS_EPOCH seconds are subtracted, so
            // 1,000,000,000,000 ms gives 1,000,000,000 s and then 684,035,200.
            long gpsTime = fix.getTime() / 1000L;
            lFix.setGpsTime(gpsTime - GPS_EPOCH);
            valid |= 0x20;
        }

        GpsProvider provider = GpsFixManager.getInstance(context, config);
        if (null != provider) {
            lFix.setNumberOfSatellites(provider.getMaxSatellites());
            valid |= 0x40;
        }

        lFix.setLocationType(1);
        lFix.setValid(valid);
    }

    /**
     * Also rejects a latitude or longitude of exactly 0.0, so points on the equator or the prime
     * meridian fail as well.
     */
    private boolean isValidFix(PositionFix fix) {
        if (fix == null) {
            return false;
        }
        double latitude = fix.getLatitude();
        double longitude = fix.getLongitude();

        if (latitude == 0.0d || longitude == 0.0d || latitude > 90.0f || latitude < -90.0f || longitude > 180.0f || longitude < -180.0f) {
            return false;
        }
        return true;
    }

    /**
     * Needs the context, which stays null if the constructor returned early.
     */
    public boolean isMockLocationEnabled() {

        // Test for mock settings
        int test = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION, 0);
        return (test == 1);
    }

    /**
     * Clearing the listener too makes later callbacks no-ops and makes requestLocationFix return
     * false.
     */
    public void destroy() {
        if (locationManager != null) {
            locationManager.removeUpdates((LocationListener) this);
            if (LogFlags.networkEnabled) NavLogger.logEndGpsTracking();
            locationManager = null;
        }
        listener = null;
    }

    @Override
    public void onLocationChanged(Location loc) {
        // Make sure we still need this.
        if (listener != null && loc != null) {
            PositionFix lFix = new PositionFix();
            fillFix(loc, lFix);
            listener.onLocationUpdate(lFix);
        }
    }

    @Override
    public void onProviderDisabled(String provider) {
        if (listener != null) {
            provider.equals("gps");
        }
    }

    @Override
    public void onProviderEnabled(String provider) {
        if (listener != null) {
            // Only refreshes the manager and its provider check; updates are not requested again
            // here.
            initLocationManager();
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public boolean requestLocationFix() {
        if (locationManager == null || listener == null) return false;
        try {
            if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                // Notify GPS provider unavailability
                listener.onLocationError(9033);
                return false;
            }
            // Asks for updates at least 1000 ms apart with no minimum distance.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                    MIN_UPDATE_INTERVAL, MIN_TIME, this);
            if (LogFlags.networkEnabled) NavLogger.logStartGpsTracking();
            return true;
        } catch (Exception ignore) {
            // Any failure, such as a missing location permission, is reported to the listener as
            // 9033.
            if (listener != null) listener.onLocationError(9033);
            return false;
        }
    }

    @Override
    public boolean stopLocationFix() {
        // Unlike destroy, the listener and manager are kept, so requestLocationFix can start
        // updates again.
        if (locationManager != null) {
            locationManager.removeUpdates(this);
            if (LogFlags.networkEnabled) NavLogger.logEndGpsTracking();
            return true;
        }
        return false;
    }
}
