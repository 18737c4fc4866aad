/*
 * Connects Android's WifiManager to the WifiScanner2 interface and listens for scan-results
 * broadcasts. getInstance creates one shared instance, and its constructor registers that instance
 * for SCAN_RESULTS_AVAILABLE_ACTION. isScanning requests a scan. When the broadcast arrives,
 * onReceive records lastScanTime and calls the listener, and getScanResults then converts the
 * system's ScanResult list into WifiAccessPoint objects with capability pairs.
 */
package evridor.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import com.jalnetec.nb.data.Pair;

import java.util.List;
import java.util.Vector;

/**
 * Singleton receiver for scan-results broadcasts; it also implements WifiScanner2 over the system
 * WifiManager.
 */
public class WifiScanService extends BroadcastReceiver implements WifiScanner2{
	private Context context = null;
	private WifiManager wifiManager;
	private static WifiScanService instance = null;
	private long lastScanTime = 0;
	private CompletionCallback listener = null;

	/**
	 * Exceptions are swallowed. If the service lookup fails, wifiManager stays null and the
	 * methods fall back to null, false or state 4.
	 */
	WifiScanService(Context ctx) {
		try {
			context = ctx;
			wifiManager = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
			ctx.registerReceiver(this, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
		} catch (Exception e) {}
	}
	private void addPair(Vector<Pair> cab, String name, String val) {
		if (cab != null) {
			cab.addElement(new Pair(name, val));
		}
	}
	/**
	 * Skips entries whose capabilities contain [IBSS]. An empty capabilities string becomes a
	 * single authentication=OPEN pair; otherwise each matching flag adds its own pair, so several
	 * authentication pairs can appear. Example: [WPA2-PSK-CCMP][ESS] gives authentication=WPA2_PSK
	 * and cipher=CCMP, because WPA2-PSK does not contain WPA-PSK.
	 */
	private Vector<WifiAccessPoint> toNetworks(List<ScanResult> scanned) {
		Vector<WifiAccessPoint> rval = new Vector<WifiAccessPoint>();
		if (scanned != null && !scanned.isEmpty()) {
			for (ScanResult sr : scanned) {
				// filter IBSS Networks
				if (sr.capabilities.contains("[IBSS]")) {
					continue;
				}
				WifiAccessPoint network = new WifiAccessPoint();
				Vector<Pair> cab = new Vector<Pair>();
				network.setMacAddress(sr.BSSID);
				network.setSSID(sr.SSID);
				network.setFrequency(sr.frequency);
				network.setSignalLevel(sr.level);
				String capabilities = sr.capabilities;
				if (capabilities.length() == 0) {
					addPair(cab, "authentication", "OPEN");
					network.setCapabilities(cab);
				} else {
					if (capabilities.contains("WEP")) {
						addPair(cab, "authentication", "WEP");
					} 
					if (capabilities.contains("WPA-EAP")) {
					addPair(cab, "authentication", "WPA_ENTERPRISE");
					} 
					if (capabilities.contains("WPA2-EAP")) {
						addPair(cab, "authentication", "WPA2_ENTERPRISE");
					} 
					if (capabilities.contains("WPA-PSK")) {
						addPair(cab, "authentication", "WPA_PSK");
					} 
					if (capabilities.contains("WPA2-PSK")) {
						addPair(cab, "authentication", "WPA2_PSK");
					} 
					if (capabilities.contains("CCMP")) {
						addPair(cab, "cipher", "CCMP");
					} 
					if (capabilities.contains("TKIP")) {
						addPair(cab, "cipher", "TKIP");
					}
				}
				network.setCapabilities(cab);
				rval.add(network);
				
			}
		}
		return rval;
	}

	/**
	 * A null ctx returns null only while no instance exists. After that, the existing instance is
	 * returned, and a non-null ctx replaces the stored context that finalize uses to unregister.
	 * The receiver itself stays registered on the context passed first.
	 */
	public static WifiScanService getInstance(Context ctx) {
		if (instance == null) {
			if (ctx == null) {
				return null;
			}
			instance = new WifiScanService(ctx);
		} else {
			if (ctx != null) {
				instance.setContext(ctx);
			}
		}
		return instance;
	}

	@Override
	public long getLastScanTime() {
		return lastScanTime;
	}

	@Override
	public Vector<WifiAccessPoint> getScanResults() {
		if (wifiManager != null) {
			List<ScanResult> scanResults = wifiManager.getScanResults();
			return toNetworks(scanResults);
		}
		return null;
	}

	/**
	 * Starts a scan when Wi-Fi is enabled and returns the result of WifiManager.startScan. It
	 * returns false without scanning when Wi-Fi is off or wifiManager is null.
	 */
	@Override
	public boolean isScanning() {
		boolean onGoing = false;
		if (wifiManager != null && wifiManager.isWifiEnabled()) {
			onGoing = wifiManager.startScan();
		}
		return onGoing;
	}

	@Override
	public void setScanListener(CompletionCallback listener) {
		this.listener = listener;
	}

	@Override
	public boolean setWifiEnabled(boolean isEnabled) {
		boolean op = false;
		if (wifiManager != null ) {
			op = wifiManager.setWifiEnabled(isEnabled);
		}
		return op;
	}

	@Override
	protected void finalize() {
		if (context != null) {
			context.unregisterReceiver(this);
		}
	}

	@Override
	public int getWifiState() {
		// maps WifiManager states to the scanner's state codes; 4 when unknown
		int state = 4;
		if (wifiManager != null) {
			switch (wifiManager.getWifiState()) {
				case WifiManager.WIFI_STATE_DISABLING:
					state = 1;
					break;
				case WifiManager.WIFI_STATE_DISABLED:
					state = 0;
					break;
				case WifiManager.WIFI_STATE_ENABLING:
					state = 3;
					break;
				case WifiManager.WIFI_STATE_ENABLED:
					state = 2;
					break;
			}
		}
		return state;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// lastScanTime is in epoch milliseconds and stays 0 until the first broadcast arrives.
		lastScanTime = System.currentTimeMillis();
		if (listener != null) {
			listener.onComplete();
		}
	}

	public void setContext(Context ctx) {
		this.context = ctx;
	}
}
