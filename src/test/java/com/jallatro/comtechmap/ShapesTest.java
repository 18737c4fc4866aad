/*
 * Drives the map wrapper singleton through a whole shape life cycle on a Robolectric activity. It
 * registers a screen named "one", waits for the map to report ready, caches a polygon, a circle
 * and a pin under categories, checks lookups by category, then taps the pin. It ends by
 * registering a second screen and clearing the cache. State is read back through the 3D map's
 * model objects: a shape gets a nonzero id once drawn and has 0 after it is removed. Because the
 * wrapper is process-wide, its screens and cache carry over between steps, so their order matters.
 */
package com.jallatro.comtechmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.evridor.common.data.Coordinates;
import com.evridor.common.data.Point;
import com.evridor.map3d.internal.model.CircleImpl;
import com.evridor.map3d.internal.model.PinImpl;
import com.evridor.map3d.internal.model.PolygonImpl;
import com.jallatro.comtechmap.drawmap.PinExtended;
import com.jallatro.comtechmap.drawmap.PinsKt;
import com.jallatro.comtechmap.drawmap.ShapeHelperKt;
import com.jallatro.mapcommon.common.shapes.ShapeWrapper;
import com.jallatro.trafficcarma.controller.ScreensOpenTest;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kotlin.Triple;
import kotlin.Unit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The map wrapper draws its cached shapes on the 3D map, hides them on a screen switch and reports pin taps. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ShapesTest {

    @Test
    public void shapesGoThroughTheMapAndFollowTheScreen() throws Exception {
        ComtechMapWrapper w = ComtechMapWrapper.INSTANCE;
        ActivityController<ScreensOpenTest.Host> one = Robolectric.buildActivity(ScreensOpenTest.Host.class).create();
        // The key, the screen registration and the parent view are all set before initMap is
        // called.
        w.setApiKey(one.get(), "wrap.localhost");
        w.register(one.get(), "one", null, null);
        FrameLayout parent = new FrameLayout(one.get());
        one.get().setContentView(parent);
        w.setParent(parent);
        List<Location> ready = new ArrayList<>();
        w.initMap(at(32.9, -97.0), true, l -> { ready.add(l); return Unit.INSTANCE; });
        one.start().resume().visible();
        // Pumps the main looper 100 ms at a time for up to 10 s until initMap's callback has
        // fired; a size of 1 then shows that it fired exactly once.
        for (long end = SystemClock.uptimeMillis() + 10_000; ready.isEmpty() && SystemClock.uptimeMillis() < end; )
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(1, ready.size());

        ShapeWrapper zone = ShapeHelperKt.drawPolygon(Arrays.asList(at(32.8, -97.1), at(32.9, -97.0), at(32.8, -97.0)), 0, 0, 2f, 3);
        ShapeWrapper ring = ShapeHelperKt.drawCircle(32.9, -97.0, 50f, 2f, 0, 0);
        // Polygon and circle share the category "zone"; once cached, both have map ids, as the
        // next two assertions check.
        w.CachePolygon("zone", () -> zone);
        w.CacheCircle("zone", () -> ring);
        assertNotEquals(0L, ((PolygonImpl) zone.getShape()).getId());
        assertNotEquals(0L, ((CircleImpl) ring.getShape()).getId());
        List<String> found = new ArrayList<>();
        // Calls back with the category because "zone" holds a polygon.
        w.hasAPolygon("zone", true, c -> { found.add(c); return Unit.INSTANCE; });
        assertEquals(Arrays.asList("zone"), found);

        List<Triple<Integer, String, ?>> taps = new ArrayList<>();
        w.setPinListener(t -> { taps.add(t); return Unit.INSTANCE; });
        // A pin with id 5 at the same point, using a blank 32 by 32 bitmap as its icon.
        w.CachePin("poi", () -> PinsKt.addPin(5, 32.9, -97.0, Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888)));
        found.clear();
        w.hasACircle("poi", true, c -> { found.add(c); return Unit.INSTANCE; }); // "poi" holds a pin, no circle
        assertEquals(Arrays.asList(), found);
        w.hasAPolyline("poi", true, c -> { found.add(c); return Unit.INSTANCE; }); // nor a polyline
        assertEquals(Arrays.asList(), found);
        List<PinImpl> pins = new ArrayList<>();
        // Reaches screen "one"'s cache through the module-internal getter to get the 3D map's own
        // pin object behind the wrapper.
        w.getShapeCacheManager$trafficcarma().getMapDrawCache().get("one").applyToPins("poi",
                s -> { pins.add((PinImpl) ((PinExtended) s.getShape()).getComtechPin()); return Unit.INSTANCE; });
        assertNotEquals(0L, pins.get(0).getPinId());
        Point p = w.getMapView().getController().getProjection().toScreenLocation(new Coordinates(32.9, -97.0));
        // Projects the pin's coordinates to screen pixels and taps 16 px above them, half the
        // icon's 32 px height.
        tap(p.getX(), p.getY() - 16);
        assertEquals(1, taps.size());
        // The triple reported to the listener carries the pin's id 5 and its category.
        assertEquals(5, (int) taps.get(0).getFirst());
        assertEquals("poi", taps.get(0).getSecond());

        // a second screen hides the first one's shapes but keeps them; clearAndDeleteShapes then drops them
        w.register(Robolectric.buildActivity(ScreensOpenTest.Host.class).setup().get(), "two", null, null);
        // Registering screen "two" hides screen "one"'s polygon and circle.
        assertFalse(((PolygonImpl) zone.getShape()).isVisible());
        assertFalse(((CircleImpl) ring.getShape()).isVisible());
        // Unlike the polygon and circle, the pin leaves the map on the switch: its id drops to 0.
        assertEquals(0L, pins.get(0).getPinId());
        // After this call, screen "one"'s cache no longer lists "zone", and the circle's map id is
        // back to 0.
        w.clearAndDeleteShapes(null);
        assertFalse(w.getShapeCacheManager$trafficcarma().getMapDrawCache().get("one").getPolygonCategories().contains("zone"));
        assertEquals(0L, ((CircleImpl) ring.getShape()).getId());
    }

    private static Location at(double lat, double lon) {
        Location l = new Location("");
        l.setLatitude(lat);
        l.setLongitude(lon);
        return l;
    }

    /**
     * Sends a down and an up 50 ms apart at one point to the map view's first child, then idles
     * the looper 0.5 s so the tap reaches the pin listener.
     */
    private static void tap(float x, float y) {
        long t = SystemClock.uptimeMillis();
        android.view.View surface = ComtechMapWrapper.INSTANCE.getMapView().getChildAt(0);
        surface.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        surface.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }
}
