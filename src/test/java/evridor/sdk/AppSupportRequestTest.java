/*
 * Sends auth, licence and profile requests through their handlers to a local SdkServer and checks
 * the replies each listener receives. listen builds a listener stub that completes a future with
 * the result callback's argument or with a failure callback's name. A failure therefore surfaces
 * as an unexpected string rather than a hang. The start method connects the transport to a server
 * on a free port, and the stop method aborts outstanding requests before stopping the server.
 */
package evridor.sdk;

import static evridor.sdk.TransportLoopbackTest.stub;
import static org.junit.Assert.*;

import com.jalnetec.nb.LogBase;
import com.jalnetec.nb.data.Pair;
import com.jalnetec.pal.network.NetworkInfo2;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.sdk.SdkServer;

/** K3 auth, K4 licence and K6 profile: the handlers' queries travel to the SDK server stand-in; its licence answers refuse. */
@RunWith(RobolectricTestRunner.class)
public class AppSupportRequestTest {
    private SdkServer server;
    /**
     * The log stub answers true to isValid and null to every other call.
     */
    private final LogBase log = stub(LogBase.class, (p, m, a) -> m.getName().equals("isValid") ? true : null);

    @Before
    public void start() throws Exception {
        server = new SdkServer();
        // Port 0 lets the server pick a free port, and connect is given whatever start returns.
        TransportLoopbackTest.connect(server, server.start(0));
    }

    @After
    public void stop() throws Exception {
        NavContext.getInstance().getRequestChannel().abortAll();
        server.stop();
    }

    /** Completes with the argument of the callback named result, or with the failure callback's name. */
    private static <T> T listen(Class<T> type, String result, CompletableFuture<Object> done) {
        // Only the result callback's first argument is kept; any other callback returns null and
        // leaves the future pending, which done.get bounds at 20 seconds.
        return stub(type, (p, m, a) -> m.getName().equals(result) ? (Object) done.complete(a[0])
                : m.getName().matches("onRequest(Error|TimedOut|Cancelled)") ? done.complete(m.getName()) : null);
    }

    private Object auth(LicenseRequest3 request) throws Exception {
        CompletableFuture<Object> done = new CompletableFuture<>();
        MapTileSession.create(listen(AuthListener2.class, "onAuth", done), log).handle(request);
        return done.get(20, TimeUnit.SECONDS);
    }

    @Test
    public void authListsNoFeaturesAndRefusesToBindALicence() throws Exception {
        AuthResult features = (AuthResult) auth(new LicenseRequest3((byte) 2));
        assertEquals(AuthResult.AUTHSTATUS_SUCCESS_WITHOUT_LICENSE, features.getStatusCode());
        assertEquals(0, features.getFeatures().size());
        // The byte-argument request and the key request go through the same listener path but must
        // come back with different status codes.
        assertEquals(AuthResult.AUTHSTATUS_FAILED, ((AuthResult) auth(new LicenseRequest3("KEY-1"))).getStatusCode());
    }

    @Test
    public void licenceRequestIsRefused() throws Exception {
        LicenseRequest2 request = new LicenseRequest2("7", "tx-1", "vendor", "US", "device", "1.0", LicenseRequest2.ACTION_CREATE);
        request.addLicense(new LicenseResponse("product", "KEY-1", "lr-1"));
        CompletableFuture<Object> done = new CompletableFuture<>();
        NavRequest2.create(listen(LicenseListener2.class, "onLicenses", done), log).handle(request);
        // The reply must echo the request and transaction ids given in the request's constructor.
        ServiceResponse reply = (ServiceResponse) done.get(20, TimeUnit.SECONDS);
        assertEquals("7", reply.getRequestId());
        assertEquals("tx-1", reply.getTransactionId());
        assertEquals(LicenseRequest2.STATUS_DENIED, reply.getErrorCode());
        assertEquals(LicenseRequest2.STATUS_DENIED, ((LicenseResponse) reply.getLicenses().elementAt(0)).getErrorCode());
    }

    private ServiceError2 profile(UserSettings settings) throws Exception {
        CompletableFuture<Object> done = new CompletableFuture<>();
        NavigationRequest.create(listen(ProfileListener2.class, "onProfile", done), log).process(settings);
        return (ServiceError2) done.get(20, TimeUnit.SECONDS);
    }

    @Test
    public void profileValuesSetAreReadBack() throws Exception {
        UserSettings set = new UserSettings();
        set.addSetValue(new Pair(UserSettings.KEY_PRIVACY, UserSettings.PRIVACY_ALLOW));
        // A set request is answered with the value it set.
        assertEquals(UserSettings.PRIVACY_ALLOW, ((Pair) profile(set).getSetValues().elementAt(0)).getValue());
        UserSettings get = new UserSettings();
        // Empty values ask for a read: privacy comes back as the earlier request set it, so the
        // server keeps state between requests, and the MDN comes back empty.
        get.addGetValue(new Pair(UserSettings.KEY_PRIVACY, ""));
        get.addGetValue(new Pair(UserSettings.KEY_MDN, ""));
        ServiceError2 read = profile(get);
        assertEquals(UserSettings.PRIVACY_ALLOW, ((Pair) read.getGetValues().elementAt(0)).getValue());
        assertEquals("", ((Pair) read.getGetValues().elementAt(1)).getValue());
    }
}
