/*
 * Passes cell, signal and Wi-Fi readings from the Android platform to native code through native
 * callbacks instead of return values. init must set the static context before construction;
 * otherwise the constructor returns early, the managers stay null, and the query methods fall back
 * to zeros, empty strings or no callback. The constructor registers a scan-result receiver and a
 * signal listener. The listener caches the latest GSM strength and CDMA dBm in fields that the GSM
 * and CDMA queries read later. A Wi-Fi scan request returns at once, and the results come back one
 * by one through ScanResultReceiver.
 */
package com.jalnetec.pal.android.ndk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import java.util.List;

public class PalRadio {
	/**
	 * Static, so every instance shares it; it is set only by init.
	 */
	private static Context appContext = null;

	private TelephonyManager telephonyManager = null;

	private WifiManager wifiManager = null;

	private ScanResultReceiver scanReceiver;

	/**
	 * Lets RadioGetAllWifiNetworksInfo register the receiver again after
	 * RadioCancelAllWifiNetworksInfo has unregistered it.
	 */
	private boolean scanReceiverRegistered = false;

	PhoneStateListener signalListener;

	/**
	 * Written by signalListener on each signal change and read by the query methods; stays 0 until
	 * the first callback.
	 */
	private int gsmSignalStrength = 0;

	private int cdmaDbm = 0;

	private Thread worker;

