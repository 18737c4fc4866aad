/*
 * Gives SystemAlertController_ a strip view and feeds it location fixes of set accuracy and
 * connectivity broadcasts. It checks that the strip turns visible and red with the matching text
 * on a poor fix or a lost network, and is gone on a good fix. It also toggles the
 * hide_system_alerts preference through the Settings screen. Further checks cover that the
 * controller follows the newest strip passed to setAlertView, and that the strip stays visible
 * after diagnostic mode is turned on and then off.
 */
package com.jallatro.trafficcarma.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.jallatro.trafficcarma.R;
import com.jallatro.trafficcarma.StandIns;
import com.jallatro.trafficcarma.controller.preference.SettingsActivity_;
import com.jallatro.trafficcarma.util.ApplicationPreferences;
import com.jallatro.trafficcarma.util.ApplicationPreferences_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A29: the alert strip turns red with the accuracy or the connection text, and hides again on a good fix; the hide setting hides it. */
@RunWith(RobolectricTestRunner.class)
public class SystemAlertControllerTest extends StandIns {
    /**
     * A location from the "gps" provider with only its accuracy set, in metres.
     */
    static Location fix(float accuracy) {
        Location l = new Location("gps");
        l.setAccuracy(accuracy);
        return l;
    }

    @Test
    public void accuracyAndConnectivityColourTheStrip() throws Exception {
        Application app = device();
        // The strip is built by hand; its child needs the alertText id for the controller to find
        // its text.
        FrameLayout strip = new FrameLayout(app);
        TextView text = new TextView(app);
        text.setId(R.id.alertText);
        strip.addView(text);
        // The same controller instance for the app in both tests.
        SystemAlertController alerts = SystemAlertController_.getInstance_(app);
        alerts.setAlertView(strip);
        alerts.locationUpdate(fix(100)); // above gpsAccuracyRedThreshold (50 m)
        assertEquals(View.VISIBLE, strip.getVisibility());
        assertEquals(app.getColor(R.color.redoverlay), ((ColorDrawable) strip.getBackground()).getColor());
        assertTrue(text.getText().toString().contains(app.getString(R.string.low)));
        // 5 m is a good fix, so the strip hides.
        alerts.locationUpdate(fix(5));
        assertEquals(View.GONE, strip.getVisibility());
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // Null network info, then the broadcast, so the controller checks the connection again.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Polled, since the broadcast is handled later.
        until(() -> strip.getVisibility() == View.VISIBLE);
        assertTrue(text.getText().toString().contains(app.getString(R.string.disconnected)));
        // the user checks "Hide GPS and network alerts" in Settings: the strip hides; unchecked, it shows again
        Preference hide = ((PreferenceFragmentCompat) Robolectric.buildActivity(SettingsActivity_.class).setup().get()
            .getSupportFragmentManager().getFragments().get(0)).findPreference("hide_system_alerts");
        // The first click checks the preference and the second unchecks it.
        hide.performClick();
        until(() -> strip.getVisibility() == View.GONE);
        assertEquals(View.GONE, strip.getVisibility());
        hide.performClick();
        until(() -> strip.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, strip.getVisibility());
    }

    @Test
    public void theAlertStaysOnANewViewAndAfterDiagnostics() throws Exception {
        Application app = device();
        SystemAlertController alerts = SystemAlertController_.getInstance_(app);
        FrameLayout strip = null;
        TextView text = null;
        for (int i = 0; i < 2; i++) { // the screen is made again: a new strip, laid out hidden
            strip = new FrameLayout(app);
            text = new TextView(app);
            text.setId(R.id.alertText);
            strip.addView(text);
            // Each new strip starts hidden, so the final VISIBLE check shows the update reached
            // the latest view.
            strip.setVisibility(View.GONE);
            alerts.setAlertView(strip);
            alerts.locationUpdate(fix(100));
        }
        assertEquals(View.VISIBLE, strip.getVisibility());
        // diagnostic mode on, then off: the alerts the user keeps enabled still show
        ApplicationPreferences preferences = ApplicationPreferences_.getInstance_(app);
        // An effectively final copy for the lambda below.
        TextView shown = text;
        preferences.setInDiagnosticMode(true);
        // Waits for the diagnostic text, which contains "feet".
        until(() -> shown.getText().toString().contains("feet"));
        preferences.setInDiagnosticMode(false);
        // Runs pending main-thread work after diagnostic mode is turned off.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, strip.getVisibility());
    }
}
