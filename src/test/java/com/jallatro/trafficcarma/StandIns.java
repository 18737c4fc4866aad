package com.jallatro.trafficcarma;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;

import com.evridor.common.LTKContext;
import com.jallatro.comtechmap.ComtechMapWrapper;
import com.jallatro.comtechmap.MapUtils;
import com.jallatro.trafficcarma.controller.HomeActivity_;
import com.jallatro.trafficcarma.controller.MainActivity_;
import com.jallatro.trafficcarma.controller.ScreensOpenTest;
import com.jallatro.trafficcarma.controller.account.LoginActivity_;
import com.jallatro.trafficcarma.controller.onboarding.WelcomeActivity_;
import com.jallatro.trafficcarma.data.account.Credentials;
import com.jallatro.trafficcarma.service.AuthService;
import com.jallatro.trafficcarma.service.AuthService_;
import com.jallatro.trafficcarma.service.LocationService_;

import io.branch.referral.Branch;
import io.reactivex.Single;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.net.JarURLConnection;
import java.nio.file.Files;
import java.nio.file.Paths;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.HttpsURLConnection;

import standin.api.ApiServer;
import standin.api.Http;
import standin.branch.BranchServer;
import standin.geocode.GeocodeServer;

/** Base of the app's job tests: the API and geocoding stand-ins for the class, the request trace, the device state the splash screen leaves behind. */
public abstract class StandIns {
    public static final List<String> requests = new CopyOnWriteArrayList<>();
    public static ApiServer api;
    public static BranchServer branch;

    /** Starts the API and geocoding stand-ins on free ports and points the app at them. */
    @BeforeClass
    public static void serve() throws Exception {
        System.setProperty("googleMapsApiBaseUrl", "http://localhost:" + new GeocodeServer().start(0) + "/maps/api/geocode");
        api = new ApiServer();
        System.setProperty("trafficCarmaApiBaseUrl", "http://localhost:" + api.start(0));
        Http.trace = requests::add;
        branch = new BranchServer();
        System.setProperty("branchApiUrl", "https://localhost:" + branch.start(0) + "/");
        HttpsURLConnection.setDefaultSSLSocketFactory(branch.tls.getSocketFactory()); // the device trusts the link service's stand-in
    }

    @AfterClass
    public static void stopServer() {
        api.stop();
        branch.stop();
    }

    /** The app as installed: what a phone grants at install. */
    @Before
    public void installed() {
        install(RuntimeEnvironment.getApplication());
    }

