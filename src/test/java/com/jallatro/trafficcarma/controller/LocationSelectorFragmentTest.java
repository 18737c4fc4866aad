/*
 * Walks A12 from a typed address to route selection. The where-to fragment sits in a bare
 * ScreensOpenTest host; picking "Dallas Love Field" starts the place details screen, and that
 * screen's go-now result, handed straight to the fragment, starts route selection. The test then
 * checks the place lookups made and the names carried on the route intent. It replays the result
 * with the fragment removed at once, to show that nothing starts or throws.
 */
package com.jallatro.trafficcarma.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.jallatro.trafficcarma.R;
import com.jallatro.trafficcarma.StandIns;
import com.jallatro.trafficcarma.controller.place.EditPlaceDetailsActivity_;
import com.jallatro.trafficcarma.controller.route.SelectRouteActivity_;
import com.jallatro.trafficcarma.data.place.Place;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import io.reactivex.plugins.RxJavaPlugins;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A12: a typed destination is geocoded, made a place (GET /places/here), and "go now" opens route selection from here to it. */
@RunWith(RobolectricTestRunner.class)
public class LocationSelectorFragmentTest extends StandIns {
    @Test
    public void typedAddressLeadsToRouteSelection() throws Exception {
        Application app = device();
        at(32.7767, -96.797);
        logIn(app, "driver@example.com");
        ScreensOpenTest.Host host = Robolectric.buildActivity(ScreensOpenTest.Host.class).setup().get();
        // The builder returns a base fragment type, hence the cast to the generated class.
        LocationSelectorFragment_ whereTo = (LocationSelectorFragment_) LocationSelectorFragment_.builder().build();
        // commitNow attaches the fragment synchronously, so the pick below finds its views without
        // a looper turn.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, whereTo).commitNow();
        pick(host, R.id.locationSelector, "Dallas Love Field");
        Intent details = next(app);
        assertEquals(EditPlaceDetailsActivity_.class.getName(), details.getComponent().getClassName());
        EditPlaceDetailsActivity_ place = Robolectric.buildActivity(EditPlaceDetailsActivity_.class, details).setup().get();
        place.findViewById(R.id.goNowButton).performClick();
        // The result is handed over by hand with request code 2, because nothing here routes the
        // details screen's result back to the fragment.
        whereTo.onActivityResult(2, shadowOf(place).getResultCode(), shadowOf(place).getResultIntent());
        Intent route = next(app);
        assertEquals(SelectRouteActivity_.class.getName(), route.getComponent().getClassName());
        assertEquals(2, requests.stream().filter(r -> r.startsWith("GET /places/here")).count()); // the destination, then here
        // Select route, the trip and its arrival read the places' names: the destination keeps its own
        assertEquals("Current Location", ((Place) route.getSerializableExtra(SelectRouteActivity_.FROM_PLACE_EXTRA)).getNameOrAddress());
        assertEquals("Dallas Love Field", ((Place) route.getSerializableExtra(SelectRouteActivity_.TO_PLACE_EXTRA)).getNameOrAddress());
        // "go now" once more, and the screen left before the lookup answers: nothing opens, nothing throws
        List<Throwable> undelivered = new CopyOnWriteArrayList<>();
        // Installed only after the first route opened, so it collects only errors from the
        // replayed lookup.
        RxJavaPlugins.setErrorHandler(undelivered::add);
        whereTo.onActivityResult(2, shadowOf(place).getResultCode(), shadowOf(place).getResultIntent());
        // Removed synchronously, so the replayed lookup answers to a detached fragment.
        host.getSupportFragmentManager().beginTransaction().remove(whereTo).commitNow();
        // Allows up to five seconds for the lookup to answer; until stops early on the first
        // error.
        long later = System.currentTimeMillis() + 5000;
        until(() -> !undelivered.isEmpty() || System.currentTimeMillis() > later);
        assertEquals(List.of(), undelivered);
        // Null means the replayed lookup started nothing after the fragment left.
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }
}
