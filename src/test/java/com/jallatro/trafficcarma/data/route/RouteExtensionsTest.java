/*
 * Converts an app incident to the map model through the Kotlin top-level function in
 * RouteExtensionsKt and checks that its lane type comes through.
 */
package com.jallatro.trafficcarma.data.route;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.jallatro.mapcommon.common.incident.LaneType;
import com.jallatro.mapcommon.common.incident.SeverityType;
import com.jallatro.trafficcarma.data.incident.Incident;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

/** The app's incident becomes the map model's with its lanes, whose names hold spaces ("one lane"). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RouteExtensionsTest {
    @Test
    public void incidentKeepsItsLanes() {
        Incident incident = new Incident("accident", LaneType.ONE_LANE, SeverityType.MINOR);
        incident.incidentMedia = new ArrayList<>();
        // Enum constants are compared, so only the same LaneType constant passes.
        assertEquals(LaneType.ONE_LANE, RouteExtensionsKt.Incident(incident).lanes);
    }
}
