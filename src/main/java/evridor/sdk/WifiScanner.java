package evridor.sdk;

import java.util.Vector;

/**
 * Interface for scanning Wi-Fi.
 * 
 * 
 */
public interface WifiScanner
{
   /**
    * Marks undefined state of Wi-Fi.
    */
   public static final int WIFI_STATE_UNKNOWN = 0x04;

   /**
    * Marks disabled state of Wi-Fi.
    */
   public static final int WIFI_STATE_DISABLED = 0x00;

   /**
    * Marks disabling state of Wi-Fi.
    */
   public static final int WIFI_STATE_DISABLING = 0x01;

   /**
    * Marks enabled state of Wi-Fi.
    */
   public static final int WIFI_STATE_ENABLED = 0x02;

   /**
    * Marks enabling state of Wi-Fi.
    */
   public static final int WIFI_STATE_ENABLING = 0x03;

   /**
    * Requests a scan.
    * 
    * @return true if the scan was started, false otherwise.
    */
   public boolean startScan();

   /**
    * Returns the time of the last scan results.
    * 
    * @return last scan time.
    */
   public long getScanTimestamp();

   /**
    * Returns the time of the last scan results, updating it first where results are made up.
    * 
    * @return last scan time.
    */
   public long updateScanTimestamp();

   /**
    * Returns Wi-Fi scan results or null.
    * 
    * @return Wi-Fi scan results or null.
    */
   public Vector getScanResults();

   /**
    * Reads the scan results anew, or null.
    * 
    * @return Wi-Fi scan results or null.
    */
   public Vector fetchScanResults();

   /**
    * Registers the listener that receives the results of each scan.
    * 
    * @param aListener
    *           scan listener to register.
    */
   public void setListener(
      LocationOptions aListener);

   /**
    * Check if Wi-Fi is enabled.
    * 
    * @return true if Wi-Fi is enabled.
    */
   public boolean isWifiEnabled();

   /**
    * Changes state of Wi-Fi.
    * 
    * @param aEnabled
    *           <code>boolean</code> representing new Wi-Fi state - true means
    *           enabled, false - disabled.
    * @return true if operation succeeded, false otherwise.
    */
   public boolean setWifiEnabled(
      boolean aEnabled);

   /**
    * Returns current state of Wi-Fi.
    * 
    * @return current state of Wi-Fi.
    * @see #WIFI_STATE_DISABLED
    * @see #WIFI_STATE_DISABLING
    * @see #WIFI_STATE_ENABLED
    * @see #WIFI_STATE_ENABLING
    * @see #WIFI_STATE_UNKNOWN
    */
   public int getWifiState();
}
