/*
 * Tests reverse geocoding of a point and forward geocoding of an address against a local SdkServer
 * that answers from its own data. Each test builds an LTKContext, starts the server and connects
 * the transport, then stubs a listener whose result or error callback completes the shared done
 * future. Results reach the listener through the Android main looper, so answer() keeps idling the
 * Robolectric main looper until the future is done, then puts a fresh future in its place for the
 * next request. The cleanup aborts pending requests, stops the server and ends the context.
 */
package evridor.sdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.evridor.common.LTKContext;
import com.evridor.common.LTKException;
import com.evridor.common.data.MapLocation;
import com.evridor.common.geocode.GeocodeInformation;
import com.evridor.common.geocode.GeocodeListener;
import com.evridor.common.geocode.GeocodeRequest;
import com.evridor.search.reversegeocode.*;
import com.jallatro.trafficcarma.StandIns;

import java.util.concurrent.CompletableFuture;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.sdk.SdkServer;

/** K22: a point is reverse geocoded to the nearest address the server knows (its data file), none when none is near; an address is geocoded to the places that hold it. */
@RunWith(RobolectricTestRunner.class)
public class ReverseGeocodeRequestTest {
    private final SdkServer server = new SdkServer();
    private LTKContext context;
    /**
     * Not final, because answer() replaces it after each reply, so one test can make several
     * requests in turn.
     */
    private CompletableFuture<Object> done = new CompletableFuture<>();

    @After
    public void stop() throws Exception {
        NavContext.getInstance().getRequestChannel().abortAll();
        server.stop();
        StandIns.end(context);
    }

    /** The answer, which reaches the listener through the main looper; the next request gets a new one. */
    private Object answer() throws Exception {
        // Up to 400 waits of 50 ms, about 20 seconds. Idling the main looper each time runs the
        // queued callbacks, which is where the listener gets called.
        for (int i = 0; i < 400 && !done.isDone(); i++) { Thread.sleep(50); shadowOf(Looper.getMainLooper()).idle(); }
        // If time runs out, the string "no answer" is returned, and the caller's cast then fails
        // the test.
        Object answer = done.getNow("no answer");
        done = new CompletableFuture<>();
        // An error callback passes its exception as the first argument, so it is rethrown here for
        // assertThrows to catch.
        if (answer instanceof Exception) throw (Exception) answer;
        return answer;
    }

    @Test
    public void thePointGetsTheNearestAddress() throws Exception {
        context = new LTKContext(RuntimeEnvironment.getApplication(), "key.localhost", "en");
        TransportLoopbackTest.connect(server, server.start(0));
        ReverseGeocodeListener listener = TransportLoopbackTest.stub(ReverseGeocodeListener.class, (p, m, a) -> {
            if (m.getName().matches("onReverseGeocode|onRequestError")) done.complete(a[0]);
            else if (m.getName().matches("onRequest(TimeOut|Cancelled)")) done.complete(m.getName());
            return null;
        });

        new ReverseGeocodeRequest(context, 33.19, -96.62, true, listener).startRequest();
        MapLocation location = ((ReverseGeocodeInformation) answer()).getMapLocation();
        assertEquals("N Tennessee St", location.getStreet());
        assertEquals("McKinney", location.getCity());
        assertEquals("75069", location.getPostalCode());

        new ReverseGeocodeRequest(context, 64.1466, -21.9426, true, listener).startRequest(); // Reykjavik: no address near
        // The listener is reused. answer() has already reset done, so this call waits only for the
        // reply to the second request.
        LTKException none = assertThrows(LTKException.class, this::answer);
        assertEquals(LTKException.LTK_NETWORK_NO_REVERSE_GEOCODE, none.getErrorCode());
    }

    @Test
    public void anAddressGetsThePlacesThatHoldIt() throws Exception {
        context = new LTKContext(RuntimeEnvironment.getApplication(), "key.localhost", "en");
        TransportLoopbackTest.connect(server, server.start(0));
        GeocodeListener listener = TransportLoopbackTest.stub(GeocodeListener.class, (p, m, a) -> {
            if (m.getName().matches("onGeocode|onRequestError")) done.complete(a[0]);
            else if (m.getName().matches("onRequest(TimeOut|Cancelled)")) done.complete(m.getName());
            return null;
        });

        MapLocation address = new MapLocation("Main St", null, "Frisco", "TX", null, null, null, null);
        new GeocodeRequest(context, address, listener).startRequest();
        GeocodeInformation information = (GeocodeInformation) answer();
        assertEquals(1, information.getResultCount());
        assertEquals("75033", information.getMapLocation(0).getPostalCode());
        assertEquals(33.1543, information.getMapLocation(0).getLatitude(), 1e-6);
        // assertSame checks identity: the result carries the very internal object of the
        // MapLocation that was sent, not an equal copy.
        assertSame(address.getInternalObject(), information.getJccLocation());
    }
}
