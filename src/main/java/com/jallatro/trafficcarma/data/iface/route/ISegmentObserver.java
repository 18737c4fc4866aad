/*
 * Single callback that passes a listener the Segment that was clicked.
 */
package com.jallatro.trafficcarma.data.iface.route;

import com.jallatro.mapcommon.common.routes.Segment;

public interface ISegmentObserver {
    void onSegmentClick(Segment segment);
}
