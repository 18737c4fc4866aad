/*
 * A Wi-Fi monitor contract: the state codes, the known networks and scan results as untyped
 * Vectors, availability and enable checks, enabling and disabling, listener registration, and the
 * last-change and timestamp values.
 */
package evridor.sdk;

import java.util.Vector;

public interface WifiNetworkMonitor {
    /**
     * Distinct codes 0 to 4; test for equality with these names, since ENABLING (3) sorts above
     * ENABLED (2).
     */
    public static final int WIFI_STATE_DISABLED = 0;
    public static final int WIFI_STATE_DISABLING = 1;
    public static final int WIFI_STATE_ENABLED = 2;
    public static final int WIFI_STATE_ENABLING = 3;
    public static final int WIFI_STATE_UNKNOWN = 4;
    public Vector getWifiNetworks();
    public Vector getWifiScanResults();
    public boolean isWifiAvailable();
    public boolean isWifiEnabled();
    public void addWifiListener(LocationOptions lo);
    public boolean setWifiEnabled(boolean enable);
    public int getWifiState();
    public long getWifiLastChange();
    public long getWifiTimestamp();
}
