/*
 * Schedule made of a list of days, start and end date strings, and an indefinitely flag.
 */
package com.jallatro.trafficcarma.data.dsrc.tims

data class Schedule(
    val days: List<Day>,
    val end_date: String,
    val id: Int,
    val indefinitely: Boolean,
    val start_date: String
)
