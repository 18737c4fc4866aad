/*
 * Runs the SDK's Analytics against a local SdkServer under Robolectric and checks how many events
 * of each kind the AnalyticsEventsHandler accepts after each upload. Each test registers the
 * handler, routes the transport to the server through TransportLoopbackTest.serve, and blanks the
 * operator names. Only then does it create the LTKContext and log events. uploadUntil polls the
 * handler's running total rather than checking once, since acceptance can come after upload
 * returns. The stop method ends the context, stops the server and clears the properties.
 */
package evridor.sdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.evridor.common.LTKContext;
import com.evridor.common.TCSLocation;
import com.evridor.common.TCSWiFiProbes;
import com.evridor.common.analytics.Analytics;
import com.evridor.common.analytics.AnalyticsErrorEvent;
import com.evridor.common.data.Location;
import com.jallatro.trafficcarma.StandIns;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;
import java.util.TreeMap;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowScanResult;

import standin.sdk.SdkServer;
import standin.sdk.handlers.AnalyticsEventsHandler;

/** K11: events a caller logs through the public Analytics and probes of its LTKContext reach the SDK server stand-in when uploaded. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsUploadTest {
    private final SdkServer server = new SdkServer();
    private final AnalyticsEventsHandler events = new AnalyticsEventsHandler();
    private LTKContext context;

    @After
    public void stop() throws Exception {
        StandIns.end(context);
        server.stop();
        for (String p : new String[] {"sdk.port", "sdk.shortHost", "sdk.templates"}) System.clearProperty(p);
    }

    /** Uploads, then waits for the server to have accepted total events. */
    private void uploadUntil(int total) throws InterruptedException {
        Analytics.upload();
        // Polling gives up after 100 rounds of 100 ms, about ten seconds, and the assertion
        // message prints the per-kind counts when the total falls short.
        for (int i = 0; i < 100 && events.total.get() < total; i++) Thread.sleep(100);
        assertEquals(events.counts.toString(), total, events.total.get());
    }

    @Test
    public void loggedEventsAreUploaded() throws Exception {
        server.register("analytics-events", events);
        TransportLoopbackTest.serve(server);
        // A device without a SIM reports empty operator names (Robolectric's are null).
        TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setSimOperatorName("");
        shadowOf(tm).setNetworkOperatorName("");
        // The context is created after the shadow setup so it reads the blank operator names.
        context = new LTKContext(RuntimeEnvironment.getApplication(), "k.localhost", "en");
        Analytics.logSSBClick();
        Analytics.logAppError(new AnalyticsErrorEvent(2000, "no connection"));
        Location fix = new Location();
        fix.setLatitude(33.6);
        fix.setLongitude(-117.7);
        fix.setValid(3);
        Analytics.logGpsLocation(fix);
        TCSLocation probe = new TCSLocation();
        probe.setLatitude(33.61);
        probe.setLongitude(-117.71);
        probe.setValid(TCSLocation.VALID_LATITUDE | TCSLocation.VALID_LONGITUDE);
        // The logged fix and these collected probes together account for the two gps-probes-event
        // entries expected below, which brings the total to 4.
        TCSWiFiProbes.collectProbes(probe);
        uploadUntil(4);
        // Copying into a TreeMap sorts the kinds by name, so the expected string does not depend
        // on map order.
        assertEquals("{app-error-event=1, gps-probes-event=2, user-action-event=1}", new TreeMap<>(events.counts).toString());
        Analytics.logSSBClear();
        uploadUntil(5);
        // The second upload adds only the clear action, so user-action-event reaches 2 and the
        // total 5; resending the first batch would push the total past 5.
        assertEquals("an upload sends each event once", 2, events.counts.get("user-action-event").get());
        // A query holding &, an apostrophe and angle brackets, with a null last argument, must
        // still arrive as one asr-event.
        Analytics.logAsr("search", "Tom & Jerry's <Cafe>", "Irvine", "CA", "US", null);
        uploadUntil(6);
        assertEquals(1, events.counts.get("asr-event").get());
    }

    @Test
    public void aScannedNetworkWhoseNameHasMarkupIsUploaded() throws Exception {
        server.register("analytics-events", events);
        TransportLoopbackTest.serve(server);
        TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setSimOperatorName("");
        shadowOf(tm).setNetworkOperatorName("");
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        // The scanned network's name holds & and angle brackets, and it must still reach the
        // server as a wifi-probes-event.
        shadowOf(wifi).setScanResults(Collections.singletonList(
                ShadowScanResult.newInstance("AT&T <Guest>", "00:11:22:33:44:55", "[WPA2-PSK-CCMP][ESS]", -60, 2412)));
        context = new LTKContext(RuntimeEnvironment.getApplication(), "k.localhost", "en");
        Location fix = new Location();
        fix.setLatitude(33.6);
        fix.setLongitude(-117.7);
        fix.setValid(3);
        Analytics.logUpdateGpsLocation(fix);
        // The SDK asks for a scan at its next refresh (each second); the device's scan broadcast brings the probes.
        for (int i = 0; i < 100 && !events.counts.containsKey("wifi-probes-event"); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Analytics.upload();
            Thread.sleep(100);
        }
        // String.valueOf turns a count of one into 1 and an absent kind into null, so a missing
        // event still fails with a readable message.
        assertEquals(events.counts.toString(), "1", String.valueOf(events.counts.get("wifi-probes-event")));
    }
}
