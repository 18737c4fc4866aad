/*
 * Supplies one-shot positions from Android's network location provider through a shared instance.
 * Construction starts a `LooperThread`, looks up the `LocationManager` and requests updates
 * delivered on that thread's looper; `attach` stores a callback and requests again.
 * `onLocationChanged` copies the fix into a `PositionFix`, cancels further updates, hands the fix
 * to the callback once and then clears the callback. `getView` returns the cached fix until it is
 * more than three minutes old.
 */
package evridor.sdk;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

public class NetworkLocationProvider2 implements LocationListener, MapLayer4 {
    private static final int MIN_UPDATE_INTERVAL_MS = 1000;
    private static final int MIN_TIME_MS = 0;
    private static final float DEFAULT_ACCURACY_M = 5.5f;
    /**
     * Seconds from the Unix epoch to the GPS epoch, used to turn wall-clock times into GPS
     * seconds.
     */
    private static final long GPS_EPOCH_OFFSET_SECONDS = 315964800;
    private static final long MAX_AGE_MS = 180000;
    /**
     * Shared instance built by `getInstance` and cleared by `destroy`.
     */
    private static NetworkLocationProvider2 instance = null;
    LooperThread looperThread = null;
    LocationListener4 callback = null;
    LocationManager locationManager = null;
    private Context context = null;
    private Toggle settings = null;
    PositionFix lastLocation = null;

    public NetworkLocationProvider2(Context context, Toggle settings) {
        this.context = context;
        this.settings = settings;
        if (this.looperThread == null) {
            this.looperThread = new LooperThread();
        }
        if (this.looperThread != null) {
            this.looperThread.start();
        }
        // The callback is still null here, so a missing manager or provider fails quietly and no
        // error is reported.
        initLocationManager();
        requestLocationFix();
    }

    /**
     * Returns true when the manager exists and either the network provider is enabled or no
     * callback is set. With a callback set, a missing manager or a disabled provider reports error
     * 9033 and returns false.
     */
    private boolean initLocationManager() {
        if (this.context == null) {
            return false;
        }
        this.locationManager = (LocationManager) this.context.getSystemService("location");
        if (this.locationManager == null) {
            if (this.callback == null) {
                return false;
            }
        } else if (isNetworkProviderEnabled() || this.callback == null) {
            return true;
        }
        Log.i("Locationkit: AndroidNetworkLocation", "Network Location Provider off.");
        this.callback.onLocationError(9033);
        return false;
    }

    /**
     * Not synchronized; later calls return the first instance and ignore their arguments.
     */
    public static NetworkLocationProvider2 getInstance(Context context, Toggle settings) {
        if (instance == null) {
            instance = new NetworkLocationProvider2(context, settings);
        }
        return instance;
    }

    /**
     * Builds a validity bit mask: 3 for latitude and longitude, 128 for accuracy, 4 for altitude,
     * 16 for speed and 32 for time. For example, a fix with accuracy and time but no altitude or
     * speed gets 3 | 128 | 32 = 163.
     */
    private void copyFromLocation(Location location, PositionFix pf) {
        if (location != null && pf != null) {
            pf.setLatitude(location.getLatitude());
            pf.setLongitude(location.getLongitude());
            int valid = 3;
            if (location.hasAccuracy()) {
                pf.setAccuracy((int) location.getAccuracy());
                valid = 3 | 128;
            }
            if (location.hasAltitude()) {
                pf.setAltitude((int) location.getAltitude());
                valid |= 4;
            }
            // A missing bearing is written as -999.
            pf.setHeading(location.hasBearing() ? (int) location.getBearing() : -999.0d);
            if (location.hasSpeed()) {
                pf.setHorizontalVelocity(location.getSpeed());
                valid |= 16;
            }
            if (location.getTime() > 0) {
                // Converts Unix milliseconds to GPS seconds; for example, 315964801000 ms gives 1.
                pf.setGpsTime((location.getTime() / 1000) - 315964800);
                valid |= 32;
            }
            // Providers other than "network" and "gps" leave the location type unset.
            if (location.getProvider().toString().compareTo("network") == 0) {
                pf.setLocationType(2);
            } else if (location.getProvider().toString().compareTo("gps") == 0) {
                pf.setLocationType(1);
            }
            pf.setValid(valid);
        }
    }

