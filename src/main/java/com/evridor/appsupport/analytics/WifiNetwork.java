/*
 * Wraps a single WifiAccessPoint2 built in whichever constructor is used, and forwards every
 * getter and setter to it. logWifi reads the wrapped object through getInternalWifiNetwork, so
 * setter calls made on a WifiNetwork after it is wrapped change that same object.
 */
package com.evridor.appsupport.analytics;

import java.util.Vector;

import evridor.sdk.PositionFix;
import evridor.sdk.WifiAccessPoint2;

public class WifiNetwork
{
  private WifiAccessPoint2 wifiNetwork;

  /**
   * The three constructors pass their arguments straight through in the same order to the matching
   * WifiAccessPoint2 constructor.
   */
  public WifiNetwork(String mac, int signalStrengthDBm, long timeDelta, String ssid, int frequencyMHz)
  {
    this.wifiNetwork = new WifiAccessPoint2(mac, signalStrengthDBm, timeDelta,  ssid, frequencyMHz);
  }

  public WifiNetwork(String mac, int frequencyMHz) {
    this.wifiNetwork = new WifiAccessPoint2(mac, frequencyMHz);
  }

  public WifiNetwork(String mac, int signalStrengthDBm, long timeDelta) {
    this.wifiNetwork = new WifiAccessPoint2(mac, signalStrengthDBm, timeDelta);
  }

  public Vector getCapabilities() {
    return this.wifiNetwork.getCapabilities();
  }

  public int getFrequency() {
    return this.wifiNetwork.getFrequency();
  }

  /**
   * Returns the wrapped instance itself, not a copy.
   */
  public WifiAccessPoint2 getInternalWifiNetwork() {
    return this.wifiNetwork;
  }

  public String getMACAddress() {
    return this.wifiNetwork.getMACAddress();
  }

  public String getSSID() {
    return this.wifiNetwork.getSSID();
  }

  public int getSignalStrength() {
    return this.wifiNetwork.getSignalStrength();
  }
  
  public long getTimeDelta() {
    return this.wifiNetwork.getTimeDelta();
  }
  
  public void setCapabilities(Vector capabilities) {
    this.wifiNetwork.setCapabilities(capabilities);
  }
  
  /**
   * Builds a new PositionFix on each call and replaces the stored one. The valid field is always
   * set to 131, whatever the inputs.
   */
  public void setLocation(double latitude, double longitude, int accuracy)
  {
    PositionFix location = new PositionFix();
    location.setLatitude(latitude);
    location.setLongitude(longitude);
    location.setAccuracy(accuracy);
    location.setValid(131);
    this.wifiNetwork.setLocation2(location);
  }
  
  public void setSignalStrength(int signalStrength)
  {
    this.wifiNetwork.setSignalStrength(signalStrength);
  }
  
  public void setTimeDelta(long timeDelta)
  {
    this.wifiNetwork.setTimeDelta(timeDelta);
  }
}
