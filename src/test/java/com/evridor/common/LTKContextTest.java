/*
 * Checks how LTKContext splits its API key into server host and token, and how switching the
 * credential and destroying contexts behave. It also checks that two contexts can live side by
 * side. The network tests serve an SdkServer over the loopback transport, often with a handler
 * that wraps the stock one to log each session's key. They then run public requests through the
 * auth helper, which polls the main looper. Each such test stops the server and clears sdk.port,
 * sdk.shortHost and sdk.templates in finally, so a later test starts without them. The two destroy
 * tests interrupt and join the StandIns clock thread before destroying.
 */
package com.evridor.common;

import evridor.sdk.TransportLoopbackTest;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.evridor.appsupport.auth.AuthInformation;
import com.evridor.appsupport.auth.AuthListener;
import com.evridor.appsupport.auth.AuthParameters;
import com.evridor.appsupport.auth.AuthRequest;
import com.evridor.appsupport.profile.ProfileInformation;
import com.evridor.appsupport.profile.ProfileListener;
import com.evridor.appsupport.profile.ProfileParameters;
import com.evridor.appsupport.profile.ProfileRequest;
import com.evridor.common.data.Location;
import com.evridor.common.data.MapLocation;
import com.evridor.common.data.Pair;
import com.evridor.common.data.Place;
import com.evridor.common.internal.NBIContextImpl;
import com.evridor.common.route.RouteInformation;
import com.evridor.map.android.MapConfiguration;
import com.evridor.map.android.MapView;
import com.evridor.navigation.Navigation;
import com.evridor.navigation.event.listeners.SessionListener;
import com.jallatro.trafficcarma.StandIns;
import com.jalnetec.tps.TpsElement;
import com.jalnetec.tps.TpsNode;

import evridor.sdk.GlobalCache;
import evridor.sdk.MapManager;
import evridor.sdk.NavContext;
import evridor.sdk.SdkConfig;
import evridor.sdk.WifiScannerImpl;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Vector;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import standin.sdk.SdkServer;
import standin.sdk.handlers.AuthHandler;
import standin.sdk.handlers.ProfileHandler;

/** An LTKContext sets up the SDK with the server named by its API key (host after the first dot). */
@RunWith(RobolectricTestRunner.class)
public class LTKContextTest {
    @Test
    public void contextTakesServerFromApiKey() {
        // "k123.localhost" splits at the first dot into token "k123" and host "localhost". Country
        // GB joins language "en" into locale "en-GB".
        LTKContext.Builder builder = new LTKContext.Builder(RuntimeEnvironment.getApplication(), "k123.localhost", "en");
        builder.setCountry("GB");
        LTKContext context = builder.buildLTKContext();
        NBIContextImpl impl = (NBIContextImpl) context.getInternalObject();
        // The SdkConfig read here is the cache held by the upload config. The assertion below
        // shows that same upload config is the NavContext singleton's settings.
        SdkConfig server = impl.getUploadConfig().getCache();
        assertEquals("localhost", server.getHostName());
        assertEquals("k123", server.getAuthenticationToken());
        assertEquals("en-GB", server.getLocale());
        assertSame(impl.getUploadConfig(), NavContext.getInstance().getSettings());
        assertNotEquals(0, context.getNativeContext());
        // Only the first dot splits the key, so "k456.other.host" gives host "other.host". The
        // same SdkConfig object shows the change, so the switch updates it in place.
        context.switchCredential("k456.other.host");
        assertEquals("other.host", server.getHostName());
        context.destroy();
        // Destroying the context clears its internal object.
        assertNull(context.getInternalObject());
    }

