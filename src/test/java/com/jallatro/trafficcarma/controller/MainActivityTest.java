/*
 * Drives the splash screen (MainActivity_) under Robolectric through its permission, connection
 * and forced-upgrade checks, against a local ApiServer and GeocodeServer whose base URLs are set
 * as system properties once for the class. servers finds a free API port by starting and stopping
 * a probe, so serve can restart the API on that same port with a different seed before a test. run
 * sets the device's GPS fix again and again, builds the activity on its first pass, and idles the
 * main looper until a condition holds. answer, dialog and upgrade are built on run. Every traced
 * HTTP call lands in requests, and asked checks which paths were hit.
 */
package com.jallatro.trafficcarma.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.jallatro.trafficcarma.R;
import com.jallatro.trafficcarma.StandIns;
import com.jallatro.trafficcarma.controller.account.LoginActivity_;
import com.jallatro.trafficcarma.util.ApplicationPreferences_;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayInputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import standin.api.ApiServer;
import standin.api.Http;
import standin.geocode.GeocodeServer;

/** A1: the splash gates (permission, connection, forced upgrade; the country gate: CountryGateTest) against the API and geocoding stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Granted or denied together; answer passes all three to onRequestPermissionsResult with one
     * result each, so its results array must keep the same length.
     */
    static final String[] PERMISSIONS = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE};
    /**
     * Each pair is latitude then longitude; DALLAS reappears as "32.7767,-96.797" in the
     * reverse-geocode query that gatesPassToLogin expects.
     */
    static final double[] DALLAS = {32.7767, -96.797}, TORONTO = {43.6534, -79.3841};
    /**
     * Fixed for the whole class, so the trafficCarmaApiBaseUrl property stays valid each time
     * serve restarts the server.
     */
    static int apiPort;
    /**
     * A copy-on-write list, so the test thread can stream over it while calls made during the test
     * append to it.
     */
    static final List<String> requests = new CopyOnWriteArrayList<>();
    static ApiServer api;
    static Application app;
    /**
     * Reset to null in setUp, so the first run of each test builds a fresh splash screen.
     */
    static MainActivity_ activity;

    @BeforeClass
    public static void servers() throws Exception {
        // Port 0 lets the server take any free port; the returned port goes into the geocoding
        // base URL the app reads.
        System.setProperty("googleMapsApiBaseUrl", "http://localhost:" + new GeocodeServer().start(0) + "/maps/api/geocode");
        // Started on port 0 only to learn a free port, then stopped so serve can bind the real
        // server to it.
        ApiServer probe = new ApiServer();
        apiPort = probe.start(0);
        probe.stop();
        System.setProperty("trafficCarmaApiBaseUrl", "http://localhost:" + apiPort);
        // Each traced request string is collected; asked matches against these strings by
        // substring.
        Http.trace = requests::add;
    }

    @Before
    public void setUp() throws Exception {
        // Null adds no upgrade rule, so the plain seed lets the forced-upgrade check pass.
        serve(null);
        // Cleared after serve, so each test sees only its own requests.
        requests.clear();
        activity = null;
        app = RuntimeEnvironment.getApplication();
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // Both operator names are blank on the shadowed TelephonyManager for every test.
        shadowOf(tm).setSimOperatorName("");
        shadowOf(tm).setNetworkOperatorName("");
        ApplicationPreferences_.getInstance_(app).setVersion(506); // a returning user; a first start: OnboardingTest
    }

    @After
    public void tearDown() {
        // The next setUp's serve starts a new server on apiPort.
        api.stop();
    }

    /** (Re)starts the API stand-in; with a type, its one forced-upgrade rule catches this build. */
    static void serve(String upgradeType) throws Exception {
        // The previous server is stopped first because the new one binds the same apiPort.
        if (api != null) api.stop();
        ObjectNode seed = (ObjectNode) Http.M.readTree(ApiServer.class.getResourceAsStream("/standin/api.json"));
        // putArray replaces any "upgrade" array in the seed with this one rule; its message
        // becomes "Please update (TYPE)", the text upgrade asserts.
        if (upgradeType != null) seed.putArray("upgrade").addObject().put("platform", "android").put("below_build", 10_000)
                .put("type", upgradeType).put("message", "Please update (" + upgradeType + ")");
        api = new ApiServer(new ByteArrayInputStream(Http.M.writeValueAsBytes(seed)));
        api.start(apiPort);
    }

    /** Opens the splash screen and plays the device (a GPS fix at the place) until done holds, 30 s at most. */
    static void run(double[] at, BooleanSupplier done) throws InterruptedException {
        // There is no failure on timeout: after 30 s the loop just ends, and the caller's
        // assertions report what was missing.
        for (long end = System.currentTimeMillis() + 30_000; ; ) {
            StandIns.here = at; // the device has a fix before the app starts
            StandIns.fix();
            // Built only once; later passes only set the fix again and idle the looper.
            if (activity == null) activity = Robolectric.buildActivity(MainActivity_.class).setup().get();
            // Checked after the build, so a condition already true needs no looper pass or sleep.
            if (done.getAsBoolean() || System.currentTimeMillis() > end) break;
            // Idling runs posted main-thread work; the sleep gives network calls time to answer.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        // Flushes work posted after done became true, before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The user answers the permission prompt of the splash screen. */
    static void answer(double[] at, int result) throws InterruptedException {
        // Waits until the activity has asked for permissions, so the request code below exists.
        run(at, () -> shadowOf(activity).getLastRequestedPermission() != null);
        // Only a granted answer grants in the shadow app, so the app's own permission checks agree
        // with the result passed below.
        if (result == PackageManager.PERMISSION_GRANTED) shadowOf(app).grantPermissions(PERMISSIONS);
        // Uses the activity's own request code and the same result for all three permissions.
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode, PERMISSIONS, new int[] {result, result, result});
    }

    static Intent started() {
        // Peeks rather than removing, so repeated run conditions and later asserts all see the
        // same intent.
        return shadowOf(app).peekNextStartedActivity();
    }

    static AlertDialog dialog(double[] at) throws InterruptedException {
        run(at, () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // The message lists the traced requests to show how far the splash got when no dialog
        // appeared.
        assertNotNull("no dialog; requests: " + requests, d);
        return d;
    }

    static boolean asked(String path) {
        // Substring matching, so a path prefix also matches calls with query parameters.
        return requests.stream().anyMatch(r -> r.contains(path));
    }

    @Test
    public void gatesPassToLogin() throws Exception {
        answer(DALLAS, PackageManager.PERMISSION_GRANTED);
        // Waits for an intent with an explicit component, which the Login start has.
        run(DALLAS, () -> started() != null && started().getComponent() != null);
        Intent next = started();
        assertEquals(LoginActivity_.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra(LoginActivity_.AUTO_LOGIN_EXTRA, false));
        // Both the upgrade check and the reverse geocode of the Dallas fix must have been
        // requested.
        assertTrue(asked("/v3/forced_upgrade?platform=android") && asked("/maps/api/geocode/json?latlng=32.7767,-96.797"));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void deniedPermissionOpensAppSettings() throws Exception {
        answer(DALLAS, PackageManager.PERMISSION_DENIED);
        Intent next;
        // Removes started intents one by one, skipping any other screens, until the app-details
        // settings intent; if none comes, next ends null and the assertion below fails.
        while ((next = shadowOf(app).getNextStartedActivity()) != null && !Settings.ACTION_APPLICATION_DETAILS_SETTINGS.equals(next.getAction())) { }
        assertNotNull(next);
        assertEquals("package:" + app.getPackageName(), next.getDataString());
        // A denied permission stops the splash before the upgrade check.
        assertFalse(asked("/v3/forced_upgrade"));
    }

    @Test
    public void offlineShowsNoConnection() throws Exception {
        // Granted up front, so the splash goes straight to its connection check without a prompt.
        shadowOf(app).grantPermissions(PERMISSIONS);
        // No active network means offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        AlertDialog d = dialog(DALLAS);
        assertEquals(app.getString(R.string.no_connection_title), shadowOf(d).getTitle().toString());
        // The positive button of the no-connection dialog closes the splash.
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertFalse(asked("/v3/forced_upgrade"));
    }

    /** Shows the forced-upgrade dialog of the type and clicks the button. */
    AlertDialog upgrade(String type, int button) throws Exception {
        serve(type);
        shadowOf(app).grantPermissions(PERMISSIONS);
        AlertDialog d = dialog(DALLAS);
        assertEquals(app.getString(R.string.forced_upgrade_title), shadowOf(d).getTitle().toString());
        assertEquals("Please update (" + type + ")", shadowOf(d).getMessage().toString());
        d.getButton(button).performClick();
        // Waits until the click has started a screen or finished the splash.
        run(DALLAS, () -> started() != null || activity.isFinishing());
        return d;
    }

    @Test
    public void nonBlockingInformationalGoesOn() throws Exception {
        upgrade("NONBLOCKING_INFORMATIONAL", DialogInterface.BUTTON_POSITIVE);
        assertEquals(LoginActivity_.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void nonBlockingAppstoreUpgradeOpensStore() throws Exception {
        upgrade("NONBLOCKING_APPSTORE", DialogInterface.BUTTON_POSITIVE);
        assertEquals(Intent.ACTION_VIEW, started().getAction());
        assertTrue(started().getDataString().endsWith("?id=" + app.getPackageName()));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void blockingInformationalOnlyExits() throws Exception {
        AlertDialog d = upgrade("BLOCKING_INFORMATIONAL", DialogInterface.BUTTON_NEGATIVE);
        // A blocking informational rule hides the positive button, so exiting is the only choice.
        assertEquals(View.GONE, d.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
        assertTrue(activity.isFinishing());
        assertNull(started());
        // Exiting stops the splash before it geocodes the fix.
        assertFalse(asked("/maps/api/geocode"));
    }

    @Test
    public void blockingAppstoreExitStops() throws Exception {
        upgrade("BLOCKING_APPSTORE", DialogInterface.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
        assertNull(started());
    }
}
