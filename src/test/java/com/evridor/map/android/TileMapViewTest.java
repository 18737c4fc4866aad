package com.evridor.map.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;

import com.evridor.common.LTKContext;
import com.evridor.common.data.Coordinates;
import com.evridor.common.internal.ConfigStore;

import evridor.sdk.IconResourceCache;
import evridor.sdk.NavContext;

import java.awt.Color;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowSystemClock;

import standin.sdk.SdkServer;

/** K25: a 2D map view made from an LTK context draws the tiles of what it shows, fetched from the tile server stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TileMapViewTest {
    private final SdkServer server = new SdkServer();
    private Thread clock;

    @After
    public void stop() throws Exception {
        clock.interrupt();
        server.stop();
    }

    /** Stand-in for the map service package's resource pack (respak.zip): a plain square per image name. */
    private static void installResourcePack(Activity app) throws Exception {
        ByteArrayOutputStream pak = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(pak)) {
            for (String dir : new String[] {"low_res/", "medium_res/", "high_res/", "extra_high_res/"})
                for (Field f : IconResourceCache.class.getFields())
                    if (String.valueOf(f.get(null)).endsWith(".png")) {
                        z.putNextEntry(new ZipEntry(dir + String.valueOf(f.get(null)).toLowerCase()));
                        Bitmap b = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
                        b.eraseColor(0xffcccccc);
                        b.compress(Bitmap.CompressFormat.PNG, 100, z);
                    }
        }
        File apk = File.createTempFile("service", ".apk");
        try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(apk))) {
            z.putNextEntry(new ZipEntry("assets/respak.zip"));
            z.write(pak.toByteArray());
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
    }

    /** The centre of tile (x, y) at zoom z. */
    private static Coordinates tileCentre(int x, int y, int z) {
        double n = Math.PI * (1 - 2 * (y + 0.5) / (1 << z));
        return new Coordinates(Math.toDegrees(Math.atan(Math.sinh(n))), (x + 0.5) / (1 << z) * 360 - 180);
    }

    /** The colour the tile server stand-in gives base map tile (x, y). */
    private static int tileColour(int x, int y) {
        Color c = new Color("base_map".hashCode() & 0xffffff);
        for (int i = 0; i < (x + y) % 4; i++) c = c.darker();
        return c.getRGB();
    }

    /** Whether colours a and b differ by at most what a 16-bit tile buffer loses per channel. */
    private static boolean near(int a, int b) {
        for (int s = 0; s < 24; s += 8)
            if (Math.abs((a >> s & 0xff) - (b >> s & 0xff)) > 8) return false;
        return true;
    }

    /** Draws the view until the pixel (dx, dy) from its centre has the colour wanted (or 30 s pass); whether it came. */
    private static boolean shows(MapView view, int dx, int dy, int wanted) throws Exception {
        int got = 0;
        for (int i = 0; i < 150 && !near(got, wanted); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Bitmap screen = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(screen));
            got = screen.getPixel(view.getWidth() / 2 + dx, view.getHeight() / 2 + dy);
            Thread.sleep(100);
        }
        return near(got, wanted);
    }

    @Test
    public void tilesOfTheShownAreaAreFetchedAndDrawnAndFollowPanAndZoom() throws Exception {
        // The Robolectric clock follows real time, as on a device: SqliteStore commits its inserts 100 ms later on its own looper.
        clock = new Thread(() -> {
            try { while (true) { Thread.sleep(20); ShadowSystemClock.advanceBy(Duration.ofMillis(20)); } } catch (InterruptedException e) { }
        });
        clock.start();
        File templates = File.createTempFile("templates", ".bin");
        Files.write(templates.toPath(), server.templateTable());
        System.setProperty("sdk.port", "" + server.start(0));
        System.setProperty("sdk.shortHost", "true");
        System.setProperty("sdk.templates", templates.getPath());
        Activity activity = Robolectric.buildActivity(Activity.class).create().start().resume().visible().get();
        installResourcePack(activity);
        LTKContext ltk = new LTKContext(activity, "key.localhost", "en");
        // The number of tile download threads (setting 33) has no default in the tree.
        ((ConfigStore) NavContext.getInstance().getSettings()).put("33", "2");
        MapConfiguration config = new MapConfiguration(ltk);
        // At display zoom 10 this base map source is drawn with zoom-11 tiles of 128 px.
        config.setCenter(tileCentre(473, 829, 11));
        config.setZoom(10);
        MapView view = new MapView(activity);
        view.setConfiguration(config);
        activity.setContentView(view);

        assertTrue(shows(view, 0, 0, tileColour(473, 829)));
        view.setMapCenter(tileCentre(474, 829, 11), false);
        assertTrue(shows(view, 0, 0, tileColour(474, 829)));
        // One level in, that centre is the corner of four zoom-12 tiles: half a tile down-right lies in (949, 1659).
        view.setZoomLevel(11, false);
        assertTrue(shows(view, 64, 64, tileColour(949, 1659)));
    }
}
