package com.evridor.common.internal;

import java.io.InputStream;
import java.util.Hashtable;

import evridor.sdk.SdkConfig;

/**
 * The server settings and device identity of an LTK context: the identity fields are kept in an
 * SdkConfig (what the transport reads), the other settings by name. Setting n is enabled when bit n
 * of the flags is set (DeviceInfoProvider passes SdkConfig.DEFAULT_FLAG, 0) or the SDK's own settings in
 * com.evridor.common.internal.SdkConfig turn it on: ENABLE_ANALYTICS analytics (14) with its engine as the tracker
 * (53, the one tracker the public user-action events reach), and the switches of LTKContext.setTrafficProbes and
 * setWifiProbes the GPS (15) and Wi-Fi (25) probes; its name is the value put under "n".
 */
public class ServiceConfig implements ConfigStore {
    /** Key under which the native context handle is put. */
    public static final String NATIVE_CONTEXT_KEY = "native_context";

    private final SdkConfig config = new SdkConfig();
    private final Hashtable<String, Object> values = new Hashtable<String, Object>();
    private final long flags;

    public ServiceConfig(long flags) {
        this.flags = flags;
        // Settings the 2D map reads by number and no caller can set: one tile download thread per RequestQueue (33),
        // and no map access token (26: nothing appended to secure tile URLs; MapInfoStore saves it at destroy).
        values.put("33", "1");
        values.put("26", "");
    }

    public SdkConfig getCache() {
        return config;
    }

    /** The template table the transport starts from. */
    public InputStream openStream() {
        return ResourceLoader.openResource(0);
    }

    public String getUrl(Object id) {
        return (String) values.get(String.valueOf(id));
    }

    public String getPath(Object id) {
        return (String) values.get(String.valueOf(id));
    }

    public String getString(Object id) {
        return (String) values.get(String.valueOf(id));
    }

    public long getNativeContext() {
        Object handle = values.get(NATIVE_CONTEXT_KEY);
        return handle == null ? 0 : ((Long) handle).longValue();
    }

    public boolean isEnabled(int index) {
        long sdk = (com.evridor.common.internal.SdkConfig.ENABLE_ANALYTICS ? 1L << 14 | 1L << 53 : 0)
                | (com.evridor.common.internal.SdkConfig.useDefaultServer ? 1L << 15 : 0)
                | (com.evridor.common.internal.SdkConfig.ALLOW_RETRY ? 1L << 25 : 0);
        return index >= 0 && index < 64 && ((flags | sdk) & (1L << index)) != 0;
    }

    public String getName(int index) {
        Object value = values.get(String.valueOf(index));
        return value == null ? null : value.toString();
    }

    public void put(String key, Object value) {
        values.put(key, value);
    }

    public Object get(String key) {
        return values.get(key);
    }

    public void setUserIdentifier(String mdn) {
        if (mdn != null) {
            config.setMdn(mdn);
        }
    }

    public void setDevice(String device) {
        config.setDevice(device);
    }

    public void setCarrier(String carrier) {
        config.setCarrier(carrier);
    }

    public void setAppName(String name) {
        config.setPlatformName(name);
    }

    public void setAuthToken(String token) {
        config.setAuthenticationToken(token);
    }

    public void setServerHost(String host) {
        config.setHostName(host);
    }

    public void setDeviceUniqueId(String id) {
        config.setDeviceUniqueId(id);
    }

    public void setMin(String min) {
        config.setMinVersion(min);
    }

    public void setFirmwareVersion(String version) {
        config.setFirmwareVersionValue(version);
    }

    public void setAdsAppId(String id) {
        config.setAdsAppId(id);
    }

    public void setOsVersion(String version) {
        config.setProperty("os_version", version);
    }

    public void setProductName(String name) {
        config.setProperty("product_name", name);
    }

    public void setBuildId(String id) {
        config.setProperty("build_id", id);
    }

    /** The screen the server sizes its replies for. */
    public void setRetryPolicy(int width, int height, int density) {
        config.setProperty("screen_width", String.valueOf(width));
        config.setProperty("screen_height", String.valueOf(height));
        config.setProperty("screen_density", String.valueOf(density));
    }
}
