package com.jallatro.trafficcarma.service;

import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.jallatro.trafficcarma.StandIns;
import com.jallatro.trafficcarma.data.dsrc.SignalIntersection;
import com.jallatro.trafficcarma.data.dsrc.SignalLane;
import com.jallatro.trafficcarma.data.dsrc.SpatSignalInfo;
import com.jallatro.trafficcarma.util.DSRCUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

import standin.spat.SpatServer;

/** A26: near a signalled intersection the app connects to the SPaT feed (STOMP) and receives its signal states. */
@RunWith(RobolectricTestRunner.class)
public class DSRCWebSocketServiceTest extends StandIns {
    @BeforeClass
    public static void feed() throws Exception {
        System.setProperty("spatWebSocketUrl", "ws://localhost:" + new SpatServer(api::tokenValid).start(0) + "/spat");
    }

    @Test
    public void signalStatesArriveNearIntersection() throws Exception {
        Application app = device();
        at(32.78, -96.799); // Main St at Akard St
        logIn(app, "driver@example.com");
        SignalIntersection corner = await(SignalIntersectionService_.getInstance_(app).refresh()).getById(7001);
        List<SignalLane> lanes = new ArrayList<>();
        corner.laneGroups.values().forEach(lanes::addAll);
        List<SpatSignalInfo> states = new CopyOnWriteArrayList<>();
        DSRCWebSocketService dsrc = DSRCWebSocketService_.getInstance_(app);
        dsrc.getSpatConnection().subscribe(states::addAll, e -> { });
        until(dsrc.spatWebSocket::isConnected); // keys set between the socket's OPENED and STOMP's CONNECTED are stashed and never sent
        dsrc.onApproachingIntersectionChange(lanes);
        Predicate<SpatSignalInfo> ours = s -> DSRCUtils.getSignalIDs(lanes).contains(s.getSignalID()) && s.getSignalState() != null;
        until(() -> states.stream().anyMatch(ours));
        assertTrue(states.size() + " states for " + DSRCUtils.getSignalIDs(lanes), states.stream().anyMatch(ours));
    }
}