	public PalRadio() {

		// Without a context nothing is set up, so the later null checks on the managers skip every
		// platform read.
		if (null == appContext)
			return;
		// Get the GSM information.
		this.telephonyManager = (TelephonyManager) appContext
				.getSystemService(Context.TELEPHONY_SERVICE);
		this.wifiManager = (WifiManager) appContext
				.getSystemService(Context.WIFI_SERVICE);
		scanReceiver = new ScanResultReceiver();
		appContext.registerReceiver(scanReceiver, new IntentFilter(
				WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
		scanReceiverRegistered = true;
		final int LISTEN_FLAGS = PhoneStateListener.LISTEN_SIGNAL_STRENGTHS;

		// Overwrites both cached values on every change, whatever the phone type.
		signalListener = new PhoneStateListener() {
			public void onSignalStrengthsChanged(SignalStrength signalStrength) {
				gsmSignalStrength = signalStrength.getGsmSignalStrength();
				cdmaDbm = signalStrength.getCdmaDbm();

			}
		};

		if (this.telephonyManager != null) {
			this.telephonyManager.listen(signalListener, LISTEN_FLAGS);
		}
	}

	private native void nativeGSMNetworkInfoCallback(long mcc, long mnc,
			long lac, long cid, int gsmSignalStrength, long pCallbackObject,
			long pHandler);

	private native void nativeCDMANetworkInfoCallback(long sid, long nid,
			long bid, int cdmaDbm, long pCallbackObject, long pHandler);

	private native void nativeAllWifiNetworkInfoAddElement(String bssid,
			String ssid, boolean hadPassword, int frequency, int rssi,
			int index, int size);

	private native void nativeWifiNetworkInfoCallback(String mac, int rssi,
			long pCallbackObject, long pHandler);

	private native void nativeSystemModeCallback(int type,
			long pCallbackObject, long pHandler);

	/**
	 * Clears the flag so the next scan request registers the receiver again.
	 */
	public void RadioCancelAllWifiNetworksInfo() {
		if (appContext != null) {
			appContext.unregisterReceiver(scanReceiver);
			scanReceiverRegistered = false;
		}
	}

	/**
	 * Turns Wi-Fi on if needed and makes sure the receiver is registered before starting the scan,
	 * so the results broadcast is not missed.
	 */
	public void RadioGetAllWifiNetworksInfo() {
		if (this.wifiManager != null) {
			if (this.wifiManager.getWifiState() != WifiManager.WIFI_STATE_ENABLED) {
				this.wifiManager.setWifiEnabled(true);
			}
			if (!scanReceiverRegistered) {
				appContext.registerReceiver(scanReceiver, new IntentFilter(
						WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
				scanReceiverRegistered = true;
			}
			this.wifiManager.startScan();
		}
	}

	class ScanResultReceiver extends BroadcastReceiver {
		public void onReceive(Context c, Intent intent) {
			List<ScanResult> results = wifiManager.getScanResults();
			// Each result goes to native code with its index and the total count; three results
			// arrive as index 0, 1 and 2, each with size 3.
			for (int i = 0; i < results.size(); i++) {
				String bssid = results.get(i).BSSID;
				int frequency = results.get(i).frequency;
				String ssid = results.get(i).SSID;
				String capabilities = results.get(i).capabilities;

				// Marked as protected when capabilities mention WEP or WPA; "[WPA2-PSK-CCMP][ESS]"
				// gives true because it contains "WPA", and "[ESS]" gives false.
				boolean hadPassword = false;
				if (capabilities.contains("WEP")) {
					hadPassword = true;
				} else if (capabilities.contains("WPA")) {
					hadPassword = true;
				}
				int rssi = results.get(i).level;
				nativeAllWifiNetworkInfoAddElement(bssid, ssid, hadPassword,
						frequency, rssi, i, results.size());
			}
    	}
    }
  
    /**
     * MCC and MNC come from the resource configuration whatever the phone type, but LAC and CID
     * are read only on a GSM phone. Anything unavailable stays 0, and the native callback always
     * fires.
     */
    public void RadioGetGSMNetworkInfo(long pCallbackObject, long pHandler) { 

    	long mcc = 0, mnc = 0, lac = 0, cid = 0;
		if (appContext != null) {
			Configuration cfg = appContext.getResources().getConfiguration();
			if (cfg != null) {
				mcc = cfg.mcc;
				mnc = cfg.mnc;
			}
		}
		if (this.telephonyManager != null
				&& this.telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_GSM) {
			
			// The cast relies on the GSM phone-type check above.
			GsmCellLocation location = (GsmCellLocation) this.telephonyManager
					.getCellLocation();
			if (location != null) {
				cid = location.getCid();
				lac = location.getLac();
			}
		}
		nativeGSMNetworkInfoCallback(mcc, mnc, lac, cid, gsmSignalStrength,
				pCallbackObject, pHandler);

    }

	/**
	 * SID, NID and BID are read only on a CDMA phone and stay 0 otherwise; the cached cdmaDbm is
	 * passed either way.
	 */
	public void RadioGetCDMANetworkInfo(long pCallbackObject, long pHandler) {
		long sid = 0, nid = 0, bid = 0;

		if (this.telephonyManager != null
				&& this.telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA) {

			CdmaCellLocation location = (CdmaCellLocation) this.telephonyManager
					.getCellLocation();
			if (location != null) {
				sid = location.getSystemId();
				nid = location.getNetworkId();
				bid = location.getBaseStationId();
			}
		}

		nativeCDMANetworkInfoCallback(sid, nid, bid, this.cdmaDbm,
				pCallbackObject, pHandler);

	}

	/**
	 * Reports the current connection's MAC and RSSI, or "" and 0 when there is no manager or no
	 * connection info.
	 */
	public void RadioGetWifiNetworkInfo( long pCallbackObject, long pHandler ) {

		String mac = "";
		int rssi = 0;
		if (this.wifiManager != null) {
			if (this.wifiManager.getWifiState() != WifiManager.WIFI_STATE_ENABLED) {
				this.wifiManager.setWifiEnabled(true);
			}
			WifiInfo wifiInfo = this.wifiManager.getConnectionInfo();
			if (wifiInfo != null) {
				mac = wifiInfo.getMacAddress();
				rssi = wifiInfo.getRssi();
			}
		}

		nativeWifiNetworkInfoCallback(mac, rssi, pCallbackObject, pHandler);
  
	}

	/**
	 * Passes the raw TelephonyManager phone-type constant; with no telephony manager, no callback
	 * is made at all.
	 */
	public void RadioGetSystemMode(long pCallbackObject, long pHandler) {

		if (this.telephonyManager != null) {
			int mode = telephonyManager.getPhoneType();
			nativeSystemModeCallback(mode, pCallbackObject, pHandler);
		}
	}
    
	/**
	 * Must run before any PalRadio is constructed.
	 */
	public static void init(Context context) {
		appContext = context;
	}

	

}
