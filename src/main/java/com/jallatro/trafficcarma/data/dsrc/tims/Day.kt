/*
 * Holds one schedule day, its enabled flag and its Hour entries.
 */
package com.jallatro.trafficcarma.data.dsrc.tims

data class Day(
    val code: String,
    val enabled: Boolean,
    val hours: List<Hour>,
    val id: Int,
    val name: Any,
    val tim_xmit_schedule_id: Int
)
