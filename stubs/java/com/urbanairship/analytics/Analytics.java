// Stand-in for Urban Airship 9.x's Analytics (not served): events and locations go to the log (tag "UALib")
// while enabled; nothing is sent.
package com.urbanairship.analytics;

import android.location.Location;
import android.util.Log;

public class Analytics {
    private static final String TAG = "UALib";
    private boolean enabled = true;

    public void setEnabled(boolean enabled) { this.enabled = enabled; }

    public void addEvent(CustomEvent event) {
        if (enabled) Log.i(TAG, "event " + event);
    }

    public void recordLocation(Location location) {
        if (enabled) Log.i(TAG, "location " + location.getLatitude() + "," + location.getLongitude());
    }
}
