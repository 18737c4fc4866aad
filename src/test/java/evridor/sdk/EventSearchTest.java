/*
 * Runs event, venue, venue-performance, theatre and transaction searches from the SDK's public
 * request classes against a local SdkServer with a SearchHandler. It checks the counts, names and
 * positions of what comes back. One shared future receives each answer: listener completes it from
 * a result, error or ending callback. answer then waits for it while idling the main looper and
 * swaps in a new future. Requests within a test thus run one after another, each answered before
 * the next starts.
 */
package evridor.sdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.evridor.common.InvocationContext;
import com.evridor.common.LTKContext;
import com.evridor.common.data.Coordinates;
import com.evridor.common.data.EventPlace;
import com.evridor.common.data.POI;
import com.evridor.common.data.SearchRegion;
import com.evridor.search.event.EventSearchInformation;
import com.evridor.search.event.EventSearchListener;
import com.evridor.search.event.EventSearchRequest;
import com.evridor.search.singlesearch.SingleSearchConfiguration;
import com.evridor.search.singlesearch.SingleSearchInformation;
import com.evridor.search.singlesearch.TheaterSingleSearchListener;
import com.evridor.search.singlesearch.TheaterSingleSearchRequest;
import com.evridor.search.transaction.TransactionInformation;
import com.evridor.search.transaction.TransactionRequest;
import com.jallatro.trafficcarma.StandIns;

import java.util.concurrent.CompletableFuture;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.sdk.SdkServer;
import standin.sdk.handlers.SearchHandler;

/** K23 event search and (map search package) venue and venue performances search, K24 transaction (a ticket of a theatre search's place) against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class EventSearchTest {
    private final SdkServer server = new SdkServer();
    /**
     * Not final, because answer replaces it after every request.
     */
    private CompletableFuture<Object> done = new CompletableFuture<>();
    private LTKContext context;

    @Before
    public void start() throws Exception {
        server.register("search", new SearchHandler());
        // The context is built before the transport is connected, and stop ends it only after the
        // server stops.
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
            // Result callbacks and onRequestError pass their first argument; if that argument is
            // an Exception, answer rethrows it.
            if (m.getName().matches("on\\w*Search|onTransaction|onRequestError")) done.complete(a[0]);
            else if (m.getName().matches("onRequest(TimeOut|Cancelled)")) done.complete(m.getName());
            return null;
        });
    }

    private Object answer() throws Exception {
        // Up to 400 rounds of 50 ms, about 20 seconds, idling the main looper each round so
        // callbacks posted there can run.
        for (int i = 0; i < 400 && !done.isDone(); i++) { Thread.sleep(50); shadowOf(Looper.getMainLooper()).idle(); }
        // When time runs out the future yields the text no answer, so the caller's cast fails
        // instead of the test hanging.
        Object answer = done.getNow("no answer");
        done = new CompletableFuture<>(); // for the next request
        if (answer instanceof Exception) throw (Exception) answer;
        return answer;
    }

    @Test
    public void eventSearchGivesTheEventsOfTheType() throws Exception {
        new EventSearchRequest(context, new Coordinates(33.1, -96.8), "Concert", EventSearch.EVENT_RATING_KID_FRIENDLY,
                listener(EventSearchListener.class)).startRequest();
        EventSearchInformation info = (EventSearchInformation) answer();
        assertEquals(1, info.getEventContentCount());
        assertEquals(1, info.getResultCount()); // the events held in the places
        assertEquals("Concert 1", info.getEventContent(0).getName());
        // The expected latitude is the query point shifted by 100 / 111320 degrees, which is 100 m
        // at 111320 m per degree.
        assertEquals(33.1 + 100 / 111320.0, info.getPOI(0).getPlace().getLocation().getLatitude(), 1e-6);
    }

    @Test
    public void mapVenueSearchesGiveTheVenuesNearThePointAndTheirEvents() throws Exception {
        new com.evridor.map.search.event.VenueSearchRequest(context, new Coordinates(-12.0, 45.0), "E1",
                listener(com.evridor.map.search.event.VenueSearchListener.class)).startRequest();
        com.evridor.map.search.event.VenueSearchInformation info = (com.evridor.map.search.event.VenueSearchInformation) answer();
        assertEquals(1, info.getResultCount());
        // The same 100 m northward shift is expected south of the equator, from latitude -12.0.
        assertEquals(-12.0 + 100 / 111320.0, info.getPOI(0).getPlace().getLocation().getLatitude(), 1e-6);

        new com.evridor.map.search.event.VenuePerformancesSearchRequest(context, new Coordinates(-12.0, 45.0), "V1",
                listener(com.evridor.map.search.event.VenuePerformancesSearchListener.class)).startRequest();
        EventPlace venue = ((com.evridor.map.search.event.VenuePerformancesSearchInformation) answer()).getPOI().getEventPlace();
        assertEquals(1, venue.getEventCount());
        // The event name is the venue id followed by a number, as Concert 1 was the event type
        // followed by one.
        assertEquals("V1 1", venue.getEvent(0).getName());
    }

    @Test
    public void transactionTakesTheVendorItemOfASearchedPoi() throws Exception {
        SingleSearchConfiguration two = new SingleSearchConfiguration();
        // getPOI(1) below needs at least two results, and a slice size of 2 asks for exactly that
        // many.
        two.setSliceSize(2);
        new TheaterSingleSearchRequest(context, new SearchRegion[] {new SearchRegion(33.1, -96.8)}, listener(TheaterSingleSearchListener.class),
                two, "T7", "2026-12-17T19:00", "Comedy").startRequest();
        POI show = ((SingleSearchInformation) answer()).getPOI(1);
        InvocationContext how = new InvocationContext();
        how.setPoint(new Coordinates(33.1, -96.8));
        new TransactionRequest(context, listener(com.evridor.search.transaction.TransactionListener.class), "purchase",
                show, "ticket-2", how).startRequest();
        TransactionInformation info = (TransactionInformation) answer();
        assertEquals("purchase", info.getAction());
        // The vendor name follows the searched type and the chosen POI's position, Comedy 2 for
        // index 1.
        assertEquals("Comedy 2", info.getVendorName());
        assertEquals("ticket-2", info.getCoupon().getId());
    }
}
