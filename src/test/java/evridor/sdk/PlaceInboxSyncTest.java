/*
 * Puts a place into the "placeinbox" record on the local SdkServer with a sync. It then reads the
 * place back through the LTKContext's status and sync requests. A second test holds the status
 * request's start until its answer has arrived. It checks that the answer is still reported and
 * that the request stops being in progress. Each wait goes through a future that a listener proxy
 * completes.
 */
package evridor.sdk;

import static evridor.sdk.TransportLoopbackTest.stub;
import static org.junit.Assert.*;

import com.evridor.appsupport.sync.*;
import com.evridor.common.LTKContext;
import com.evridor.common.internal.NBIContextImpl;
import com.jalnetec.nb.LogBase;
import com.jalnetec.nb.NbComponent;
import com.jalnetec.nb.data.GeoPoint;
import com.jalnetec.nb.data.Place2;
import com.jallatro.trafficcarma.StandIns;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.sdk.SdkServer;

/** K7: a place put in the user's inbox on the server shows in the inbox status and comes down with the inbox sync. */
@RunWith(RobolectricTestRunner.class)
public class PlaceInboxSyncTest {
    private final SdkServer server = new SdkServer();
    private LTKContext context;

    @After
    public void stop() throws Exception {
        NavContext.getInstance().getRequestChannel().abortAll();
        server.stop();
        StandIns.end(context);
    }

    /**
     * Completes done with the first argument of the callback named result, or with the method name
     * when an error, time-out or cancel callback arrives.
     */
    private static SyncListener listen(String result, CompletableFuture<Object> done) {
        return stub(SyncListener.class, (p, m, a) -> m.getName().equals(result) ? (Object) done.complete(a[0])
                : m.getName().matches("onRequest(Error|TimeOut|Cancelled)") ? done.complete(m.getName()) : null);
    }

    @Test
    public void inboxPlaceIsReportedAndSynced() throws Exception {
        context = new LTKContext(RuntimeEnvironment.getApplication(), "key.localhost", "en");
        TransportLoopbackTest.connect(server, server.start(0));
        // Starts at generation 0 with one entry whose client id is "9".
        SyncRecord inbox = new SyncRecord("placeinbox", 0, 0);
        inbox.addSyncEntry(new ResultEntry(new Place2("Museum", new GeoPoint(33.79, -84.37)), "9", 1000L, true));
        CompletableFuture<Object> sent = new CompletableFuture<>();
        LogBase log = stub(LogBase.class, (p, m, a) -> m.getName().equals("isValid") ? true : null);
        SyncRequest.create(stub(SyncListener2.class, (p, m, a) -> m.getName().equals("onSync") ? (Object) sent.complete(a[0]) : null), log)
                .execute(new ItemArray(new SyncRecord[] {inbox}));
        // Waits for the server to answer the sync that stores the place before the status is asked
        // for.
        sent.get(20, TimeUnit.SECONDS);

        CompletableFuture<Object> status = new CompletableFuture<>();
        new SyncStatusRequest(context, listen("onStatusUpdate", status)).startRequest();
        SyncStatusInformation generation = ((SyncStatusInformation[]) status.get(20, TimeUnit.SECONDS))[0];
        assertEquals("placeinbox", generation.getSyncName());
        // One sync from generation 0 leaves the record at generation 1.
        assertEquals(1, generation.getSyncGeneration());

        CompletableFuture<Object> synced = new CompletableFuture<>();
        new com.evridor.appsupport.sync.SyncRequest(context, listen("onSync", synced), 0, 0, null).startRequest();
        SyncInformation places = ((SyncInformation[]) synced.get(20, TimeUnit.SECONDS))[0];
        assertEquals("placeinbox", places.getName());
        assertEquals(1, places.getGeneration());
        // The place stored by the first sync comes back as the first item.
        assertEquals("Museum", places.getSyncItem(0).getSyncPlace().getName());
    }

    @Test
    public void aStatusAnsweredBeforeTheStartReturnsIsReported() throws Exception {
        context = new LTKContext(RuntimeEnvironment.getApplication(), "key.localhost", "en");
        TransportLoopbackTest.connect(server, server.start(0));
        CompletableFuture<Object> status = new CompletableFuture<>();
        // Holds the start (it logs the request's type) until the answer is in, as a quick server can.
        ((NBIContextImpl) context.getInternalObject()).addListener(stub(NbComponent.class, (p, m, a) ->
                m.getName().equals("logMessage") && "sync-places-status".equals(a[0]) ? status.completeOnTimeout(null, 5, TimeUnit.SECONDS).join() : null));
        // The listener's callbacks complete the same future that the logging hook above waits on.
        SyncStatusRequest request = new SyncStatusRequest(context, listen("onStatusUpdate", status));
        request.startRequest();
        // A five-second hold would complete the future with null first and fail this check; a real
        // answer is an array.
        assertTrue(status.get(20, TimeUnit.SECONDS) instanceof SyncStatusInformation[]);
        // Polls up to 50 times at 100 ms, about five seconds, for the request to stop reporting
        // itself in progress.
        for (int i = 0; i < 50 && request.isRequestInProgress(); i++) Thread.sleep(100);
        assertFalse(request.isRequestInProgress());
    }
}
