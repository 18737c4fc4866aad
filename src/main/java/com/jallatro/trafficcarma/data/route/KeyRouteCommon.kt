/*
 * Extends Route with icon URL, direction, original id and market id, defaulting to northbound, 0
 * and -1.
 */
package com.jallatro.trafficcarma.data.route

import com.jallatro.mapcommon.common.routes.Route

class KeyRouteCommon : Route(){
        var iconUrl: String? = null
        var direction : Direction = Direction.NORTHBOUND
        var originalId : Int? = 0
        var marketId : Int? = -1
}
