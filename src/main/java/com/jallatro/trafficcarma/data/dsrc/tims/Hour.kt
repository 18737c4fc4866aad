/*
 * Holds one start-to-end time range in hours and minutes.
 */
package com.jallatro.trafficcarma.data.dsrc.tims

data class Hour(
    val end_hour: Int,
    val end_minute: Int,
    val id: Int,
    val start_hour: Int,
    val start_minute: Int,
    val tim_xmit_schedule_day_id: Int
)
