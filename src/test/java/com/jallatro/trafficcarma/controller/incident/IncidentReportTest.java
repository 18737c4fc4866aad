/*
 * Logs a user in at a fixed point and waits for both markets to load. It then opens the incident
 * menu on a bare host activity, picks an accident, taps a lane and submits. It waits for the
 * pending-incident POST and then queries the server's incidents near the same point over plain
 * HTTP, to check that an Accident in market 1 is stored.
 */
package com.jallatro.trafficcarma.controller.incident;

import static org.junit.Assert.assertTrue;

import android.app.Application;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.jallatro.trafficcarma.R;
import com.jallatro.trafficcarma.StandIns;
import com.jallatro.trafficcarma.controller.ScreensOpenTest;
import com.jallatro.trafficcarma.service.MarketService_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.URL;
import java.nio.charset.StandardCharsets;

/** A19: an accident reported from the incident menu reaches the API stand-in (POST /v2/incidents/pending). */
@RunWith(RobolectricTestRunner.class)
public class IncidentReportTest extends StandIns {
    static DialogFragment shown(FragmentManager fm, String tag) throws InterruptedException {
        // Waits until the fragment is added and its dialog exists, since its views are reached
        // through getDialog.
        until(() -> fm.findFragmentByTag(tag) != null && ((DialogFragment) fm.findFragmentByTag(tag)).getDialog() != null);
        return (DialogFragment) fm.findFragmentByTag(tag);
    }

    @Test
    public void accidentReportReachesServer() throws Exception {
        Application app = device();
        at(32.80, -96.76);
        logIn(app, "driver@example.com");
        // Waits until two markets are known before reporting.
        until(() -> MarketService_.getInstance_(app).getCurrent().size() == 2);
        FragmentManager fm = Robolectric.buildActivity(ScreensOpenTest.Host.class).setup().get().getSupportFragmentManager();
        // The tag is how shown finds the menu again.
        IncidentMenuFragment_.builder().build().show(fm, "ReportActivity");
        shown(fm, "ReportActivity").getDialog().findViewById(R.id.accidentButton).performClick();
        DialogFragment report = shown(fm, "Report Accident");
        // A lane is chosen before submitting.
        report.getDialog().findViewById(R.id.laneImageButton).performClick();
        report.getDialog().findViewById(R.id.submitButton).performClick();
        until(() -> asked("POST /v2/incidents/pending 200"));
        // Reads the server directly, not through the app, at the reported point with radius 0.1.
        String near = new String(new URL(System.getProperty("trafficCarmaApiBaseUrl") + "/v3/incidentsByRadius?lat=32.80&lon=-96.76&radius=0.1")
                .openStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(near, near.contains("\"type\":\"Accident\"") && near.contains("\"market_id\":1"));
    }
}
