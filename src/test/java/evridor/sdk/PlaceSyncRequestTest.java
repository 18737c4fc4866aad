/*
 * Sends one favourite to the local SdkServer with a place sync. It then checks the returned
 * snapshot and the server's status for that record. Each test connects to a fresh server before it
 * runs. Afterwards it aborts pending requests and stops the server.
 */
package evridor.sdk;

import static evridor.sdk.TransportLoopbackTest.stub;
import static org.junit.Assert.*;

import com.jalnetec.nb.LogBase;
import com.jalnetec.nb.data.GeoPoint;
import com.jalnetec.nb.data.Place2;
import com.jalnetec.pal.network.NetworkInfo2;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.sdk.SdkServer;

/** K8 place sync: favourites sent to the SDK server stand-in come back with server ids, and its generation rises. */
@RunWith(RobolectricTestRunner.class)
public class PlaceSyncRequestTest {
    private SdkServer server;
    /**
     * Shared log whose isValid answers true; every other call returns null.
     */
    private final LogBase log = stub(LogBase.class, (p, m, a) -> m.getName().equals("isValid") ? true : null);

    @Before
    public void start() throws Exception {
        server = new SdkServer();
        TransportLoopbackTest.connect(server, server.start(0));
    }

    @After
    public void stop() throws Exception {
        NavContext.getInstance().getRequestChannel().abortAll();
        server.stop();
    }

    /** Completes with the first argument of the callback named result, or with the failure callback's name. */
    private static SyncListener2 listen(String result, CompletableFuture<Object> done) {
        // Error, timed-out and cancelled callbacks complete with their method name, so a failure
        // shows up in the assertion instead of a cast error.
        return stub(SyncListener2.class, (p, m, a) -> m.getName().equals(result) ? (Object) done.complete(a[0])
                : m.getName().matches("onRequest(Error|TimedOut|Cancelled)") ? done.complete(m.getName()) : null);
    }

    @Test
    public void addedFavouriteGetsAServerIdAndANewGeneration() throws Exception {
        SyncRecord favorites = new SyncRecord("favorites", 0, 0);
        favorites.addSyncEntry(new ResultEntry(new Place2("Cafe", new GeoPoint(33.75, -84.39)), "7", 1000L, true));
        CompletableFuture<Object> done = new CompletableFuture<>();
        SyncRequest.create(listen("onSync", done), log).execute(new ItemArray(new SyncRecord[] {favorites}));
        ServerPlacesSource snapshot = ((ServerPlacesSource[]) done.get(20, TimeUnit.SECONDS))[0];
        assertEquals("favorites", snapshot.getName());
        assertEquals(1, snapshot.getGeneration());
        // The parameters map the entry's client id "7" to the server id "1".
        assertEquals("1", snapshot.getParameters().get("7"));
        assertEquals("Cafe", snapshot.getSyncEntryAt(0).getSource().getName());
        // The latitude is compared within 1e-9.
        assertEquals(33.75, snapshot.getSyncEntryAt(0).getSource().getLocation().getLatitude(), 1e-9);

        CompletableFuture<Object> status = new CompletableFuture<>();
        // Asks for the status of the "favorites" record only.
        ServiceRequest.create(listen("onStatusUpdate", status), log).start(new StringArrayHolder(new String[] {"favorites"}));
        Syncable generation = ((Syncable[]) status.get(20, TimeUnit.SECONDS))[0];
        assertEquals("favorites", generation.getSyncName());
        // The status generation matches the snapshot's: one rise from 0.
        assertEquals(1, generation.getSyncGeneration());
    }
}
