/*
 * Holds one Wi-Fi scan reading: an access point's MAC address and SSID, the signal strength passed
 * to SignalReading, and an optional time delta, frequency and capabilities.
 */
package evridor.sdk;

import java.util.Vector;

public class WifiAccessPoint2 extends SignalReading implements WifiAccessPoint3 {

    private String macAddress;
    /**
     * -1 stands for an unknown time delta or frequency when a shorter constructor is used; ssid
     * defaults to empty and capabilities to null until setCapabilities.
     */
    private long timeDelta = -1;
    private String ssid = "";
    private int frequency = -1;
    private Vector capabilities = null;

    public WifiAccessPoint2(String macAddress, int strength) {
        super(strength);
        this.macAddress = macAddress;
    }

    public WifiAccessPoint2(String macAddress, int strength, long timeDelta) {
        super(strength);
        this.macAddress = macAddress;
        this.timeDelta = timeDelta;
    }

    public WifiAccessPoint2(String macAddress, int strength, long timeDelta, String ssid,
            int frequency) {
        super(strength);
        this.macAddress = macAddress;
        this.timeDelta = timeDelta;
        this.ssid = ssid;
        this.frequency = frequency;
    }

    @Override
    public Vector getCapabilities() {
        return capabilities;
    }

    @Override
    public int getFrequency() {
        return frequency;
    }

    @Override
    public String getMACAddress() {
        return macAddress;
    }

    @Override
    public String getSSID() {
        return ssid;
    }

    @Override
    public long getTimeDelta() {
        return timeDelta;
    }

    public void setCapabilities(Vector capabilities) {
        this.capabilities = capabilities;
    }

    public void setTimeDelta(long timeDelta) {
        this.timeDelta = timeDelta;
    }
}
