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
    * Check if wireless scanner is scanning.
    * 
    * @return true if there is a scanning at the moment, false otherwise.
    */
   public boolean isScanning();

   /**
    * Returns last scan time.
    * 
    * @return last scan time.
    */
   public long getLastScanTime();

   /**
    * Returns Wi-Fi scan results or null.
    * 
    * @return Wi-Fi scan results or null.
    */
   public Vector getScanResults();

   /**
    * Registers scan listener.
    * 
    * @param aListener
    *           scan listener to register.
    */
   public void setScanListener(
      CompletionCallback aListener);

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