    /**
     * The package installer's part: grants the permissions of the app's manifest that the platform (the android package's
     * manifest, in the SDK's jar) declares normal, as a phone does at install; dangerous ones wait for the user's grant.
     * Returns the permissions granted.
     */
    public static List<String> install(Application app) {
        try {
            PackageManager pm = app.getPackageManager();
            List<String> asked = Arrays.asList(pm.getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
            String platform = Paths.get(((JarURLConnection) Manifest.class.getResource("Manifest.class").openConnection()).getJarFileURL().toURI()).toString();
            List<String> granted = new ArrayList<>();
            for (PermissionInfo p : pm.getPackageArchiveInfo(platform, PackageManager.GET_PERMISSIONS).permissions) {
                if (asked.contains(p.name) && p.getProtection() == PermissionInfo.PROTECTION_NORMAL) granted.add(p.name);
            }
            shadowOf(app).grantPermissions(granted.toArray(new String[0]));
            return granted;
        } catch (Exception e) {
            throw new IllegalStateException("the install", e);
        }
    }

    private Thread clock;

    /** The device's clock runs as a phone's while the app's test runs. */
    @Before
    public void runClock() {
        clock = clock();
    }

    @After
    public void stopClock() throws InterruptedException {
        end();
        clock.interrupt();
    }

    /**
     * Runs the device's clock as a phone's (on 20 ms every 20 ms) until the thread is interrupted, so that background
     * loopers' delayed tasks run while the main thread waits: the SDK's stores commit their batched inserts 100 ms on,
     * and until then the database is locked for every other connection.
     */
    public static Thread clock() {
        Thread clock = new Thread(() -> {
            try { while (true) { Thread.sleep(20); ShadowSystemClock.advanceBy(Duration.ofMillis(20)); } } catch (InterruptedException e) { }
        }, "device clock");
        clock.setDaemon(true);
        clock.start();
        return clock;
    }

    /**
     * Ends what a test started: destroys its contexts (null: none), then runs the clock on, as a phone's runs after, until
     * the SDK stores' insert batch has committed (its thread, InsertThread, ends then; 10 s at most). Robolectric drops
     * the loopers' pending tasks at a test's end: a batch left open locks the database that the next context opens.
     */
    public static void end(LTKContext... contexts) throws InterruptedException {
        for (LTKContext context : contexts) if (context != null) context.destroy();
        for (long end = System.currentTimeMillis() + 10_000; System.currentTimeMillis() < end
                && Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getName().equals("InsertThread")); Thread.sleep(20)) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(20));
        }
    }

    /**
     * The application after the splash screen's work: operator names set (null under Robolectric), the map key given, the map
     * wrapper registered, the link service's answer to the session its first screen began taken; the trace then cleared.
     */
    public static Application device() {
        Application app = RuntimeEnvironment.getApplication();
        mapService(app);
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setSimOperatorName("");
        shadowOf(tm).setNetworkOperatorName("");
        ComtechMapWrapper.INSTANCE.setApiKey(app, app.getString(R.string.comtech_api_key));
        ComtechMapWrapper.INSTANCE.register(Robolectric.buildActivity(ScreensOpenTest.Host.class).setup().get(), "MainActivity", null, null);
        try {
            until(() -> Branch.getInstance().getLatestReferringParams().length() > 0);
        } catch (InterruptedException e) {
            throw new IllegalStateException("the link service's session", e);
        }
        requests.clear();
        return app;
    }

    /**
     * The host's part: installs the map-service app (another program on a device, com.telecomsys.nbi.service) whose
     * assets hold the resource pack that the SDK's 2D map and voice lookups read, the stand-in stubs/respak/respak.zip.
     */
    public static void mapService(Context app) {
        try {
            File apk = File.createTempFile("service", ".apk");
            apk.deleteOnExit();
            try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(apk))) {
                z.putNextEntry(new ZipEntry("assets/respak.zip"));
                z.write(Files.readAllBytes(Paths.get("stubs/respak/respak.zip")));
            }
            PackageInfo info = new PackageInfo();
            info.packageName = "com.telecomsys.nbi.service";
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = info.packageName;
            shadowOf(app.getPackageManager()).installPackage(info);
            AssetManager assets = AssetManager.class.getDeclaredConstructor().newInstance();
            AssetManager.class.getMethod("addAssetPath", String.class).invoke(assets, apk.getPath());
            ShadowPackageManager.resources.put(info.packageName,
                    new Resources(assets, app.getResources().getDisplayMetrics(), app.getResources().getConfiguration()));
        } catch (Exception e) {
            throw new IllegalStateException("the map-service stand-in", e);
        }
    }

    /** Where the device is (GPS and network fixes, given again while until waits); null: no fix. */
    public static double[] here;

    /** Puts the device there with location updates running, as the app's map screens keep them (one-shot fixes need them). */
    public static void at(double lat, double lon) {
        here = new double[] {lat, lon};
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        fix();
        LocationService_.getInstance_(app).getLastLocation();
        LocationService_.getInstance_(app).startUpdates();
    }

    /** The device's GPS and network fixes at here, the GPS receiver telling its first fix (none while here is null). */
    public static void fix() {
        if (here != null) for (Context c : new Context[] {RuntimeEnvironment.getApplication(), MapUtils.INSTANCE.getAppContext()}) {
            if (c == null) continue; // the map wrapper keeps the context of the JVM's first test
            LocationManager lm = (LocationManager) c.getSystemService(Context.LOCATION_SERVICE);
            for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                Location fix = new Location(provider);
                fix.setLatitude(here[0]);
                fix.setLongitude(here[1]);
                fix.setAccuracy(5);
                fix.setTime(System.currentTimeMillis());
                fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
                shadowOf(lm).setProviderEnabled(provider, true);
                shadowOf(lm).simulateLocation(fix);
            }
            shadowOf(lm).simulateGnssStatusFirstFix(1000); // the receiver tells its first fix, as a device does once GPS reports
        }
    }

    /** Runs the main looper (its clock 0.1 s on per step) until done holds, 20 s at most. */
    public static void until(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 20_000; !done.getAsBoolean() && System.currentTimeMillis() < end; Thread.sleep(50)) {
            fix();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** The next activity the app starts, once it does (null after 20 s). */
    public static Intent next(Application app) throws InterruptedException {
        until(() -> shadowOf(app).peekNextStartedActivity() != null);
        return shadowOf(app).getNextStartedActivity();
    }

    /** The value of an app call that answers on the main looper. */
    public static <T> T await(Single<T> call) throws InterruptedException {
        List<T> got = new CopyOnWriteArrayList<>();
        call.subscribe(x -> got.add(x));
        until(() -> !got.isEmpty());
        return got.get(0);
    }

    /** Types into a LocationSelector's address field and picks the first geocoded suggestion. */
    public static void pick(Activity a, int selector, String text) throws InterruptedException {
        AutoCompleteTextView field = a.findViewById(selector).findViewById(R.id.addressTextField);
        field.setText(text);
        until(() -> field.getAdapter().getCount() > 0);
        assertTrue("the field shows the suggestions", field.getAdapter().getCount() > 0);
        field.getOnItemClickListener().onItemClick(null, null, 0, 0);
    }

    /** Whether a request starting so ("POST /places 200") reached the stand-in. */
    public static boolean asked(String start) {
        return requests.stream().anyMatch(r -> r.startsWith(start));
    }

    /**
     * A first start from the launcher (or from the splash intent given, a link's): the user grants the permissions, taps
     * Start on Welcome and types the seeded driver's login; Home as it opens.
     */
    public static HomeActivity_ launch(Application app, Intent splash) throws InterruptedException {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE);
        Robolectric.buildActivity(MainActivity_.class, splash).setup();
        Robolectric.buildActivity(WelcomeActivity_.class, next(app)).setup().get().findViewById(R.id.startButton).performClick();
        LoginActivity_ login = Robolectric.buildActivity(LoginActivity_.class, next(app)).setup().get();
        long typed = System.currentTimeMillis() + 3000; // typing takes a few seconds: the SDK answers a one-shot at once only from a fix under 2 s old
        until(() -> System.currentTimeMillis() > typed);
        ((EditText) login.findViewById(R.id.emailTextField)).setText("driver@example.com");
        ((EditText) login.findViewById(R.id.passwordTextField)).setText("carma123");
        login.findViewById(R.id.saveButton).performClick();
        return Robolectric.buildActivity(HomeActivity_.class, next(app)).setup().get();
    }

    /** Logs the seeded driver (under this email) in through the app's AuthService; the trace is cleared afterwards. */
    public static AuthService logIn(Application app, String email) throws InterruptedException {
        AuthService auth = AuthService_.getInstance_(app);
        boolean[] done = {false};
        auth.login(new Credentials(email, "carma123")).subscribe(() -> done[0] = true);
        until(() -> done[0]);
        requests.clear();
        return auth;
    }
}
