/*
 * Extends Segment with one route step: instruction text, tour and turn angle, a module-internal
 * location, distance, duration and maneuver id.
 */
package com.jallatro.mapcommon.common.routes

import android.location.Location

open class MyRouteSegment : Segment() {
    var instruction: String? = null

    var tour: Float? = 0f

    var turnAngle: Float? = 0f

    internal var point: Location? = null

    var distance: Distance? = null

    var duration: String? = null

    open var maneuverID: Int = 0
}
