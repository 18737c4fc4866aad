package com.jallatro.trafficcarma.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.TelephonyManager;

import com.jallatro.trafficcarma.StandIns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * A2 from a cold start: the app is not running when the user taps an incident link, so the link's screen is its first, before
 * the splash. Its own class (one JVM): the map wrapper, the app's services and the link library keep what the first screen sets up
 * in statics, and DeepLinkTest's first test needs the link library's session its own way.
 */
@RunWith(RobolectricTestRunner.class)
public class ColdLinkTest extends StandIns {
    @Test
    public void aLinkStartsTheAppOnItsIncident() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        mapService(app);
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setSimOperatorName("");
        shadowOf(tm).setNetworkOperatorName("");
        here = new double[] {32.7767, -96.797};
        AppLinkDispatcherActivity_ link = Robolectric.buildActivity(AppLinkDispatcherActivity_.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("trafficcarma://incidents/501?partner_id=1"))).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(link).getLastRequestedPermission();
        shadowOf(app).getNextStartedActivity(); // the system's prompt: the user grants them
        shadowOf(app).grantPermissions(asked.requestedPermissions);
        link.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]); // all PERMISSION_GRANTED
        Intent main = next(app);
        assertEquals(MainActivity_.class.getName(), main.getComponent().getClassName());
        HomeActivity_ home = launch(app, main);
        until(() -> DeepLinkTest.popup(home) != null && DeepLinkTest.centred(32.8365, -96.7733));
        assertTrue("the map shows the incident", DeepLinkTest.centred(32.8365, -96.7733));
        assertEquals(501, (int) DeepLinkTest.popup(home).getIncident().id);
    }
}
