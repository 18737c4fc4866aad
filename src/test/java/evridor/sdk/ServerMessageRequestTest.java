/*
 * Tests delivery of new server messages and the message status request against a local SdkServer.
 * The message handler stores posted messages, and the status handler is built on that same
 * handler, so revoking or posting between requests changes what the status reply reports. Each
 * listener is built by listen(): the chosen success callback, or any failure callback, completes a
 * future that the test waits on for up to 20 seconds. The cleanup aborts pending requests, stops
 * the server and ends the context.
 */
package evridor.sdk;

import static evridor.sdk.TransportLoopbackTest.stub;
import static org.junit.Assert.*;

import com.evridor.appsupport.servermessage.*;
import com.evridor.common.LTKContext;
import com.jallatro.trafficcarma.StandIns;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.sdk.SdkServer;
import standin.sdk.handlers.MessageHandler;
import standin.sdk.handlers.MessageStatusHandler;

/** K6: the server's new messages reach the app, and the status request names the revoked ones. */
@RunWith(RobolectricTestRunner.class)
public class ServerMessageRequestTest {
    private final SdkServer server = new SdkServer();
    private LTKContext context;

    @After
    public void stop() throws Exception {
        NavContext.getInstance().getRequestChannel().abortAll();
        server.stop();
        StandIns.end(context);
    }

    /** Completes with the first argument of the callback named result, or with the failure callback's name. */
    private static ServerMessageListener listen(String result, CompletableFuture<Object> done) {
        // The (Object) cast lets both branches of the nested conditional have one type, since
        // complete returns a boolean. Failure callbacks complete with their own name, so the test
        // can see which one fired.
        return stub(ServerMessageListener.class, (p, m, a) -> m.getName().equals(result) ? (Object) done.complete(a[0])
                : m.getName().matches("onRequest(Error|TimeOut|Cancelled)") ? done.complete(m.getName()) : null);
    }

    @Test
    public void newMessagesAndRevokedOnes() throws Exception {
        MessageHandler messages = new MessageHandler();
        server.register("message", messages);
        // The status handler shares the message handler's store, so the revoke and post below are
        // visible to the status request.
        server.register("message-status", new MessageStatusHandler(messages));
        messages.post("m1", "Welcome", "motd", "en-US", "Hello", "OK", "Later");
        messages.post("m2", "Terms", "eula", "en-US", "Accept", "Agree", "Decline");
        context = new LTKContext(RuntimeEnvironment.getApplication(), "key.localhost", "en");
        TransportLoopbackTest.connect(server, server.start(0));

        CompletableFuture<Object> got = new CompletableFuture<>();
        // Given timestamp 1, the reply holds only m2 and carries timestamp 2, so m1, the first
        // message posted, counts as already seen.
        new ServerMessageRequest(context, listen("onMessage", got), new ServerMessageParameters(1, null)).startRequest();
        ServerMessageInformation info = (ServerMessageInformation) got.get(20, TimeUnit.SECONDS);
        assertEquals(1, info.size());
        assertEquals("m2", info.getMessage(0).getID());
        assertEquals(2, info.getTimestamp());

        messages.revoke("m1");
        // m3 is posted after timestamp 2, the one the status request passes, so the reply should
        // report a pending message.
        messages.post("m3", "News", "motd", "en-US", "More", "OK", "Later");
        CompletableFuture<Object> status = new CompletableFuture<>();
        // Of the two IDs named, only m1 was revoked, so it alone comes back in the revoked list.
        new ServerMessageStatusRequest(context, listen("onStatusUpdate", status), 2, null, new String[] {"m1", "m2"}).startRequest();
        ServerMessageStatusInformation state = (ServerMessageStatusInformation) status.get(20, TimeUnit.SECONDS);
        assertArrayEquals(new String[] {"m1"}, state.getRevokedMessageIDs());
        assertTrue(state.isMessageIsPending());
    }

    @Test
    public void statusErrorReachesTheListener() throws Exception {
        server.register("message-status", new SdkServer.Handler() {
            public com.jalnetec.tps.TpsElement reply(com.jalnetec.tps.TpsNode query, SdkServer.Session session) throws Exception {
                // Every status query fails with code 4001, so the request has to end in
                // onRequestError and never in onStatusUpdate.
                throw new SdkServer.Failure(4001, "status unavailable");
            }

            public String[] templates() { return new String[0]; }
        });
        context = new LTKContext(RuntimeEnvironment.getApplication(), "key.localhost", "en");
        TransportLoopbackTest.connect(server, server.start(0));
        CompletableFuture<Object> status = new CompletableFuture<>();
        new ServerMessageStatusRequest(context, listen("onStatusUpdate", status), 0, null, null).startRequest();
        assertEquals("onRequestError", status.get(20, TimeUnit.SECONDS));
    }
}
