package com.jallatro.trafficcarma.service;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.widget.TextView;

import com.jallatro.trafficcarma.R;
import com.jallatro.trafficcarma.StandIns;
import com.jallatro.trafficcarma.controller.ScreensOpenTest;
import com.jallatro.trafficcarma.data.dsrc.tims.TIMSMessage;
import com.jallatro.trafficcarma.ui.bottompopup.BottomPopupLayout;
import com.jallatro.trafficcarma.ui.bottompopup.BottomPopupLayout_;
import com.jallatro.trafficcarma.ui.bottompopup.TIMSDisplayMessageKt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A27: the roadside messages near the device come from the API stand-in and show in the TIMS popup. */
@RunWith(RobolectricTestRunner.class)
public class TIMSLocationServiceTest extends StandIns {
    @Test
    public void messageNearTheDeviceShowsInPopup() throws Exception {
        Application app = device();
        at(32.7803, -96.7982); // the Main St work zone
        logIn(app, "driver@example.com");
        TIMSMessage work = await(TIMSLocationService_.getInstance_(app).refresh()).getById(1);
        BottomPopupLayout popups = BottomPopupLayout_.build(Robolectric.buildActivity(ScreensOpenTest.Host.class).setup().get());
        popups.addTIMSPopup(TIMSDisplayMessageKt.TIMSDisplayMessageFactory(work));
        assertEquals("Work zone on Main St", ((TextView) popups.findViewById(R.id.title)).getText().toString());
    }
}
