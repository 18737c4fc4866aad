/*
 * Tests that the QA log is uploaded in chunks to a local SdkServer whose qalog-upload handler
 * collects the received bytes per log-id. Before each test the handler is registered, the server
 * started and the client transport connected to it; afterwards the logger is closed and the server
 * stopped. The upload helper turns the listener's callbacks into a future, so the test thread can
 * wait for the result.
 */
package evridor.sdk;

import static org.junit.Assert.*;

import com.jalnetec.nb.NBException;
import com.jalnetec.pal.network.NetworkInfo2;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.sdk.SdkServer;
import standin.sdk.handlers.QalogUploadHandler;

/** K14: the QA log is written, then uploaded in chunks to the SDK server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class QaLogUploadTest {
    private final SdkServer server = new SdkServer();
    /**
     * Holds what arrived: the tests read its logs map (bytes per log-id) and its complete map
     * (whether that upload finished).
     */
    private final QalogUploadHandler logs = new QalogUploadHandler();
    private ResourceSource settings;

    @Before
    public void start() throws Exception {
        server.register("qalog-upload", logs);
        // start(0) takes any free port, and connect points the client transport at that port and
        // returns the settings the uploader is built with.
        settings = TransportLoopbackTest.connect(server, server.start(0));
    }

    @After
    public void stop() throws Exception {
        NavLogger.close();
        server.stop();
    }

    /** Uploads the current log; gives the log-id, or the NBException the listener got. */
    private Object upload() throws Exception {
        CompletableFuture<Object> done = new CompletableFuture<>();
        // Both callbacks complete the same future with their first argument, so the caller tells
        // success (a String log-id) from failure (an NBException) by its type.
        UploadListener listener = TransportLoopbackTest.stub(UploadListener.class, (p, m, a) -> {
            if (m.getName().equals("uploadComplete")) done.complete(a[0]);
            else if (m.getName().equals("onRequestError")) done.complete(a[0]);
            return null;
        });
        new ChunkedUploader(settings, listener).startRequest();
        // A request that never calls back fails the test with a TimeoutException after 20 seconds.
        return done.get(20, TimeUnit.SECONDS);
    }

    @Test
    public void theLogReachesTheServerInOrderedChunks() throws Exception {
        NavLogger.startLogging("", "qa", 0, "", true, 1 << 20);
        for (int i = 0; i < 600; i++) NavLogger.logAppState("state " + i);
        ByteArrayOutputStream written = new ByteArrayOutputStream();
        InputStream in = NavLogger.getInputStream();
        // Copies the log as written, one byte at a time until -1, so it can be compared with what
        // the server stored.
        for (int b; (b = in.read()) != -1; ) written.write(b);
        // More than one 10240-byte chunk is needed so that the order of several chunks is checked,
        // not a single send.
        assertTrue("more than one 10240-byte chunk", written.size() > 10240);

        String id = (String) upload();
        assertEquals(Boolean.TRUE, logs.complete.get(id));
        assertArrayEquals(written.toByteArray(), logs.logs.get(id).toByteArray());
    }

    @Test
    public void anEmptyLogIsAnErrorAndSendsNothing() throws Exception {
        // This test starts no logging, so the listener gets an NBException with code 66 instead of
        // a log-id.
        NBException e = (NBException) upload();
        assertEquals(66, e.getErrorCode());
        assertTrue(logs.logs.isEmpty());
    }
}
