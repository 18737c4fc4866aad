/*
 * Maps a TIMS content category string to the headline text and drawable resources shown for that
 * kind of alert. Each constant carries a headline, a shield image, a title bar icon and a map
 * marker. The companion get resolves a category by comparing it to the constant names without
 * regard to case. A category that is null, empty or unmatched falls back to ALERT, so callers
 * always receive a usable type.
 */
package com.jallatro.trafficcarma.ui.bottompopup

import com.jallatro.trafficcarma.R

/**
 * Each constant supplies an upper-case headline and then three drawable resource ids, in order:
 * the shield, the title bar icon and the map marker.
 */
enum class TIMSMessageType(
    val outterMessage: String,
    val categoryDrawableResourceID: Int,
    val titleBarIcon: Int,
    val markerDrawableResourceID: Int
) {
    /**
     * Every constant uses the same generic map marker, so only the headline, shield and title icon
     * tell the categories apart.
     */
    ACCIDENT(
        "ACCIDENT AHEAD",
        R.drawable.tims_shield_accident,
        R.drawable.tims_accident_title_icon,
        R.drawable.tims_marker_generic
    ),
    DETOUR(
        "DETOUR AHEAD",
        R.drawable.tims_shield_detour,
        R.drawable.tims_detour_title_icon,
        R.drawable.tims_marker_generic
    ),
    CLOSURES(
        "ROAD CLOSED",
        R.drawable.tims_shield_closure,
        R.drawable.tims_closure_title_icon,
        R.drawable.tims_marker_generic
    ),
    DELAYS(
        "DELAY AHEAD",
        R.drawable.tims_shield_delay,
        R.drawable.tims_delay_title_icon,
        R.drawable.tims_marker_generic
    ),
    POWER(
        "OUTAGE AHEAD",
        R.drawable.tims_shield_power,
        R.drawable.tims_power_title_icon,
        R.drawable.tims_marker_generic
    ),
    NATURE(
        "ENVIRONMENT WARNING",
        R.drawable.tims_shield_nature,
        R.drawable.tims_nature_title_icon,
        R.drawable.tims_marker_generic
    ),
    DISTURBANCE(
        "DISTURBANCE AHEAD",
        R.drawable.tims_shield_disturbance,
        R.drawable.tims_disturbance_title_icon,
        R.drawable.tims_marker_generic
    ),
    EMERGENCY(
        "EMERGENCY AHEAD",
        R.drawable.tims_shield_emergency,
        R.drawable.tims_emergency_title_icon,
        R.drawable.tims_marker_generic
    ),
    SPEED_REDUCTION(
        "REDUCE SPEED",
        R.drawable.tims_shield_speedreduction,
        R.drawable.tims_speed_reduction_title_icon,
        R.drawable.tims_marker_generic
    ),
    RIDE(
        "TRANSPORTATION AHEAD",
        R.drawable.tims_shield_ride,
        R.drawable.tims_ride_title_icon,
        R.drawable.tims_marker_generic
    ),
    PARKING(
        "PARKING AHEAD",
        R.drawable.tims_shield_parking,
        R.drawable.tims_parking_title_icon,
        R.drawable.tims_marker_generic
    ),
    WEATHER(
        "WEATHER WARNING",
        R.drawable.tims_shield_weather,
        R.drawable.tims_weather_title_icon,
        R.drawable.tims_marker_generic
    ),
    CONSTRUCTION(
        "CONSTRUCTION AHEAD",
        R.drawable.tims_shield_construction,
        R.drawable.tims_construction_title_icon,
        R.drawable.tims_marker_generic,
    ),
    /**
     * SCHOOL and SPEEDLIMIT share the headline "SLOW AHEAD" and differ only in their images.
     */
    SCHOOL(
        "SLOW AHEAD",
        R.drawable.tims_shield_school,
        R.drawable.tims_school_title_icon,
        R.drawable.tims_marker_generic
    ),
    PED(
        "PED XING",
        R.drawable.tims_shield_pedestrian,
        R.drawable.tims_pedestrian_title_icon,
        R.drawable.tims_marker_generic
        ),
    SPEEDLIMIT(
        "SLOW AHEAD",
        R.drawable.tims_shield_speedlimit,
        R.drawable.tims_speedlimit_title_icon,
        R.drawable.tims_marker_generic
    ),
    WILDLIFE(
        "WILDLIFE AHEAD",
        R.drawable.tims_shield_wildlife,
        R.drawable.tims_wildlife_title_icon,
        R.drawable.tims_marker_generic
    ),
    TEXT(
        "GENERAL MESSAGE",
        R.drawable.tims_shield_message,
        R.drawable.tims_message_title_icon,
        R.drawable.tims_marker_generic
    ),
    /**
     * ALERT is the value get returns for missing or unknown categories, so removing or renaming it
     * would break that fallback.
     */
    ALERT(
        "ALERT AHEAD",
        R.drawable.tims_shield_alert,
        R.drawable.tims_alert_title_icon,
        R.drawable.tims_marker_generic
    );

    companion object {

        /**
         * Matching uses the constant name, not the headline, so "construction" or "CONSTRUCTION"
         * gives CONSTRUCTION, while "road closed" matches no name and gives ALERT.
         */
        fun get(category:String?): TIMSMessageType {

            if(category.isNullOrEmpty()) return ALERT

            // Constants are checked in declaration order and the first equal name is returned;
            // enum names are unique, so the order does not change the result.
            for(type in values())
                if(type.name.compareTo(category, true) == 0) {
                    return type;
                }

            return ALERT;
        }
    }
}
