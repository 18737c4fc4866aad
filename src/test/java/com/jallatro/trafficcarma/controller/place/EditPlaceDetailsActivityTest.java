package com.jallatro.trafficcarma.controller.place;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.EditText;

import com.jallatro.trafficcarma.R;
import com.jallatro.trafficcarma.StandIns;
import com.jallatro.trafficcarma.controller.dialog.ConfirmationDialogFragment;
import com.jallatro.trafficcarma.data.place.Place;
import com.jallatro.trafficcarma.service.PlaceService_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

/** A21: a place is added (POST /places) and deleted (DELETE /places/{id}) from its details screen. */
@RunWith(RobolectricTestRunner.class)
public class EditPlaceDetailsActivityTest extends StandIns {
    @Test
    public void placeIsAddedAndDeleted() throws Exception {
        Application app = device();
        logIn(app, "driver@example.com");
        EditPlaceDetailsActivity_ add = Robolectric.buildActivity(EditPlaceDetailsActivity_.class).setup().get();
        pick(add, R.id.locationSelector, "Klyde Warren Park");
        ((EditText) add.findViewById(R.id.nameView)).setText("Park");
        add.findViewById(R.id.saveButton).performClick();
        until(add::isFinishing);
        Place park = await(PlaceService_.getInstance_(app).forceGet()).stream().filter(p -> "Park".equals(p.name)).findFirst().get();
        EditPlaceDetailsActivity_ delete = Robolectric.buildActivity(EditPlaceDetailsActivity_.class,
                EditPlaceDetailsActivity_.intent(app).place(park).get()).setup().get();
        delete.onOptionsItemSelected(new RoboMenuItem(R.id.deleteButton));
        until(() -> delete.getSupportFragmentManager().findFragmentByTag("ConfirmDeleteDialog") != null);
        ConfirmationDialogFragment confirm = (ConfirmationDialogFragment) delete.getSupportFragmentManager().findFragmentByTag("ConfirmDeleteDialog");
        confirm.getDialog().findViewById(R.id.yesButton).performClick();
        until(delete::isFinishing);
        assertTrue(requests.toString(), asked("POST /places 200") && asked("DELETE /places/" + park.id + " 20"));
        assertEquals(0, await(PlaceService_.getInstance_(app).forceGet()).stream().filter(p -> p.id.equals(park.id)).count());
    }
}
