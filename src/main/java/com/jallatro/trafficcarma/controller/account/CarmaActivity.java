/*
 * Shows the user's carma point total on a screen with a toolbar back arrow. When views are bound,
 * init records two view events, installs the toolbar as the action bar and shows 0. It then
 * fetches user information behind a spinner and replaces the 0 with the fetched point count. The
 * spinner hides whether the fetch succeeds or fails, and the home arrow closes the screen.
 */
package com.jallatro.trafficcarma.controller.account;

import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.jallatro.trafficcarma.R;
import com.jallatro.trafficcarma.controller.ApplicationActivity;
import com.jallatro.trafficcarma.data.account.UserInformation;
import com.jallatro.trafficcarma.service.UserInformationService;
import com.jallatro.trafficcarma.ui.ActivitySpinner;
import com.jallatro.trafficcarma.util.monitoring.AnalyticsWrapper;
import com.jallatro.trafficcarma.util.monitoring.UAirshipWrapper;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_carma)
public class CarmaActivity extends ApplicationActivity {
    @Bean UserInformationService userInformationService;
    @Bean AnalyticsWrapper analytics;
    @Bean ActivitySpinner spinner;

    @ViewById protected Toolbar toolbar;

    @ViewById TextView carmaScoreTextView;

    @AfterViews
    void init(){
        analytics.recordEvent(R.string.view_carma_points);
        UAirshipWrapper.recordEvent("viewed_carma");

        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Shown until the request delivers a value.
        carmaScoreTextView.setText("0");

        spinner.show();
        // doFinally sits before subscribe so the spinner is hidden on both the success path and
        // the error path.
        userInformationService.get()
                .doFinally(() -> spinner.hide())
                .subscribe(
                (UserInformation info) -> {
                    carmaScoreTextView.setText(info.carmaPoints.points.toString());
                },
                (Throwable error) -> {
                    // Zero stays on screen when the request or the value fails.
                });
    }

    @OptionsItem(android.R.id.home)
    protected void backButton() {
        finish();
    }
}