    /** A request after switchCredential reaches the server under the new key, though a connection under the old is open. */
    @Test
    public void switchedCredentialIdentifiesTheNextRequest() throws Exception {
        SdkServer server = new SdkServer();
        Vector<String> keys = new Vector<>();
        // Wraps the stock auth handler to log the key each session presents, then replies and
        // lists templates as that handler does.
        server.register("auth", new SdkServer.Handler() {
            public TpsElement reply(TpsNode query, SdkServer.Session session) {
                keys.add(session.key);
                return new AuthHandler().reply(query, session);
            }

            public String[] templates() { return new AuthHandler().templates(); }
        });
        TransportLoopbackTest.serve(server);
        LTKContext context = new LTKContext(RuntimeEnvironment.getApplication(), "first.localhost", "en");
        try {
            assertNotNull(auth(context));
            context.switchCredential("other.localhost");
            assertEquals("other.localhost", context.getAPIKey());
            assertNotNull(auth(context));
            // The logged key is the part before the first dot. Two requests give two entries, in
            // order, and the second request carries the switched key.
            assertEquals("[first, other]", keys.toString());
        } finally {
            context.destroy();
            server.stop();
            for (String p : new String[] {"sdk.port", "sdk.shortHost", "sdk.templates"}) System.clearProperty(p);
        }
    }

    /** Two contexts alive at once: destroying the second leaves the first answering requests, and it destroys cleanly. */
    @Test
    public void destroyingOneOfTwoContextsLeavesTheOtherWorking() throws Exception {
        SdkServer server = new SdkServer();
        TransportLoopbackTest.serve(server);
        try {
            LTKContext first = new LTKContext(RuntimeEnvironment.getApplication(), "first.localhost", "en");
            // The second context is destroyed at once, while the first is still alive.
            new LTKContext(RuntimeEnvironment.getApplication(), "second.localhost", "en").destroy();
            // The first context still gets an auth reply after the second is gone.
            assertNotNull(auth(first));
            first.destroy();
        } finally {
            server.stop();
            for (String p : new String[] {"sdk.port", "sdk.shortHost", "sdk.templates"}) System.clearProperty(p);
        }
    }

