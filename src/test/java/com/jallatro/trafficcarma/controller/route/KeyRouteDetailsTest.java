/*
 * Tests the key route details screen end to end under Robolectric, from a logged-in user at a
 * Dallas location through the screen's direction toggle, audio, save and delete actions. The
 * services are app-wide singletons fetched with getInstance_, so the pairs loaded here are the
 * ones the screens read and change. Each step waits on the one before: the market id, then the
 * forced pair fetch, then the activity. The requests list inherited from the base class records
 * the HTTP calls, which the test counts and searches after saving and deleting.
 */
package com.jallatro.trafficcarma.controller.route;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Color;
import android.graphics.Rect;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;

import com.jallatro.trafficcarma.R;
import com.jallatro.trafficcarma.StandIns;
import com.jallatro.trafficcarma.controller.dialog.RenameDialogFragment;
import com.jallatro.trafficcarma.service.KeyRoutePairService;
import com.jallatro.trafficcarma.service.KeyRoutePairService_;
import com.jallatro.trafficcarma.service.MarketService_;
import com.jallatro.trafficcarma.service.audio.AudioPlayerService_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A17: a key route's details toggle direction and play that direction's audio; edited and saved it becomes a custom route (POST /users/me/states), which delete removes. */
@RunWith(RobolectricTestRunner.class)
public class KeyRouteDetailsTest extends StandIns {
    @Test
    public void toggleSaveAndRemove() throws Exception {
        Application app = device();
        at(32.7767, -96.797);
        logIn(app, "driver@example.com");
        // until polls the condition, so the pair fetch below starts only once login has produced a
        // current market.
        until(() -> MarketService_.getInstance_(app).getCurrentMarketId() != null);
        KeyRoutePairService pairs = KeyRoutePairService_.getInstance_(app);
        // await blocks until the forced fetch ends, so getCurrentByName later reads loaded pairs.
        await(pairs.forceGet());
        // setup() runs the activity through create, start, resume and visible, so views are laid
        // out and getGlobalVisibleRect can report them.
        KeyRouteDetailsActivity_ a = Robolectric.buildActivity(KeyRouteDetailsActivity_.class,
            KeyRouteDetailsActivity_.intent(app).keyRouteName("US-75").keyRouteId(10).get()).setup().get();
        assertTrue(a.findViewById(R.id.directionRightButton).getGlobalVisibleRect(new Rect())); // on screen beside northbound
        TextView time = a.findViewById(R.id.travelTimeView); // US-75 north runs slow: its time in the warn colour, readable on white
        assertTrue(ColorUtils.calculateContrast(time.getCurrentTextColor(), Color.WHITE) >= 4.5);
        TextView north = a.findViewById(R.id.directionLeftButton), south = a.findViewById(R.id.directionRightButton);
        // The shown direction's colour is kept so that, after the click, the other button can be
        // checked against it.
        int shown = north.getCurrentTextColor();
        assertNotEquals(shown, south.getCurrentTextColor()); // the direction shown stands out
        south.performClick(); // southbound: key route 11
        assertEquals(shown, south.getCurrentTextColor());
        a.findViewById(R.id.radioButton).performClick();
        // The URL is also the failure message, so a wrong address prints in the report.
        assertTrue(AudioPlayerService_.getInstance_(app).getUrl(), AudioPlayerService_.getInstance_(app).getUrl().contains("/audio/key-routes/11"));
        // Save after Edit opens the rename dialog; the fragment commits later, hence the poll on
        // its tag.
        shadowOf(a).clickMenuItem(R.id.edit);
        shadowOf(a).clickMenuItem(R.id.save);
        until(() -> a.getSupportFragmentManager().findFragmentByTag("RenameDialog") != null);
        RenameDialogFragment name = (RenameDialogFragment) a.getSupportFragmentManager().findFragmentByTag("RenameDialog");
        EditText field = name.getDialog().findViewById(R.id.nameEditText);
        assertEquals(1, ((TextView) name.getDialog().findViewById(R.id.titleTextView)).getLineCount()); // a dialog a user can read: its title on a line, a wide field, OK on screen
        // The field must span at least half the window; for a 720 px wide decor view it needs at
        // least 360 px.
        assertTrue(field.getWidth() * 2 >= a.getWindow().getDecorView().getWidth());
        assertTrue(name.getDialog().findViewById(R.id.okButton).getGlobalVisibleRect(new Rect()));
        field.setText("Commute");
        name.getDialog().findViewById(R.id.okButton).performClick();
        until(() -> pairs.getCurrentByName("Commute") != null);
        assertEquals(2, requests.stream().filter(r -> r.startsWith("POST /users/me/states")).count()); // both directions
        // Given only the name and no id, unlike the first screen.
        KeyRouteDetailsActivity_ custom = Robolectric.buildActivity(KeyRouteDetailsActivity_.class,
            KeyRouteDetailsActivity_.intent(app).keyRouteName("Commute").get()).setup().get();
        custom.findViewById(R.id.radioButton).performClick(); // a custom route plays its own audio
        assertTrue(AudioPlayerService_.getInstance_(app).getUrl(), AudioPlayerService_.getInstance_(app).getUrl().contains("/audio/custom-key-routes/"));
        shadowOf(custom).clickMenuItem(R.id.delete);
        until(() -> pairs.getCurrentByName("Commute") == null);
        // The whole request list is the message, so a missing DELETE shows what was sent.
        assertTrue(requests.toString(), asked("DELETE /users/me/states/"));
    }
}
