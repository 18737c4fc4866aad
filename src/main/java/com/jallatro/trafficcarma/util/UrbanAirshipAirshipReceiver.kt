/*
 * Airship receiver whose only override returns true for every opened notification and does nothing
 * else.
 */
package com.jallatro.trafficcarma.util

import android.content.Context

import com.urbanairship.AirshipReceiver

class UrbanAirshipAirshipReceiver : AirshipReceiver() {

    override fun onNotificationOpened(context: Context, notificationInfo: NotificationInfo): Boolean {
        return true
    }
}