    /** A destroyed context leaves no Wi-Fi scan receiver registered on the application. */
    @Test
    public void destroyedContextLeavesNoScanReceiver() {
        new LTKContext(RuntimeEnvironment.getApplication(), "k1.localhost", "en").destroy();
        // Walks every receiver registered on the Robolectric application.
        for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            assertFalse(w.getBroadcastReceiver() instanceof WifiScannerImpl);
        }
    }

    /** Two contexts alive at once: each one's requests carry its own key, the first's also after the second is destroyed. */
    @Test
    public void eachOfTwoContextsSendsItsOwnKey() throws Exception {
        SdkServer server = new SdkServer();
        Vector<String> keys = new Vector<>();
        server.register("auth", new SdkServer.Handler() {
            public TpsElement reply(TpsNode query, SdkServer.Session session) {
                keys.add(session.key);
                return new AuthHandler().reply(query, session);
            }

            public String[] templates() { return new AuthHandler().templates(); }
        });
        TransportLoopbackTest.serve(server);
        // Expected log: harbour7's request, quay9's, then harbour7's again after quay9 is
        // destroyed.
        LTKContext harbour = new LTKContext(RuntimeEnvironment.getApplication(), "harbour7.localhost", "en");
        try {
            LTKContext quay = new LTKContext(RuntimeEnvironment.getApplication(), "quay9.localhost", "en");
            try {
                assertNotNull(auth(harbour));
                assertNotNull(auth(quay));
            } finally {
                quay.destroy();
            }
            assertNotNull(auth(harbour));
            // Three requests give three entries. The third shows the first context still sends its
            // own key after the other's destroy.
            assertEquals("[harbour7, quay9, harbour7]", keys.toString());
        } finally {
            harbour.destroy();
            server.stop();
            for (String p : new String[] {"sdk.port", "sdk.shortHost", "sdk.templates"}) System.clearProperty(p);
        }
    }

    /** Two contexts alive at once: a request through one, its reply held back while the other sends and gets its own, gets it on its own key; then no connection stays open. */
    @Test
    public void aLateReplyReachesItsContextWhileTheOtherSends() throws Exception {
        SdkServer server = new SdkServer();
        Vector<String> keys = new Vector<>();
        // asked tells the test that harbour's profile query reached the handler. answered holds
        // the handler's reply back until the test releases it.
        CountDownLatch asked = new CountDownLatch(1), answered = new CountDownLatch(1);
        server.register("profile", new SdkServer.Handler() {
            public TpsElement reply(TpsNode query, SdkServer.Session session) throws Exception {
                keys.add(session.key);
                asked.countDown();
                // If not released within 10 s, await returns false and the handler replies anyway.
                answered.await(10, TimeUnit.SECONDS);
                return new ProfileHandler().reply(query, session);
            }

            public String[] templates() { return new ProfileHandler().templates(); }
        });
        TransportLoopbackTest.serve(server);
        LTKContext harbour = new LTKContext(RuntimeEnvironment.getApplication(), "harbour7.localhost", "en");
        LTKContext quay = new LTKContext(RuntimeEnvironment.getApplication(), "quay9.localhost", "en");
        try {
            AtomicReference<Object> profile = new AtomicReference<>();
            ProfileParameters get = new ProfileParameters();
            get.addGetValue(new Pair(ProfileParameters.KEY_PRIVACY, ""));
            // Stores onProfile's argument, or a failure's name followed by its first argument, so
            // the assertion message below shows what went wrong.
            ProfileListener listener = (ProfileListener) Proxy.newProxyInstance(ProfileListener.class.getClassLoader(), new Class<?>[] { ProfileListener.class },
                    (p, m, a) -> { if (m.getName().matches("onProfile|onRequest(Error|TimeOut|Cancelled)")) profile.set(m.getName().equals("onProfile") ? a[0] : m.getName() + " " + a[0]); return null; });
            new ProfileRequest(harbour, listener, get).startRequest();
            assertTrue(asked.await(10, TimeUnit.SECONDS));
            // quay's auth request goes through while harbour's profile reply is still held.
            assertNotNull(auth(quay));
            // Still null because answered has not been counted down yet.
            assertNull(profile.get()); // still waiting for its reply
            answered.countDown();
            // Up to 100 polls, 50 ms apart (about 5 s), each idling the main looper so the reply's
            // callback runs.
            for (int i = 0; i < 100 && profile.get() == null; i++) { Thread.sleep(50); shadowOf(Looper.getMainLooper()).idle(); }
            assertTrue(String.valueOf(profile.get()), profile.get() instanceof ProfileInformation);
            // Only the profile handler logs keys, so the single entry is harbour7's, the key of
            // the context that sent it.
            assertEquals("[harbour7]", keys.toString());
        } finally {
            quay.destroy();
            harbour.destroy();
            // Waits up to about 5 s for the server's open connection count to fall to zero after
            // both contexts are destroyed.
            for (int i = 0; i < 100 && server.open.get() > 0; i++) Thread.sleep(50);
            server.stop();
            for (String p : new String[] {"sdk.port", "sdk.shortHost", "sdk.templates"}) System.clearProperty(p);
        }
        // Runs after finally, so it is checked only if the try block passed.
        assertEquals(0, server.open.get());
    }

    /** After a navigation session (its route received, made active, the session stopped), destroy ends without an exception. */
    @Test
    public void destroyAfterANavigationSession() throws Exception {
        SdkServer server = new SdkServer();
        TransportLoopbackTest.serve(server);
        GlobalCache.reset(); // the process-wide tile cache as in a new process (an earlier test's context may leave its own)
        // The returned clock thread is interrupted and joined just before destroy.
        Thread clock = StandIns.clock();
        LTKContext context = new LTKContext(RuntimeEnvironment.getApplication(), "key.localhost", "en");
        try {
            MapLocation end = new MapLocation();
            end.setLatLon(51.5033, -0.1195);
            Navigation navigation = Navigation.getNavigation(context, new Place("B", end));
            CompletableFuture<RouteInformation[]> routes = new CompletableFuture<>();
            // Completes routes with the second argument of routeReceived, the route array; all
            // other session callbacks are ignored.
            navigation.addSessionListener(TransportLoopbackTest.stub(SessionListener.class, (p, m, a) -> {
                if (m.getName().equals("routeReceived")) routes.complete((RouteInformation[]) a[1]);
                return null;
            }));
            Location fix = new Location();
            fix.setLatitude(51.5007);
            fix.setLongitude(-0.1246);
            fix.setGpsTime(System.currentTimeMillis());
            // A fix with the current GPS time is given to the session; the loop below then waits
            // for its route.
            navigation.updatePosition(fix);
            // Up to 300 polls, 50 ms apart (about 15 s), idling the main looper until a route has
            // arrived.
            for (int i = 0; i < 300 && !routes.isDone(); i++) { Thread.sleep(50); shadowOf(Looper.getMainLooper()).idle(); }
            // The first route is made active before the session is stopped.
            navigation.setActiveRoute(routes.get()[0]);
            navigation.stopSession();
            destroyAsTheClockStands(context, clock);
        } finally {
            server.stop();
            for (String p : new String[] {"sdk.port", "sdk.shortHost", "sdk.templates"}) System.clearProperty(p);
        }
    }

    /** After a 2D map view has shown the server's base map, destroy ends without an exception. */
    @Test
    public void destroyAfterA2DMapView() throws Exception {
        SdkServer server = new SdkServer();
        TransportLoopbackTest.serve(server);
        GlobalCache.reset(); // as in a new process, as above
        Thread clock = StandIns.clock();
        // The activity is driven through create, start, resume and visible, so the map view can be
        // set as its content.
        Activity activity = Robolectric.buildActivity(Activity.class).create().start().resume().visible().get();
        StandIns.mapService(activity);
        LTKContext context = new LTKContext(activity, "key.localhost", "en");
        try {
            MapView view = new MapView(activity);
            view.setConfiguration(new MapConfiguration(context));
            activity.setContentView(view);
            // Up to 150 rounds, each sleeping 100 ms of real time and advancing the main looper by
            // 200 ms, until the base map is present.
            for (int i = 0; i < 150 && !MapManager.getInstance().hasBaseMap(); i++) { Thread.sleep(100); shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)); }
            assertTrue(MapManager.getInstance().hasBaseMap());
            // its tiles fetched and drawn
            for (int i = 0; i < 10; i++) { Thread.sleep(100); shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)); }
            destroyAsTheClockStands(context, clock);
        } finally {
            server.stop();
            for (String p : new String[] {"sdk.port", "sdk.shortHost", "sdk.templates"}) System.clearProperty(p);
        }
    }

    /** Destroys the context while the clock stands, as it does for the caller's thread during the call; then lets the stores' batch commit. */
    private static void destroyAsTheClockStands(LTKContext context, Thread clock) throws InterruptedException {
        // Interrupting and then joining stops the clock thread, so destroy runs while the clock
        // stands.
        clock.interrupt();
        clock.join();
        context.destroy();
        StandIns.end();
    }

    /** Runs a public auth request; gives its AuthInformation, or null on failure. */
    private static AuthInformation auth(LTKContext context) throws InterruptedException {
        AtomicReference<Object> result = new AtomicReference<>();
        AuthListener listener = (AuthListener) Proxy.newProxyInstance(AuthListener.class.getClassLoader(), new Class<?>[] { AuthListener.class },
                (p, m, a) -> {
                    if (m.getName().equals("onAuth")) result.set(a[0]);
                    else if (m.getName().matches("onRequest(Error|TimeOut|Cancelled)")) result.set(m.getName());
                    return null;
                });
        new AuthRequest(context, listener, new AuthParameters(AuthParameters.LIST_FEATURES)).startRequest();
        for (int i = 0; i < 200 && result.get() == null; i++) { Thread.sleep(50); shadowOf(Looper.getMainLooper()).idle(); }
        // A failure stores a String, and a missing answer leaves null; in both cases instanceof
        // gives null.
        return result.get() instanceof AuthInformation ? (AuthInformation) result.get() : null;
    }
}
