/*
 * Single callback that passes a listener the Route that was long-clicked.
 */
package com.jallatro.trafficcarma.data.iface.route;

import com.jallatro.mapcommon.common.routes.Route;

public interface IRouteLongClickObserver {
    void onRouteLongClick(Route route);
}
