package com.jallatro.trafficcarma.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.jallatro.trafficcarma.R;
import com.jallatro.trafficcarma.StandIns;
import com.jallatro.trafficcarma.controller.HomeActivity_;
import com.jallatro.trafficcarma.controller.account.CarmaActivity_;
import com.jallatro.trafficcarma.util.monitoring.UAirshipWrapper;

import org.junit.FixMethodOrder;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** A30 test-drive recording and A31 push and analytics. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING) // A30 first: the app's services are made once a process, with the first test's Application and preferences
@Config(shadows = TestDriveAndAnalyticsTest.Events.class, instrumentedPackages = "com.google.firebase.analytics")
public class TestDriveAndAnalyticsTest extends StandIns {
    @Rule public TemporaryFolder bucket = new TemporaryFolder(); // the Firebase Storage stand-in's bucket

    /** A30: a test drive's GPX track and log are written and uploaded to storage when the app goes to the background. */
    @Test
    public void testDriveIsUploaded() throws Exception {
        Application app = device();
        at(32.7767, -96.797);
        logIn(app, "driver@example.com");
        System.setProperty("firebase.storage.dir", bucket.getRoot().getPath());
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(app.getString(R.string.record_gpx_logs_key), true).commit();
        TestDriveService drive = TestDriveService_.getInstance_(app); // this build's flavour records, the setting is on: recording starts
        for (int p = 0; p < 12; p++) {
            here = new double[] {32.78 + p * 0.001, -96.797};
            Location l = new Location("gps");
            l.setLatitude(here[0]);
            l.setLongitude(here[1]);
            LocationService_.getInstance_(app).locationUpdate(l);
        }
        drive.onBackgrounded();
        File[] gpx = new File[1], log = new File[1];
        until(() -> (gpx[0] = one(new File(bucket.getRoot(), "gpx"))) != null && (log[0] = one(new File(bucket.getRoot(), "log"))) != null && log[0].length() > 0);
        String track = new String(Files.readAllBytes(gpx[0].toPath()));
        assertTrue(gpx[0].getName(), gpx[0].getName().matches("\\d\\d-\\d\\d-\\d\\d:\\d\\d:\\d\\d:\\d\\d_.+_.+\\.gpx"));
        long points = TestDriveService.getLineCountLessHeader(track); // the fed fixes and any the device adds
        assertTrue(track, points >= 12 && track.contains("Waypoints: " + points) && track.contains("Email: driver@example.com")
            && track.matches("(?s).*<wpt lat=\"32.78\" lon=\"-96.797\"/>.*<wpt lat=\"32.79\" lon=\"-96.797\"/>.*"));
        String written = new String(Files.readAllBytes(log[0].toPath()));
        assertTrue(written, written.contains("Email: driver@example.com") && written.contains("OS Version: " + Build.VERSION.RELEASE + "\n"));
    }

    /** A31: the push channel reaches the account at login; the Carma screen's events reach Airship's and Firebase's analytics. */
    @Test
    public void withAirshipAloftChannelAndEventsAreRecorded() throws Exception {
        Application app = device();
        logIn(app, "driver@example.com");
        until(() -> api.user("driver@example.com").has("channel_id"));
        assertEquals(UAirshipWrapper.getChannelId(), api.user("driver@example.com").path("channel_id").asText());
        HomeActivity_ home = Robolectric.buildActivity(HomeActivity_.class).setup().get(); // Carma from Home's drawer
        DrawerLayout drawer = home.findViewById(R.id.drawerLayout);
        drawer.openDrawer(GravityCompat.START, false);
        home.findViewById(R.id.carmaButton).performClick();
        drawer.closeDrawer(GravityCompat.START, false);
        Robolectric.buildActivity(CarmaActivity_.class, next(app)).setup();
        assertTrue(ShadowLog.getLogsForTag("UALib").stream().anyMatch(l -> l.msg.equals("event viewed_carma{}")));
        assertTrue(Events.logged.toString(), Events.logged.contains("app_event:Bundle[{event_name=view_carma_points}]"));
    }

    /** Firebase Analytics (served) drops every event without the build's google_app_id: this shadow keeps what the app logs. */
    @Implements(FirebaseAnalytics.class)
    public static class Events {
        static final List<String> logged = new CopyOnWriteArrayList<>();

        @Implementation
        protected void logEvent(String name, Bundle params) { logged.add(name + ":" + params); }
    }

    static File one(File dir) {
        File[] files = dir.listFiles();
        return files == null || files.length != 1 ? null : files[0];
    }
}
