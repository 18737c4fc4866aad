package evridor.sdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.evridor.common.LTKContext;
import com.evridor.common.data.POI;
import com.evridor.common.data.SearchRegion;
import com.evridor.search.singlesearch.*;

import java.util.concurrent.CompletableFuture;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.sdk.SdkServer;
import standin.sdk.handlers.SearchHandler;

/** K19: a keyword search reaches the server with its point, name and slice size, and the places come back. */
@RunWith(RobolectricTestRunner.class)
public class SingleSearchRequestTest {
    private final SdkServer server = new SdkServer();

    @After
    public void stop() throws Exception {
        NavContext.getInstance().getRequestChannel().abortAll();
        server.stop();
    }

    @Test
    public void keywordSearchGivesThePlacesAroundTheRegion() throws Exception {
        server.register("search", new SearchHandler());
        LTKContext context = new LTKContext(RuntimeEnvironment.getApplication(), "key.localhost", "en");
        TransportLoopbackTest.connect(server, server.start(0));
        CompletableFuture<Object> done = new CompletableFuture<>();
        // The results, or the error, or the name of the callback that ended the request.
        SingleSearchListener listener = TransportLoopbackTest.stub(SingleSearchListener.class, (p, m, a) -> {
            if (m.getName().matches("onSingleSearch|onRequestError")) done.complete(a[0]);
            else if (m.getName().matches("onRequest(TimeOut|Cancelled)")) done.complete(m.getName());
            return null;
        });

        new SingleSearchRequest(context, "Cafe", new SearchRegion[] {new SearchRegion(33.1, -96.8)}, listener).startRequest();
        // Results reach the listener through the main looper.
        for (int i = 0; i < 400 && !done.isDone(); i++) { Thread.sleep(50); shadowOf(Looper.getMainLooper()).idle(); }
        Object answer = done.getNow("no answer");
        if (answer instanceof Exception) throw (Exception) answer;
        SingleSearchInformation info = (SingleSearchInformation) answer;
        assertEquals(10, info.getResultCount());
        POI third = info.getPOI(2);
        assertEquals("Cafe 3", third.getPlace().getName());
        assertEquals(300, third.getDistance(), 0.5);
        assertEquals(33.1 + 300 / 111320.0, third.getPlace().getLocation().getLatitude(), 1e-6);
        assertFalse(info.hasMoreResults());
    }
}
