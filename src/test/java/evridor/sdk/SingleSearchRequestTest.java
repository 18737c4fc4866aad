/*
 * Tests keyword search, suggestion search, search on a chosen suggestion and the nearby suggestion
 * list against a local SdkServer, and also building a location match from a raw search result.
 * start() gives each test a fresh context and a connected transport; stop() aborts requests, stops
 * the server and ends the context. One generic listener() stub serves every listener type by
 * matching callback names. answer() idles the main looper until the shared future is done, then
 * resets it, so the next request in the same test waits on its own reply.
 */
package evridor.sdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.evridor.common.LTKContext;
import com.evridor.common.data.MapLocationMatch;
import com.evridor.common.data.POI;
import com.evridor.common.data.SearchRegion;
import com.evridor.common.data.SuggestionList;
import com.evridor.search.singlesearch.*;
import com.jalnetec.nb.data.GeoPoint;
import com.jalnetec.nb.data.SearchResult3;
import com.jallatro.trafficcarma.StandIns;

import java.util.concurrent.CompletableFuture;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.sdk.SdkServer;

/** K19: a keyword search reaches the server with its point, name and slice size, and the places come back; suggestions too, and a chosen one's place. */
@RunWith(RobolectricTestRunner.class)
public class SingleSearchRequestTest {
    private final SdkServer server = new SdkServer();
    /**
     * Search centre for every request. The expected places lie north of this point at multiples of
     * 100 m.
     */
    private final SearchRegion[] here = {new SearchRegion(33.1, -96.8)};
    private CompletableFuture<Object> done = new CompletableFuture<>();
    private LTKContext context;

    @Before
    public void start() throws Exception {
        context = new LTKContext(RuntimeEnvironment.getApplication(), "key.localhost", "en");
        TransportLoopbackTest.connect(server, server.start(0));
    }

    @After
    public void stop() throws Exception {
        NavContext.getInstance().getRequestChannel().abortAll();
        server.stop();
        StandIns.end(context);
    }

    /** A listener that completes with the results, the error, or the name of the callback that ended the request. */
    private <T> T listener(Class<T> type) {
        return TransportLoopbackTest.stub(type, (p, m, a) -> {
            // Matches onSingleSearch, any onSuggestion callback and onRequestError. Their first
            // argument is either the result or the exception.
            if (m.getName().matches("onSingleSearch|onSuggestion\\w+|onRequestError")) done.complete(a[0]);
            else if (m.getName().matches("onRequest(TimeOut|Cancelled)")) done.complete(m.getName());
            return null;
        });
    }

    /** The answer, which reaches the listener through the main looper; the next request gets a new one. */
    private Object answer() throws Exception {
        // Up to 400 waits of 50 ms, about 20 seconds. The main looper is idled each time because
        // that is where the callbacks are delivered.
        for (int i = 0; i < 400 && !done.isDone(); i++) { Thread.sleep(50); shadowOf(Looper.getMainLooper()).idle(); }
        // Returns "no answer" when nothing arrived, so the caller's cast fails the test.
        Object answer = done.getNow("no answer");
        done = new CompletableFuture<>();
        // A request error arrives as an exception object and is rethrown, so the test fails with
        // it.
        if (answer instanceof Exception) throw (Exception) answer;
        return answer;
    }

    @Test
    public void keywordSearchGivesThePlacesAroundTheRegion() throws Exception {
        new SingleSearchRequest(context, "Cafe", here, listener(SingleSearchListener.class)).startRequest();
        SingleSearchInformation info = (SingleSearchInformation) answer();
        assertEquals(10, info.getResultCount());
        POI third = info.getPOI(2);
        assertEquals("Cafe 3", third.getPlace().getName());
        // The third place is 300 m away, and its latitude moves by that distance at 111320 m per
        // degree: 33.1 + 300 / 111320 ≈ 33.1026949.
        assertEquals(300, third.getDistance(), 0.5);
        assertEquals(33.1 + 300 / 111320.0, third.getPlace().getLocation().getLatitude(), 1e-6);
        assertFalse(info.hasMoreResults());
    }

    @Test
    public void suggestionsComeFromTheKeywordAndThePlace() throws Exception {
        new SuggestionSearchRequest(context, SuggestionSearchRequest.SEARCH_TYPE_SUGGEST, "Piz", here,
                listener(SuggestionSearchListener.class), new SingleSearchConfiguration()).startRequest();
        SuggestionSearchInformation suggestions = (SuggestionSearchInformation) answer();
        assertEquals(10, suggestions.getResultCount());
        assertEquals("Piz 2", suggestions.getSuggestMatch(1).getLine1());
        assertEquals(200, suggestions.getSuggestMatch(1).getDistance(), 0.5);

        // Index 2 picks the third suggestion, Piz 3, whose place is 300 m north of the centre, as
        // in the keyword case.
        new SingleSearchRequest(context, suggestions, 2, here, listener(SingleSearchListener.class), new SingleSearchConfiguration()).startRequest();
        SingleSearchInformation chosen = (SingleSearchInformation) answer(); // the suggested place alone
        assertEquals(1, chosen.getResultCount());
        assertEquals("Piz 3", chosen.getPOI(0).getPlace().getName());
        assertEquals(33.1 + 300 / 111320.0, chosen.getPOI(0).getPlace().getLocation().getLatitude(), 1e-6);

        // The nearby list needs no keyword, only the search region.
        new SuggestionListRequest(context, here, listener(SuggestionListListener.class), new SingleSearchConfiguration()).startRequest();
        SuggestionList nearby = ((SuggestionListInformation) answer()).getSuggestionList(0);
        assertEquals("Frisco", nearby.getName());
        assertEquals("6101 Frisco Square Blvd", nearby.getSuggestMatch(0).getLine1());
        assertEquals("Frisco, TX 75033", nearby.getSuggestMatch(1).getLine2());
        assertEquals(6883, nearby.getSuggestMatch(1).getDistance(), 100);
    }

    @Test
    public void aMatchHoldsTheLocationOfItsResult() {
        // The match takes its coordinates from the SearchResult3's GeoPoint. No server request is
        // made in this test.
        MapLocationMatch match = new MapLocationMatch(new SearchResult3(new GeoPoint(33.1543, -96.8236), (byte) 0, false));
        assertEquals(33.1543, match.getLocation().getLatitude(), 1e-6);
    }
}
