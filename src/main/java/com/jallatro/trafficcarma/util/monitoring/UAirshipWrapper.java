/*
 * Forwards app analytics and push-tag changes to the Urban Airship SDK once it has started.
 * initialize reads keys from string resources and calls UAirship.takeOff. Only the takeOff
 * callback sets the static enabled flag; until then every other method returns at once without
 * recording, and getChannelId returns null. The record methods build CustomEvents named by the
 * constants below, with properties taken from the app's incident, route and place objects, and
 * saving a place whose name looks like home or work sends an extra event.
 */
package com.jallatro.trafficcarma.util.monitoring;

import android.app.Application;
import android.content.res.Resources;
import android.location.Location;
import android.util.Log;

import com.jallatro.trafficcarma.data.incident.Incident;
import com.jallatro.trafficcarma.data.place.Place;
import com.jallatro.trafficcarma.data.route.KeyRoute;
import com.jallatro.trafficcarma.data.route.MyRoute;
import com.jallatro.trafficcarma.data.route.Route;
import com.urbanairship.AirshipConfigOptions;
import com.urbanairship.UAirship;
import com.urbanairship.analytics.CustomEvent;

import junit.framework.Assert;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UAirshipWrapper
{
    private static Logger log = LoggerFactory.getLogger(UAirshipWrapper.class);
    /**
     * Written only from the takeOff callback; it stays false if initialize skipped setup because a
     * key was empty.
     */
    private static boolean enabled = false;

    /**
     * Tag and event names go to the SDK unchanged, so changing a value changes what appears in the
     * analytics data.
     */
    public static final String USER_HAS_UPDATED_PREFERENCE_TAG = "user_has_updated_preference";

    public static final String UPDATE_PREFERENCE = "update_preference";

    public static final String VIEWED_CARMA_EVENT = "viewed_carma";
    public static final String ADDED_HOME_EVENT = "added_home";
    public static final String ADDED_WORK_EVENT = "added_work";
    public static final String AD_CLICK_EVENT = "ad_click";
    public static final String ONBOARDING_COMPLETE_EVENT = "onboarding_complete";

    public static final String SELECTED_ROUTE_EVENT = "selected_route";
    public static final String VIEWED_MARKET_ROUTE_EVENT = "viewed_mkt_route";
    public static final String SAVED_LAST_ROUTE_EVENT = "saved_last_route";
    public static final String SAVED_PLACE_EVENT = "saved_place";
    public static final String USER_RE_ROUTE_EVENT = "user_re_route";

    public static final String PLAYED_MARKET_ROUTE_REPORT_EVENT = "played_market_route_report";
    public static final String PLAYED_CUSTOM_ROUTE_REPORT_EVENT = "played_custom_route_report";

    public static final String VISITS_ADD_INCIDENT_EVENT = "visits_add_incident";
    public static final String VISITS_MY_PLACES_EVENT = "visits_my_places";
    public static final String VISITS_CURRENT_TRIP_EVENT = "visits_current_trip";
    public static final String VISITS_JUST_DRIVE_EVENT = "visits_just_drive";

    public static final String REPORTED_ACTIVITY_EVENT = "reported_activity";

    public static final String ARRIVED_EVENT = "arrived";

    /**
     * Each int is a string resource id resolved through the application's resources, except
     * notificationIconId, which is passed through as an id. Calling this again after the callback
     * has run fails the assertion with an AssertionFailedError.
     */
    public static void initialize(Application application,
                                  int developmentAppKeyId,
                                  int developmentAppSecretId,
                                  int productionAppKeyId,
                                  int productionAppSecretId,
                                  int fcmSenderId,
                                  int notificationIconId)
    {
        Assert.assertFalse(enabled);

        Resources resources = application.getApplicationContext().getResources();

        String developmentAppKey = resources.getString(developmentAppKeyId);
        String developmentAppSecret = resources.getString(developmentAppSecretId);
        String productionAppKey = resources.getString(productionAppKeyId);
        String productionAppSecret = resources.getString(productionAppSecretId);
        String fcmSenderIdString = resources.getString(fcmSenderId);

        // If either the development or the production app key is empty, takeOff is never called
        // and the wrapper stays disabled; the secrets are not checked.
        if (!developmentAppKey.isEmpty() && !productionAppKey.isEmpty())
        {
            AirshipConfigOptions airshipConfigOptions = new AirshipConfigOptions.Builder()
                    .setDevelopmentAppKey(developmentAppKey)
                    .setDevelopmentAppSecret(developmentAppSecret)
                    .setProductionAppKey(productionAppKey)
                    .setProductionAppSecret(productionAppSecret)
                    .setInProduction(true)
                    .setFcmSenderId(fcmSenderIdString)
                    .setDevelopmentLogLevel(Log.DEBUG)
                    .setProductionLogLevel(Log.ERROR)
                    .setNotificationIcon(notificationIconId)
                    .build();

            // The callback runs once the SDK is ready; because the flag is set only here, events
            // recorded earlier are dropped, not queued.
            UAirship.takeOff(application, airshipConfigOptions, airship -> {
                enabled = true;

                airship.getPushManager().setUserNotificationsEnabled(true);

                log.debug(String.format("Urban Airship device channel id: %s",
                        airship.getPushManager().getChannelId()));

                airship.getAnalytics().setEnabled(true);
            });
        }
    }

    /**
     * Case-insensitive substring test using the default locale, so "Homestead Lane" counts as
     * home.
     */
    private static boolean isHome(String placeName) {
        String name = placeName.toLowerCase();

        if (name.contains("home")) {
            return true;
        }

        return false;
    }

    /**
     * Matches "work", "job" or "office" anywhere in the lowercased name; for example, "Downtown
     * Office" counts as work.
     */
    private static boolean isWork(String placeName) {
        String name = placeName.toLowerCase();

        if (name.contains("work")) {
            return true;
        }

        if (name.contains("job")) {
            return true;
        }

        if (name.contains("office")) {
            return true;
        }

        return false;
    }

    public static void recordEvent(String eventName) {
        if (!enabled) {
            return;
        }

        CustomEvent event = new CustomEvent.Builder(eventName).build();
        UAirship.shared().getAnalytics().addEvent(event);
    }

    /**
     * localMedia slots 0, 1 and 2 are read as photo, video and audio, so the array needs at least
     * three entries; incident.severity must be non-null.
     */
    public static void recordReportedActivityEvent(Incident incident) {
        if (!enabled) {
            return;
        }

        CustomEvent event = new CustomEvent.Builder(REPORTED_ACTIVITY_EVENT)
                .addProperty("activity_type", incident.type)
                .addProperty("severity", incident.severity.toString())
                .addProperty("photo_included", incident.localMedia[0] != null)
                .addProperty("video_included", incident.localMedia[1] != null)
                .addProperty("audio_include", incident.localMedia[2] != null)
                .build();

        UAirship.shared().getAnalytics().addEvent(event);
    }

    /**
     * The overload is chosen at compile time by the argument's static type: a MyRoute sends
     * selected_route, while the KeyRoute overload below sends viewed_mkt_route. route.id must be
     * non-null.
     */
    public static void recordSelectedRouteEvent(MyRoute route) {
        if (!enabled) {
            return;
        }

        CustomEvent event = new CustomEvent.Builder(SELECTED_ROUTE_EVENT)
                .addProperty("route_name", route.name)
                .addProperty("route_id", route.id.intValue())
                .build();

        UAirship.shared().getAnalytics().addEvent(event);
    }

    public static void recordSelectedRouteEvent(KeyRoute route) {
        if (!enabled) {
            return;
        }

        CustomEvent event = new CustomEvent.Builder(VIEWED_MARKET_ROUTE_EVENT)
                .addProperty("route_name", route.name)
                .addProperty("route_id", route.id.intValue())
                .build();

        UAirship.shared().getAnalytics().addEvent(event);
    }

    /**
     * Sends saved_place with id, name, address and coordinates, then at most one of added_home or
     * added_work. Home is tested first, so "Home Office" yields only added_home. The name, id and
     * coordinates must be non-null.
     */
    public static void recordSavedPlaceEvent(Place place) {
        if (!enabled) {
            return;
        }

        CustomEvent event = new CustomEvent.Builder(SAVED_PLACE_EVENT)
                .addProperty("id", place.id.intValue())
                .addProperty("name", place.name)
                .addProperty("address", place.address)
                .addProperty("latitude", place.latitude.doubleValue())
                .addProperty("longitude", place.longitude.doubleValue())
                .build();

        UAirship.shared().getAnalytics().addEvent(event);

        if (isHome(place.name)) {
            recordEvent(ADDED_HOME_EVENT);
        } else if (isWork(place.name)) {
            recordEvent(ADDED_WORK_EVENT);
        }
    }

    public static void recordRouteAudioReportPlayedEvent(Route route) {
        if (!enabled) {
            return;
        }

        String eventName;
        // Unlike the overloads above, the market or custom choice here uses the runtime type; any
        // Route that is not a KeyRoute is reported as a custom route.
        if (route instanceof KeyRoute) {
            eventName = PLAYED_MARKET_ROUTE_REPORT_EVENT;
        } else {
            eventName = PLAYED_CUSTOM_ROUTE_REPORT_EVENT;
        }

        CustomEvent event = new CustomEvent.Builder(eventName)
                .addProperty("route_id", route.id.intValue())
                .build();

        UAirship.shared().getAnalytics().addEvent(event);
    }

    public static void recordAdClickEvent(String url) {
        if (!enabled) {
            return;
        }

        CustomEvent event = new CustomEvent.Builder(AD_CLICK_EVENT)
                .addProperty("url", url)
                .build();

        UAirship.shared().getAnalytics().addEvent(event);
    }

    /**
     * Returns null while the wrapper is disabled.
     */
    public static String getChannelId() {
        if (!enabled) {
            return null;
        }

        return UAirship.shared().getPushManager().getChannelId();
    }

    public static void recordLocation(Location location) {
        if (!enabled) {
            return;
        }

        UAirship.shared().getAnalytics().recordLocation(location);
    }

    /**
     * Each call opens, changes and applies its own tag editor on the push manager.
     */
    public static void addTag(String tag) {
        if (!enabled) {
            return;
        }

        UAirship.shared().getPushManager().editTags().addTag(tag).apply();
    }

    public static void removeTag(String tag) {
        if (!enabled) {
            return;
        }

        UAirship.shared().getPushManager().editTags().removeTag(tag).apply();
    }
}
