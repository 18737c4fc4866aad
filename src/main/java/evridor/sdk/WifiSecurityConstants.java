/*
 * Holds string constants only: four category names (cipher, key-management, authentication,
 * physical-layer) and value strings whose prefixes CIPHER_, KEY_, AUTH_ and STANDARD_ match those
 * categories, plus WPS_SETUP and DYNAMIC_WEP. Code reaches them by referencing or implementing the
 * interface.
 */
package evridor.sdk;

public interface WifiSecurityConstants {
    /**
     * Category names are lowercase and hyphenated, unlike the uppercase values.
     */
    public static final String CATEGORY_CIPHER = "cipher";

    public static final String CATEGORY_KEY_MANAGEMENT = "key-management";

    public static final String CATEGORY_AUTHENTICATION = "authentication";

    public static final String CATEGORY_PHYSICAL_LAYER = "physical-layer";

    public static final String CIPHER_CCMP = "CCMP";

    public static final String CIPHER_TKIP = "TKIP";

    public static final String CIPHER_WEP104 = "WEP104";

    public static final String CIPHER_WEP140 = "WEP140";

    public static final String KEY_WPA_EAP = "WPA_EAP";

    public static final String KEY_WPA_PSK = "WPA_PSK";

    public static final String KEY_IEEE8021X = "IEEE8021X";

    public static final String AUTH_OPEN = "OPEN";

    public static final String AUTH_SHARED = "SHARED";

    public static final String AUTH_LEAP = "LEAP";

    public static final String AUTH_WEP = "WEP";

    /**
     * Same text as KEY_WPA_PSK, so equals() and a string switch cannot tell the two apart.
     */
    public static final String KEY_WPA_PSK_ALT = "WPA_PSK";

    public static final String KEY_WPA2_PSK = "WPA2_PSK";

    public static final String KEY_WPA_ENTERPRISE = "WPA_ENTERPRISE";

    public static final String KEY_WPA2_ENTERPRISE = "WPA2_ENTERPRISE";

    public static final String WPS_SETUP = "WPS";

    public static final String DYNAMIC_WEP = "DYNAMIC_WEP";

    public static final String STANDARD_80211B = "802.11b";

    public static final String STANDARD_80211A = "802.11a";

    public static final String STANDARD_80211G = "802.11g";

    public static final String STANDARD_80211N = "802.11n";
}
