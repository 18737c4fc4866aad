/*
 * Drives the settings and help screens and checks what they store and open. pref builds a screen
 * and finds a preference by key in its first fragment. threshold and developerHeader build
 * Settings, scroll to one row and wait until its views are bound, since rows off screen have none.
 * The first test clicks preferences, reads stored values and the service's root URL, drags the
 * threshold bar, rebinds the list and reopens Settings. The second checks help's up button, the
 * voice tips sections and the notices text. It then checks that a tool tip dismissed with its
 * check box stays away until restored.
 */
package com.jallatro.trafficcarma.controller.preference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.jallatro.trafficcarma.R;
import com.jallatro.trafficcarma.StandIns;
import com.jallatro.trafficcarma.controller.TextActivity_;
import com.jallatro.trafficcarma.controller.help.ToolTipController;
import com.jallatro.trafficcarma.controller.help.ToolTipController_;
import com.jallatro.trafficcarma.service.HelpService;
import com.jallatro.trafficcarma.service.PartnerService_;
import com.jallatro.trafficcarma.service.TrafficCarmaService_;
import com.jallatro.trafficcarma.util.ApplicationPreferences_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** A22 settings and A23 help: preferences persist, the intersection threshold shows and keeps its value, diagnostic mode takes the partner's debug root, help pages and tool tips. */
@RunWith(RobolectricTestRunner.class)
public class SettingsAndHelpTest extends StandIns {
    static Preference pref(Class<? extends AppCompatActivity> screen, String key) {
        AppCompatActivity a = Robolectric.buildActivity(screen).setup().get();
        // Each call builds a fresh activity, so the preference read reflects what is stored now;
        // index 0 expects the preference fragment to be the first one added.
        return ((PreferenceFragmentCompat) a.getSupportFragmentManager().getFragments().get(0)).findPreference(key);
    }

    @Test
    public void settingsPersistAndDiagnosticModeSwitchesRoot() throws Exception {
        Application app = device();
        until(() -> PartnerService_.getInstance_(app).getCurrent() != null);
        // Set on the partner object itself, so once diagnostic mode is on the root URL must equal
        // this exact string.
        PartnerService_.getInstance_(app).getCurrent().apiDebugBaseUrl = "http://localhost:1/debug";
        pref(SettingsActivity_.class, "hide_system_alerts").performClick();
        assertFalse(ApplicationPreferences_.getInstance_(app).systemAlertsEnabled());
        pref(SettingsActivity_.class, "connectivity").performClick();
        assertTrue(ApplicationPreferences_.getInstance_(app).isInDiagnosticMode());
        assertEquals("http://localhost:1/debug", TrafficCarmaService_.getInstance_(app).getRootUrl());
        assertTrue(pref(SettingsActivity_.class, "version").getSummary().length() > 0);
        // a drag on the intersection threshold shows its value beside the bar, and Settings opens again on that value
        AppCompatActivity settings = threshold();
        SeekBar bar = settings.findViewById(R.id.seekbar);
        // The listener is called by hand in a real drag's order, start, change from the user,
        // stop, since setProgress alone does not flag the change as the user's.
        SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(bar);
        bar.setProgress(47);
        drag.onProgressChanged(bar, 47, true);
        drag.onStopTrackingTouch(bar);
        TextView value = settings.findViewById(R.id.seekbar_value);
        assertTrue(value.isShown());
        // With progress 47 the asserted 55 fits that rule as 10 m plus 45 m, nine whole steps.
        assertEquals("55", value.getText().toString()); // 10 m and whole steps of 5 m
        assertEquals(55, ApplicationPreferences_.getInstance_(app).getDSRCIntersectionThreshold()); // what travel mode and the map read
        ((PreferenceFragmentCompat) settings.getSupportFragmentManager().getFragments().get(0)).getListView().getAdapter().notifyDataSetChanged();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the row binds again, as on a scroll back to it, and keeps the dragged value
        assertEquals("55", ((TextView) settings.findViewById(R.id.seekbar_value)).getText().toString());
        // threshold builds a new Settings activity, so this second 55 can only come from what was
        // stored.
        assertEquals("55", ((TextView) threshold().findViewById(R.id.seekbar_value)).getText().toString());
        developerHeader().performClick(); // the developer mode header checks all its boxes, and Settings shows it checked
        assertTrue(ApplicationPreferences_.getInstance_(app).showDSRCSignalID());
        assertTrue(developerHeader().isChecked());
    }

