/*
 * Shows a partner page with a toolbar, a Facebook button and image links, and records an analytics
 * event for the screen and for each link followed. The views and the analytics field are assigned
 * from outside before they are used. onPostViews runs once the views are bound, and each click
 * opens its URI in whatever app handles ACTION_VIEW.
 */
package com.jallatro.trafficcarma.controller.partner;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.jallatro.trafficcarma.R;
import com.jallatro.trafficcarma.controller.ApplicationActivity;
import com.jallatro.trafficcarma.ui.UriImageView;
import com.jallatro.trafficcarma.util.StringUtils;
import com.jallatro.trafficcarma.util.monitoring.AnalyticsWrapper;

public class PartnerActivity extends ApplicationActivity {

    protected AnalyticsWrapper analytics;

    protected Toolbar toolbar;

    protected View facebookButton;

    String facbookUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // analytics must already be set when this runs, so the subclass that injects it assigns it
        // before calling super.onCreate.
        analytics.recordEvent(R.string.partner_page_screen);
    }

    protected void onPostViews() {
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }

        facbookUri = getString(R.string.partner_facebook_url);
        // A missing or empty URL string hides the button, so there is nothing to tap that would
        // open an empty address.
        if (StringUtils.isNullOrEmpty(facbookUri)) {
            facebookButton.setVisibility(View.GONE);
        }
    }

    protected void onFacebookButtonClick() {
        Uri uri = Uri.parse(getString(R.string.partner_facebook_url));
        analytics.recordPartnerPageUrlEvent(uri.toString());
        startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }

    public void onUriClick(View view) {
        // Only a UriImageView carries a URI; a click from any other view does nothing.
        if (view instanceof UriImageView) {
            Uri uri = ((UriImageView)view).getUri();
            analytics.recordClickPartnerUrlEvent(uri.toString());
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
        }
    }
}
