/*
 * Immutable record of one partner's settings: API, debug and DDS base URLs, a DDS key, app name,
 * call sign, support email, website and created, updated and deleted timestamps.
 */
package com.jallatro.trafficcarma.data.dsrc.tims

data class Partner(
    val api_base_url: String,
    val api_debug_base_url: String,
    val app_name: String,
    val appfigures_android_pid: Any,
    val appfigures_apple_pid: Any,
    val audio_stream: Any,
    val call_sign: String,
    val created_at: String,
    val dds_base_url: String,
    val dds_key: String,
    val deleted_at: Any,
    val id: Int,
    val logo: Any,
    val market_report_url: Any,
    val name: String,
    val radio_frequency: Any,
    val support_email: String,
    val updated_at: String,
    val website: String
)
