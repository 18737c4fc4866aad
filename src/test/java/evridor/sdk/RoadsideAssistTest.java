/*
 * Tests that a roadside-assistance request for a caller's number returns the contact number the
 * local SdkServer's ers handler holds for it. The handler is given two prefixes, and both match
 * the number. The cleanup aborts pending requests, stops the server and ends the context.
 */
package evridor.sdk;

import static evridor.sdk.TransportLoopbackTest.stub;
import static org.junit.Assert.*;

import com.evridor.appsupport.roadsideassist.*;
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
import standin.sdk.handlers.ErsHandler;

/** K9: a roadside-assistance request gets the contact serving the caller's number. */
@RunWith(RobolectricTestRunner.class)
public class RoadsideAssistTest {
    private final SdkServer server = new SdkServer();
    private LTKContext context;

    @After
    public void stop() throws Exception {
        NavContext.getInstance().getRequestChannel().abortAll();
        server.stop();
        StandIns.end(context);
    }

    @Test
    public void contactForTheCallersNumber() throws Exception {
        ErsHandler ers = new ErsHandler();
        ers.add("404", "Atlanta Road Help", "8005550100");
        // Both 404 and 4045 are prefixes of 4045551234. The expected answer belongs to 4045, so
        // the longer, more specific prefix must win.
        ers.add("4045", "Midtown Tow", "8005550199");
        server.register("ers", ers);
        context = new LTKContext(RuntimeEnvironment.getApplication(), "key.localhost", "en");
        TransportLoopbackTest.connect(server, server.start(0));
        CompletableFuture<Object> got = new CompletableFuture<>();
        // Completes with the ERS information argument on success, or with the callback's name on
        // error, timeout or cancel, so any failure shows up as a mismatched string in the
        // assertion.
        RSAERSHandler handler = stub(RSAERSHandler.class, (p, m, a) -> m.getName().equals("onERSInformation") ? (Object) got.complete(a[0])
                : m.getName().matches("onRequest(Error|TimedOut|Cancelled)") ? got.complete(m.getName()) : null);
        new RSARequest(context, "4045551234", null, new RSAERSListener(handler)).start();
        // The stored digits come back with dashes: 8005550199 becomes 800-555-0199.
        assertEquals("800-555-0199", got.get(20, TimeUnit.SECONDS));
    }
}
