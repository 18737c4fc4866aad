/*
 * Runs queries end to end over DefaultRequest's socket transport against an SdkServer on a free
 * loopback port, whose "echo" handler upper-cases the query's text and returns the session key.
 * Every platform dependency is a dynamic proxy made by stub. connect initialises NavContext with
 * SocketConnection as the network service, and settings builds one SdkConfig-backed ResourceSource
 * per channel. Each test opens DefaultRequest channels on NavContext's session, sends queries
 * through echo, which blocks until the completed or error callback, and aborts every channel in a
 * finally block. TileHttpDownloadTest imports stub from here.
 */
package evridor.sdk;

import static org.junit.Assert.*;

import com.jalnetec.nb.NBException;
import com.jalnetec.nb.NbComponent;
import com.jalnetec.nb.NbContext;
import com.jalnetec.pal.network.HttpClient;
import com.jalnetec.pal.network.NetworkConfig;
import com.jalnetec.pal.network.NetworkInfo2;
import com.jalnetec.pal.network.NetworkProvider;
import com.jalnetec.tps.TpsElement;
import com.jalnetec.tps.TpsNode;
import com.jalnetec.tps.attrio.AttrStrings;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.sdk.SdkServer;

/** A query goes over DefaultRequest's socket transport to the SDK server stand-in and back. */
@RunWith(RobolectricTestRunner.class)
public class TransportLoopbackTest {
    private SdkServer server;
    private int port;

