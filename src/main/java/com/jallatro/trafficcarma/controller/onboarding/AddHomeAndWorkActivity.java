/*
 * Collects optional home and work addresses during onboarding, saves each filled one as a place,
 * and then moves on to the home screen. Once the views are bound, onPostViews loads the two label
 * icons and puts focus on the home field. continueButton reads both selectors and validates only
 * the entries that are not empty. It then builds one save request per entry and waits on all of
 * them together. Leaving both fields empty skips saving entirely.
 */
package com.jallatro.trafficcarma.controller.onboarding;

import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.widget.TextView;

import com.jallatro.trafficcarma.R;
import com.jallatro.trafficcarma.controller.ApplicationActivity;
import com.jallatro.trafficcarma.controller.HomeActivity_;
import com.jallatro.trafficcarma.data.place.Place;
import com.jallatro.trafficcarma.service.IconService;
import com.jallatro.trafficcarma.service.PlaceService;
import com.jallatro.trafficcarma.ui.ActivitySpinner;
import com.jallatro.trafficcarma.ui.ApplicationButton;
import com.jallatro.trafficcarma.ui.ApplicationToast;
import com.jallatro.trafficcarma.ui.FormValidator;
import com.jallatro.trafficcarma.ui.LocationSelector;
import com.jallatro.trafficcarma.util.RouteUtils;
import com.jallatro.trafficcarma.util.monitoring.AnalyticsWrapper;
import com.jallatro.trafficcarma.util.monitoring.UAirshipWrapper;

import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;

public class AddHomeAndWorkActivity extends ApplicationActivity {

    // region fields and dependencies
    protected ActivitySpinner activitySpinner;
    protected FormValidator validator;
    protected IconService iconService;
    protected PlaceService placeService;
    protected RouteUtils routeUtils;
    protected ApplicationToast toast;
    protected AnalyticsWrapper analytics;

    protected TextView homeLabel;
    protected TextView workLabel;
    protected LocationSelector homeSelector;
    protected LocationSelector workSelector;
    protected ApplicationButton continueButton;
    // endregion

    // region lifecycle
    protected void onPostViews() {
        // Icon id 1 is the same value stored as iconId on the home place below. If the lookup
        // fails, the label falls back to the bundled home drawable.
        iconService
            .getBitmapById(1)
            .subscribe(b -> {
                Resources resources = getResources();
                BitmapDrawable dr = new BitmapDrawable(resources, b);

                homeLabel.setCompoundDrawablesRelativeWithIntrinsicBounds(dr, null, null, null);
            }, e -> homeLabel.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.icon_home, 0, 0, 0));

        // Mirrors the home case, using id 2 to match the work place's iconId and the bundled work
        // drawable as the fallback.
        iconService
            .getBitmapById(2)
            .subscribe(b -> {
                Resources resources = getResources();
                BitmapDrawable dr = new BitmapDrawable(resources, b);

                workLabel.setCompoundDrawablesRelativeWithIntrinsicBounds(dr, null, null, null);
            }, e -> workLabel.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.icon_work, 0, 0, 0));

        homeSelector.requestFocus();
    }
    // endregion

    // region events
    protected void continueButton() {
        final String home = homeSelector.getText();
        final String work = workSelector.getText();

        // With nothing entered, the step counts as skipped: the home screen opens and this
        // activity finishes with no save, no analytics event and no completion event.
        if(TextUtils.isEmpty(home) && TextUtils.isEmpty(work)) {
            HomeActivity_.intent(AddHomeAndWorkActivity.this).start();
            finish();
            return;
        }

        // Only non-empty fields are validated; an empty field skips validation.
        if(!TextUtils.isEmpty(home) && !validator.validateAddress(homeSelector))
            return;

        if(!TextUtils.isEmpty(work) && !validator.validateAddress(workSelector))
            return;

        // Holds one pending save per filled field. Because the both-empty case already returned,
        // the list has one or two entries; for example, filling only work gives a single request.
        List<Single<?>> places = new ArrayList<>();

        if(!TextUtils.isEmpty(home)) {
            final Place place = new Place();
            place.address  = home;
            // Coordinates come from the address the selector resolved, while the typed text is
            // stored as-is in address.
            place.latitude = homeSelector.getAddress().getLatitude();
            place.longitude = homeSelector.getAddress().getLongitude();
            place.name = getString(R.string.add_home_and_work_home);
            place.iconId = 1;

            // The analytics event is recorded when the request is built, before the save has run
            // or succeeded.
            analytics.recordEvent(R.string.onboarding_add_home);
            places.add(placeService.create(place));
        }

        if(!TextUtils.isEmpty(work)) {
            final Place place = new Place();
            place.address  = work;
            place.latitude = workSelector.getAddress().getLatitude();
            place.longitude = workSelector.getAddress().getLongitude();
            place.name = getString(R.string.add_home_and_work_work);
            place.iconId = 2;

            analytics.recordEvent(R.string.onboarding_add_work);
            places.add(placeService.create(place));
        }

        activitySpinner.show();

        // zip succeeds only after every save succeeds and fails as soon as any one fails; the
        // combined results are discarded. doFinally runs on either outcome, so the spinner is
        // hidden, the home screen opened, this activity finished and the completion event recorded
        // even when a save failed. A failure also shows an error toast.
        Single
            .zip(places, results -> results)
            .doFinally(() -> {
                activitySpinner.hide();
                HomeActivity_.intent(AddHomeAndWorkActivity.this).start();
                finish();
                UAirshipWrapper.recordEvent("onboarding_complete");
            })
            .subscribe(p -> { }, e -> toast.errorOnFail(e));
    }
    // endregion
}
