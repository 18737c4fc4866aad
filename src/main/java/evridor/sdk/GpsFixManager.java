/*
 * Tracks GPS receiver state for the SDK by wrapping the system LocationManager and exposing the
 * results through GpsProvider. A GNSS status callback records the satellite count and time to
 * first fix, and isGpsWarm reads that time. Positions are stored only through setLocation, which
 * also timestamps them for getTimeSinceLastFix. Location updates are stopped on the first location
 * change, when GPS is disabled, or when its status drops to out of service or temporarily
 * unavailable. getInstance creates one shared instance, and destroy unregisters everything and
 * clears it.
 */
package evridor.sdk;

import android.content.Context;
import android.location.GnssStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public class GpsFixManager implements LocationListener, GpsProvider {

    LocationManager locationManager = null;
    /**
     * Stays null until the GNSS callback reports a first fix, and isGpsWarm treats null as not
     * warm.
     */
    Integer timeToFirstFix = null;
    Toggle config = null;

    /**
     * Created on demand by getInstance and reset to null by destroy.
     */
    private static GpsFixManager instance = null;
    private PositionFix lastFix = null;
    private boolean updatesRequested = false;
    private Context context = null;
    /**
     * Holds 0 until setLocation runs, so before any fix getTimeSinceLastFix returns the full
     * current epoch time in milliseconds.
     */
    private AtomicLong lastFixTime = new AtomicLong(0L);
    /**
     * Starts at 0; onStatusChanged sets 9 for out of service and 8 for temporarily unavailable.
     */
    private AtomicInteger gpsState = new AtomicInteger(0);
    /**
     * onProviderEnabled re-runs initLocationManager only while this is false.
     */
    private AtomicBoolean gpsEnabled = new AtomicBoolean(false);
    private AtomicInteger satelliteCount = new AtomicInteger(0);

    public GpsFixManager(Context ctxt, Toggle conf) {
        this.context = ctxt;
        this.config = conf;
        this.lastFixTime.set(0L);
        this.gpsState.set(0);
        this.gpsEnabled.set(false);
        this.satelliteCount.set(0);
        initLocationManager();
    }

    /**
     * Does nothing without a context, and registers the GNSS callback only when the GPS provider
     * is enabled at call time.
     */
    private void initLocationManager() {
        if (this.context == null) {
            return;
        }
        locationManager = ((LocationManager) this.context
                .getSystemService(Context.LOCATION_SERVICE));
        if (locationManager != null &&
            locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            locationManager.registerGnssStatusCallback(gpsStatusListener);
        } else {
            this.gpsEnabled.set(false);
        }
    }

    /**
     * Returns null only when no instance exists and ctxt is null; once an instance exists, later
     * arguments are ignored until destroy clears it.
     */
    public static GpsFixManager getInstance(Context ctxt, Toggle conf) {
        if (instance == null) {
            if (ctxt == null) {
                return null;
            }
            instance = new GpsFixManager(ctxt, conf);
            instance.initLocationManager();
        }
        return instance;
    }

    /**
     * The updatesRequested flag keeps repeat calls from adding more registrations; updates come at
     * least 1000 ms apart with no minimum distance, and any exception, such as a missing
     * permission, yields false.
     */
    private boolean requestLocationFix() {
        try {
            if (locationManager != null) {
                if (!this.updatesRequested) {
                    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                    1000, 0, this);
                    this.updatesRequested = true;
                }
            } else {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    @Override
    public PositionFix getLastLocation() {
        return this.lastFix;
    }

    @Override
    public void destroy() {
        // Runs before locationManager is nulled because stopLocationFix needs the manager to
        // remove updates.
        stopLocationFix();
        if (locationManager != null) {
            locationManager.unregisterGnssStatusCallback(gpsStatusListener);
            locationManager.removeUpdates(this);
        }
        locationManager = null;
        GpsFixManager.instance = null;
    }

    @Override
    public int getGpsStatus() {
        return this.gpsState.get();
    }

    @Override
    public int getMaxSatellites() {
        return this.satelliteCount.get();
    }

    @Override
    public long getTimeSinceLastFix() {
        // With a fix stored 1500 ms ago this returns 1500.
        return System.currentTimeMillis() - lastFixTime.get();
    }

    @Override
    public boolean isEnabled() {
        if (this.context == null) {
            return false;
        }
        LocationManager locMan = (LocationManager) this.context
                .getSystemService(Context.LOCATION_SERVICE);
        // Asks the system service on each call instead of reading the cached gpsEnabled flag.
        return locMan != null ? locMan.isProviderEnabled(LocationManager.GPS_PROVIDER) : false;
    }

    @Override
    public boolean isGpsWarm() {
        // When the toggle is on, the receiver counts as warm only once its first fix has come, in
        // under 8000 ms. When the toggle is off, it always counts as warm.
        if (this.config.isEnabled()) {
            // A first fix in 7999 ms gives true, while one in exactly 8000 ms gives false.
            return timeToFirstFix != null ?
                    timeToFirstFix < 8000 : false;
        } else {
            return true;
        }
    }

    @Override
    public void setLocation(PositionFix loc) {
        lastFixTime.set(System.currentTimeMillis());
        this.lastFix = loc;
    }

    /********************
     * Listener section *
     ********************/

    @Override
    public void onLocationChanged(Location location) {
        // The reported Location is discarded here, so lastFix changes only through setLocation.
        stopLocationFix();
    }

    @Override
    public void onProviderDisabled(String provider) {
        if (LocationManager.GPS_PROVIDER.equals(provider)) {
            stopLocationFix();
            this.gpsEnabled.set(false);
        }
    }

    @Override
    public void onProviderEnabled(String provider) {
        if (LocationManager.GPS_PROVIDER.equals(provider) && !this.gpsEnabled.get()) {
            this.initLocationManager();
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        if (LocationManager.GPS_PROVIDER.equals(provider)) {
            // Any other status, such as AVAILABLE, leaves the state and satellite count unchanged.
            switch (status) {
                case LocationProvider.OUT_OF_SERVICE:
                    this.gpsState.set(9);
                    this.satelliteCount.set(0);
                    stopLocationFix();
                    break;
                case LocationProvider.TEMPORARILY_UNAVAILABLE:
                    this.gpsState.set(8);
                    this.satelliteCount.set(0);
                    stopLocationFix();
                    break;
            }
        }
    }

    /**
     * Returns false when there is no manager; clearing updatesRequested lets a later request
     * register again.
     */
    public boolean stopLocationFix() {
        if (locationManager != null) {
            locationManager.removeUpdates(this);
            this.updatesRequested = false;
            if (LogFlags.networkEnabled) {
                NavLogger.flush();
            }
            return true;
        }
        return false;
    }

    /**
     * Each status report overwrites the satellite count with the latest value, and onFirstFix
     * stores the time that isGpsWarm compares against 8000 ms.
     */
    private GnssStatus.Callback gpsStatusListener = new GnssStatus.Callback() {
        @Override
        public void onSatelliteStatusChanged(GnssStatus status) {
            // Every satellite the status lists is counted.
            satelliteCount.set(status.getSatelliteCount());
        }

        @Override
        public void onFirstFix(int ttffMillis) {
            timeToFirstFix = ttffMillis;
        }
    };
}
