/*
 * Gives callers the partner id, flavor checks, a default location, life cycle observers, the app's
 * identity and version, and store link details.
 */
package com.jallatro.trafficcarma.data.iface;

import android.location.Location;

/**
 * What the app's beans and screens need from the Application.
 */
public interface ITrafficCarmaApplication {
    String getPartnerId();

    boolean isApplicationFlavor(String[] flavors);

    Location getDefaultLocation();

    /**
     * The setter takes raw coordinates, while getDefaultLocation hands back a platform Location.
     */
    void setDefaultLocation(double latitude, double longitude);

    void addObserver(IApplicationObserver observer);

    void removeObserver(IApplicationObserver observer);

    boolean isBackgrounded();

    String getApplicationId();

    int getApplicationVersionCode();

    String getApplicationVersionName();

    int getApplicationIcon();

    String getPlaystoreUrl();

    boolean isAppLinkEnabled();
}
