/*
 * Single callback that passes a listener the Route that was selected.
 */
package com.jallatro.trafficcarma.data.iface.route;

import com.jallatro.mapcommon.common.routes.Route;

public interface IRouteSelectionObserver {
    void onRouteSelected(Route route);
}
