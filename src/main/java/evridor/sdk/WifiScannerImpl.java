/*
 * Implements WifiScanner on Android's WifiManager and converts platform scan results into
 * WifiAccessPoint3 entries that carry name-value capability lists. The constructor registers this
 * object as a receiver for scan-results broadcasts. Each broadcast stamps scanTimestamp and, when
 * a listener is set, pushes freshly fetched results to it. On emulator builds (Build.PRODUCT "sdk"
 * or "google_sdk"), wifi reports as enabled with state 2, and results come from a fixed fake list.
 * The receiver stays registered with the stored context until destroy or finalize unregisters it.
 */
package evridor.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Build;

import java.util.List;
import java.util.Vector;

public class WifiScannerImpl extends BroadcastReceiver implements WifiScanner {

    private WifiManager wifiManager;
    private LocationOptions listener = null;
    private Context context = null;
    private long scanTimestamp = 0;
    /**
     * Set only in the constructor. When it is true, the enabled check, the state, the timestamp
     * and the result queries bypass wifiManager.
     */
    private boolean emulated = false;


    @Override
	public boolean isWifiEnabled() {
        if( emulated )
            return true;

        if( wifiManager != null )
            return wifiManager.isWifiEnabled();

        return false;
	}

    /**
     * Update the scan timestamp and return its current value
     * @return the updated timestamp value
     */
    @Override
    public long updateScanTimestamp() {
        // Outside emulation the timestamp only advances in onReceive, so this returns the time of
        // the last scan broadcast, or 0 if none has arrived.
        if( emulated )
            scanTimestamp = System.currentTimeMillis();
        return scanTimestamp;
    }

    @Override
	public Vector<WifiAccessPoint3> getScanResults() {

        if( emulated )
            return fakeScanResults();

        if( wifiManager != null )
            return toScanResults( wifiManager.getScanResults() );

        return null;
    }

	@Override
	public boolean startScan() {

        // Emulation does not apply here. A scan starts only when the manager exists and reports
        // wifi as enabled.
        if( wifiManager != null && wifiManager.isWifiEnabled() )
            return wifiManager.startScan();

        return false;
    }

    /**
     * Builds a new Vector of seven fixed entries on each call, so one caller's changes never reach
     * another.
     */
    private   Vector<WifiAccessPoint3> fakeScanResults() {
        Vector <WifiAccessPoint3> results = new Vector<WifiAccessPoint3>();
        results.add(new WifiNetworkInfo("00:13:5f:55:95:21", -61, 0, "fake wifi 1", -1111));
        results.add(new WifiNetworkInfo("00:13:5f:55:95:20", -62, 0, "fake wifi 2", -2222));
        results.add(new WifiNetworkInfo("00:13:5f:55:95:21", -63, 0, "fake wifi 3", -3333));
        results.add(new WifiNetworkInfo("00:21:55:ac:6b:61", -64, 0, "fake wifi 4", -4444));
        results.add(new WifiNetworkInfo("00:21:55:ac:6b:60", -65, 0, "fake wifi 5", -5555));
        
		results.add( new WifiNetworkInfo( "00:13:5f:55:9c:d0", -62, 0, "fake wifi 6", -2222 ) );
		results.add( new WifiNetworkInfo( "00:11:50:2f:3b:68", -62, 0, "fake wifi 7", -2222 ) );

		return results;
    }
    
    private void addCapability( Vector<NameValuePair> nvps, String name, String value )
    {
    	// A null vector is ignored rather than raising an exception.
    	if( nvps != null )
    		nvps.addElement(new com.jalnetec.nb.data.Pair(name, value));
    }

