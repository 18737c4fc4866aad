package com.jallatro.trafficcarma.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.jallatro.trafficcarma.R;
import com.jallatro.trafficcarma.StandIns;
import com.jallatro.trafficcarma.controller.account.CarmaActivity_;
import com.jallatro.trafficcarma.controller.account.LoginActivity_;
import com.jallatro.trafficcarma.controller.dialog.SwitchingMarketDialogFragment;
import com.jallatro.trafficcarma.controller.dialog.SwitchingMarketDialogFragment_;
import com.jallatro.trafficcarma.controller.place.PlacesFragment_;
import com.jallatro.trafficcarma.controller.preference.SettingsActivity_;
import com.jallatro.trafficcarma.data.place.Place;
import com.jallatro.trafficcarma.service.HelpService_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.InterruptedIOException;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import io.reactivex.Completable;
import io.reactivex.plugins.RxJavaPlugins;

/** A10: the Home shell's tabs swap their fragments, drawer items open their screens once the drawer has closed, logout returns to Login. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest extends StandIns {
    @Test
    public void tabsDrawerAndLogout() throws Exception {
        Application app = device();
        at(32.7767, -96.797);
        logIn(app, "driver@example.com");
        HomeActivity_ home = Robolectric.buildActivity(HomeActivity_.class).setup().get();
        home.findViewById(R.id.places).performClick();
        // Runs the fragment transaction the click queued, so the container check below sees the
        // new fragment.
        ShadowLooper.idleMainLooper();
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.contentFragmentContainer) instanceof PlacesFragment_);
        List<Throwable> undelivered = new CopyOnWriteArrayList<>();
        // a key-route refresh replaced by a newer one is disposed mid-request (KeyRoutePairService.forceGet), and the app logs
        // its interrupted request; that one is not the left screen's
        RxJavaPlugins.setErrorHandler(e -> { if (!(e.getCause() != null && e.getCause().getCause() instanceof InterruptedIOException)) undelivered.add(e); });
        // A place with only a name is enough to start the route lookup that the tab switch then
        // leaves behind.
        Place work = new Place();
        work.name = "Work";
        ((PlacesFragment_) home.getSupportFragmentManager().findFragmentById(R.id.contentFragmentContainer)).onPlaceClick(work);
        home.findViewById(R.id.justDrive).performClick(); // left before the place's route lookup answers
        ShadowLooper.idleMainLooper();
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.contentFragmentContainer) instanceof KeyRouteDriveFragment_);
        // Waits until an error arrives or five seconds pass, so a late answer for the left screen
        // has time to land; until returns early on the first error, and the assert below reports
        // it.
        long later = System.currentTimeMillis() + 5000;
        until(() -> !undelivered.isEmpty() || System.currentTimeMillis() > later);
        assertEquals(List.of(), undelivered); // nothing opens from the left screen, nothing throws
        // Null means the abandoned lookup started no screen.
        assertEquals(null, shadowOf(app).getNextStartedActivity());
        home.findViewById(R.id.currentTrip).performClick();
        ShadowLooper.idleMainLooper(); // no route chosen: Just drive stays
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.contentFragmentContainer) instanceof KeyRouteDriveFragment_);
        DrawerLayout drawer = home.findViewById(R.id.drawerLayout);
        // Each row pairs a drawer button's id with the activity it must start. Logout comes last
        // because it finishes Home, which the check after the loop expects.
        for (Object[] item : new Object[][] {{R.id.settingsButton, SettingsActivity_.class}, {R.id.carmaButton, CarmaActivity_.class}, {R.id.logoutButton, LoginActivity_.class}}) {
            // Opening without animation makes the drawer open at once, so the item can be clicked
            // straight away.
            drawer.openDrawer(GravityCompat.START, false);
            home.findViewById((Integer) item[0]).performClick();
            drawer.closeDrawer(GravityCompat.START, false); // the end of the closing slide
            // Asserted only after the close, the point at which the item's screen is expected to
            // start.
            assertEquals(((Class<?>) item[1]).getName(), next(app).getComponent().getClassName());
        }
        assertTrue(home.isFinishing());
    }

    @Test
    public void destroyedHomeLeavesTheAppObservers() throws Exception {
        Application app = device();
        at(32.7767, -96.797);
        logIn(app, "driver@example.com");
        ActivityController<HomeActivity_> started = Robolectric.buildActivity(HomeActivity_.class).setup();
        // Read by reflection while Home is alive: the drive fragment's private placesTip, whose
        // onHelpServiceChanged listener is looked for in the help service below.
        Object tip = ReflectionHelpers.getField(started.get().getSupportFragmentManager().findFragmentById(R.id.contentFragmentContainer), "placesTip");
        HomeActivity_ home = started.destroy().get();
        // The application's private observers list must no longer hold the destroyed Home.
        assertFalse(((List<?>) ReflectionHelpers.getField(app, "observers")).contains(home));
        // the drive screen's tool tips leave the help service with it
        assertFalse(((Collection<?>) ReflectionHelpers.getField(HelpService_.getInstance_(app), "observers")).contains(ReflectionHelpers.getField(tip, "onHelpServiceChanged")));
    }

    @Test
    public void switchingMarketDialogTimesOutOnTheMainThread() throws Exception {
        // A bare host activity from ScreensOpenTest gives the dialog a fragment manager without
        // Home around it.
        ScreensOpenTest.Host host = Robolectric.buildActivity(ScreensOpenTest.Host.class).setup().get();
        SwitchingMarketDialogFragment dialog = SwitchingMarketDialogFragment_.builder().build();
        List<Thread> canceledOn = new CopyOnWriteArrayList<>();
        dialog.setOnCancelListener(d -> canceledOn.add(Thread.currentThread()));
        // Completable.never never completes, so only the timeout of 50 can cancel the dialog.
        dialog.show(host.getSupportFragmentManager(), null, 50, Completable.never());
        until(() -> !canceledOn.isEmpty() && !dialog.isAdded());
        // Exactly one cancel, made on the main looper's thread.
        assertEquals(List.of(Looper.getMainLooper().getThread()), canceledOn);
    }

    @Test
    public void switchingMarketDialogClosedByTheUserDoesNotTimeOutLater() throws Exception {
        ScreensOpenTest.Host host = Robolectric.buildActivity(ScreensOpenTest.Host.class).setup().get();
        SwitchingMarketDialogFragment dialog = SwitchingMarketDialogFragment_.builder().build();
        List<Object> canceled = new CopyOnWriteArrayList<>();
        dialog.setOnCancelListener(canceled::add);
        dialog.show(host.getSupportFragmentManager(), null, 50, Completable.never());
        ShadowLooper.idleMainLooper();
        // Cancelled before the timeout fires; the timeout still pending must not cancel a second
        // time.
        dialog.getDialog().cancel(); // the user's back press, before the timeout
        // 500 ms of wall time, well past the 50 given to show, so a late timeout would have added
        // a second cancel.
        long later = System.currentTimeMillis() + 500;
        until(() -> System.currentTimeMillis() > later);
        assertEquals(1, canceled.size());
    }
}
