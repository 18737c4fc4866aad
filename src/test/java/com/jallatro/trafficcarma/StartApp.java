package com.jallatro.trafficcarma;

import evridor.sdk.TransportLoopbackTest;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import javax.net.ssl.HttpsURLConnection;

import standin.api.ApiServer;
import standin.api.Http;
import standin.branch.BranchServer;
import standin.geocode.GeocodeServer;
import standin.spat.SpatServer;
import standin.sdk.SdkServer;
import com.jallatro.comtechmap.ComtechMapWrapper;
import com.jallatro.trafficcarma.controller.onboarding.WelcomeActivity_;
import java.io.File;
import java.nio.file.Files;

/**
 * Starts the app as Android would, in Robolectric: the stand-in servers on free ports, the app's settings
 * pointed at them (system properties over application.properties), the Application and the launcher
 * activity from the manifest; then prints each screen, dialog and request until the login screen shows
 * (on a first start the user taps Start on the welcome screen).
 * The host plays the device: it grants at install the manifest's permissions that the platform declares normal,
 * answers the permission prompt as a user granting it and reports the GPS fix at the app's default location.
 * Run: see README ("Start the app").
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    static final String TARGET = "LoginActivity_";

    public static void main(String[] args) throws Exception {
        ApiServer api = new ApiServer();
        int apiPort = api.start(0);
        SpatServer spat = new SpatServer(api::tokenValid);
        int spatPort = spat.start(0);
        GeocodeServer geocode = new GeocodeServer();
        int geocodePort = geocode.start(0);
        SdkServer sdk = new SdkServer();
        BranchServer branch = new BranchServer();
        System.setProperty("branchApiUrl", "https://localhost:" + branch.start(0) + "/");
        HttpsURLConnection.setDefaultSSLSocketFactory(branch.tls.getSocketFactory()); // the device trusts the link service's stand-in
        TransportLoopbackTest.serve(sdk);
        System.out.printf("stand-ins: api %d, spat %d, geocode %d, sdk %s, link service %s%n", apiPort, spatPort, geocodePort, System.getProperty("sdk.port"), System.getProperty("branchApiUrl"));
        Properties settings = new Properties();
        try (FileInputStream in = new FileInputStream("src/main/assets/application.properties")) {
            settings.load(in);
        }
        for (String name : settings.stringPropertyNames()) {
            String value = settings.getProperty(name), moved = value.replace("localhost:8080", "localhost:" + apiPort)
                    .replace("localhost:8081", "localhost:" + spatPort).replace("localhost:8082", "localhost:" + geocodePort);
            if (!moved.equals(value)) System.setProperty(name, moved);
        }
        Http.trace = line -> System.out.println("    [server] " + line);
        Result result;
        try {
            result = new JUnitCore().run(StartApp.class);
        } finally {
            api.stop();
            spat.stop();
            geocode.stop();
            sdk.stop();
            branch.stop();
            System.out.println("stand-ins stopped");
        }
        result.getFailures().forEach(f -> System.out.println("FAILED: " + f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    private final List<Dialog> seen = new ArrayList<>();
    private ShadowActivity.PermissionsRequest answered;

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("application: " + app.getClass().getName());
        System.out.println("installed: the system grants " + StandIns.install(app)); // the manifest's normal permissions
        StandIns.clock(); // the device's clock runs as a phone's
        StandIns.mapService(app); // the map-service app beside this one on the device, with its resource pack
        ComtechMapWrapper.INSTANCE.setApiKey(app, "app.localhost"); // the map key's host part points the SDK at its stand-in
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setSimOperatorName("");
        shadowOf(tm).setNetworkOperatorName("");
        String[] ll = app.getString(R.string.defaultLocation).split(",");
        Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = null;
        long deadline = System.currentTimeMillis() + 60_000;
        while (System.currentTimeMillis() < deadline) {
            if (next != null && next.getComponent() == null) {
                System.out.println("asks the system for " + next);
            } else if (next != null) {
                System.out.println("starts " + next.getComponent().getShortClassName() + " " + (next.getExtras() != null ? next.getExtras() : ""));
                activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
                settle(ll);
                print("screen " + activity.getClass().getSimpleName() + " \"" + activity.getTitle() + "\"", activity.getWindow().getDecorView());
                if (activity.getClass().getSimpleName().equals(TARGET)) return;
                if (activity instanceof WelcomeActivity_) activity.findViewById(R.id.startButton).performClick(); // a first start: the user taps Start
            }
            ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
            if (asked != null && asked != answered) {
                answered = asked;
                System.out.println("system asks for " + Arrays.toString(asked.requestedPermissions) + ": the user grants them");
                shadowOf(app).grantPermissions(asked.requestedPermissions);
                int[] granted = new int[asked.requestedPermissions.length];
                Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
                activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
            }
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (!seen.contains(d) && d.isShowing()) {
                    seen.add(d);
                    print("dialog", d.getWindow().getDecorView());
                }
            }
            next = shadowOf(app).getNextStartedActivity();
            if (next == null && activity.isFinishing()) break;
            settle(ll);
        }
        throw new AssertionError("the app did not reach " + TARGET);
    }

    /** Lets the app's threads and main looper run a while, GPS and network reporting fixes at the given place. */
    private void settle(String[] ll) throws InterruptedException {
        StandIns.here = new double[] {Double.parseDouble(ll[0].trim()), Double.parseDouble(ll[1].trim())};
        for (int i = 0; i < 10; i++) {
            StandIns.fix();
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void print(String what, View root) {
        System.out.println(what);
        walk(root);
    }

    private static void walk(View v) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            String text = String.valueOf(t.getText()).trim();
            if (v instanceof EditText) System.out.println("    field  [" + text + "] " + (t.getHint() != null ? t.getHint() : ""));
            else if (v instanceof CompoundButton) System.out.println("    check  " + text + (((CompoundButton) v).isChecked() ? " (on)" : " (off)"));
            else if (v instanceof Button) System.out.println("    button " + text);
            else if (!text.isEmpty()) System.out.println("    text   " + text);
        } else if (v.isClickable() && v.getContentDescription() != null) {
            System.out.println("    button " + v.getContentDescription());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) walk(((ViewGroup) v).getChildAt(i));
        }
    }
}
