/*
 * Tests a navigation session and the stores it reads. The first test asks the local SdkServer for
 * a route along a right-angled path and waits for the route handler to settle. It then feeds
 * one-second GPS fixes along both legs and checks the states recorded through setMaxResults. The
 * other tests check three things: manifest and metadata read back their last save, network notices
 * reach a listener added after an EnhancedDataManager is destroyed, and a dataset lookup with no
 * manifest gives an empty array.
 */
package evridor.sdk;

import static org.junit.Assert.*;

import com.evridor.common.LTKContext;
import com.jalnetec.nb.LogBase;
import com.jalnetec.nb.NBContext;
import com.jalnetec.nb.NBException;
import com.jalnetec.nb.data.DataFile;
import com.jalnetec.nb.data.GeoPoint;
import com.jalnetec.nb.data.GpsFix;
import com.jalnetec.nb.data.Place2;
import com.jalnetec.pal.network.HttpClient;
import com.jalnetec.pal.network.NetworkListener;
import com.jalnetec.tps.TpsElement;

import java.util.List;
import java.util.Vector;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.sdk.SdkServer;

/** K17: positions fed along the route drive the navigation session from navigating (state 5) to arrival (state 8). */
@RunWith(RobolectricTestRunner.class)
public class NavigationSessionTest {
    @Test
    public void positionsAlongTheRouteReachArrival() throws Exception {
        SdkServer server = new SdkServer();
        int port = server.start(0);
        try {
            TransportLoopbackTest.connect(server, port);
            CompletableFuture<Object> routes = new CompletableFuture<>();
            ListResultListener listener = TransportLoopbackTest.stub(ListResultListener.class, (p, m, a) -> {
                // Either callback completes the future with its first argument, the route items or
                // the error.
                if (m.getName().equals("onItemsAdded") || m.getName().equals("onRequestError")) routes.complete(a[0]);
                return null;
            });
            List<Integer> states = new CopyOnWriteArrayList<>();
            ResultCollector collector = TransportLoopbackTest.stub(ResultCollector.class, (p, m, a) -> {
                // Each value passed to setMaxResults is recorded in order as a session state;
                // containsItem always answers true.
                if (m.getName().equals("setMaxResults")) states.add((Integer) a[0]);
                return m.getName().equals("containsItem") ? true : null;
            });
            LogBase looper = TransportLoopbackTest.stub(LogBase.class, (p, m, a) -> {
                // Runs each Runnable given to execute or post at once on the calling thread, so
                // scheduled session work happens inside the call that scheduled it.
                if (m.getName().equals("execute") || m.getName().equals("post")) ((Runnable) a[0]).run();
                return m.getName().equals("isValid") ? true : null;
            });
            // the voice/image data files are APK assets (absent): empty configs, as in RouteRequestTest
            DataFile[] data = new DataFile[5];
            for (int i = 0; i < data.length; i++) data[i] = TransportLoopbackTest.stub(DataFile.class,
                    (p, m, a) -> m.getName().equals("getContent") ? new TpsElement("config") : m.getName().equals("getFileName") ? "f" : null);
            NavigationSession session = NavigationSession.create(looper, NavigationConfig.getInstance(), data, listener, collector,
                    TransportLoopbackTest.stub(MapLayerListener.class, (p, m, a) -> null));
            // Three corners: east along latitude 51.5007 from longitude -0.1246 to -0.1195, then
            // north to latitude 51.5033.
            double[][] corners = {{51.5007, -0.1246}, {51.5007, -0.1195}, {51.5033, -0.1195}};
            session.addPoint(new RouteRequest2(new Place2("A", new GeoPoint(corners[0][0], corners[0][1])),
                    new Place2("B", new GeoPoint(corners[2][0], corners[2][1])), new RouteOptions2("female-5-aac-v3", 0, 0, 0), new PreferenceStoreImpl()));
            Object result = routes.get(20, TimeUnit.SECONDS);
            // An error callback completes with an NBException, which is rethrown; otherwise the
            // result is a Vector whose first item is the route.
            if (result instanceof NBException) throw (NBException) result;
            ServiceRegistry route = (ServiceRegistry) ((Vector) result).get(0);
            // the route handler ignores positions until it has finished processing the reply that called the listener
            for (long end = System.currentTimeMillis() + 20_000; ((NavController) session).getRouteHandler().isActive()
                    && System.currentTimeMillis() < end; ) Thread.sleep(20);
            long t = System.currentTimeMillis();
            for (int leg = 0; leg < 2; leg++) {
                // k runs from 0 to 20, so each leg gets 21 fixes at k/20 of the way; on leg 0, k =
                // 10 gives longitude -0.1246 + 0.0051 × 0.5 = -0.12205. The last fix of leg 0 and
                // the first of leg 1 both sit on the middle corner.
                for (int k = 0; k <= 20; k++) {
                    GpsFix fix = new GpsFix();
                    fix.setLatitude(corners[leg][0] + (corners[leg + 1][0] - corners[leg][0]) * k / 20);
                    fix.setLongitude(corners[leg][1] + (corners[leg + 1][1] - corners[leg][1]) * k / 20);
                    // Heading 90 on the eastward leg and 0 on the northward one.
                    fix.setHeading(leg == 0 ? 90 : 0);
                    // as NavigationImpl converts a location: the altitude slot takes the speed, the quality makes the heading usable
                    fix.setAltitude(13.4);
                    // Each fix is one second after the last, 42 seconds in all.
                    fix.setTime(t += 1000);
                    fix.setVerticalAccuracy(5);
                    fix.setQuality(20);
                    session.addRoute(fix, route);
                }
            }
            // indexOf gives the first position, and -1 when 8 never appears, so arrival must be
            // recorded after the first state 5; the message prints the whole list.
            assertTrue(states.toString(), states.contains(5) && states.indexOf(8) > states.indexOf(5));
        } finally {
            server.stop();
        }
    }

