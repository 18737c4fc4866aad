/*
 * Acts as a function-typed factory that builds a fresh shape from the stored locations on every
 * invoke. It passes them to drawSimplePolyline with 255 and the YELLOW, GREEN and red_dash values.
 */
package com.jallatro.trafficcarma.ui.route

import android.location.Location
import com.jallatro.comtechmap.drawmap.drawSimplePolyline
import com.jallatro.mapcommon.common.shapes.ShapeWrapper
import com.jallatro.trafficcarma.ui.map.GREEN
import com.jallatro.trafficcarma.ui.map.YELLOW
import com.jallatro.trafficcarma.ui.map.red_dash

internal class UpdateSegmentsShape(private val boundsPolyline: List<Location>) :
    () -> ShapeWrapper {
    override fun invoke(): ShapeWrapper {
        return drawSimplePolyline(
            this.boundsPolyline,
            255,
            YELLOW,
            GREEN,
            red_dash
        )
    }
}
