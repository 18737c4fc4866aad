package evridor.sdk;

import static evridor.sdk.TransportLoopbackTest.stub;
import static org.junit.Assert.*;

import com.evridor.common.analytics.Analytics;
import com.jalnetec.pal.store.FileStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.sdk.SdkServer;
import standin.sdk.handlers.AnalyticsEventsHandler;

/** K11: an event logged through the public Analytics reaches the SDK server stand-in when uploaded. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsUploadTest {
    private final SdkServer server = new SdkServer();
    private final AnalyticsEventsHandler events = new AnalyticsEventsHandler();

    @After
    public void stop() throws Exception {
        NavContext.getInstance().getRequestChannel().abortAll();
        server.stop();
    }

    @Test
    public void loggedUserActionIsUploaded() throws Exception {
        server.register("analytics-events", events);
        ResourceSource base = TransportLoopbackTest.connect(server, server.start(0));
        PlatformServices pal = NavContext.getInstance().getSession();
        FileStore files = stub(FileStore.class, (p, m, a) -> m.getName().equals("databasePath") ? a[0] : null);
        // settings 14 (analytics on) and 53 (the analytics engine is the tracker)
        NavContext.initialize(stub(PlatformServices.class, (p, m, a) -> m.getName().equals("getFileStore") ? files
                : m.getName().equals("getEncoder") ? new AesBase64Codec() : m.invoke(pal, a)),
                stub(ResourceSource.class, (p, m, a) -> m.getName().equals("isEnabled") ? (Integer) a[0] == 14 || (Integer) a[0] == 53
                        : m.invoke(base, a)), NavContext.getInstance().getContext());
        Analytics.logSSBClick();
        Analytics.logSSBClear();
        Analytics.upload();
        for (int i = 0; i < 100 && events.total.get() < 2; i++) Thread.sleep(100);
        assertEquals(2, events.counts.get("user-action-event").get());
        Analytics.upload();
        Thread.sleep(500);
        assertEquals("an upload sends each event once", 2, events.total.get());
    }
}
