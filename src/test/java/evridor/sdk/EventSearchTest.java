package evridor.sdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.evridor.common.InvocationContext;
import com.evridor.common.LTKContext;
import com.evridor.common.data.Coordinates;
import com.evridor.common.data.POI;
import com.evridor.search.event.EventSearchInformation;
import com.evridor.search.event.EventSearchListener;
import com.evridor.search.event.EventSearchRequest;
import com.evridor.search.transaction.TransactionInformation;
import com.evridor.search.transaction.TransactionRequest;
import com.jalnetec.nb.data.Place2;
import com.jalnetec.nb.data.SearchResult;
import com.jalnetec.tps.TpsElement;
import com.jalnetec.tps.attrio.AttrStrings;

import java.util.concurrent.CompletableFuture;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.sdk.SdkServer;
import standin.sdk.handlers.SearchHandler;
import standin.sdk.handlers.TransactionHandler;

/** K23 event search and (map search package) venue search, K24 transaction (ticket) against the stand-in server. */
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

    /** A listener that completes with the results, the error, or the name of the callback that ended the request. */
    private <T> T listener(Class<T> type) {
        return TransportLoopbackTest.stub(type, (p, m, a) -> {
            if (m.getName().matches("on\\w*Search|onTransaction|onRequestError")) done.complete(a[0]);
            else if (m.getName().matches("onRequest(TimeOut|Cancelled)")) done.complete(m.getName());
            return null;
        });
    }

    private Object answer() throws Exception {
        for (int i = 0; i < 400 && !done.isDone(); i++) { Thread.sleep(50); shadowOf(Looper.getMainLooper()).idle(); }
        Object answer = done.getNow("no answer");
        if (answer instanceof Exception) throw (Exception) answer;
        return answer;
    }

    @Test
    public void eventSearchGivesTheEventsOfTheType() throws Exception {
        new EventSearchRequest(context, new Coordinates(33.1, -96.8), "Concert", EventSearch.EVENT_RATING_KID_FRIENDLY,
                listener(EventSearchListener.class)).startRequest();
        EventSearchInformation info = (EventSearchInformation) answer();
        assertEquals(1, info.getEventContentCount());
        assertEquals("Concert 1", info.getEventContent(0).getName());
        assertEquals(33.1 + 100 / 111320.0, info.getPOI(0).getPlace().getLocation().getLatitude(), 1e-6);
    }

    @Test
    public void mapVenueSearchGivesTheVenuesNearThePoint() throws Exception {
        new com.evridor.map.search.event.VenueSearchRequest(context, new Coordinates(-12.0, 45.0), "E1",
                listener(com.evridor.map.search.event.VenueSearchListener.class)).startRequest();
        com.evridor.map.search.event.VenueSearchInformation info = (com.evridor.map.search.event.VenueSearchInformation) answer();
        assertEquals(1, info.getResultCount());
        assertEquals(-12.0 + 100 / 111320.0, info.getPOI(0).getPlace().getLocation().getLatitude(), 1e-6);
    }

    @Test
    public void transactionTakesTheVendorItemOfThePoi() throws Exception {
        server.register("transaction", new TransactionHandler());
        TpsElement vendor = new TpsElement("vendor-content"), offer = new TpsElement("coupon-offer", vendor);
        AttrStrings.setString(vendor, "name", "ENT");
        AttrStrings.setString(offer, "id", "T7");
        AttrStrings.setString(new TpsElement("transaction-cookie", offer), "provider-id", "Tickets");
        SearchResult place = new SearchResult(new Place2(), 0);
        place.addItem(new ReviewSummary(vendor));
        InvocationContext how = new InvocationContext();
        how.setPoint(new Coordinates(33.1, -96.8));
        new TransactionRequest(context, listener(com.evridor.search.transaction.TransactionListener.class), "buy",
                new POI(place), "T7", how).startRequest();
        TransactionInformation info = (TransactionInformation) answer();
        assertEquals("buy", info.getAction());
        assertEquals("Tickets", info.getVendorName());
        assertEquals("T7", info.getCoupon().getId());
    }
}
