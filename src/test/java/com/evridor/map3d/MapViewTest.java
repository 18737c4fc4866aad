/*
 * Drives a 3D map view on a Robolectric activity: the view is initialized with options and an LTK
 * context before being attached, and once the main looper runs, its status listener hears creation
 * and then readiness. The first test works through the view's MapController: it moves the camera,
 * adds and taps a pin, a polyline and the avatar, and checks the projection both ways. The second
 * test checks that switching to follow-any-heading mode holds back avatar moves for a while. Each
 * context is kept in a field so the after-test step ends it.
 */
package com.evridor.map3d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.evridor.common.LTKContext;
import com.evridor.common.data.ColorSegment;
import com.evridor.common.data.Coordinates;
import com.evridor.common.data.Location;
import com.evridor.common.data.Point;
import com.evridor.map3d.model.AnimationParameters;
import com.evridor.map3d.model.Avatar;
import com.evridor.map3d.model.CameraParameters;
import com.evridor.map3d.model.Circle;
import com.evridor.map3d.model.CircleParameters;
import com.evridor.map3d.model.Pin;
import com.evridor.map3d.model.PinParameters;
import com.evridor.map3d.model.Polygon;
import com.evridor.map3d.model.PolygonParameters;
import com.evridor.map3d.model.Polyline;
import com.evridor.map3d.model.PolylineParameters;
import com.jallatro.trafficcarma.StandIns;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * K26: a 3D map view made from an LTK context becomes ready and holds and reports back what MapController sets.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MapViewTest {
    private LTKContext context;

    @After
    public void end() throws InterruptedException {
        StandIns.end(context);
    }

    @Test
    public void mapBecomesReadyAndHoldsWhatTheControllerSets() {
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).create();
        MapView view = new MapView(activity.get());
        MapOptions options = new MapOptions();
        options.defaultLatitude = 32.78;
        options.defaultLongitude = -96.80;
        // The view is initialized before setContentView and before the activity starts; the helper
        // stores the context for the after-test step.
        view.initialize(options, ltkContext(activity.get()));
        List<String> events = new ArrayList<String>();
        view.setMapStatusListener(new MapStatusListener() {
            public void onMapCreated(MapController controller) { events.add("created"); }
            public void onMapReady() { events.add("ready"); }
        });
        activity.get().setContentView(view);
        activity.start().resume().visible();
        // Runs the work that attaching and starting posted, which is where creation and then
        // readiness are told, each once.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("created", "ready"), events);

        MapController controller = view.getController();
        List<CameraParameters> updates = new ArrayList<CameraParameters>();
        controller.setCameraUpdateListener(updates::add);
        List<Integer> done = new ArrayList<Integer>();
        controller.setOnCameraAnimationDoneListener((id, status) -> done.add(id));
        // No looper run follows, so the camera position, the single camera update and the done
        // callback with animation id 7 must all come during animateTo itself.
        controller.animateTo(new CameraParameters(new Coordinates(32.90, -97.04), 14.0f, 90.0f, 0.0f),
                new AnimationParameters(1, 300).animationId(7));
        CameraParameters camera = controller.getCameraPosition();
        assertEquals(32.90, camera.getPosition().getLatitude(), 1e-9);
        assertEquals(14.0f, camera.getZoomLevel(), 0.0f);
        assertEquals(1, updates.size());
        assertEquals(Arrays.asList(7), done);

        // A pin at the camera's target projects to the view's centre, taken as integer halves of
        // its width and height, which is why the laid-out size is checked first.
        Pin pin = controller.addPin(new PinParameters().position(new Coordinates(32.90, -97.04)));
        Point centre = controller.getProjection().toScreenLocation(pin.getPosition());
        assertTrue(view.getWidth() > 0 && view.getHeight() > 0);
        assertEquals(view.getWidth() / 2, centre.getX());
        assertEquals(view.getHeight() / 2, centre.getY());
        // A point 100 px right of the centre must map back to a longitude east of the target.
        Coordinates back = controller.getProjection().fromScreenLocation(new Point(centre.getX() + 100, centre.getY()));
        assertTrue(back.getLongitude() > -97.04);
        List<Pin> clicked = new ArrayList<Pin>();
        controller.setOnPinClickListener(clicked::add);
        tap(view, centre.getX(), centre.getY());
        assertEquals(Arrays.asList(pin), clicked);

        // The line runs north–south along the target's longitude through the centre, so a tap 60
        // px below the centre lands on it rather than on the pin. The listener gets an array of
        // hit lines, and exactly this one is expected.
        Polyline line = controller.addPolyline(new PolylineParameters()
                .addPoints(new Coordinates(32.80, -97.04)).addPoints(new Coordinates(33.00, -97.04))
                .segmentAttributes(Arrays.asList(new ColorSegment(1, 0xff0000ff))));
        List<Polyline> lines = new ArrayList<Polyline>();
        controller.setOnPolylineClickListener(p -> lines.addAll(Arrays.asList(p)));
        tap(view, centre.getX(), centre.getY() + 60);
        assertEquals(Arrays.asList(line), lines);
        line.setSelected(true);
        Polygon polygon = controller.addPolygon(new PolygonParameters().coordinates(Arrays.asList(
                new Coordinates(32.8, -97.1), new Coordinates(32.9, -97.0), new Coordinates(32.8, -97.0))));
        Circle circle = controller.addCircle(new CircleParameters().center(new Coordinates(32.9, -97.0)).radius(50));
        // A nonzero id on the internal circle shows the add registered it with the map.
        assertNotEquals(0, ((com.evridor.map3d.internal.model.CircleImpl) circle).getId());
        circle.remove();
        polygon.remove();
        line.remove();
        pin.remove();

        // In follow-me mode the avatar's location drives the camera: its heading of 45 becomes the
        // camera's heading, and its position lands on the view's horizontal centre; only x is
        // checked.
        Avatar avatar = controller.getAvatar();
        avatar.setMode(Avatar.AvatarMode.AVATAR_MODE_CAR);
        controller.setGpsMode(MapController.GPSMode.GPS_MODE_FOLLOW_ME);
        Location here = at(32.95, -96.90);
        here.setHeading(45);
        avatar.setLocation(here);
        camera = controller.getCameraPosition();
        assertEquals(45.0f, camera.getHeadingAngle(), 1e-3f);
        Point avatarAt = controller.getProjection().toScreenLocation(new Coordinates(32.95, -96.90));
        assertEquals(view.getWidth() / 2, avatarAt.getX());
        List<Coordinates> avatarClicks = new ArrayList<Coordinates>();
        controller.setAvatarClickedListener(avatarClicks::add);
        tap(view, avatarAt.getX(), avatarAt.getY());
        assertEquals(1, avatarClicks.size());
    }

    @Test
    public void followAnyHeadingHoldsAvatarUpdatesUntilTheSwitchAnimationEnds() throws Exception {
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).create();
        MapView view = new MapView(activity.get());
        view.initialize(new MapOptions(), ltkContext(activity.get()));
        activity.get().setContentView(view);
        activity.start().resume().visible();
        shadowOf(Looper.getMainLooper()).idle();
        MapController controller = view.getController();
        // The first fix comes before the mode switch, so the camera sits at 32.90 and must stay
        // there just after the second fix.
        controller.getAvatar().setLocation(at(32.90, -97.00));
        controller.setGpsMode(MapController.GPSMode.GPS_MODE_FOLLOW_ME_ANY_HEADING);
        controller.getAvatar().setLocation(at(32.91, -97.01));
        assertEquals(32.90, controller.getCameraPosition().getPosition().getLatitude(), 1e-6);
        // the hold ends 480 ms later on a timer thread, which posts to the main looper
        for (long end = System.currentTimeMillis() + 20_000; controller.getCameraPosition().getPosition().getLatitude() < 32.905
                && System.currentTimeMillis() < end; Thread.sleep(50)) shadowOf(Looper.getMainLooper()).idle();
        // The loop stops once the latitude passes the midpoint 32.905 or 20 s go by; this check
        // then needs the camera exactly on the second fix.
        assertEquals(32.91, controller.getCameraPosition().getPosition().getLatitude(), 1e-6);
    }

    private LTKContext ltkContext(Activity activity) {
        return context = new LTKContext.Builder(activity, "k26.localhost", "en").buildLTKContext();
    }

    /**
     * A location with only latitude and longitude set; callers add a heading where the camera
     * should follow one.
     */
    private static Location at(double lat, double lon) {
        Location location = new Location();
        location.setLatitude(lat);
        location.setLongitude(lon);
        return location;
    }

    /**
     * A tap is a down and an up at the same point 50 ms apart, sent to the view's first child.
     * Then 500 ms of main-looper time runs the click callbacks posted there before the caller
     * checks its list.
     */
    private static void tap(MapView view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0);
        view.getChildAt(0).dispatchTouchEvent(down);
        view.getChildAt(0).dispatchTouchEvent(up);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }
}
