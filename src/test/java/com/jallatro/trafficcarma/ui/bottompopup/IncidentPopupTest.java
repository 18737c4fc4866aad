package com.jallatro.trafficcarma.ui.bottompopup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.TextView;

import com.jallatro.trafficcarma.R;
import com.jallatro.trafficcarma.StandIns;
import com.jallatro.trafficcarma.controller.ScreensOpenTest;
import com.jallatro.trafficcarma.data.incident.Incident;
import com.jallatro.trafficcarma.data.route.RouteExtensionsKt;
import com.jallatro.trafficcarma.service.IncidentService_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A20: the incident popup shows the server's incident and sends a vote (POST /v2/incidents/{id}/votes). */
@RunWith(RobolectricTestRunner.class)
public class IncidentPopupTest extends StandIns {
    @Test
    public void popupShowsIncidentVotesAndShares() throws Exception {
        Application app = device();
        at(32.8365, -96.7733); // at incident 501
        logIn(app, "driver@example.com");
        until(() -> IncidentService_.getInstance_(app).getCurrent().getById(501) != null); // the incidents near the device
        Incident[] seen = {null};
        IncidentService_.getInstance_(app).getIncident(501, false).subscribe(x -> seen[0] = x);
        until(() -> seen[0] != null);
        IncidentPopup popup = IncidentPopup_.build(Robolectric.buildActivity(ScreensOpenTest.Host.class).setup().get());
        popup.setIncident(RouteExtensionsKt.Incident(seen[0]));
        assertEquals(seen[0].description, ((TextView) popup.findViewById(R.id.description)).getText().toString());
        assertEquals(android.view.View.GONE, popup.findViewById(R.id.covid_layout).getVisibility()); // no COVID block on a crash
        popup.findViewById(R.id.verify).performClick();
        until(() -> asked("POST /v2/incidents/501/votes"));
        assertTrue(requests.toString(), asked("POST /v2/incidents/501/votes 20"));
        assertEquals(android.view.View.VISIBLE, popup.findViewById(R.id.shareTextView).getVisibility()); // shared through Branch's share sheet
    }
}
