// Stand-in for the native analytics library's Java wrapper (not served): the Wi-Fi probe policy the engine holds
// (the wifi-probes-config section of the server's analytics-config; these defaults until one is received).
package com.jalnetec.nb.analytics.internal.jni;

public class AnalyticsWifiConfig {
  long collectionInterval = 60, maxSpeed = 40, minimumDistanceDelta = 50, maxHorizontalUncertainty = 100;

  public long getCollection_interval() { return collectionInterval; }

  public long getMax_speed() { return maxSpeed; }

  public long getMinimum_distance_delta() { return minimumDistanceDelta; }

  public long getMax_horizontal_uncertainty() { return maxHorizontalUncertainty; }
}
