/*
 * Holds client configuration: identity strings, authentication data, service credentials and a
 * settings table preloaded with retry and timeout defaults. Most fields are plain getter and
 * setter pairs. The setters for token, device, locale and carrier reject null. isComplete checks
 * that a fixed set of fields is filled, and getUniqueHost derives a host string from the token and
 * the host name.
 */
package evridor.sdk;

import java.util.Hashtable;
import java.util.Vector;

public class SdkConfig {
    /**
     * Holds only credentials that passed AuthCredentials.isPresent, or null when none did; it
     * never holds an empty array.
     */
    private AuthCredentials[] validServices;

    private String authenticationToken;
    private String adsAppId;
    private String hostName;
    private boolean enabled;
    private String deviceUniqueId;
    private String pushMessageGuid;
    /**
     * Stored and returned as the same array, not copied, so later changes by the caller show
     * through.
     */
    private byte[] clientGuid;

    private String mdn;
    private String device;
    private String firmwareVersion;
    private String clientVersion;
    private String min;
    private String locale;
    private String platform;
    private String sdkVersion;
    private String deviceSerialNumber;
    private String carrier;
    private String countryCode;
    private Hashtable userProperties;

    /**
     * Units follow the suffix: milliseconds for _MS, seconds for _S. For example,
     * RETRY_INTERVAL_MS 10000 is 10 seconds.
     */
    public static final int RETRY_TIMES_DEFAULT = 3;
    public static final int RETRY_INTERVAL_MS = 10000;
    public static final int CONN_IDLE_TIMEOUT_S = 60;
    public static final int REQ_TIMEOUT_S = 30;
    public static final int CONNECTION_READ_TIMEOUT_MS = 10000;

    // Boolean constants
    private final static Boolean TRUE = new Boolean(true);
    private final static Boolean FALSE = new Boolean(false);
    private int bufferSize = 8128;

    /**
     * Shared by both property APIs. The constructor and setProperty store String values, while
     * setBooleanProperty stores Boolean ones. A key must therefore be read with the getter that
     * matches how it was written, or the cast throws ClassCastException.
     */
    private Hashtable settings = new Hashtable();

    public SdkConfig() {
        enabled = true;
        // Defaults are stored as decimal strings, for example retry_times as "3" and
        // retry_interval as "10000", and can be read through getProperty.
        settings.put("retry_times", String.valueOf(RETRY_TIMES_DEFAULT));
        settings.put("retry_interval", String.valueOf(RETRY_INTERVAL_MS));
        settings.put("conn_idle_timeout", String.valueOf(CONN_IDLE_TIMEOUT_S));
        settings.put("req_timeout", String.valueOf(REQ_TIMEOUT_S));
        settings.put("connection_read_timeout", String.valueOf(CONNECTION_READ_TIMEOUT_MS));
    }

    public String getAuthenticationToken() {
        return authenticationToken;
    }

    public String getPushMessageGuid() {
        return pushMessageGuid;
    }

    public String getDeviceUniqueId() {
        return deviceUniqueId;
    }

    public String getMinVersion() {
        return min;
    }

