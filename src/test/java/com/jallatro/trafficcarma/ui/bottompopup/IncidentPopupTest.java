/*
 * Exercises IncidentPopup and BottomPopupLayout against the app's incident service and the local
 * servers. The tests run in name order, so the vote test sees the location fixes set before any
 * other test runs. The flows use shared helpers. reportAccident creates incidents with attached
 * media through IncidentService. onScreen asserts that views are laid out in the window. row finds
 * a share-sheet entry in the shown dialogs, and shown finds an IncidentPopup in a view tree.
 * Asynchronous results are collected in one-element arrays, because the lambdas may only capture
 * effectively final variables; `until` then polls until they are filled.
 */
package com.jallatro.trafficcarma.ui.bottompopup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evridor.common.data.Coordinates;
import com.evridor.common.data.Point;
import com.jallatro.comtechmap.ComtechMapWrapper;
import com.jallatro.comtechmap.cache.ShapeCacheElement;
import com.jallatro.comtechmap.drawmap.PinExtended;
import com.jallatro.trafficcarma.R;
import com.jallatro.trafficcarma.controller.HomeActivity_;
import com.jallatro.trafficcarma.controller.ScreensOpenTest;
import com.jallatro.trafficcarma.controller.incident.IncidentMediaActivity_;
import com.jallatro.trafficcarma.controller.route.RouteScreens;
import com.jallatro.trafficcarma.data.incident.Incident;
import com.jallatro.trafficcarma.data.route.RouteExtensionsKt;
import com.jallatro.trafficcarma.service.IncidentService_;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import kotlin.Unit;

