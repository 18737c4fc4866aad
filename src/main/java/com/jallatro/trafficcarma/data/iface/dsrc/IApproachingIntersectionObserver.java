package com.jallatro.trafficcarma.data.iface.dsrc;

import com.jallatro.trafficcarma.data.dsrc.SignalLane;

import java.util.List;

/**
 * Receives the lane list of the intersection being approached, as described in the method doc.
 */
public interface IApproachingIntersectionObserver {

    /**
     * Called when the user approaches a intersection that will use dsrc to gather spat and
     * intersection info.
     *
     * @param intersectionLanes The info of intersection
     */
    void onApproachingIntersectionChange(final List<SignalLane> intersectionLanes);
}
