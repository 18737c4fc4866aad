package com.evridor.location;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.location.LocationManager;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.evridor.common.LTKContext;

import java.time.Duration;
import java.util.List;
import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** GPS fixes from Android's LocationManager reach the public listener: one fix, then a stream. */
@RunWith(RobolectricTestRunner.class)
public class LocationProviderTest {
    private final List<Location> fixes = new Vector<Location>();
    private final LocationListener listener = new LocationListener() {
        public void locationUpdated(Location location) { fixes.add(location); }
        public void onLocationError(int error) { fail("error " + error); }
        public void providerStateChanged(int state) { }
    };

    /** Sends fixes at 0.001 degree steps north, 1.1 s apart, until the listener holds count of them. */
    private void feed(LocationManager lm, int count) throws InterruptedException {
        for (int i = 0; i < 500 && fixes.size() < count; i++) {
            android.location.Location fix = new android.location.Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(33.0 + 0.001 * fixes.size());
            fix.setLongitude(-117.0);
            fix.setAccuracy(5);
            fix.setTime(System.currentTimeMillis());
            fix.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
            shadowOf(lm).simulateLocation(fix);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        }
    }

    @Test
    public void oneFixThenStreamReachListener() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setSimOperatorName("");
        shadowOf(tm).setNetworkOperatorName("");
        LTKContext context = new LTKContext.Builder(app, "k.localhost", "en").buildLTKContext();
        LocationProvider provider = LocationProvider.getInstance(context, LocationConfig.createLocationConfig());

        provider.getOneFix(listener, LocationProvider.LOCATION_FIX_ACCURATE);
        feed(lm, 1);
        assertEquals(1, fixes.size());
        assertEquals(33.0, fixes.get(0).getLatitude(), 1e-6);

        provider.startReceivingFixes(listener);
        feed(lm, 4);
        assertEquals(4, fixes.size());
        assertEquals(33.003, fixes.get(3).getLatitude(), 1e-6);
        provider.stopReceivingFixes(listener);
        context.destroy();
    }
}
