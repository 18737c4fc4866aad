/*
 * Runs the public request classes end to end against an in-process SdkServer: each test builds a
 * request with a listener, starts it, then polls for whatever the listener records. Before each
 * test the server is served over the loopback transport and a new LTKContext is made. After each
 * test the StandIns helper ends that context and the server stops. The shared result reference
 * carries one callback's argument, or a failure callback's name, from the listener proxy to await,
 * so a test that runs two requests must clear it between them.
 */
package com.evridor.appsupport;

import evridor.sdk.TransportLoopbackTest;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.evridor.appsupport.analytics.AnalyticsRequest;
import com.evridor.appsupport.auth.*;
import com.evridor.appsupport.license.*;
import com.evridor.appsupport.profile.*;
import com.evridor.common.FeatureManager;
import com.evridor.common.FeatureStatusListener;
import com.evridor.common.LTKContext;
import com.evridor.common.data.Pair;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.jalnetec.tps.TpsElement;
import com.jalnetec.tps.TpsNode;
import com.jalnetec.tps.attrio.AttrChild;
import com.jallatro.trafficcarma.StandIns;
import standin.sdk.SdkServer;
import standin.sdk.handlers.AnalyticsEventsHandler;

/** K2, K3, K4, K5 and K11 (the analytics manager tracker) through the public classes of an LTKContext pointed at the SDK server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AppSupportPublicTest {
    /**
     * Shared by setup, teardown and the analytics test, which registers its own handler on it.
     */
    private final SdkServer server = new SdkServer();
    private LTKContext context;
    /**
     * Written by listener proxies and by the analytics handler, and read by await; null means
     * nothing has arrived yet.
     */
    private final AtomicReference<Object> result = new AtomicReference<>();

    @Before
    public void start() throws Exception {
        TransportLoopbackTest.serve(server);
        // The key "k.localhost" splits at its first dot into token "k" and host "localhost", as
        // LTKContextTest asserts for such keys.
        context = new LTKContext(RuntimeEnvironment.getApplication(), "k.localhost", "en");
    }

    @After
    public void stop() throws Exception {
        // Ends the context through the StandIns helper before the server it talks to is stopped.
        StandIns.end(context);
        server.stop();
    }

    /** A listener whose callback named answer (or any failure callback, by name) sets result. */
    private <T> T listener(Class<T> type, String answer) {
        // The proxy implements every method of the interface. Only the callback named answer
        // stores its first argument. onRequestError, onRequestTimeOut or onRequestCancelled store
        // the method's name instead, so a failure arrives as a String and fails the test's cast.
        // Any other method does nothing.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (p, m, a) -> {
            if (m.getName().equals(answer)) result.set(a[0]);
            else if (m.getName().matches("onRequest(Error|TimeOut|Cancelled)")) result.set(m.getName());
            return null;
        }));
    }

    private Object await() throws InterruptedException {
        // Polls up to 200 times, 50 ms apart (about 10 s). Each time it idles the Robolectric main
        // looper so that callbacks posted to the main thread run. Gives null if nothing came.
        for (int i = 0; i < 200 && result.get() == null; i++) { Thread.sleep(50); shadowOf(Looper.getMainLooper()).idle(); }
        return result.get();
    }

    @Test
    public void authListsNoFeatures() throws Exception {
        // LIST_FEATURES against this server answers with status 0 and no features.
        new AuthRequest(context, listener(AuthListener.class, "onAuth"), new AuthParameters(AuthParameters.LIST_FEATURES)).startRequest();
        AuthInformation info = (AuthInformation) await();
        assertEquals(0, info.getStatusCode());
        assertEquals(0, info.getFeatureCount());
    }

    @Test
    public void licenceRequestIsRefused() throws Exception {
        Vector<License> licenses = new Vector<>();
        licenses.add(new License("KEY-1", "lr-1", "product"));
        // Creating a licence for KEY-1 is refused: the reply echoes request id "7" and carries
        // error code "-3", both on itself and on the one licence it returns.
        new LicenseRequest(context, listener(LicenseListener.class, "onLicenses"), LicenseRequest.ACTION_CREATE, "KEY-1", "product",
                "7", "tx-1", "user", "1.0", null, licenses).startRequest();
        LicenseInformation info = (LicenseInformation) await();
        assertEquals("7", info.getRequestId());
        assertEquals("-3", info.getErrorCode()); // denied
        // The reply's first licence entry is rebuilt as a License so its key, product and error
        // code can be read.
        License refused = new License(info.getLicenses().elementAt(0));
        assertEquals("KEY-1", refused.getKey());
        assertEquals("product", refused.getProductId());
        assertEquals("-3", refused.getErrorCode());
    }

    @Test
    public void profileValueSetIsReadBack() throws Exception {
        ProfileParameters set = new ProfileParameters();
        set.addSetValue(new Pair(ProfileParameters.KEY_PRIVACY, ProfileParameters.PRIVACY_DENY));
        new ProfileRequest(context, listener(ProfileListener.class, "onProfile"), set).startRequest();
        assertNotNull(await());
        // Clearing result makes the next await wait for the second reply instead of returning the
        // first at once.
        result.set(null);
        ProfileParameters get = new ProfileParameters();
        // A get entry carries the key with an empty value, and the reply supplies the stored one.
        get.addGetValue(new Pair(ProfileParameters.KEY_PRIVACY, ""));
        new ProfileRequest(context, listener(ProfileListener.class, "onProfile"), get).startRequest();
        // Reading back PRIVACY_DENY shows the server kept the value between the two requests.
        assertEquals(ProfileParameters.PRIVACY_DENY, ((Pair) ((ProfileInformation) await()).getGetValues().elementAt(0)).getValue());
    }

    @Test
    public void featureListArrivesWhenTheContextConnects() throws Exception {
        FeatureManager features = FeatureManager.getFeatureManager(context);
        features.addFeatureStatusListener(listener(FeatureStatusListener.class, "onFeaturesUpdated"));
        // any query connects the context; the auth reply itself is not looked at here
        new AuthRequest(context, listener(AuthListener.class, "none"), new AuthParameters(AuthParameters.LIST_FEATURES)).startRequest();
        // The auth listener's callback name "none" matches no method, so only the feature listener
        // (or an auth failure's name, which would fail the cast) can fill result. The list arrives
        // empty, so navigation is not supported.
        assertTrue(((java.util.List<?>) await()).isEmpty());
        assertFalse(features.isSupported(FeatureManager.FeatureCode.FEATURE_CODE_NAVIGATION));
    }

    @Test
    public void firstAnalyticsUploadAsksForThePolicy() throws Exception {
        AnalyticsEventsHandler events = new AnalyticsEventsHandler();
        // Wraps the stock analytics handler. It records the query's want-analytics-config child,
        // then replies and lists templates exactly as the stock handler does.
        server.register("analytics-events", new SdkServer.Handler() {
            public TpsElement reply(TpsNode query, SdkServer.Session session) throws Exception {
                result.set(AttrChild.getChild(query, "want-analytics-config"));
                return events.reply(query, session);
            }

            public String[] templates() { return events.templates(); }
        });
        AnalyticsRequest.uploadLog();
        // A non-null child means the first upload asked for the analytics configuration.
        assertNotNull(await());
    }
}
