/*
 * Timer task that, on each tick, takes the adapter's current interpolated location and passes it
 * to the adapter's listener when one is set.
 */
package com.evridor.map3d.internal.util.smm;

import com.evridor.common.data.Location;

import java.util.TimerTask;

class MockLocationTask extends TimerTask {
    final GPSInterpolatorAdapter adapter;
    MockLocationTask(GPSInterpolatorAdapter adapter) {
        this.adapter = adapter;
    }
    
    @Override
    public void run() {
        Location loc = adapter.getMockLocation();
        if (adapter.locationListener != null) {
            adapter.locationListener.onLocationUpdated(loc);
        }
    }
    
}
