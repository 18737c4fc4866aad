/*
 * Holds the values of one Wi-Fi access point in plain settable fields; nothing is validated or
 * computed.
 */
package evridor.sdk;

import java.util.Vector;

/**
 * Information about a Wi-Fi access point.
 */
public class WifiAccessPoint {
	private String ssid;
	private String macAddress;
	/**
	 * Frequency and signal level read 0, and capabilities null, until they are set.
	 */
	private int frequency = 0;
	private int signalLevel = 0;
	private Vector capabilities = null;

	public int getSignalLevel() {
		return signalLevel;
	}

	public void setMacAddress(String macAddress) {
		this.macAddress = macAddress;
	}

	/**
	 * Returns the stored Vector itself, so changes a caller makes to it show up here.
	 */
	public Vector getCapabilities() {
		return capabilities;
	}

	public int getFrequency() {
		return frequency;
	}

	public String getMacAddress() {
		return macAddress;
	}

	public String getSSID() {
		return ssid;
	}

	public void setFrequency(int frequency) {
		this.frequency = frequency;
	}

	public void setSignalLevel(int signalLevel) {
		this.signalLevel = signalLevel;
	}

	public void setSSID(String ssid) {
		this.ssid = ssid;
	}

	public void setCapabilities(Vector capabilities) {
		this.capabilities = capabilities;
	}

}
