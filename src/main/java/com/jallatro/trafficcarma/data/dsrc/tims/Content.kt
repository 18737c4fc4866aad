/*
 * Holds one content record, linked to its message part by tim_message_part_id.
 */
package com.jallatro.trafficcarma.data.dsrc.tims

data class Content(
    val content_category: Any,
    val content_transcript: String,
    val id: Int,
    val itis: Int,
    val sequence: Int,
    val text: Any,
    val tim_message_part_id: Int,
    val type: String
)
