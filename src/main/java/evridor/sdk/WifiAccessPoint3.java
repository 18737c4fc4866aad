package evridor.sdk;

import java.util.Vector;

/**
 * Read-only view of a Wi-Fi access point; no setters are declared.
 */
public interface WifiAccessPoint3 {
    /**
     * Gets the capabilities of this access point.
     * 
     * @return Vector
     */
    public Vector getCapabilities();

    public int getFrequency();

    public String getMACAddress();

    public String getSSID();

    public int getSignalStrength();

    public long getTimeDelta();
}
