/*
 * Extends the mapcommon segment with key route fields, all nullable and unset until assigned.
 */
package com.jallatro.trafficcarma.data.route

import com.jallatro.mapcommon.common.routes.Segment

/**
 * KeyRouteSegment's own fields on a mapcommon segment.
 */
class KeyRouteSegmentCommon : Segment() {
    var from: String? = null
    var to: String? = null
    var direction: Direction? = null
    var fromNickname: String? = null
    var toNickname: String? = null
    var road: String? = null
    var fromPoint: Point? = null
    var toPoint: Point? = null
}
