package com.jallatro.trafficcarma.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.evridor.map3d.model.CameraParameters;
import com.jallatro.comtechmap.ComtechMapWrapper;
import com.jallatro.trafficcarma.R;
import com.jallatro.trafficcarma.StandIns;
import com.jallatro.trafficcarma.data.incident.Incident;
import com.jallatro.trafficcarma.data.route.RouteExtensionsKt;
import com.jallatro.trafficcarma.service.IncidentService_;
import com.jallatro.trafficcarma.ui.bottompopup.IncidentPopup;
import com.jallatro.trafficcarma.ui.bottompopup.IncidentPopupTest;
import com.jallatro.trafficcarma.ui.bottompopup.IncidentPopup_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** A2: an incident link opens Main (logged out), whose first start ends on Home showing the incident's popup; logged in, a link opens Home, which tells of an incident the server no longer has. */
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
        until(() -> shown(told));
        assertTrue("shown: " + told, shown(told));
        assertTrue(asked("GET /v3/incidentById?id=999 404"));
        assertEquals(List.of(), uncaught);
    }

    /** A2: links the link service made when incidents 501 and 502 were shared from their popups (Copy link) open them: logged out through Main and login, then logged in on Home. */
    @Test
    public void sharedLinksOpenTheirIncidents() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        List<Activity> started = new CopyOnWriteArrayList<>(); // the app's started activities, which Android stops when another app comes in front
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityStarted(Activity a) { started.add(a); }
            public void onActivityStopped(Activity a) { started.remove(a); }
            public void onActivityCreated(Activity a, Bundle b) { }
            public void onActivityResumed(Activity a) { }
            public void onActivityPaused(Activity a) { }
            public void onActivitySaveInstanceState(Activity a, Bundle b) { }
            public void onActivityDestroyed(Activity a) { }
        });
        device();
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE);
        here = new double[] {32.7767, -96.797};
        IncidentPopup share = IncidentPopup_.build(Robolectric.buildActivity(ScreensOpenTest.Host.class).setup().get());
        String[] links = new String[2];
        for (int i = 0; i < 2; i++) {
            Incident[] seen = {null};
            IncidentService_.getInstance_(app).getIncident(501 + i, false).subscribe(x -> seen[0] = x);
            until(() -> seen[0] != null);
            share.setIncident(RouteExtensionsKt.Incident(seen[0]));
            share.findViewById(R.id.shareTextView).performClick();
            until(() -> IncidentPopupTest.row("Copy link") != null);
            View row = IncidentPopupTest.row("Copy link");
            ((ListView) row.getParent()).performItemClick(row, ((ListView) row.getParent()).getPositionForView(row), 0);
            ClipboardManager clip = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
            String before = links[0];
            until(() -> clip.hasPrimaryClip() && !clip.getPrimaryClip().getItemAt(0).getText().toString().equals(before));
            links[i] = clip.getPrimaryClip().getItemAt(0).getText().toString();
        }
        for (int i = 0; i < 2; i++) { // the user opens the link in the mail app: Android stops the app's activities, then delivers the link
            for (Activity a : started) { InstrumentationRegistry.getInstrumentation().callActivityOnPause(a); InstrumentationRegistry.getInstrumentation().callActivityOnStop(a); }
            Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(links[i])).addCategory(Intent.CATEGORY_BROWSABLE);
            assertEquals(AppLinkDispatcherActivity_.class.getName(), app.getPackageManager().resolveActivity(link, 0).activityInfo.name);
            Robolectric.buildActivity(AppLinkDispatcherActivity_.class, link).setup();
            Intent opened = next(app);
            assertEquals((i == 0 ? MainActivity_.class : HomeActivity_.class).getName(), opened.getComponent().getClassName());
            HomeActivity_ home = i == 0 ? launch(app, opened) : Robolectric.buildActivity(HomeActivity_.class, opened).setup().get();
            until(() -> popup(home) != null);
            assertEquals(501 + i, (int) popup(home).getIncident().id);
        }
    }

    /** Whether the app's map is centred there. */
    static boolean centred(double lat, double lon) {
        CameraParameters c = ComtechMapWrapper.INSTANCE.getMapView().getController().getCameraPosition();
        return c != null && Math.abs(c.getPosition().getLatitude() - lat) < 1e-6 && Math.abs(c.getPosition().getLongitude() - lon) < 1e-6;
    }

    /** Whether a dialog shows the message. */
    static boolean shown(String message) {
        return ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.isShowing() && d.findViewById(android.R.id.message) instanceof TextView
                && message.equals(((TextView) d.findViewById(android.R.id.message)).getText().toString()));
    }

    /** The incident popup Home's bottom sheet shows (null: none). */
    static IncidentPopup popup(HomeActivity_ home) {
        ViewGroup popups = home.findViewById(R.id.bottomPopup);
        for (int i = 0; i < popups.getChildCount(); i++) if (popups.getChildAt(i) instanceof IncidentPopup) return (IncidentPopup) popups.getChildAt(i);
        return null;
    }
}
