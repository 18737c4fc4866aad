package com.jallatro.trafficcarma.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import com.evridor.map3d.MapController;
import com.evridor.map3d.model.CameraParameters;
import com.jallatro.comtechmap.ComtechMapWrapper;
import com.jallatro.trafficcarma.R;
import com.jallatro.trafficcarma.StandIns;
import com.jallatro.trafficcarma.ui.bottompopup.IncidentPopup;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A2: an incident link opens Main (logged out), whose first start ends on Home showing the incident's popup; logged in, a link opens
 * Home, which tells of an incident the server no longer has; a link the link service never made tells of it. The latter runs first:
 * the link library keeps its session in statics, one per process (JVM).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest extends StandIns {
    static Intent open(Application app, int id) throws InterruptedException {
        Robolectric.buildActivity(AppLinkDispatcherActivity_.class, new Intent(Intent.ACTION_VIEW, Uri.parse("trafficcarma://incidents/" + id + "?partner_id=1"))).setup();
        return next(app);
    }

    @Test
    public void incidentLinkOpensItsPopupThenHomeTellsOfAnExpiredOne() throws Exception {
        Application app = device();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE);
        here = new double[] {32.7767, -96.797};
        Intent main = open(app, 501);
        assertEquals(MainActivity_.class.getName(), main.getComponent().getClassName());
        HomeActivity_ home = launch(app, main);
        until(() -> popup(home) != null && centred(32.8365, -96.7733));
        assertTrue("the map shows the incident", centred(32.8365, -96.7733));
        assertEquals(501, (int) popup(home).getIncident().id);
        // a link to an incident the server no longer has: its error is handled, none is left for the thread's uncaught handler
        List<Throwable> uncaught = new CopyOnWriteArrayList<>();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> uncaught.add(e));
        Intent expired = open(app, 999);
        assertEquals(HomeActivity_.class.getName(), expired.getComponent().getClassName());
        Robolectric.buildActivity(HomeActivity_.class, expired).setup();
        String told = app.getString(R.string.expired_incident_msg);
        until(() -> shown(android.R.id.message, told));
        assertTrue("shown: " + told, shown(android.R.id.message, told));
        assertTrue(asked("GET /v3/incidentById?id=999 404"));
        assertEquals(List.of(), uncaught);
    }

    /** A2: a link the link service never made, opened from another app, shows the app's incident dialog. */
    @Test
    public void aLinkTheLinkServiceNeverMadeShowsTheIncidentDialog() throws Exception {
        Application app = device();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE);
        for (Activity a : ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED)) { // Android stops the app's activities
            InstrumentationRegistry.getInstrumentation().callActivityOnPause(a);
            InstrumentationRegistry.getInstrumentation().callActivityOnStop(a);
        }
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(System.getProperty("branchApiUrl") + "l/424242")).addCategory(Intent.CATEGORY_BROWSABLE);
        Robolectric.buildActivity(AppLinkDispatcherActivity_.class, link).setup();
        String title = app.getString(R.string.incident_dlg_title);
        until(() -> shown(androidx.appcompat.R.id.alertTitle, title));
        assertTrue(requests.toString(), asked("POST /v1/open 200")); // the link went to the link service
        assertTrue("shown: " + title, shown(androidx.appcompat.R.id.alertTitle, title));
    }

    /** Whether the app's map is centred there. */
    static boolean centred(double lat, double lon) {
        MapController map = ComtechMapWrapper.INSTANCE.getMapView().getController(); // null until the map is made
        CameraParameters c = map == null ? null : map.getCameraPosition();
        return c != null && Math.abs(c.getPosition().getLatitude() - lat) < 1e-6 && Math.abs(c.getPosition().getLongitude() - lon) < 1e-6;
    }

    /** Whether a dialog shows the text in that view (its message or its title). */
    static boolean shown(int view, String text) {
        return ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.isShowing() && d.findViewById(view) instanceof TextView
                && text.equals(((TextView) d.findViewById(view)).getText().toString()));
    }

    /** The incident popup Home's bottom sheet shows (null: none). */
    static IncidentPopup popup(HomeActivity_ home) {
        ViewGroup popups = home.findViewById(R.id.bottomPopup);
        for (int i = 0; i < popups.getChildCount(); i++) if (popups.getChildAt(i) instanceof IncidentPopup) return (IncidentPopup) popups.getChildAt(i);
        return null;
    }
}
