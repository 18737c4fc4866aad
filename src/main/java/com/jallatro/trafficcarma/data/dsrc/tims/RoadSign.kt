/*
 * Road sign record whose fields all default to -1, -1.0 or null, allowing construction with no
 * arguments.
 */
package com.jallatro.trafficcarma.data.dsrc.tims

data class RoadSign(
    val elevation: Int = -1,
    val heading: String? = null,
    val id: Int = -1,
    val lat: Double = -1.0,
    val lon: Double = -1.0,
    val mutcdcode: Int = -1
)
