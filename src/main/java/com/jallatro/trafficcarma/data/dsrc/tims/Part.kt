/*
 * Holds one part of a traveler information message: its center coordinates, content items,
 * optional geometries and schedule; every field except centerPoint is fixed once built.
 */
package com.jallatro.trafficcarma.data.dsrc.tims

import android.location.Location

/**
 * centerPoint starts null and is not derived from center_lat and center_lon here; being a
 * constructor property, setting it later changes equals and hashCode.
 */
data class Part(
    val audio_transcript: String,
    val audio_transcript_url: String,
    val center_lat: Double,
    val center_lon: Double,
    var centerPoint: Location?=null,
    val content: String,
    val contents: List<Content>,
    val frame_type: String,
    val further_info: Any,
    val geometries: List<Geometry>?,
    val id: Int,
    val msgId: String,
    val roadSign: Any,
    val schedule: Schedule,
    val sign_priority: Int,
    val tim_message_id: Int,
    val tim_road_sign_id: Any,
    val tim_xmit_schedule_id: Int
)
