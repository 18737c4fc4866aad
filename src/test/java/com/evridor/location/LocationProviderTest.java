package com.evridor.location;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.location.LocationManager;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.evridor.common.LTKContext;
import com.jallatro.trafficcarma.StandIns;

import java.time.Duration;
import java.util.List;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** GPS and network fixes from Android's LocationManager reach the public listener: accurate and normal one-shot fixes, then a stream. */
@RunWith(RobolectricTestRunner.class)
public class LocationProviderTest {
    private LTKContext context;

    @After
    public void end() throws InterruptedException {
        StandIns.end(context);
    }

    private final List<Location> fixes = new Vector<Location>();
    private final LocationListener listener = new LocationListener() {
        public void locationUpdated(Location location) { fixes.add(location); }
        public void onLocationError(int error) { fail("error " + error); }
        public void providerStateChanged(int state) { }
    };

    /** Idles the main looper every 10 ms until done holds or 20 s (real time) pass. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 20_000; !done.getAsBoolean() && System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Once GPS listens, sends fixes at 0.001 degree steps north, 1.1 s apart, each only after the
     * last one reached the listener, until it holds count of them.
     */
    private void feed(LocationManager lm, int count) throws InterruptedException {
        await(() -> !shadowOf(lm).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
        for (int i = 0; i < count && fixes.size() < count; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
            int had = fixes.size();
            report(lm, LocationManager.GPS_PROVIDER, 33.0 + 0.001 * had);
            await(() -> fixes.size() > had);
        }
    }

    /** The provider (GPS or network) reports a fix at (lat, -117). */
    private static void report(LocationManager lm, String provider, double lat) {
        android.location.Location fix = new android.location.Location(provider);
        fix.setLatitude(lat);
        fix.setLongitude(-117.0);
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
        shadowOf(lm).simulateLocation(fix);
    }

    @Test(timeout = 300_000)
    public void oneFixThenStreamReachListener() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setSimOperatorName("");
        shadowOf(tm).setNetworkOperatorName("");
        context = new LTKContext.Builder(app, "k.localhost", "en").buildLTKContext();
        LocationProvider provider = LocationProvider.getInstance(context, LocationConfig.createLocationConfig());

        // A normal one-shot request that gets no fix within its time (the network timeout, 30 s: two waits) reports an error.
        List<Integer> errors = new Vector<Integer>();
        provider.getOneFix(new LocationListener() {
            public void locationUpdated(Location location) { fail("fix"); }
            public void onLocationError(int error) { errors.add(error); }
            public void providerStateChanged(int state) { }
        }, LocationProvider.LOCATION_FIX_NORMAL);
        await(() -> !errors.isEmpty());
        await(() -> !errors.isEmpty());
        assertEquals(1, errors.size());

        provider.getOneFix(listener, LocationProvider.LOCATION_FIX_ACCURATE);
        feed(lm, 1);
        assertEquals(1, fixes.size());
        assertEquals(33.0, fixes.get(0).getLatitude(), 1e-6);
        // the one-shot fix releases GPS; tracking then listens anew (and may start with that fix)
        await(() -> shadowOf(lm).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
        // the last fix reaches a listener that asks for it while nothing else listens, once
        provider.getLastLocationFix(listener);
        await(() -> fixes.size() > 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, fixes.size());
        assertEquals(33.0, fixes.get(1).getLatitude(), 1e-6);
        // as a receiver does with its first fix, GPS tells its time to first fix (1.1 s): it is warm once the main
        // thread has taken the news, as a phone's does at once (else a request below may still find GPS cold)
        shadowOf(lm).simulateGnssStatusFirstFix(1100);
        shadowOf(Looper.getMainLooper()).idle();

        // A normal one-shot fix: GPS and network both report one, and it reaches the listener once (a request left
        // pending would also take the stream's first fix below). The fix above first ages past the 2 s within which
        // a normal request answers with the last fix (the configuration's default), so this one is a new fix.
        Thread.sleep(2100);
        fixes.clear();
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        provider.getOneFix(listener, LocationProvider.LOCATION_FIX_NORMAL);
        for (long end = System.currentTimeMillis() + 20_000; fixes.isEmpty() && System.currentTimeMillis() < end; Thread.sleep(100)) {
            report(lm, LocationManager.GPS_PROVIDER, 33.5);
            report(lm, LocationManager.NETWORK_PROVIDER, 33.5);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, fixes.size());
        assertEquals(33.5, fixes.get(0).getLatitude(), 1e-6);
        fixes.clear();

        provider.startReceivingFixes(listener);
        feed(lm, 4);
        assertEquals(4, fixes.size());
        assertEquals(33.003, fixes.get(3).getLatitude(), 1e-6);
        provider.stopReceivingFixes(listener);
    }

    /**
     * Cell 12 in area 345 and cell 123 in area 45 (and CDMA network 12, base 3 and network 1, base 23) keep apart
     * in the store of cell positions.
     */
    @Test
    public void cellKeysKeepCellsApart() {
        evridor.sdk.GsmCellLocation2 a = new evridor.sdk.GsmCellLocation2(), b = new evridor.sdk.GsmCellLocation2();
        a.setCellId(12); a.setLac(345);
        b.setCellId(123); b.setLac(45);
        assertNotEquals(a.getKey(), b.getKey());
        evridor.sdk.CdmaCellId c = new evridor.sdk.CdmaCellId(), d = new evridor.sdk.CdmaCellId();
        c.setNetworkId(12); c.setBaseStationId(3);
        d.setNetworkId(1); d.setBaseStationId(23);
        assertNotEquals(c.getKey(), d.getKey());
    }
}
