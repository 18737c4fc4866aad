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

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** A2: an incident link reaches IncidentService and opens Main (logged out) or Home (logged in); a link to an incident the server no longer has ends nothing. */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest extends StandIns {
    static Intent open(Application app, int id) throws InterruptedException {
        Robolectric.buildActivity(AppLinkDispatcherActivity_.class, new Intent(Intent.ACTION_VIEW, Uri.parse("trafficcarma://incidents/" + id + "?partner_id=1"))).setup();
        return next(app);
    }

    @Test
    public void incidentLinkOpensMainThenHome() throws Exception {
        Application app = device();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE);
        assertEquals(MainActivity_.class.getName(), open(app, 501).getComponent().getClassName());
        Integer[] id = {null};
        IncidentService_.getInstance_(app).getDeepLinkedIncident().subscribe(o -> id[0] = o.get().id);
        until(() -> id[0] != null);
        assertEquals(Integer.valueOf(501), id[0]);
        StandIns.logIn(app, "driver@example.com");
        Intent home = open(app, 501);
        assertEquals(HomeActivity_.class.getName(), home.getComponent().getClassName());
        assertTrue(home.getBooleanExtra("byPassTandC", false));
        // a link to an incident the server no longer has: its error is handled, none is left for the thread's uncaught handler
        List<Throwable> uncaught = new CopyOnWriteArrayList<>();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> uncaught.add(e));
        HomeActivity_ expired = Robolectric.buildActivity(HomeActivity_.class, open(app, 999)).setup().get();
        until(() -> expired.contentView == HomeActivity.ContentView.JUST_DRIVE);
        assertTrue(asked("GET /v3/incidentById?id=999 404"));
        assertEquals(List.of(), uncaught);
    }
}
