package com.evridor.appsupport.profile;

import com.evridor.common.data.Pair;

import java.util.Vector;

import evridor.sdk.UserSettings;

/**
 * This class is used for setting profile parameters to be persisted and
 * for setting constraints for getting profile parameters.
 */
public class ProfileParameters implements IProfileParameters {
    public static final String KEY_MDN = "mdn";
    public final static String KEY_PRIVACY = "privacy";
    public static final String PRIVACY_ALLOW = "allow";
    public final static String PRIVACY_ASK = "ask";
    public final static String PRIVACY_DENY = "deny";
    /**
     * Key names keep their exact spelling, including the "fb:" prefix.
     */
    public static final String KEY_ACT_CODE = "fb:activation-code";
    public static final String KEY_ACT_CODE_URL = "fb:activation-code-url";

    // Flag to control whether or not navigation map should display POIs
    public static final String KEY_HIDE_POI_ON_MAP = "hide-nav-map-pois";
    /**
     * Used alongside KEY_HIDE_POI_ON_MAP.
     */
    public static final String KEY_HIDE_POI_ON_MAP_TIMESTAMP = "hide-nav-map-pois-timestamp";

    public static final String KEY_PROBES_EULA = "probes_participation";
    public final static String PROBES_EULA_ACCEPTED = "accepted";
    public final static String PROBES_EULA_DECLINED = "declined";

    /**
     * Version number for use with setVersion.
     */
    public static final int VALUE_VERSION_1 = 1;
    private UserSettings internalParams;

    public ProfileParameters() {
        internalParams = new UserSettings();
    }

    /**
     * Adds constraint for getting a parameter.
     * 
     * @param param
     *            Parameter key to get.
     */
    @Override
    public void addGetValue(Pair param) {
        // A null pair is ignored.
        if (param != null) {
            // The Pair must wrap a com.jalnetec.nb.data.Pair, otherwise the cast throws
            // ClassCastException.
            com.jalnetec.nb.data.Pair nbPair = (com.jalnetec.nb.data.Pair) param
                    .getInternalObject();
            internalParams.addGetValue(nbPair);
        }
    }

    @Override
    public void addSetValue(Pair param) {
        if (param != null) {
            com.jalnetec.nb.data.Pair nbPair = (com.jalnetec.nb.data.Pair) param
                    .getInternalObject();
            internalParams.addSetValue(nbPair);
        }
    }

    /**
     * @return The vector of constraints of the parameters to be got.
     */
    @Override
    public Vector getGetValues() {
        // When there are values, a new Vector of fresh Pair wrappers is returned on each call. A
        // null or empty Vector is returned as it comes from the settings.
        Vector getValues = internalParams.getGetValues();
        if (getValues != null && getValues.size() > 0) {
            Vector params = new Vector();
            for (int i = 0; i < getValues.size(); i++) {
                Pair pl = new Pair(getValues.get(i));
                params.add(pl);
            }
            getValues = params;
        }
        return getValues;
    }

    /**
     * Returns the settings object held here, so changes to it also change what this object
     * reports.
     */
    public UserSettings getInternalObject() {
        return internalParams;
    }

    @Override
    public Vector getSetValues() {
        // Same rule as getGetValues: values are wrapped in new Pair objects, while a null or empty
        // Vector is passed through as is.
        Vector values = internalParams.getSetValues();
        if (values != null && values.size() > 0) {
            Vector params = new Vector();
            for (int i = 0; i < values.size(); i++) {
                Pair pl = new Pair(values.get(i));
                params.add(pl);
            }
            values = params;
        }
        return values;
    }

    /**
     * @return The user as set by
     *         {@link #setUser(String)}.
     */
    @Override
    public String getUser() {
        return internalParams.getUser();
    }

    /**
     * @return The version number.
     */
    @Override
    public int getVersion() {
        return internalParams.getVersion();
    }

    @Override
    public boolean isDefaultValue() {
        return internalParams.isDefaultValue();
    }

    @Override
    public void setDefaultValue(boolean defaultValue) {
        internalParams.setDefaultValue(defaultValue);
    }

    /**
     * Sets the user associated with a request.
     * 
     * @param user
     *            The user name to associate with the settings in this object.
     */
    @Override
    public void setUser(String user) {
        internalParams.setUser(user);
    }

    /**
     * Sets the version number.
     * 
     * @param version
     *            The version number for this request.
     */
    @Override
    public void setVersion(int version) {
        internalParams.setVersion(version);
    }
}
