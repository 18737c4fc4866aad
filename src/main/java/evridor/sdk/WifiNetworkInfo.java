/*
 * Value holder for one scanned access point that implements WifiAccessPoint3. Fields a constructor
 * does not set keep their defaults: frequency -1, timeDelta -1, ssid empty, signalStrength 0 and
 * capabilities null. Only timeDelta and capabilities can change afterwards, through their setters.
 */
package evridor.sdk;

import java.util.Vector;

public class WifiNetworkInfo implements WifiAccessPoint3 {

	private int frequency = -1;
	private long timeDelta = -1;
	private String ssid = "";
	private Vector<NameValuePair> capabilities = null;
	private int signalStrength = 0;
	private String macAddress;
	
	/**
	 * This is the only constructor that sets ssid and frequency. Capabilities still start out
	 * null.
	 */
	public WifiNetworkInfo(String macAddr, int sig, long timeDelta, String ssid, int freq) {
		signalStrength = sig;
		macAddress = macAddr;
		this.timeDelta = timeDelta;
		this.ssid = ssid;
		frequency = freq;
	}
	
	public WifiNetworkInfo(String macAddress, int signalStrength) {
		this.signalStrength = signalStrength;
		this.macAddress = macAddress;
	}
	
	public WifiNetworkInfo(String macAddress, int signalStrength, long timeDelta) {
		this.signalStrength = signalStrength;
		this.macAddress = macAddress;
		this.timeDelta = timeDelta;
	}

	@Override
	public Vector<NameValuePair> getCapabilities() {
		return this.capabilities;
	}

	@Override
	public int getFrequency() {
		return frequency;
	}

	@Override
	public String getMACAddress() {
		return this.macAddress;
	}

	@Override
	public String getSSID() {
		return this.ssid;
	}

	@Override
	public int getSignalStrength() {
		return this.signalStrength;
	}

	@Override
	public long getTimeDelta() {
		return this.timeDelta;
	}

	public void setCapabilities(Vector<NameValuePair> capabilities) {
		this.capabilities = capabilities;
	}

	public void setTimeDelta(long timeDelta) {
		this.timeDelta = timeDelta;
	}


}
