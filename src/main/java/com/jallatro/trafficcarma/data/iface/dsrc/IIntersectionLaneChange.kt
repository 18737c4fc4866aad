package com.jallatro.trafficcarma.data.iface.dsrc

import com.jallatro.trafficcarma.data.dsrc.SignalLane

import java.util.Optional

/**
 * Observer that receives current [SignalLane] change information.
 * [onIntersectionLaneChange] notifies the nearest lane to observer.
 */
interface IIntersectionLaneChange : IApproachingIntersectionObserver {
    /**
     * Receive [SignalLane] change information of the nearest lane.
     * @param lane
     */
    fun onIntersectionLaneChange(lane: Optional<SignalLane>)
}
