/*
 * Typed getters and setters over the app's default SharedPreferences, fetched once in afterInject,
 * which must run before any other method. Each getter gives a default when its key is missing, and
 * setters write with apply. Change listeners pass straight through, and
 * PreferenceListenerFilterAdapter limits a listener to chosen keys.
 */
package com.jallatro.trafficcarma.util;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BiConsumer;

/**
 * The user's settings, in the default shared preferences that the settings screen writes. The
 * keys are those of res/xml/settings.xml. Ids of -1 and zoom -1 mean none.
 */
@EBean(scope = EBean.Scope.Singleton)
public class ApplicationPreferences {
    /** How long diagnostic mode stays on once switched on. */
    static final long DIAGNOSTICS_DURATION = TimeUnit.HOURS.toMillis(24);
    /**
     * Returned by getDSRCIntersectionThreshold when the key has never been stored.
     */
    static final int DEFAULT_DSRC_INTERSECTION_THRESHOLD = 50;

    /**
     * The public keys can be passed to PreferenceListenerFilterAdapter from outside the package;
     * the package-private keys below are used only by this class and its package.
     */
    public final String PREF_IN_DIAGNOSTIC_MODE = "in_diagnostic_mode";
    public final String PREF_DIAGNOSTICS_EXPIRATION = "diagnostics_expiration";
    public final String PREF_HIDE_TIPS = "hide_tips";
    public final String PREF_HIDE_SYSTEM_ALERTS = "hide_system_alerts";
    public final String CONNECTIVITY = "connectivity";
    public final String TIMS_GEOMETRY = "tims_geometry";
    public final String DSRC_OVERLAY = "dsrc_overlay";
    public final String INCIDENT_CONSTRUCTION_FILTER = "incident_construction_filter";
    final String DSRC_SIGNAL_ID = "dsrc_signal_id";
    final String DSRC_INTERSECTION_THRESHOLD = "dsrc_intersection_threshold";
    final String RECORD_GPX_AND_LOGS = "record_gpx_logs";
    final String VERSION = "version";
    final String DEFAULT_MARKET_ID = "default_market_id";
    final String MARKET_ID_OVERRIDE = "market_id_override";
    final String DRIVING_MAP_ZOOM = "driving_map_zoom";

    @RootContext
    protected Context context;

    /**
     * Set in afterInject, and null before it runs.
     */
    private SharedPreferences sharedPreferences;

    @AfterInject
    protected void afterInject() {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public void registerOnSharedPreferenceChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        sharedPreferences.registerOnSharedPreferenceChangeListener(listener);
    }

    public void unregisterOnSharedPreferenceChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        sharedPreferences.unregisterOnSharedPreferenceChangeListener(listener);
    }

    public int getVersion() {
        // Returns -1 when no version has been stored.
        return sharedPreferences.getInt(VERSION, -1);
    }

    public void setVersion(int version) {
        sharedPreferences.edit().putInt(VERSION, version).apply();
    }

    public Integer getDefaultMarketId() {
        // Returns a boxed Integer that is never null: a missing key gives -1, and the setter
        // stores null as -1.
        return sharedPreferences.getInt(DEFAULT_MARKET_ID, -1);
    }

    public void setDefaultMarketId(Integer marketId) {
        sharedPreferences.edit().putInt(DEFAULT_MARKET_ID, marketId == null ? -1 : marketId).apply();
    }

    public Integer getMarketIdOverride() {
        return sharedPreferences.getInt(MARKET_ID_OVERRIDE, -1);
    }

    public void setMarketIdOverride(Integer marketId) {
        // Like the default market id, null is stored as -1 and comes back as -1.
        sharedPreferences.edit().putInt(MARKET_ID_OVERRIDE, marketId == null ? -1 : marketId).apply();
    }

    public float getDrivingMapZoom() {
        // Returns -1 when no zoom has been stored.
        return sharedPreferences.getFloat(DRIVING_MAP_ZOOM, -1);
    }

    public void setDrivingMapZoom(float zoom) {
        sharedPreferences.edit().putFloat(DRIVING_MAP_ZOOM, zoom).apply();
    }

    /** Meters around an intersection within which its lanes count; Settings' seek bar stores it as a number. */
    public int getDSRCIntersectionThreshold() {
        return sharedPreferences.getInt(DSRC_INTERSECTION_THRESHOLD, DEFAULT_DSRC_INTERSECTION_THRESHOLD);
    }

    public boolean getIncidentConstructionFilter() {
        return sharedPreferences.getBoolean(INCIDENT_CONSTRUCTION_FILTER, false);
    }

    public void setIncidentConstructionFilter(boolean filter) {
        sharedPreferences.edit().putBoolean(INCIDENT_CONSTRUCTION_FILTER, filter).apply();
    }

    public boolean getHideTips() {
        return sharedPreferences.getBoolean(PREF_HIDE_TIPS, false);
    }

    /**
     * isInDiagnosticMode returns this same value.
     */
    public boolean inDiagnosticMode() {
        return sharedPreferences.getBoolean(PREF_IN_DIAGNOSTIC_MODE, false);
    }

    public boolean isInDiagnosticMode() {
        return inDiagnosticMode();
    }

    /**
     * Switching on also sets when diagnostic mode ends (DIAGNOSTICS_DURATION from now).
     */
    public void setInDiagnosticMode(boolean inDiagnosticMode) {
        // Both values go out in one apply. For example, switching on at time T stores an
        // expiration of T + 86,400,000 ms. Switching off leaves any expiration in place;
        // removeDiagnosticsExpiration deletes it.
        SharedPreferences.Editor editor = sharedPreferences.edit().putBoolean(PREF_IN_DIAGNOSTIC_MODE, inDiagnosticMode);
        if (inDiagnosticMode) {
            editor.putLong(PREF_DIAGNOSTICS_EXPIRATION, System.currentTimeMillis() + DIAGNOSTICS_DURATION);
        }
        editor.apply();
    }

    public boolean inDiagnosticsConnectivity() {
        return sharedPreferences.getBoolean(CONNECTIVITY, false);
    }

    public long getDiagnosticsExpiration() {
        // Returns 0 when no expiration is stored.
        return sharedPreferences.getLong(PREF_DIAGNOSTICS_EXPIRATION, 0);
    }

    public void removeDiagnosticsExpiration() {
        sharedPreferences.edit().remove(PREF_DIAGNOSTICS_EXPIRATION).apply();
    }

    public boolean systemAlertsEnabled() {
        // This is the inverse of the hide setting, so alerts are enabled when that key is missing.
        return !sharedPreferences.getBoolean(PREF_HIDE_SYSTEM_ALERTS, false);
    }

    public boolean recordGPXAndLogs() {
        return sharedPreferences.getBoolean(RECORD_GPX_AND_LOGS, false);
    }

    public boolean showDSRCOverlay() {
        return sharedPreferences.getBoolean(DSRC_OVERLAY, false);
    }

    public boolean showDSRCSignalID() {
        return sharedPreferences.getBoolean(DSRC_SIGNAL_ID, false);
    }

    public boolean showTIMSGeometry() {
        return sharedPreferences.getBoolean(TIMS_GEOMETRY, false);
    }

    /**
     * Passes on only the changes of the given keys.
     */
    public static class PreferenceListenerFilterAdapter implements SharedPreferences.OnSharedPreferenceChangeListener {
        private final BiConsumer<SharedPreferences, String> consumer;
        private final List<String> keys;

        public PreferenceListenerFilterAdapter(BiConsumer<SharedPreferences, String> consumer, String... keys) {
            this.consumer = consumer;
            // Keys are kept in the order given and matched with equals, so a duplicate key has no
            // extra effect.
            this.keys = Arrays.asList(keys);
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            // Changes to keys outside the list are dropped without calling the consumer.
            if (keys.contains(key)) {
                consumer.accept(sharedPreferences, key);
            }
        }
    }
}
