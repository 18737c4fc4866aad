/*
 * Holds a message part's shape: a center, a Location list, radius and width.
 */
package com.jallatro.trafficcarma.data.dsrc.tims

import android.location.Location

data class Geometry(
    val center_lat: Double,
    val center_lon: Double,
    var centerPoint: Location?= null,
    val coordinates: List<Location>,
    val description: String,
    val elevation: Any,
    val id: Int,
    val radius: Int,
    val road_seg_id: Any,
    val road_seg_region: Any,
    val tim_message_part_id: Int,
    val use_dir: String,
    val width: Int
)