    /** The developer mode category's own check box, in Settings scrolled to it. */
    static CheckBox developerHeader() throws InterruptedException {
        AppCompatActivity a = Robolectric.buildActivity(SettingsActivity_.class).setup().get();
        PreferenceFragmentCompat settings = (PreferenceFragmentCompat) a.getSupportFragmentManager().getFragments().get(0);
        // Scrolling does not bind the row at once, so the wait below rescans the list's children
        // on each try.
        settings.scrollToPreference(a.getString(R.string.developer_mode_key));
        // A one-element array lets the lambda record the found box, since a lambda may only
        // capture effectively final locals.
        CheckBox[] header = {null};
        until(() -> {
            for (int i = 0; i < settings.getListView().getChildCount(); i++) {
                View row = settings.getListView().getChildAt(i);
                TextView title = row.findViewById(android.R.id.title);
                // The row is matched by its visible title text, so a different string or locale
                // would leave the box unfound.
                if (title != null && title.getText().toString().equals("Developer mode")) header[0] = row.findViewById(android.R.id.checkbox);
            }
            return header[0] != null;
        });
        return header[0];
    }

    /** Settings, scrolled down to the intersection threshold. */
    static AppCompatActivity threshold() throws InterruptedException {
        AppCompatActivity a = Robolectric.buildActivity(SettingsActivity_.class).setup().get();
        ((PreferenceFragmentCompat) a.getSupportFragmentManager().getFragments().get(0)).scrollToPreference(a.getString(R.string.pref_dsrc_threshold_key));
        // The seekbar view exists only once the threshold row is bound, which is why the wait
        // looks for it.
        until(() -> a.findViewById(R.id.seekbar) != null);
        return a;
    }

    @Test
    public void helpPagesAndToolTips() throws Exception {
        Application app = device();
        AppCompatActivity help = Robolectric.buildActivity(HelpAndFeedbackActivity_.class).setup().get();
        // Clicking android.R.id.home acts as the up button; the click must be handled and the
        // activity must then be finishing.
        assertTrue("help's up button closes it", shadowOf(help).clickMenuItem(android.R.id.home) && help.isFinishing());
        pref(HelpAndFeedbackActivity_.class, "voice_tips").performClick();
        Intent voice = next(app);
        assertEquals(VoiceTipsActivity_.class.getName(), voice.getComponent().getClassName());
        VoiceTipsActivity_ tips = Robolectric.buildActivity(VoiceTipsActivity_.class, voice).setup().get();
        for (int[] section : new int[][] {{R.id.playReportDescription, R.id.playReportDetails}, {R.id.addIncidentDescription, R.id.addIncidentDetails}}) {
            TextView heading = tips.findViewById(section[0]), details = tips.findViewById(section[1]);
            heading.performClick(); // a heading shows its text
            assertTrue(heading.getText().length() > 0 && details.isShown() && details.getText().length() > 0);
        }
        pref(SettingsActivity_.class, "notices").performClick();
        Intent notices = next(app);
        TextActivity_ text = Robolectric.buildActivity(TextActivity_.class, notices).setup().get();
        // The shown text must equal exactly the string passed in the intent's EXTRA_TEXT extra.
        assertEquals(notices.getStringExtra(TextActivity_.EXTRA_TEXT), ((TextView) text.findViewById(R.id.textView)).getText().toString());
        // a tool tip dismissed with "don't show again" stays dismissed until restored from help
        ToolTipController tip = ToolTipController_.getInstance_(text);
        // The controller is got for the text activity, whose text view serves as the anchor for
        // the tip's popup.
        tip.setTip(HelpService.Tips.MY_PLACES);
        tip.showIfNeeded(text.findViewById(R.id.textView));
        // Robolectric keeps the latest popup shown on the application, which is how the tip's
        // popup is reached.
        PopupWindow shown = shadowOf(app).getLatestPopupWindow();
        assertNotNull(shown);
        ((CheckBox) shown.getContentView().findViewById(R.id.dontShowCheckBox)).setChecked(true);
        shown.getContentView().findViewById(R.id.okTextView).performClick();
        assertFalse(shown.isShowing());
        ToolTipController again = ToolTipController_.getInstance_(text);
        again.setTip(HelpService.Tips.MY_PLACES);
        again.showIfNeeded(text.findViewById(R.id.textView));
        // The latest popup is still the dismissed one, so no new tip was shown after "don't show
        // again".
        assertTrue(shadowOf(app).getLatestPopupWindow() == shown);
        // restore_tips is clicked on a newly built help screen; afterwards the same controller
        // must show a new popup.
        pref(HelpAndFeedbackActivity_.class, "restore_tips").performClick();
        again.setTip(HelpService.Tips.MY_PLACES);
        again.showIfNeeded(text.findViewById(R.id.textView));
        assertTrue(shadowOf(app).getLatestPopupWindow() != shown);
    }
}