/** A20: the incident popup shows the server's incident, sends a vote (POST /v2/incidents/{id}/votes) and shares a link of the link service to the app chosen or the clipboard. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING) // popupShows… first: the app's location service is made once a process and keeps the first test's fixes, and the vote buttons show only near the device
public class IncidentPopupTest extends RouteScreens {
    @Test
    public void popupShowsIncidentVotesAndShares() throws Exception {
        Application app = device();
        at(32.8365, -96.7733); // at incident 501
        logIn(app, "driver@example.com");
        // Incident 501 must be in the service's current set before it is fetched individually.
        until(() -> IncidentService_.getInstance_(app).getCurrent().getById(501) != null); // the incidents near the device
        Incident[] seen = {null};
        // getIncident delivers the incident asynchronously, and the subscriber stores it in
        // seen[0] for the poll below.
        IncidentService_.getInstance_(app).getIncident(501, false).subscribe(x -> seen[0] = x);
        until(() -> seen[0] != null);
        ScreensOpenTest.Host host = Robolectric.buildActivity(ScreensOpenTest.Host.class).setup().get();
        // The popup takes the mapcommon Incident, so the data Incident is converted with
        // RouteExtensionsKt.Incident.
        IncidentPopup popup = IncidentPopup_.build(host);
        host.setContentView(popup); // in a window, as the user sees it
        popup.setIncident(RouteExtensionsKt.Incident(seen[0]));
        assertEquals(seen[0].description, ((TextView) popup.findViewById(R.id.description)).getText().toString());
        assertEquals(android.view.View.GONE, popup.findViewById(R.id.covid_layout).getVisibility()); // no COVID block on a crash
        popup.findViewById(R.id.verify).performClick();
        // Waits for the vote request to be recorded before checking the layout and the fuller
        // request line.
        until(() -> asked("POST /v2/incidents/501/votes"));
        onScreen(popup, R.id.title, R.id.closeButton, R.id.description, R.id.verify, R.id.unverify, R.id.shareTextView);
        assertTrue(requests.toString(), asked("POST /v2/incidents/501/votes 20"));
        assertEquals(android.view.View.VISIBLE, popup.findViewById(R.id.shareTextView).getVisibility()); // shared through Branch's share sheet
        ComponentName mailer = new ComponentName("org.example.mailer", "org.example.mailer.Compose"); // a mail app on the device
        // Registers an activity labelled "Mailer" so that the share sheet has an app to list.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(mailer).nonLocalizedLabel = "Mailer";
        // An ACTION_SEND filter for text/plain with the DEFAULT category lets the package manager
        // resolve the share intent to the Mailer activity.
        IntentFilter send = new IntentFilter(Intent.ACTION_SEND, "text/plain");
        send.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(mailer, send);
        // got[0] holds the text sent to Mailer for 501, and got[1] holds the clipboard text for
        // 502.
        String[] got = new String[2];
        for (int id : new int[] {501, 502}) { // 501 to the mail app, 502's link copied
            IncidentService_.getInstance_(app).getIncident(id, false).subscribe(x -> seen[0] = x);
            // seen[0] still holds the previous incident until the new fetch arrives, so the wait
            // checks the id and not just for non-null.
            until(() -> seen[0].id == id);
            popup.setIncident(RouteExtensionsKt.Incident(seen[0]));
            popup.findViewById(R.id.shareTextView).performClick();
            // The share sheet opens asynchronously, so the wait polls until the expected row is
            // present.
            until(() -> row(id == 501 ? "Mailer" : "Copy link") != null);
            View row = row(id == 501 ? "Mailer" : "Copy link");
            ((ListView) row.getParent()).performItemClick(row, ((ListView) row.getParent()).getPositionForView(row), 0);
            if (id == 501) got[0] = next(app).getStringExtra(Intent.EXTRA_TEXT);
            ClipboardManager clip = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
            if (id == 502) {
                // The clipboard is written asynchronously, so the test waits for a primary clip
                // before reading it.
                until(() -> clip.hasPrimaryClip());
                got[1] = clip.getPrimaryClip().getItemAt(0).getText().toString();
            }
        }
        String links = System.getProperty("branchApiUrl") + "l/"; // the link service stand-in's links
        assertTrue(got[0], got[0].contains("\n" + links)); // the message, then the link
        // The 502 link must start with the link service's prefix and must differ from the end of
        // 501's message, so each incident gets its own link.
        assertTrue(got[1], got[1].startsWith(links) && !got[0].endsWith(got[1]));
    }

    /** A20: an incident reported with a photo, tapped on the map, opens its popup, whose "Show media" shows the photo. */
    @Test
    public void tappedIncidentShowsItsPhoto() throws Exception {
        Application app = device();
        at(32.7767, -96.797);
        logIn(app, "driver@example.com");
        File photo = File.createTempFile("crash", ".png");
        // Writes a real 16×16 PNG so that the incident carries decodable image data.
        ImageIO.write(new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB), "png", photo);
        int id = reportAccident(app, 32.7772, -96.7965, photo);
        HomeActivity_ home = Robolectric.buildActivity(HomeActivity_.class).setup().get();
        int[] pins = {0};
        // pins[0] is never reset between polls, so a pin seen on any pass keeps the count above
        // zero; the wait also needs the map to be ready.
        until(() -> { // the incident's pin is on the map
            // The map draw cache is keyed by fragment name, and this incident's pin lives under
            // "KeyRouteDriveFragment"; the cache may be null before drawing.
            ShapeCacheElement shapes = ComtechMapWrapper.INSTANCE.getShapeCacheManager$trafficcarma().getMapDrawCache().get("KeyRouteDriveFragment");
            if (shapes != null) shapes.applyToPins("incident", p -> { pins[0] += ((PinExtended) p.getShape()).getPinId() == id ? 1 : 0; return Unit.INSTANCE; });
            return ComtechMapWrapper.INSTANCE.isMapReady() && pins[0] > 0;
        });
        // Projects the incident's coordinates to screen pixels, and the touches below land 16 px
        // above that point.
        Point p = ComtechMapWrapper.INSTANCE.getMapView().getController().getProjection().toScreenLocation(new Coordinates(32.7772, -96.7965));
        long t = SystemClock.uptimeMillis();
        View surface = ComtechMapWrapper.INSTANCE.getMapView().getChildAt(0);
        surface.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.getX(), p.getY() - 16, 0));
        surface.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, p.getX(), p.getY() - 16, 0));
        // The popup appears asynchronously after the tap, so the test searches the whole window
        // until it finds it.
        until(() -> shown(home.getWindow().getDecorView()) != null);
        IncidentPopup popup = shown(home.getWindow().getDecorView());
        assertEquals(id, (int) popup.getIncident().id);
        assertEquals(View.VISIBLE, popup.findViewById(R.id.showMedia).getVisibility());
        onScreen(popup, R.id.title, R.id.closeButton, R.id.showMedia);
        popup.findViewById(R.id.showMedia).performClick();
        // Tapping "Show media" should start IncidentMediaActivity, and the started intent is the
        // one handed to the activity below so that it keeps its extras.
        Intent media = next(app);
        assertEquals(IncidentMediaActivity_.class.getName(), media.getComponent().getClassName());
        IncidentMediaActivity_ photos = Robolectric.buildActivity(IncidentMediaActivity_.class, media).setup().get();
        ImageView image = photos.findViewById(R.id.imageView);
        // The image loads asynchronously; the drawable is null until it does.
        until(() -> image.getDrawable() != null);
        assertEquals(View.VISIBLE, image.getVisibility());
        assertTrue(((TextView) photos.findViewById(R.id.submittedByTextView)).getText().toString().contains("driver"));
        onScreen(photos.getWindow().getDecorView(), R.id.imageView, R.id.submittedByTextView, R.id.mediaCountTextView);
    }

    /** A28: popups that play their incident's audio register one app observer, which leaves with the layout. */
    @Test
    public void popupsPlayingAudioShareOneAppObserver() throws Exception {
        Application app = device();
        at(32.7767, -96.797);
        logIn(app, "driver@example.com");
        File audio = File.createTempFile("crash", ".m4a");
        int id = reportAccident(app, 32.79, -96.81, audio); // away from the one tappedIncidentShowsItsPhoto taps
        Incident[] seen = {null};
        IncidentService_.getInstance_(app).getIncident(id, false).subscribe(x -> seen[0] = x);
        until(() -> seen[0] != null);
        // Autoplaying audio is what makes the layout register an app observer for this incident.
        com.jallatro.mapcommon.common.incident.Incident played = RouteExtensionsKt.Incident(seen[0]);
        played.setAutoPlayAudio(true);
        ScreensOpenTest.Host host = Robolectric.buildActivity(ScreensOpenTest.Host.class).setup().get();
        BottomPopupLayout layout = BottomPopupLayout_.build(host);
        host.setContentView(layout);
        // Reads the Application's private "observers" list by reflection; the count taken before
        // the adds is the baseline.
        List<?> observers = ReflectionHelpers.getField(app, "observers");
        int before = observers.size();
        // Showing, removing, then showing the same incident again must leave exactly one added
        // observer, not two.
        layout.addInRangeIncidents(List.of(played));
        layout.removeOutOfRangeIncidents(List.of(played));
        layout.addInRangeIncidents(List.of(played)); // shown again
        assertEquals(before + 1, observers.size());
        // Replacing the content view detaches the layout, and that must remove its observer.
        host.setContentView(new View(host));
        assertEquals(before, observers.size());
    }

    /** Reports an accident at the point with the file as its media; gives the new incident's id. */
    private static int reportAccident(Application app, double latitude, double longitude, File media) throws Exception {
        // Type, market, direction, position and one local media path are set before the incident
        // is created.
        Incident crash = new Incident();
        crash.type = "Accident";
        crash.marketId = 1;
        crash.direction = 0f;
        crash.setLatitude(latitude);
        crash.setLongitude(longitude);
        crash.localMedia[0] = media.getPath();
        // Blocks until create completes and returns the id that the service assigned.
        return await(IncidentService_.getInstance_(app).create(crash)).id;
    }

    /** Each of these views is laid out with a size inside the window. */
    private static void onScreen(View parent, int... ids) {
        // getGlobalVisibleRect is false for a view with no visible area in the window; the entry
        // name labels the failing view.
        for (int id : ids) assertTrue(parent.getResources().getResourceEntryName(id) + " on screen", parent.findViewById(id).getGlobalVisibleRect(new Rect()));
    }

    /** The share sheet's row showing this text (null: none). */
    public static View row(String text) {
        // getShownDialogs can include dismissed dialogs, so only those still showing are searched.
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d.isShowing()) {
                ArrayList<View> found = new ArrayList<>();
                d.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
                // From each view whose text matches, walks up the ancestors to the one whose
                // parent is a ListView, which is the row itself. Matches that are not inside a
                // ListView are skipped, and the first row found is returned.
                for (View v : found) for (View r = v; r.getParent() instanceof View; r = (View) r.getParent()) if (r.getParent() instanceof ListView) return r;
            }
        return null;
    }

    /**
     * Depth-first search like TIMSLocationServiceTest.popup: returns the first IncidentPopup in
     * child order, does not descend into one, and returns null when there is none.
     */
    static IncidentPopup shown(View v) {
        for (int i = 0; v instanceof ViewGroup && !(v instanceof IncidentPopup) && i < ((ViewGroup) v).getChildCount(); i++)
            if (shown(((ViewGroup) v).getChildAt(i)) != null) return shown(((ViewGroup) v).getChildAt(i));
        return v instanceof IncidentPopup ? (IncidentPopup) v : null;
    }
}