    /** The manifest and metadata that a session loads at its start read back as last saved, not as first saved. */
    @Test
    public void manifestAndMetadataReadBackAsLastSaved() {
        TransportLoopbackTest.tickClock();
        PersistentStore.init(DatabaseStoreProvider.getInstance(org.robolectric.RuntimeEnvironment.getApplication()), null);
        // Saves version "1" and then "2" to the same entry "c" and the same metadata, so only the
        // order tells the two saves apart.
        for (String version : new String[] {"1", "2"}) {
            Manifest manifest = new Manifest();
            Manifest.ManifestEntry entry = new Manifest.ManifestEntry();
            entry.setVersion(version);
            manifest.putEntry("c", entry);
            Manifest.saveManifest(manifest);
            MetadataManager metadata = new MetadataManager();
            metadata.setVersion(version);
            metadata.setCities(new java.util.Hashtable());
            // One empty table for each type from 0 to 6.
            for (byte type = 0; type < 7; type++) metadata.setContentSources(new java.util.Hashtable(), type);
            MetadataManager.saveMetadata(metadata);
        }
        assertEquals("2", ((Manifest.ManifestEntry) Manifest.loadManifest().getEntries().get("c")).getVersion());
        assertEquals("2", MetadataManager.loadMetadata().getVersion());
    }

    /** A destroyed data manager is no longer told of network changes, so a listener after it still hears them. */
    @Test
    public void destroyedDataManagerHearsNoNetworkChange() throws Exception {
        LTKContext context = new LTKContext(RuntimeEnvironment.getApplication(), "key.localhost", "en");
        EnhancedDataManagerParameters params = new EnhancedDataManagerParameters();
        params.setNbContext(TransportLoopbackTest.stub(NBContext.class, (p, m, a) -> null));
        params.setConnectionHandler(TransportLoopbackTest.stub(HttpClient.class, (p, m, a) -> null));
        params.setCountry("USA");
        params.setLanguage("en-US");
        String dir = java.nio.file.Files.createTempDirectory("edm").toString();
        params.setSarPath(dir);
        params.setSpeedLimitSignPath(dir);
        params.setSpecialRegionSignPath(dir);
        params.setEcmCachePath(dir);
        params.setMotorwayJunctionCachePath(dir);
        params.setTexturePath(dir);
        EnhancedDataManager manager = EnhancedDataManager.create(params);
        // Gives the manager a Wi-Fi connection status before destroying it.
        manager.addFilter(new ConnectionStatus(ConnectionStatus.NETWORK_TYPE_WIFI, true, false));
        manager.destroy();
        CompletableFuture<Object> heard = new CompletableFuture<>();
        NetworkListener after = TransportLoopbackTest.stub(NetworkListener.class,
                (p, m, a) -> m.getName().equals("onNetworkChanged") ? heard.complete(null) : null);
        NetworkStatusMonitor network = NavContext.getInstance().getStore();
        network.addListener(after);
        network.onNetworkChanged();
        // If the listener is not called within five seconds, a TimeoutException fails the test.
        heard.get(5, TimeUnit.SECONDS);
        // Removed again because the monitor comes from the shared NavContext.
        network.removeListener(after);
        context.destroy();
    }

    /** Before any manifest is saved or metadata arrives, a dataset lookup finds no datasets. */
    @Test
    public void datasetLookupBeforeAnyManifestFindsNone() {
        // Resets the provider first, so no manifest saved by another test is visible.
        DatabaseStoreProvider.resetInstance();
        PersistentStore.init(DatabaseStoreProvider.getInstance(org.robolectric.RuntimeEnvironment.getApplication()), null);
        // Seven null entries in the array; type 0 with "c" finds nothing, so the result has length
        // zero.
        assertEquals(0, new MetadataManifestManager(new String[7], "1").findPlaces((byte) 0, "c").length);
    }
}
