package com.jallatro.trafficcarma.controller.partner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.jallatro.trafficcarma.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A25: the partner page's link opens in the browser. */
@RunWith(RobolectricTestRunner.class)
public class PartnerActivityTest {
    @Test
    public void partnerLinkOpens() {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(PartnerActivity_.class).setup().get().findViewById(R.id.facebookButton).performClick();
        Intent link = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals(app.getString(R.string.partner_facebook_url), link.getDataString());
    }
}