    public String getClientVersion() {
        return clientVersion;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public String getPlatform() {
        return platform;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public String getAdsAppId() {
        return adsAppId;
    }

    public void setClientGuid(byte[] bs) {
        clientGuid = bs;
    }

    public void setValidServices(AuthCredentials[] ac) {

        // Keeps the input order: [a, b, c] with only b present gives the one-element array [b]. A
        // null array throws NullPointerException at ac.length.
        Vector v = new Vector();

        for ( int index = 0; index < ac.length; index++ ) {
            if ( AuthCredentials.isPresent(ac[index]) ) {
                v.addElement(ac[index]);
            }
        }

        // An empty input, or one where every entry is absent, stores null, so callers of
        // getValidServices must handle null.
        if ( v.size() == 0 ) {
            validServices = null;
        }
        else {
            validServices = new AuthCredentials[v.size()];
            v.copyInto(validServices);
        }
    }

    public void setHostName(String hn) {
        hostName = hn;
    }

    public boolean getBooleanProperty(String name) {
        Boolean b = (Boolean) settings.get(name);

        // An unset key reads as false.
        return ((b != null) ? b.booleanValue() : false);
    }

    public void setEnabled(boolean isEnabled) {
        enabled = isEnabled;
    }

    public void setBufferSize(int bufferSize) {
        this.bufferSize = bufferSize;
    }

    /**
     * Kept by reference; isComplete returns false while this is null.
     */
    public void setUserProperties(Hashtable userProperties) {
        this.userProperties = userProperties;
    }

    /**
     * deviceId is an alias that reads and writes deviceSerialNumber.
     */
    public void setDeviceId(String deviceId) {
        setDeviceSerialNumber(deviceId);
    }

    public void setMdn(String mdn) {
        this.mdn = mdn;
    }

    public void setDeviceSerialNumber(String deviceSerialNumber) {
        this.deviceSerialNumber = deviceSerialNumber;
    }

    public void setBooleanProperty(String name, boolean value) {
        settings.put(name, value ? TRUE : FALSE);
    }

    public String getCarrier() {
        return carrier;
    }

    public byte[] getClientGuid() {
        return clientGuid;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getDevice() {
        return device;
    }

    public String getDeviceId() {
        return getDeviceSerialNumber();
    }

    public String getDeviceSerialNumber() {
        return deviceSerialNumber;
    }

    public String getHostName() {
        return hostName;
    }

    public String getLocale() {
        return locale;
    }

    public String getProperty(String key) {
        return (String) settings.get(key);
    }

    /**
     * Only null is rejected; an empty token is accepted.
     */
    public void setAuthenticationToken(String t) {
        if (t == null) {
            throw new IllegalArgumentException("authenticationToken is null");
        }
        authenticationToken = t;
    }

    /**
     * Unlike the other checked setters, this one also rejects the empty string.
     */
    public void setDevice(String d) {
        if (d == null) {
            throw new IllegalArgumentException("device is null");
        }
        else if (d.length() == 0) {
            throw new IllegalArgumentException("device is an empty string");
        }
        device = d;
    }

    public void setLocale(String l) {
        if (l == null) {
            throw new IllegalArgumentException("locale is null");
        }
        locale = l;
    }

    public int getBufferSize() {
        return bufferSize;
    }

    public void setMinVersion(String v) {
        min = v;
    }

    public void setClientVersion(String v) {
        clientVersion = v;
    }

    public void setFirmwareVersionValue(String v) {
        firmwareVersion = v;
    }

    public void setPlatformName(String p) {
        platform = p;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public String getMdn() {
        return mdn;
    }

    public Hashtable getUserProperties() {
        return userProperties;
    }

    /**
     * Requires only hostName, device, locale, carrier and userProperties to be non-null. The
     * authentication token, the versions and the ids are not checked.
     */
    public final boolean isComplete() {
        if (hostName == null) {
            return false;
        }
        if (device == null) {
            return false;
        }
        if (locale == null) {
            return false;
        }
        if (carrier == null) {
            return false;
        }
        if (userProperties == null) {
            return false;
        }
        return true;
    }

    public String getUniqueHost() {
        // Joins CryptoUtil.sha1Hex of the authentication token, a dot and the host name.
        return CryptoUtil.sha1Hex(getAuthenticationToken()) + "." + getHostName();
    }

    public AuthCredentials[] getValidServices() {
        return validServices;
    }

    public void setSdkVersion(String v) {
        sdkVersion = v;
    }

    public void setAdsAppId(String v) {
        adsAppId = v;
    }

    public void setCarrier(String c) {
        if (c == null) {
            throw new IllegalArgumentException("carrier is null");
        }
        carrier = c;
    }

    public void setCountryCode(String c) {
        countryCode = c;
    }

    public void setDeviceUniqueId(String d) {
        deviceUniqueId = d;
    }

    /**
     * Overwrites any value under the key, including a default or a Boolean stored by
     * setBooleanProperty.
     */
    public void setProperty(String key, String value) {
        settings.put(key, value);
    }

    public void setPushMessageGuid(String b) {
        pushMessageGuid = b;
    }

}
