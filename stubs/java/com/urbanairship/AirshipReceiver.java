// Stand-in for Urban Airship 9.x's AirshipReceiver (not served): turns a "notification opened" broadcast into
// onNotificationOpened; no push service delivers notifications here.
package com.urbanairship;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public abstract class AirshipReceiver extends BroadcastReceiver {
    public static final String ACTION_NOTIFICATION_OPENED = "com.urbanairship.push.OPENED";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ACTION_NOTIFICATION_OPENED.equals(intent.getAction()))
            onNotificationOpened(context, new NotificationInfo(intent.getExtras()));
    }

    /** True when the app handled the open itself. */
    protected boolean onNotificationOpened(Context context, NotificationInfo notificationInfo) {
        return false;
    }

    public static class NotificationInfo {
        private final Bundle extras;

        public NotificationInfo(Bundle extras) { this.extras = extras; }
    }
}