    /** A proxy answering through h; unhandled calls give the type's default, equals is identity. */
    public static <T> T stub(Class<T> type, InvocationHandler h) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (p, m, a) -> {
            // equals and hashCode are answered before h sees the call, so proxies compare and hash
            // by identity; toString and every other method still go to h.
            if (m.getName().equals("equals")) return p == a[0];
            if (m.getName().equals("hashCode")) return System.identityHashCode(p);
            Object r = h.invoke(p, m, a);
            // A proxy that returns null for a primitive return type throws NullPointerException,
            // so the zero value is read from a fresh one-element array of that type: a boolean
            // method gives false, an int 0; void methods keep null.
            return r == null && m.getReturnType().isPrimitive() && m.getReturnType() != void.class
                    ? Array.get(Array.newInstance(m.getReturnType(), 1), 0) : r;
        }));
    }

    /** Settings for one channel; identity names the iden version (setting 11), null for the legacy one. */
    private ResourceSource settings(String key, String mdn, String identity) {
        return settings(server, port, key, mdn, identity);
    }

    /** Settings for one channel to server on port. */
    static ResourceSource settings(SdkServer server, int port, String key, String mdn, String identity) {
        SdkConfig config = new SdkConfig();
        config.setHostName("localhost");
        config.setBufferSize(port);
        config.setBooleanProperty("short_host_name", true);
        config.setAuthenticationToken(key);
        config.setMdn(mdn);
        config.setDevice("test");
        config.setLocale("en-US");
        config.setCarrier("none");
        // getCache always returns this same config object, so a value stored in it during a query
        // (the client GUID in the last test) is seen by later getCache calls. openStream gives a
        // new stream over the server's template table on each call, and getName(11) gives
        // identity; any other getName casts its argument to Integer and gives null.
        return stub(ResourceSource.class, (p, m, a) -> m.getName().equals("getCache") ? config
                : m.getName().equals("openStream") ? new ByteArrayInputStream(server.templateTable())
                : m.getName().equals("getName") && (Integer) a[0] == 11 ? identity : null);
    }

    /** Starts server on a free port and points the LTK contexts made next at it (system properties sdk.port, sdk.shortHost, sdk.templates). */
    public static void serve(SdkServer server) throws IOException {
        // The template table is copied to a temporary file, deleted when the JVM exits, whose path
        // is then published as sdk.templates.
        File templates = File.createTempFile("templates", ".bin");
        templates.deleteOnExit();
        Files.write(templates.toPath(), server.templateTable());
        // start(0) returns the port actually bound, which is stored as its decimal string.
        System.setProperty("sdk.port", String.valueOf(server.start(0)));
        System.setProperty("sdk.shortHost", "true");
        System.setProperty("sdk.templates", templates.getPath());
    }

    /** Moves Robolectric's paused clock on (100 ms every 20 ms) so delayed background tasks, as the SQLite stores' commit, run. */
    public static void tickClock() {
        // The loop ends only on interrupt, and the daemon flag keeps it from holding the JVM open;
        // each pass moves the clock 100 ms and then waits 20 ms of real time, so the clock runs
        // about five times faster than real time.
        Thread t = new Thread(() -> { try { while (true) { android.os.SystemClock.sleep(100); Thread.sleep(20); } } catch (InterruptedException e) { } });
        t.setDaemon(true);
        t.start();
    }

    /** Initialises NavContext on a socket platform reaching server on port, key "key", mdn "1"; gives its settings. */
    static ResourceSource connect(SdkServer server, int port) {
        // isConnected is true so the transport sees a live network; the other NetworkInfo2 calls
        // give defaults.
        NetworkInfo2 up = stub(NetworkInfo2.class, (p, m, a) -> m.getName().equals("isConnected") ? true : null);
        NetworkProvider network = stub(NetworkProvider.class, (p, m, a) -> m.getName().equals("getNetworkInfo") ? up : null);
        // Each openConnection call builds a new SocketConnection from the NetworkConfig passed as
        // its first argument.
        HttpClient sockets = stub(HttpClient.class,
                (p, m, a) -> m.getName().equals("openConnection") ? new SocketConnection((NetworkConfig) a[0], RuntimeEnvironment.getApplication()) : null);
        CellInfoSource noCell = stub(CellInfoSource.class, (p, m, a) -> null);
        PlatformServices pal = stub(PlatformServices.class, (p, m, a) -> m.getName().equals("getNetworkInfo") ? network
                : m.getName().equals("getNetworkService") ? sockets : m.getName().equals("getSensorProvider") ? noCell : null);
        NbContext context = stub(NbContext.class, (p, m, a) -> m.getName().equals("getComponents") ? new NbComponent[0] : null);
        // These settings use key "key", mdn "1" and no identity; the tests open their own channels
        // with other settings.
        ResourceSource settings = settings(server, port, "key", "1", null);
        NavContext.initialize(pal, settings, context);
        return settings;
    }

    @Before
    public void startServer() throws Exception {
        server = new SdkServer();
        // The handler answers with the query's text upper-cased and the key of the session that
        // sent it; the tests check both fields.
        server.register("echo", new SdkServer.Handler() {
            public TpsElement reply(TpsNode query, SdkServer.Session session) {
                TpsElement reply = new TpsElement("echo-reply");
                reply.putString("text", AttrStrings.getString(query, "text").toUpperCase());
                reply.putString("key", session.key);
                return reply;
            }

            public String[] templates() {
                return new String[] { "echo-reply text key" };
            }
        });
        // start(0) binds a free port; connect then points a new NavContext at it before each test.
        port = server.start(0);
        connect(server, port);
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
    }

    /** Sends echo{text} on channel and gives what came back: the reply element or the NBException. */
    private Object echo(AbstractNetwork channel, String text) throws Exception {
        CompletableFuture<Object> done = new CompletableFuture<>();
        // The anonymous request is bound to the given channel; start sends it, and the completed
        // or error callback hands the reply or exception to done.
        new AbstractRequest(channel) {
            protected void populateQuery(TpsElement query) {
                query.putString("text", text);
            }

            protected String getType() {
                return "echo";
            }

            public void onRequestCompleted(LocationRequestCallback request, TpsNode reply) {
                done.complete(reply);
            }

            public void onRequestError(LocationRequestCallback request, NBException e) {
                done.complete(e);
            }
        }.start();
        // Returns a TpsNode or an NBException, so callers cast according to the case they expect;
        // after 20 seconds without a callback, TimeoutException fails the test.
        return done.get(20, TimeUnit.SECONDS);
    }

    @Test
    public void queryReachesTheServerAndItsReplyComesBack() throws Exception {
        // A new channel with its own settings, so the reply's key field must be this channel's
        // key-a, not the "key" given to connect.
        DefaultRequest channel = new DefaultRequest(NavContext.getInstance().getSession(), settings("key-a", "5551", null));
        try {
            TpsNode reply = (TpsNode) echo(channel, "hello");
            assertEquals("echo-reply", reply.getName());
            assertEquals("HELLO", AttrStrings.getString(reply, "text"));
            assertEquals("key-a", AttrStrings.getString(reply, "key"));
            // a second query on the same connection, its request id the next one
            assertEquals("AGAIN", AttrStrings.getString((TpsNode) echo(channel, "again"), "text"));
        } finally {
            // Aborting in finally drops anything still pending on the channel, even after a failed
            // assertion.
            channel.abortAll();
        }
    }

    @Test
    public void identityErrorsFailThePendingRequest() throws Exception {
        // The test expects this trace: wrongKey's key-b is not in keys and fails with 4040;
        // first's query succeeds; its second query exceeds queryLimit 1 and fails with 4026;
        // secondMdn brings a second mdn, 5552, to key-a beyond mdnLimit 1 and fails with 4046.
        server.keys.add("key-a");
        server.mdnLimit = 1;
        server.queryLimit = 1;
        DefaultRequest wrongKey = new DefaultRequest(NavContext.getInstance().getSession(), settings("key-b", "5551", null));
        DefaultRequest first = new DefaultRequest(NavContext.getInstance().getSession(), settings("key-a", "5551", null));
        DefaultRequest secondMdn = new DefaultRequest(NavContext.getInstance().getSession(), settings("key-a", "5552", null));
        try {
            assertEquals(4040, ((NBException) echo(wrongKey, "x")).getErrorCode());
            assertTrue(echo(first, "x") instanceof TpsNode);
            assertEquals(4026, ((NBException) echo(first, "x")).getErrorCode());
            assertEquals(4046, ((NBException) echo(secondMdn, "x")).getErrorCode());
        } finally {
            wrongKey.abortAll();
            first.abortAll();
            secondMdn.abortAll();
        }
    }

    @Test
    public void aDeviceWithoutClientGuidIsAssignedOne() throws Exception {
        // Passing "5" makes the settings answer getName(11), the identity setting named in the
        // settings Javadoc.
        ResourceSource settings = settings("key-a", "5551", "5");
        DefaultRequest channel = new DefaultRequest(NavContext.getInstance().getSession(), settings);
        try {
            // Before any query the shared config has no client GUID; after one echo ("x" comes
            // back as "X") the test expects a 16-byte GUID stored in that same config.
            assertNull(settings.getCache().getClientGuid());
            assertEquals("X", AttrStrings.getString((TpsNode) echo(channel, "x"), "text"));
            assertEquals(16, settings.getCache().getClientGuid().length);
        } finally {
            channel.abortAll();
        }
    }
}
