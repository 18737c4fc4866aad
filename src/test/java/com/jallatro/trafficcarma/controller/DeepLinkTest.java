package com.jallatro.trafficcarma.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.jallatro.trafficcarma.StandIns;
import com.jallatro.trafficcarma.service.IncidentService_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A2: an incident link reaches IncidentService and opens Main (logged out) or Home (logged in). */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest extends StandIns {
    static Intent open(Application app) throws InterruptedException {
        Robolectric.buildActivity(AppLinkDispatcherActivity_.class, new Intent(Intent.ACTION_VIEW, Uri.parse("trafficcarma://incidents/501?partner_id=1"))).setup();
        return next(app);
    }

    @Test
    public void incidentLinkOpensMainThenHome() throws Exception {
        Application app = device();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE);
        assertEquals(MainActivity_.class.getName(), open(app).getComponent().getClassName());
        Integer[] id = {null};
        IncidentService_.getInstance_(app).getDeepLinkedIncident().subscribe(o -> id[0] = o.get().id);
        until(() -> id[0] != null);
        assertEquals(Integer.valueOf(501), id[0]);
        StandIns.logIn(app, "driver@example.com");
        Intent home = open(app);
        assertEquals(HomeActivity_.class.getName(), home.getComponent().getClassName());
        assertTrue(home.getBooleanExtra("byPassTandC", false));
    }
}
