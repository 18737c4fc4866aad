/*
 * Checks that DownloadManager2, with HttpConnection as its HTTP client, fetches bytes from a local
 * HttpServer and reports them to its DownloadListener. setUp starts a server that sends the seven
 * PNG bytes for one tile path and 404 for any other path under /tiles/, then initialises
 * NavContext with stubbed platform, settings and context. download runs one item through a new
 * manager and waits for the processed callback. One test expects the bytes and RESULT_SUCCESS; the
 * other expects a 404 to arrive as an NBException with code 5404 and the item to end as
 * RESULT_FAILED.
 */
package evridor.sdk;

import static org.junit.Assert.*;

import com.jalnetec.nb.NBException;
import com.jalnetec.nb.NbComponent;
import com.jalnetec.nb.NbContext;
import com.jalnetec.pal.network.HttpClient;
import com.jalnetec.pal.network.NetworkConfig;
import com.jalnetec.pal.network.NetworkProvider;
import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import static evridor.sdk.TransportLoopbackTest.stub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Tile bytes come over HTTP through DownloadManager2 and HttpConnection. */
@RunWith(RobolectricTestRunner.class)
public class TileHttpDownloadTest {
    static final byte[] PNG = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
    private HttpServer http;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, which download later reads back through
        // getAddress().getPort(); the server listens on loopback only.
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/tiles/", x -> {
            boolean known = x.getRequestURI().getPath().equals("/tiles/10/3/5.png");
            // A length of -1 sends the 404 with no body; a 200 declares exactly PNG.length, 7
            // bytes, before they are written.
            x.sendResponseHeaders(known ? 200 : 404, known ? PNG.length : -1);
            if (known) x.getResponseBody().write(PNG);
            x.close();
        });
        http.start();
        SdkConfig config = new SdkConfig();
        config.setAuthenticationToken("key");
        config.setHostName("localhost");
        // Only getCache answers, with the config holding the token and host name; any other
        // ResourceSource call gets null, or zero or false for a primitive return, from stub.
        ResourceSource settings = stub(ResourceSource.class, (p, m, a) -> m.getName().equals("getCache") ? config : null);
        NbContext context = stub(NbContext.class, (p, m, a) -> m.getName().equals("getComponents") ? new NbComponent[0] : null);
        NetworkProvider network = stub(NetworkProvider.class, (p, m, a) -> null);
        // The platform stub answers only getNetworkInfo, with a provider whose calls all give
        // defaults.
        NavContext.initialize(stub(PlatformServices.class, (p, m, a) -> m.getName().equals("getNetworkInfo") ? network : null), settings, context);
    }

    @After
    public void tearDown() {
        http.stop(0);
    }

    /** Downloads path; gives the bytes read, or the NBException, once the item is processed with its status. */
    private Object[] download(String path) throws Exception {
        CompletableFuture<Object[]> done = new CompletableFuture<>();
        // A one-element array, because the anonymous listener can only capture effectively final
        // locals; it carries the stream or error result over to onDownloadItemProcessed, which
        // completes the future with it and the status.
        Object[] got = new Object[1];
        // Each request call builds a fresh HttpConnection from the NetworkConfig passed as its
        // first argument.
        HttpClient client = stub(HttpClient.class,
                (p, m, a) -> m.getName().equals("request") ? new HttpConnection((NetworkConfig) a[0], RuntimeEnvironment.getApplication()) : null);
        DownloadManager2 manager = new DownloadManager2(client, new DownloadListener() {
            public String onBuildDownloadItemUrl(DataRequest request) {
                // The URL joins the running server's port with the path under test, so the path
                // alone decides between the 200 and the 404 answer.
                return "http://localhost:" + http.getAddress().getPort() + path;
            }

            public boolean onDownloadItemStreamAvailable(int id, DataRequest request, InputStream stream) {
                // If reading fails, false is returned and got[0] stays null.
                try { got[0] = stream.readAllBytes(); } catch (Exception e) { return false; }
                return true;
            }

            public void onDownloadItemProcessed(int id, DataRequest request, int status) {
                done.complete(new Object[] {got[0], status});
            }

            public void onDownloadItemError(int id, DataRequest request, NBException exception) {
                // The error only fills got[0]; the future is completed by onDownloadItemProcessed,
                // which the failure test expects to come after this call.
                got[0] = exception;
            }
        }, 1);
        try {
            manager.addItem(new DataRequest(0));
            // Waits at most 20 seconds; if no processed callback arrives, TimeoutException fails
            // the test.
            return done.get(20, TimeUnit.SECONDS);
        } finally {
            // The manager is destroyed whether the wait succeeded, failed or timed out.
            manager.destroy();
        }
    }

    @Test
    public void tileBytesArriveOverHttp() throws Exception {
        Object[] r = download("/tiles/10/3/5.png");
        assertArrayEquals(PNG, (byte[]) r[0]);
        assertEquals(DownloadManager2.RESULT_SUCCESS, r[1]);
    }

    @Test
    public void anHttpErrorBecomesAnNBExceptionAndAFailedItem() throws Exception {
        Object[] r = download("/tiles/10/3/6.png");
        assertEquals(5404, ((NBException) r[0]).getErrorCode());
        assertEquals(DownloadManager2.RESULT_FAILED, r[1]);
    }
}