    @SuppressWarnings("deprecation")
	private Vector<WifiAccessPoint3> toScanResults(List<ScanResult> results) {

        // Null or empty platform results give an empty Vector, never null. Only a missing manager
        // makes the callers return null.
        if( results == null || results.isEmpty() ) {
            return new Vector<WifiAccessPoint3>();
        }

        // Convert the scan results to the shared WifiAccessPoint3 class
        Vector<WifiAccessPoint3> converted = new Vector<WifiAccessPoint3>();

        for (ScanResult result : results) {
            // Skip ad-hoc networks
            String caps = result.capabilities;
            if( caps.contains("[IBSS]") )
                continue;

            // The BSSID, level, SSID and frequency pass straight from the ScanResult, and the
            // third argument is fixed at 0.
            WifiNetworkInfo info = new WifiNetworkInfo(result.BSSID, result.level, 0,
                    result.SSID, result.frequency);

            // Put the capabilities in a nice form
            Vector<NameValuePair> capabilities = new Vector<NameValuePair>();

            // An empty capability string is recorded as authentication OPEN. Otherwise each
            // matching substring adds its own entry, so "[WPA-PSK-CCMP][WPA2-PSK-CCMP]" yields
            // authentication WPA_PSK and WPA2_PSK plus cipher CCMP.
            if( caps.length() == 0 ) {
                addCapability(capabilities, "authentication", "OPEN");
                info.setCapabilities( capabilities );
            } else {
                if ( caps.contains ( "WEP" ) ) addCapability( capabilities, "authentication", "WEP" );
                if ( caps.contains ( "WPA-EAP" ) ) addCapability( capabilities, "authentication", "WPA_ENTERPRISE" );
                if ( caps.contains ( "WPA2-EAP" ) ) addCapability( capabilities, "authentication", "WPA2_ENTERPRISE" );
                if ( caps.contains ( "WPA-PSK" ) ) addCapability( capabilities, "authentication", "WPA_PSK" );
                if ( caps.contains ( "WPA2-PSK" ) ) addCapability( capabilities, "authentication", "WPA2_PSK" );

                if ( caps.contains ( "CCMP" ) ) addCapability( capabilities, "cipher", "CCMP" );
                if ( caps.contains ( "TKIP" ) ) addCapability( capabilities, "cipher", "TKIP" );
            }

            info.setCapabilities( capabilities );
            converted.add(info);
        }

        return converted;
    }

    @Override
    public long getScanTimestamp() {
        return scanTimestamp;
    }

    @Override
    public Vector<WifiAccessPoint3> fetchScanResults() {

        if( emulated )
            return fakeScanResults();

        if( wifiManager != null )
            return toScanResults( wifiManager.getScanResults() );
        
        return null;
    }

    /**
     * Constructor
     * @param context the Context the wifiscanner to act in
     */
    public WifiScannerImpl(Context context) {
    	
    // Any exception during setup is swallowed, which can leave wifiManager or context null. In
    // that case the other methods fall back to their null-manager results and destroy skips
    // unregistering.
    try{
    	// Check if we're using emulation
    	if ("google_sdk".equals(Build.PRODUCT) || "sdk".equals(Build.PRODUCT) )
            emulated = true;

        this.context = context;
        this.wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);

        IntentFilter ifilter = new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        // From this point the context holds this receiver until destroy or finalize unregisters
        // it.
        context.registerReceiver(this, ifilter);
         } catch (Exception e)
   {
    }
    }

    @Override
    public void setListener(LocationOptions listener) {
        this.listener = listener;
    }

    @Override
    public boolean setWifiEnabled(boolean enabled) {
        if( wifiManager != null )
            return wifiManager.setWifiEnabled(enabled);
        else
            return false;
    }

    /**
     * Unregisters the receiver registered in the constructor. The context holds the receiver
     * while it is registered, so finalize cannot run before this.
     */
    public void destroy() {
        if( context != null )
            context.unregisterReceiver(this);
        // Clearing context turns any later destroy call into a no-op.
        context = null;
    }

    @Override
    protected void finalize() {
        // Unregisters the receiver registered in the constructor, only when the context was
        // stored and destroy has not unregistered it already.
        if( context != null )
            context.unregisterReceiver(this);
    }

    /**
     * Returns the wifi state as defined by LTK
     * (0 disabled, 1 disabling, 2 enabled, 3 enabling, 4 unknown).
     */
    @Override
    public int getWifiState() {
        int result;

        if( emulated )
            return 2;

        if( wifiManager != null ) {
            // Any platform state not listed, such as WIFI_STATE_UNKNOWN, maps to 4, as does a
            // missing manager.
            switch(wifiManager.getWifiState()) {
                case WifiManager.WIFI_STATE_DISABLED:
                    result = 0;
                    break;
                case WifiManager.WIFI_STATE_ENABLED:
                    result = 2;
                    break;
                case WifiManager.WIFI_STATE_ENABLING:
                    result = 3;
                    break;
                case WifiManager.WIFI_STATE_DISABLING:
                    result = 1;
                    break;
                default:
                    result = 4;
            }
        } else
            result = 4;

        return result;
    }


    @Override
    public void onReceive(Context arg0, Intent arg1) {
        // The timestamp is updated for every broadcast, even when no listener is set and nothing
        // is delivered.
        scanTimestamp = System.currentTimeMillis();
        if( listener != null && wifiManager != null ) {
            // In emulation the listener receives the fake list rather than the real results.
            Vector<WifiAccessPoint3> results = fetchScanResults();
            listener.onItems(results);
        }
    }
}
