/*
 * Supplies three Vectors of readings: cell, Wi-Fi and sensor entries.
 */
package evridor.sdk;

import java.util.Vector;

public interface EntryProvider {
    public Vector getCellEntries();

    public Vector getWifiEntries();
  
    public Vector getSensorEntries();
}
