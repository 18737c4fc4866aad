package com.jallatro.trafficcarma.data.iface.dsrc;

import com.jallatro.trafficcarma.data.dsrc.tims.TIMSMessage;

import java.util.Optional;

/**
 * An empty Optional means no TIMS location is currently approaching.
 */
public interface IApproachingTIMSLocationObserver {

    /**
     * Gets notified when a TIMS location is approaching.
     *
     * @param tims {@link TIMSMessage} of the approaching location, if any.
     */
    void onApproachingTIMSLocation(Optional<TIMSMessage> tims);
}
