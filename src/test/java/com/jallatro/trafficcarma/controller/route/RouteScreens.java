package com.jallatro.trafficcarma.controller.route;

import evridor.sdk.TransportLoopbackTest;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.view.menu.ActionMenuItemView;

import com.jallatro.comtechmap.ComtechMapWrapper;
import com.jallatro.comtechmap.cache.ShapeCacheElement;
import com.jallatro.mapcommon.common.shapes.ShapeWrapper;
import com.jallatro.trafficcarma.R;
import com.jallatro.trafficcarma.StandIns;
import com.jallatro.trafficcarma.controller.HomeActivity_;
import com.jallatro.trafficcarma.data.place.Place;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import standin.sdk.SdkServer;

/** Base of the map screens' job tests: routes come from the SDK server stand-in (the map key's host part and the sdk.* settings point the SDK at it). */
public abstract class RouteScreens extends StandIns {
    static final SdkServer sdk = new SdkServer();

    @BeforeClass
    public static void routing() throws Exception {
        TransportLoopbackTest.serve(sdk);
    }

    @AfterClass
    public static void stopRouting() throws Exception {
        sdk.stop();
    }

    /** The map key (empty in res) names the stand-in's host; the first key given is kept. */
    @Before
    public void mapKey() {
        ComtechMapWrapper.INSTANCE.setApiKey(RuntimeEnvironment.getApplication(), "app.localhost");
    }

    static Place place(double lat, double lon) {
        Place p = new Place();
        p.latitude = lat;
        p.longitude = lon;
        p.address = lat + "," + lon;
        p.iconId = 1;
        return p;
    }

    /** How many shapes of a category the map wrapper holds for a screen. */
    static int drawn(String screen, String category, boolean pins) {
        int[] n = {0};
        ShapeCacheElement shapes = ComtechMapWrapper.INSTANCE.getShapeCacheManager$trafficcarma().getMapDrawCache().get(screen);
        Function1<ShapeWrapper, Unit> count = s -> { n[0]++; return Unit.INSTANCE; };
        if (shapes != null && pins) shapes.applyToPins(category, count);
        else if (shapes != null) shapes.applyToPolylines(category, count);
        return n[0];
    }

    /** The items the screen's action bar shows, by title, in their order: what a user can tap there. */
    static Map<String, View> actions(Activity a) {
        ShadowLooper.idleMainLooper(); // the bar is laid out as the main thread runs
        Map<String, View> shown = new LinkedHashMap<>();
        collect(a.getWindow().getDecorView(), shown);
        return shown;
    }

    private static void collect(View v, Map<String, View> shown) {
        if (v instanceof ActionMenuItemView && v.isShown()) shown.put(((ActionMenuItemView) v).getText().toString(), v);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), shown);
    }

    /** Logged in at Home (Just drive), where the app's map is set up, once it is ready. */
    static HomeActivity_ home() throws Exception {
        Application app = device();
        at(32.7767, -96.797);
        logIn(app, "driver@example.com");
        HomeActivity_ home = Robolectric.buildActivity(HomeActivity_.class).setup().get();
        until(ComtechMapWrapper.INSTANCE::isMapReady);
        return home;
    }

    /** Select route from here to there, once the routes are in. */
    static SelectRouteActivity_ routes(double lat, double lon) throws Exception {
        return routes(32.7767, -96.797, lat, lon);
    }

    /** Select route from a place, where the device then is, to there, once the routes are in. */
    static SelectRouteActivity_ routes(double fromLat, double fromLon, double lat, double lon) throws Exception {
        Application app = home().getApplication();
        at(fromLat, fromLon);
        ActivityController<SelectRouteActivity_> c = Robolectric.buildActivity(SelectRouteActivity_.class,
            SelectRouteActivity_.intent(app).fromPlace(place(fromLat, fromLon)).toPlace(place(lat, lon)).get()).create();
        SelectRouteActivity_ a = c.start().postCreate(null).resume().visible().get();
        until(() -> a.findViewById(R.id.detailsContainer).getVisibility() == View.VISIBLE);
        return a;
    }
}
