/*
 * Turns sparse location fixes into a steady stream of interpolated locations for a listener. Each
 * doLocationUpdate after the first sets the latitude, longitude and heading interpolators to run
 * from the previous fix to the new one over the time between them. It then restarts a timer whose
 * MockLocationTask pulls getMockLocation every period milliseconds and hands the result to the
 * listener. The first fix is only stored, so nothing is emitted until a second one arrives.
 */
package com.evridor.map3d.internal.util.smm;

import com.evridor.common.data.Location;

import java.util.Timer;

public class GPSInterpolatorAdapter {
    public static final double VALID_SPEED_THRESHOLD = 0.6944444444444444;
    public static final double VALID_ACCURACY_THRESHOLD = 100.0;

    private final LinearInterpolator latitudeInterpolator = new LinearInterpolator();
    private final LinearInterpolator longitudeInterpolator = new LinearInterpolator();
    private final AngleLinearInterpolator headingInterpolator = new AngleLinearInterpolator();

    private final int period;

    private long lastUpdateTime;
    private Location lastLocation;
    LocationListener locationListener;
    private Timer mockTimer;
    private float sensorHeading;
    
    public GPSInterpolatorAdapter(int updatePeriod) {
        this.period = updatePeriod;
    }
    
    private void restartTimer() {
        if (mockTimer != null) {
            mockTimer.cancel();
        }
        
        mockTimer = new Timer("GPS_MOCK");
        MockLocationTask task = new MockLocationTask(this);
        // The first tick runs at once; period must be positive or scheduleAtFixedRate throws
        // IllegalArgumentException.
        mockTimer.scheduleAtFixedRate(task, 0, period);
    }
    
    private boolean isValidLocation(Location loc) {
        // Filter out locations out of threshold 
        if (loc.getAccuracy() > VALID_ACCURACY_THRESHOLD) {
            return false;
        }
        
        if (loc.getHorizontalVelocity() < VALID_SPEED_THRESHOLD) {
            return false;
        }
        
        return true;
    }
    
    public void cancelLocationUpdate() {
        if (mockTimer != null) {
            mockTimer.cancel();
        }
        
        locationListener = null;
    }
    
    public synchronized void doLocationUpdate(LocationListener listener, Location location) {
        if (listener == null) {
            return;
        }
        
        this.locationListener = listener;
        
        if (lastLocation == null) {
            updateLocation(location);
        } else {
            long t = System.currentTimeMillis();
            // The range lasts as long as the gap between the two fixes: with fixes 1000 ms apart,
            // a tick 250 ms later reports a point a quarter of the way to the new fix.
            latitudeInterpolator.setRange(t - lastUpdateTime, lastLocation.getLatitude(), location.getLatitude());
            longitudeInterpolator.setRange(t - lastUpdateTime, lastLocation.getLongitude(), location.getLongitude());
            headingInterpolator.setRange(t - lastUpdateTime, lastLocation.getHeading(), location.getHeading());
            
            lastLocation = location;
            lastUpdateTime = t;
            
            restartTimer();
        }
    }
    
    protected synchronized Location getMockLocation() {
        long t = System.currentTimeMillis();
        Location loc = lastLocation;
        // Writes the interpolated values into the stored lastLocation itself, so the next
        // doLocationUpdate starts its range from the last reported position rather than from the
        // raw previous fix.
        loc.setLatitude(latitudeInterpolator.valueAt(t - lastUpdateTime));
        loc.setLongitude(longitudeInterpolator.valueAt(t - lastUpdateTime));
        loc.setHeading(headingInterpolator.valueAt(t - lastUpdateTime));
        
        return new Location(loc);
    }
    
    public void setSensorHeading(float heading){
        this.sensorHeading = heading;
    }
    
    public synchronized void updateLocation(Location location) {
        this.lastLocation = location;
        this.lastUpdateTime = System.currentTimeMillis();
    }
    
    public static interface LocationListener {
        public void onLocationUpdated(Location loc);
    }
}
