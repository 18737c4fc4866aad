/*
 * Sends two feedback reports through the SDK and checks that the next analytics upload delivers
 * both to the local SdkServer as feedback events. NavContext is initialized a second time with
 * proxies that pass most calls to the session and settings from the loopback connection. Only the
 * file store, the encoder and the enabled check are overridden. The test polls the events handler,
 * since the upload is answered on another path.
 */
package evridor.sdk;

import static evridor.sdk.TransportLoopbackTest.stub;
import static org.junit.Assert.*;

import com.evridor.appsupport.feedback.FeedBackReport;
import com.evridor.common.LTKContext;
import com.evridor.common.analytics.Analytics;
import com.evridor.common.data.MapLocation;
import com.evridor.common.data.Place;
import com.jalnetec.pal.store.FileStore;
import com.jallatro.trafficcarma.StandIns;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.sdk.SdkServer;
import standin.sdk.handlers.AnalyticsEventsHandler;

/** K10: a feedback report goes out with the next analytics upload as one feedback event. */
@RunWith(RobolectricTestRunner.class)
public class FeedBackReportTest {
    private final SdkServer server = new SdkServer();
    private LTKContext context;
    /**
     * Counts what the server receives, per event name in counts and over all names in total; both
     * are read after the upload.
     */
    private final AnalyticsEventsHandler events = new AnalyticsEventsHandler();

    @After
    public void stop() throws Exception {
        NavContext.getInstance().getRequestChannel().abortAll();
        server.stop();
        StandIns.end(context);
    }

    @Test
    public void reportIsUploadedAsFeedbackEvent() throws Exception {
        server.register("analytics-events", events);
        context = new LTKContext(RuntimeEnvironment.getApplication(), "key.localhost", "en");
        // Captured before NavContext is initialized again, so the settings proxy below can still
        // pass every other call on to the connected source.
        ResourceSource base = TransportLoopbackTest.connect(server, server.start(0));
        PlatformServices pal = NavContext.getInstance().getSession();
        // Gives each databasePath call back its first argument and answers every other method with
        // null.
        FileStore files = stub(FileStore.class, (p, m, a) -> m.getName().equals("databasePath") ? a[0] : null);
        // settings 14 (analytics on) and 53 (the analytics engine is the tracker), as AnalyticsUploadTest
        NavContext.initialize(stub(PlatformServices.class, (p, m, a) -> m.getName().equals("getFileStore") ? files
                : m.getName().equals("getEncoder") ? new AesBase64Codec() : m.invoke(pal, a)),
                stub(ResourceSource.class, (p, m, a) -> m.getName().equals("isEnabled") ? (Integer) a[0] == 14 || (Integer) a[0] == 53
                        : m.invoke(base, a)), NavContext.getInstance().getContext());
        new FeedBackReport(context, FeedBackReport.TYPE_TRAFFIC, (short) 2, "Jam not shown", (com.evridor.common.data.POI) null).startRequest();
        // a place whose name holds an ampersand goes out as well
        MapLocation at = new MapLocation();
        at.setLatLon(33.75, -84.39);
        new FeedBackReport(context, FeedBackReport.TYPE_NAME_INCORRECT, (short) 2, "Name wrong", new Place("Bread & Butter", at)).startRequest();
        Analytics.upload();
        // Polls at most 100 times at 100 ms, about ten seconds, and stops early once two events of
        // any kind have arrived.
        for (int i = 0; i < 100 && events.total.get() < 2; i++) Thread.sleep(100);
        // Both reports must arrive under the feedback event name, whatever else total counted.
        assertEquals(2, events.counts.get("feedback-event").get());
    }
}
