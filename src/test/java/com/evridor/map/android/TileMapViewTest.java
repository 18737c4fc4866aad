package com.evridor.map.android;

import evridor.sdk.TransportLoopbackTest;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.evridor.common.LTKContext;
import com.evridor.common.data.Coordinates;
import com.evridor.common.data.MapLocation;
import com.evridor.common.data.Place;
import com.jallatro.trafficcarma.StandIns;

import evridor.sdk.MapManager;

import java.awt.Color;
import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import standin.sdk.SdkServer;
import standin.sdk.TileServer;

/** K25: a 2D map view made from an LTK context draws the tiles of what it shows, fetched from the tile server stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TileMapViewTest {
    private final SdkServer server = new SdkServer();
    private Thread clock;
    private LTKContext ltk;

    @After
    public void stop() throws Exception {
        StandIns.end(ltk);
        clock.interrupt();
        server.stop();
    }

    /** The stand-in resource pack's (stubs/respak) pin 3 (pin_red.png) and pin 4 (pin_blue.png). */
    private static final int RED = 0xffd03030, BLUE = 0xff3060d0;

    /** The centre of tile (x, y) at zoom z. */
    private static Coordinates tileCentre(int x, int y, int z) {
        double n = Math.PI * (1 - 2 * (y + 0.5) / (1 << z));
        return new Coordinates(Math.toDegrees(Math.atan(Math.sinh(n))), (x + 0.5) / (1 << z) * 360 - 180);
    }

    /** The colour the tile server stand-in gives base map tile (x, y). */
    private static int tileColour(int x, int y) {
        return tileColour("base_map", x, y);
    }

    private static int tileColour(String type, int x, int y) {
        Color c = new Color(type.hashCode() & 0xffffff);
        for (int i = 0; i < (x + y) % 4; i++) c = c.darker();
        return c.getRGB();
    }

    /** Whether colours a and b differ by at most what a 16-bit tile buffer loses per channel. */
    private static boolean near(int a, int b) {
        for (int s = 0; s < 24; s += 8)
            if (Math.abs((a >> s & 0xff) - (b >> s & 0xff)) > 8) return false;
        return true;
    }

    /** Draws the view until the pixel (dx, dy) from its centre has the colour wanted (or 30 s pass); whether it came. */
    private static boolean shows(MapView view, int dx, int dy, int wanted) throws Exception {
        int got = 0;
        for (int i = 0; i < 150 && !near(got, wanted); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Bitmap screen = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(screen));
            got = screen.getPixel(view.getWidth() / 2 + dx, view.getHeight() / 2 + dy);
            Thread.sleep(100);
        }
        return near(got, wanted);
    }

    /** A place at c. */
    private static Place place(Coordinates c) {
        MapLocation loc = new MapLocation();
        loc.setLatLon(c.getLatitude(), c.getLongitude());
        return new Place("", loc);
    }

    /** A map view on the SDK and tile server stand-ins, centred on base map tile (473, 829) at zoom 11. */
    private MapView open() throws Exception {
        // The Robolectric clock follows real time, as on a device: SqliteStore commits its inserts 100 ms later on its own looper.
        clock = StandIns.clock();
        TransportLoopbackTest.serve(server);
        Activity activity = Robolectric.buildActivity(Activity.class).create().start().resume().visible().get();
        StandIns.mapService(activity);
        ltk = new LTKContext(activity, "key.localhost", "en");
        MapConfiguration config = new MapConfiguration(ltk);
        config.setCenter(tileCentre(473, 829, 11));
        config.setZoom(10);
        MapView view = new MapView(activity);
        view.setConfiguration(config);
        activity.setContentView(view);
        // The server's base map source (256 px tiles) sets the zoom limits and tile size; zoom 11 then shows zoom-11 tiles.
        for (int i = 0; i < 150 && !MapManager.getInstance().hasBaseMap(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(100);
        }
        view.setZoomLevel(11, false);
        return view;
    }

    @Test
    public void tilesOfTheShownAreaAreFetchedAndDrawnAndFollowPanAndZoom() throws Exception {
        MapView view = open();
        // (0, 20): the location pin sits on the centre.
        assertTrue(shows(view, 0, 20, tileColour(473, 829)));
        view.setMapCenter(tileCentre(474, 829, 11), false);
        assertTrue(shows(view, 0, 20, tileColour(474, 829)));
        // One level in, that centre is the corner of four zoom-12 tiles: half a tile down-right lies in (949, 1659).
        view.setZoomLevel(12, false);
        assertTrue(shows(view, 128, 128, tileColour(949, 1659)));
    }

    @Test
    public void theTileBufferReachesTheViewsEdges() throws Exception {
        // 155 px right of the centre of tile (473, 829) lies in the next tile column.
        assertTrue(shows(open(), 155, 20, tileColour(474, 829)));
    }

    @Test
    public void aViewWhoseContextIsDestroyedLaysOutWhatIsLeft() throws Exception {
        MapView view = open();
        // The destroyed engine's cleanup message detaches the map and asks for a layout.
        StandIns.end(ltk);
        ltk = null;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertNull(view.getMapViewImpl().getParent());
    }

    @Test
    public void pinsAndPoiLayersAreDrawnAtTheirPlaceHiddenAndRemovedAndATappedPinReachesItsListener() throws Exception {
        MapView view = open();
        List<String> events = new ArrayList<>();
        view.setOnPinEventListener((MapView.OnPinEventListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {MapView.OnPinEventListener.class}, (o, m, a) -> {
                    if (m.getName().matches("onPin(Touched|Selected)")) events.add(m.getName() + " " + a[1]);
                    return m.getReturnType() == boolean.class ? false : null;
                }));
        // Zoom-12 tile (947, 1658)'s centre lies 64 px right of and above the view's centre; the pack's 16x16 pin 3
        // (red, unlike the tile) hangs above its tip.
        Pin pin = new Pin(3, place(tileCentre(947, 1658, 12)));
        int id = view.addPin(pin, false, false);
        assertSame(pin, view.getPin(id));
        assertFalse(near(RED, tileColour(473, 829)));
        assertTrue(shows(view, 64, -72, RED));
        // A tap on the pin: the map tells the listener it was touched, then selects it.
        View map = view.getMapViewImpl();
        float x = map.getWidth() / 2 + 64, y = map.getHeight() / 2 - 72;
        long t = SystemClock.uptimeMillis();
        map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(Arrays.asList("onPinTouched " + id, "onPinSelected " + id), events);

        // A POI layer's pin 64 px left of and below the centre is drawn while its layer is shown, and goes with it.
        POILayer layer = view.addPOILayer(MapView.LTK_LAYER_OVERLAY_POI);
        int other = view.addPin(layer, new Pin(4, place(tileCentre(946, 1659, 12))), false, false);
        assertEquals(1, view.getPinCount(layer));
        assertTrue(shows(view, -64, 56, BLUE));
        assertTrue(view.showLayer(layer, false));
        assertTrue(shows(view, -64, 56, tileColour(473, 829)));
        assertTrue(view.destroyLayer(layer));
        assertEquals(0, view.getPinCount(layer));
        assertNull(view.getPin(other));
        assertSame(pin, view.getPin(id));

        // A tile overlay from a URL on the tile server: at the next move its tile under the centre is fetched and drawn over the base map.
        MapLayer overlay = view.addMapLayer("http://localhost:" + TileServer.shared().port() + "/tiles/overlay/$z/$x/$y.png?size=$sz",
                null, -1, -2, MapView.LTK_LAYER_OVERLAY, 0, null, null);
        view.setMapCenter(tileCentre(474, 829, 11), false);
        assertTrue(shows(view, 0, 20, tileColour("overlay", 474, 829)));
        assertTrue(view.destroyLayer(overlay));
        assertFalse(view.isLayerVisible(overlay));
    }
}
