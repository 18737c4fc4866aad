/*
 * Checks MapUtils' distance and projection math on exact cases. It also checks the navigation
 * hand-over: it becomes possible once an activity answers the navigator URI scheme, and it then
 * starts that activity with the destination and route choices encoded in the URI. The hand-over
 * test keeps its context in a field so the after-test step can end it.
 */
package com.evridor.map.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import com.evridor.common.LTKContext;
import com.evridor.common.data.Coordinates;
import com.evridor.common.data.MapLocation;
import com.evridor.common.data.MapVector;
import com.evridor.common.data.Place;
import com.jallatro.trafficcarma.StandIns;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** K27: the map math of MapUtils and its hand-over to a navigation application (app2app). */
@RunWith(RobolectricTestRunner.class)
public class MapUtilsTest {
    private LTKContext context;

    @After
    public void end() throws InterruptedException {
        StandIns.end(context);
    }

    @Test
    public void oneDegreeEastIsAbout111KmAtBearingNinetyDegrees() {
        // One degree of longitude on the equator gives 111319 m, which is 1/360 of a circle with
        // the equatorial radius of 6378137 m. The direction runs in radians clockwise from north,
        // so due east is π/2.
        MapVector v = MapUtils.mapDistance(new Coordinates(0, 0), new Coordinates(0, 1));
        assertEquals(111319, v.getLength(), 1);
        assertEquals(Math.PI / 2, v.getDirection(), 1e-9);
        // One degree of latitude gives the same length as one degree of longitude on the equator,
        // so the distance treats the earth as a sphere of one radius; due north is direction 0.
        MapVector north = MapUtils.mapDistance(new Coordinates(0, 0), new Coordinates(1, 0));
        assertEquals(v.getLength(), north.getLength(), 1e-6);
        assertEquals(0, north.getDirection(), 1e-9);
    }

    @Test
    public void mercatorProjectionMapsTheWorldOntoTheUnitSquare() {
        assertEquals(0.5, MapUtils.projectLatitudeToCartesian(0), 1e-12);
        // 85.0511287798° is the latitude where the square Mercator world ends, so it maps to the
        // top edge, 0. Longitude maps linearly: (90 + 180) / 360 = 0.75.
        assertEquals(0.0, MapUtils.projectLatitudeToCartesian(85.0511287798), 1e-9);
        assertEquals(0.0, MapUtils.projectLongitudeToCartesian(-180), 1e-12);
        assertEquals(0.75, MapUtils.projectLongitudeToCartesian(90), 1e-12);
    }

    @Test
    public void navigateToHandsTheDestinationToTheNavigationApplication() {
        Application app = RuntimeEnvironment.getApplication();
        context = new LTKContext.Builder(app, "k123.localhost", "en").buildLTKContext();
        // Before any activity answers ACTION_VIEW with the navigator scheme, no navigation
        // application is found.
        assertFalse(MapUtils.isNavigationAvailable(context));
        ComponentName nav = new ComponentName("nav.app", "nav.app.Main");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("navigator");
        // Registers an activity whose filter matches an ACTION_VIEW intent in the default category
        // with a navigator URI, which is what turns the check true.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(nav);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(nav, filter);
        assertTrue(MapUtils.isNavigationAvailable(context));

        MapLocation loc = new MapLocation();
        loc.setLatitude(10);
        loc.setLongitude(20);
        loc.setCity("San Diego");
        // The three strings become navroutetype, navavoid and navvehicletype in that order. The &
        // in the place name is percent-encoded as %26 so it cannot split the query, and spaces
        // become %20.
        MapUtils.navigateTo(context, new Place("Cafe & Bar", loc), "fastest", "TH", "car", true);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals("navigator:app2app?&commands=N&immediate=T&lat=10.0&lon=20.0&name=Cafe%20%26%20Bar&city=San%20Diego"
                + "&navroutetype=fastest&navavoid=TH&navvehicletype=car", started.getData().toString());
    }
}
