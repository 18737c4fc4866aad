package com.jallatro.trafficcarma.controller.route;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.location.Location;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProviders;

import com.jallatro.comtechmap.model.MyComtechRoutesRepository;
import com.jallatro.comtechmap.routes.ComtechRouteTraffic;
import com.jallatro.mapcommon.common.routes.MyRoute;
import com.jallatro.mapcommon.common.routes.RouteTraffic;
import com.jallatro.trafficcarma.R;
import com.jallatro.trafficcarma.controller.HomeActivity_;
import com.jallatro.trafficcarma.controller.MyRouteDriveFragment_;
import com.jallatro.trafficcarma.controller.dialog.DelayIncreaseDialogFragment;
import com.jallatro.trafficcarma.service.RouteInformationViewModel;
import com.jallatro.trafficcarma.service.TravelModeService;
import com.jallatro.trafficcarma.service.TravelModeService_;
import com.jallatro.trafficcarma.service.audio.AudioPlayerService;
import com.jallatro.trafficcarma.service.audio.AudioPlayerService_;
import com.jallatro.trafficcarma.util.RouteUtils_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
/**
 * A14: Current trip follows the chosen route. At its start the nav session's traffic carries the slow first leg's delay (stand-in
 * route: about 4 min); the delay dialog waits out the five minutes after the route's selection (the drive fragment is instrumented,
 * so its System.currentTimeMillis is Robolectric's clock), also across a pause of the screen; fixes along the route put the drive on
 * route and leave no delay; the destination brings the arrival dialog.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.jallatro.trafficcarma.controller.MyRouteDriveFragment")
public class CurrentTripTest extends RouteScreens {
    @Test
    public void currentTrip() throws Exception {
        SelectRouteActivity_ a = routes(32.79, -96.78);
        a.findViewById(R.id.goButton).performClick();
        ActivityController<HomeActivity_> c = Robolectric.buildActivity(HomeActivity_.class).setup();
        HomeActivity_ home = c.get();
        FragmentManager fm = home.getSupportFragmentManager();
        TravelModeService travel = TravelModeService_.getInstance_(home);
        until(() -> travel.getCurrentDriveStatus() == TravelModeService.RouteDriveStatus.OFF_ROUTE); // a moment on Home: no fix on the new route yet
        home.findViewById(R.id.currentTrip).performClick();
        until(() -> fm.findFragmentById(R.id.contentFragmentContainer) instanceof MyRouteDriveFragment_);
        MyRoute route = MyComtechRoutesRepository.INSTANCE.getSelectedRouteCopy();
        List<Location> points = route.points;
        double meters = 0;
        for (int i = 1; i < points.size(); i++) meters += points.get(i - 1).distanceTo(points.get(i));
        assertEquals(meters, route.distance.value, meters / 100); // the route's length before it is driven
        assertEquals(String.format("%.1f mi", meters * 0.00062137), RouteUtils_.getInstance_(home).getDistanceString(route));
        at(points.get(0).getLatitude(), points.get(0).getLongitude());
        until(() -> travel.getCurrentTraffic() instanceof ComtechRouteTraffic); // from the nav session's position updates
        assertEquals("To 32.79,-96.78", ((TextView) home.findViewById(R.id.titleView)).getText().toString()); // the trip's panel, shown once on the route
        assertTrue(travel.getCurrentTraffic().delay >= 2); // minutes; fewer are not told
        assertNull(fm.findFragmentByTag("delayIncreaseDialog")); // not within five minutes of the route's selection
        ShadowSystemClock.advanceBy(Duration.ofMinutes(5));
        c.pause().resume(); // the drive screen comes back with the same route: its five minutes are not restarted
        until(() -> fm.findFragmentByTag("delayIncreaseDialog") != null);
        DelayIncreaseDialogFragment dialog = (DelayIncreaseDialogFragment) fm.findFragmentByTag("delayIncreaseDialog");
        assertNotNull(dialog);
        assertEquals(travel.getCurrentTraffic().delay, dialog.getDelayedBy(), 0.01);
        dialog.getView().findViewById(R.id.continueButton).performClick(); // stay on the route
        until(() -> fm.findFragmentByTag("delayIncreaseDialog") == null);
        Set<Object> status = new HashSet<>();
        for (int i = 0; i < points.size(); i += Math.max(1, points.size() / 10)) { // drive it, each fix until the nav session's traffic for it is in
            RouteTraffic before = travel.getCurrentTraffic();
            at(points.get(i).getLatitude(), points.get(i).getLongitude());
            until(() -> travel.getCurrentTraffic() != before); // each position update brings a new traffic
            status.add(travel.getCurrentDriveStatus());
        }
        assertTrue(status.toString(), status.contains(TravelModeService.RouteDriveStatus.ON_ROUTE));
        assertNotNull(MyComtechRoutesRepository.INSTANCE.getLastLocationOnRoute$trafficcarma()); // the map wrapper placed the fixes on the route's segments
        Field tts = AudioPlayerService.class.getDeclaredField("ttsPlayer"); // the trip's player speaks the session's guidance
        tts.setAccessible(true);
        assertTrue(shadowOf((TextToSpeech) tts.get(AudioPlayerService_.getInstance_(home))).getLastSpokenText().contains("ahead"));
        List<String> spoken = shadowOf((TextToSpeech) tts.get(AudioPlayerService_.getInstance_(home))).getSpokenTextList();
        assertTrue(spoken.toString(), spoken.size() <= 2 * route.segments.size() + 1); // the start's prompt, then a prepare and a turn a maneuver at most, not one a fix
        at(32.80, -96.75); // two km off the route: the off-route panel takes the trip panel's place
        until(() -> travel.getCurrentDriveStatus() == TravelModeService.RouteDriveStatus.OFF_ROUTE
            && home.findViewById(R.id.offRouteFragment).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, home.findViewById(R.id.offRouteFragment).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.selectedRouteFragment).getVisibility());
        // the nav session asks a new route from there, and the trip goes on along it, on the trip's panel
        until(() -> travel.getCurrentDriveStatus() == TravelModeService.RouteDriveStatus.ON_ROUTE
            && home.findViewById(R.id.selectedRouteFragment).getVisibility() == View.VISIBLE
            && travel.getCurrentTraffic() != null && travel.getCurrentTraffic().travelTime > 0); // the new route's traffic comes with its first fix's update, just after onroute
        assertEquals(TravelModeService.RouteDriveStatus.ON_ROUTE, travel.getCurrentDriveStatus());
        RouteTraffic traffic = travel.getCurrentTraffic();
        assertTrue(traffic != null && traffic.travelTime > 0);
        assertTrue(((TextView) home.findViewById(R.id.etaView)).getText().toString().startsWith("ETA ")); // the trip's panel
        home.findViewById(R.id.selectedRouteFragment).findViewById(R.id.toggleAudio).performClick(); // the panel's report is the trip's own, from its traffic
        assertTrue(String.valueOf(AudioPlayerService_.getInstance_(home).getUrl()).contains("/audio/my-routes/"));
        // pulling up at the destination, as GPS keeps reporting: the nav session's route finish comes through the map wrapper to
        // the drive screen's view model, and the arrival dialog shows
        Location end = points.get(points.size() - 1);
        at(end.getLatitude(), end.getLongitude());
        RouteInformationViewModel model = ViewModelProviders.of(home).get(RouteInformationViewModel.class);
        until(() -> Boolean.TRUE.equals(model.getRouteCompleted().getValue()) && fm.findFragmentByTag("ArrivalDialog") != null);
        assertEquals(true, model.getRouteCompleted().getValue());
        assertNotNull(fm.findFragmentByTag("ArrivalDialog"));
    }
}
