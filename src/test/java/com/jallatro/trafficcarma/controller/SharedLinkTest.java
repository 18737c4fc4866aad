/*
 * Shares incidents 501 and 502 through the incident popup's Copy link option to capture the links
 * the link service makes. It then delivers each link as a browsable VIEW intent, checks it
 * resolves to AppLinkDispatcherActivity_, and waits for the matching incident popup on Home. The
 * first link arrives logged out and goes to MainActivity_, and launch takes it through to Home;
 * the second then goes straight to HomeActivity_. A lifecycle callback keeps a list of started
 * activities, so each delivery can first pause and stop them.
 */
package com.jallatro.trafficcarma.controller;

import static org.junit.Assert.assertEquals;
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
import android.widget.ListView;

import androidx.test.platform.app.InstrumentationRegistry;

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

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** A2 with the link service: its own class (one JVM), as DeepLinkTest's test leaves the app logged in. */
@RunWith(RobolectricTestRunner.class)
public class SharedLinkTest extends StandIns {
    /** A2: links the link service made when incidents 501 and 502 were shared from their popups (Copy link) open them: logged out through Main and login, then logged in on Home. */
    @Test
    public void sharedLinksOpenTheirIncidents() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        List<Activity> started = new CopyOnWriteArrayList<>(); // the app's started activities, which Android stops when another app comes in front
        // Registered before any activity is built, so every start is recorded.
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            // Added on start and removed on stop; the copy-on-write list lets the stop loop below
            // iterate while onActivityStopped removes entries.
            public void onActivityStarted(Activity a) { started.add(a); }
            public void onActivityStopped(Activity a) { started.remove(a); }
            public void onActivityCreated(Activity a, Bundle b) { }
            public void onActivityResumed(Activity a) { }
            public void onActivityPaused(Activity a) { }
            public void onActivitySaveInstanceState(Activity a, Bundle b) { }
            public void onActivityDestroyed(Activity a) { }
        });
        device();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE);
        here = new double[] {32.7767, -96.797};
        // One popup on a bare host activity, reused for both incidents.
        IncidentPopup share = IncidentPopup_.build(Robolectric.buildActivity(ScreensOpenTest.Host.class).setup().get());
        String[] links = new String[2];
        for (int i = 0; i < 2; i++) {
            Incident[] seen = {null};
            // Incidents 501 and 502 in turn; the one-element array lets the subscriber lambda hand
            // the result back.
            IncidentService_.getInstance_(app).getIncident(501 + i, false).subscribe(x -> seen[0] = x);
            until(() -> seen[0] != null);
            // Converts the fetched incident into the type the popup takes.
            share.setIncident(RouteExtensionsKt.Incident(seen[0]));
            share.findViewById(R.id.shareTextView).performClick();
            until(() -> IncidentPopupTest.row("Copy link") != null);
            View row = IncidentPopupTest.row("Copy link");
            ((ListView) row.getParent()).performItemClick(row, ((ListView) row.getParent()).getPositionForView(row), 0);
            ClipboardManager clip = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
            // Waits for a clip that differs from links[0]: with i = 0 before is null, so any text
            // passes, and with i = 1 it waits for the second link to replace the first.
            String before = links[0];
            until(() -> clip.hasPrimaryClip() && !clip.getPrimaryClip().getItemAt(0).getText().toString().equals(before));
            links[i] = clip.getPrimaryClip().getItemAt(0).getText().toString();
        }
        for (int i = 0; i < 2; i++) { // the user opens the link in the mail app: Android stops the app's activities, then delivers the link
            // Pause, then stop, for each activity still started, the order Android uses.
            for (Activity a : started) { InstrumentationRegistry.getInstrumentation().callActivityOnPause(a); InstrumentationRegistry.getInstrumentation().callActivityOnStop(a); }
            Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(links[i])).addCategory(Intent.CATEGORY_BROWSABLE);
            // The manifest must route the browsable link to the dispatcher.
            assertEquals(AppLinkDispatcherActivity_.class.getName(), app.getPackageManager().resolveActivity(link, 0).activityInfo.name);
            Robolectric.buildActivity(AppLinkDispatcherActivity_.class, link).setup();
            Intent opened = next(app);
            assertEquals((i == 0 ? MainActivity_.class : HomeActivity_.class).getName(), opened.getComponent().getClassName());
            // The first link opened Main, which launch takes on to Home; the second link's intent
            // builds Home directly.
            HomeActivity_ home = i == 0 ? launch(app, opened) : Robolectric.buildActivity(HomeActivity_.class, opened).setup().get();
            until(() -> DeepLinkTest.popup(home) != null);
            // The popup shows the incident the link was made for: 501, then 502.
            assertEquals(501 + i, (int) DeepLinkTest.popup(home).getIncident().id);
        }
    }
}