    @Override
    public PositionFix getView() {
        // Compares the current time in GPS seconds with the fix's GPS time. A fix more than 180
        // seconds old is dropped, so callers then get null.
        if (this.lastLocation != null && ((System.currentTimeMillis() / 1000) - 315964800) - this.lastLocation.getGpsTime() > MAX_AGE_MS / 1000) {
            this.lastLocation = null;
        }
        return this.lastLocation;
    }

    boolean isNetworkProviderEnabled() {
        try {
            if (!this.locationManager.isProviderEnabled("network")) {
                Log.i("Locationkit: AndroidNetworkLocation", "Network Location provider not enabled.");
                return false;
            }
        } catch (Exception e) {
            Log.i("Locationkit: AndroidNetworkLocation", "Network Location provider not enabled.");
            return false;
        }
        Log.i("Locationkit: AndroidNetworkLocation", "Network Location provider is enabled.");
        return true;
    }

    @Override
    public void attach(LocationListener4 callback) {
        if (callback == null) {
            return;
        }
        this.callback = callback;
        // An error is reported only when the request fails; on success the callback waits for
        // `onLocationChanged`.
        if (!requestLocationFix() && this.callback != null) {
            Log.i("Locationkit: AndroidNetworkLocation", "Network Location request failed.");
            this.callback.onLocationError(9033);
        }
    }

    @Override
    public void destroy() {
        if (this.locationManager != null) {
            this.locationManager.removeUpdates(this);
            this.locationManager = null;
        }
        // Quitting the looper ends the thread that receives updates. Clearing `instance` lets
        // `getInstance` build a fresh provider.
        if (this.looperThread != null && this.looperThread.looper != null) {
            this.looperThread.looper.quit();
        }
        if (instance == this) {
            instance = null;
        }
        this.callback = null;
    }

    @Override
    public boolean isEnabled() {
        return isNetworkProviderEnabled();
    }

    @Override
    public void onLocationChanged(Location location) {
        Log.i("Locationkit: AndroidNetworkLocation", "Network Location received.");
        if (location != null) {
            // A null location keeps the previous fix, and that fix is still passed to the
            // callback.
            this.lastLocation = new PositionFix();
            copyFromLocation(location, this.lastLocation);
        }
        if (this.locationManager != null) {
            // Removing updates right away makes each request deliver at most one fix.
            this.locationManager.removeUpdates(this);
        }
        Log.i("Locationkit: AndroidNetworkLocation", "Network Location updated.");
        if (this.callback != null) {
            this.callback.onLocationUpdate(this.lastLocation);
        }
        this.callback = null;
    }

    @Override
    public void onProviderDisabled(String provider) {
        Log.i("Locationkit: AndroidNetworkLocation", "Network Location Provider off.");
    }

    @Override
    public void onProviderEnabled(String provider) {
        // Re-checks the provider only while a callback is waiting; this path does not request
        // updates itself.
        if (this.callback != null) {
            initLocationManager();
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    public boolean requestLocationFix() {
        if (this.locationManager == null) {
            return false;
        }
        try {
            if (!isNetworkProviderEnabled()) {
                return false;
            }
            // Minimum interval of 1000 ms and minimum distance of 0 m; callbacks arrive on the
            // looper thread's looper.
            this.locationManager.requestLocationUpdates("network", 1000L, 0.0f, this, this.looperThread.looper);
            Log.i("Locationkit: AndroidNetworkLocation", "Fallback location requested.");
            return true;
        } catch (Exception e) {
            Log.w("Locationkit: AndroidNetworkLocation", "Network Location request failed.", e);
            return false;
        }
    }

    public boolean stopLocationFix() {
        if (this.locationManager == null) {
            return false;
        }
        this.locationManager.removeUpdates(this);
        // The end of GPS tracking is logged only when network logging is on.
        if (LogFlags.networkEnabled) {
            NavLogger.logEndGpsTracking();
        }
        this.callback = null;
        return true;
    }
}
