package evridor.sdk;

import java.util.Vector;

/**
 * Interface for scanning Wi-Fi, as WifiScanService implements it (WifiScanner names
 * WifiScannerImpl's methods).
 */
public interface WifiScanner2
{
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
    * Returns current state of Wi-Fi, one of the WifiScanner.WIFI_STATE_ codes.
    * 
    * @return current state of Wi-Fi.
    */
   public int getWifiState();
}
