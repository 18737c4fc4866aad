/*
 * Describes one user-settings exchange: a version, a user name, a default flag, and two ordered
 * Vectors of Pair entries, one for values to set and one for values to read. Callers fill the
 * lists with addSetValue and addGetValue and read them back through the getters. The KEY and value
 * constants are plain strings meant for those pairs.
 */
package evridor.sdk;

import com.jalnetec.nb.data.Pair;

import java.util.Vector;

public class UserSettings
{
    public static final String KEY_PRIVACY = "privacy";
    public static final String KEY_PROBES_EULA = "probes_participation";
    public static final String KEY_MDN = "mdn";
    public static final String KEY_ACT_CODE = "fb:activation-code";
    public static final String KEY_ACT_CODE_URL = "fb:activation-code-url";
    public static final String KEY_HIDE_POI_ON_MAP = "hide-nav-map-pois";
    public static final String KEY_HIDE_POI_ON_MAP_TIMESTAMP = "hide-nav-map-pois-timestamp";
    public static final String PRIVACY_ALLOW = "allow";
    public static final String PRIVACY_DENY = "deny";
    public static final String PRIVACY_ASK = "ask";
    public static final String PROBES_EULA_ACCEPTED = "accepted";
    public static final String PROBES_EULA_DECLINED = "declined";
    public static final int VALUE_VERSION_1 = 1;
    private int version;
    private String user;
    private boolean defaultValue;
    private Vector setValues;
    private Vector getValues;

    public UserSettings()
    {
        // The version is 1 unless setVersion changes it.
        version = VALUE_VERSION_1;
        setValues = new Vector();
        getValues = new Vector();
    }

    public void addSetValue(Pair pair)
    {
        // Vector keeps insertion order and accepts duplicates, so adding the same key twice yields
        // two entries.
        setValues.addElement(pair);
    }

    public void addGetValue(Pair pair)
    {
        getValues.addElement(pair);
    }

    public Vector getGetValues()
    {
        // Returns the internal Vector itself, so a caller that changes it changes this object.
        return getValues;
    }

    public Vector getSetValues()
    {
        return setValues;
    }

    public String getUser()
    {
        return user;
    }

    public int getVersion()
    {
        return version;
    }

    public boolean isDefaultValue()
    {
        return defaultValue;
    }

    public void setDefaultValue(boolean isDefault)
    {
        // Only stored here; nothing in this class reads it except isDefaultValue.
        defaultValue = isDefault;
    }

    public void setUser(String userName)
    {
        user = userName;
    }

    public void setVersion(int newVersion)
    {
        version = newVersion;
    }
}
