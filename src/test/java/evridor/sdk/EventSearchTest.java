package evridor.sdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.evridor.common.LTKContext;
import com.evridor.common.data.Coordinates;
import com.evridor.search.event.EventSearchInformation;
import com.evridor.search.event.EventSearchListener;
import com.evridor.search.event.EventSearchRequest;

import java.util.concurrent.CompletableFuture;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.sdk.SdkServer;
import standin.sdk.handlers.SearchHandler;

/** K23 event search against the stand-in search server. */
@RunWith(RobolectricTestRunner.class)
public class EventSearchTest {
    private final SdkServer server = new SdkServer();
    private final CompletableFuture<Object> done = new CompletableFuture<>();
    private LTKContext context;

    @Before
    public void start() throws Exception {
        server.register("search", new SearchHandler());
        context = new LTKContext(RuntimeEnvironment.getApplication(), "key.localhost", "en");
        TransportLoopbackTest.connect(server, server.start(0));
    }

    @After
    public void stop() throws Exception {
        NavContext.getInstance().getRequestChannel().abortAll();
        server.stop();
    }

    @Test
    public void eventSearchGivesTheEventsOfTheType() throws Exception {
        new EventSearchRequest(context, new Coordinates(33.1, -96.8), "Concert", EventSearch.EVENT_RATING_KID_FRIENDLY,
                TransportLoopbackTest.stub(EventSearchListener.class, (p, m, a) -> {
                    if (m.getName().matches("onEventSearch|onRequestError")) done.complete(a[0]);
                    else if (m.getName().matches("onRequest(TimeOut|Cancelled)")) done.complete(m.getName());
                    return null;
                })).startRequest();
        for (int i = 0; i < 400 && !done.isDone(); i++) { Thread.sleep(50); shadowOf(Looper.getMainLooper()).idle(); }
        Object answer = done.getNow("no answer");
        if (answer instanceof Exception) throw (Exception) answer;
        EventSearchInformation info = (EventSearchInformation) answer;
        assertEquals(1, info.getEventContentCount());
        assertEquals("Concert 1", info.getEventContent(0).getName());
        assertEquals(33.1 + 100 / 111320.0, info.getPOI(0).getPlace().getLocation().getLatitude(), 1e-6);
    }
}
