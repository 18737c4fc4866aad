/*
 * Watches Android connectivity, reports changes to a single NetworkListener, and answers queries
 * about the current network type and the state of Wi-Fi or mobile data. getInstance creates one
 * instance lazily. Its constructor records whether mobile and Wi-Fi were connected and registers a
 * receiver for connectivity broadcasts. On each broadcast the receiver may log the event, then
 * rereads both states. It calls onNetworkAvailable only when neither network was connected before
 * and one is now, saves the new states, and then calls onNetworkChanged. destroy drops the
 * listener, unregisters the receiver and clears the instance.
 */
package evridor.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.jalnetec.pal.network.NetworkInfo2;
import com.jalnetec.pal.network.NetworkListener;
import com.jalnetec.pal.network.NetworkProvider;

/**
 * Class to register connectivity manager and handle the network status change.
 */
public class NetworkMonitor implements NetworkProvider{

    /**
     * Mobile subtype numbers matched in getNetworkType alongside the TelephonyManager constants. A
     * subtype with no matching case is reported as "mobile".
     */
    private static final int NETWORK_TYPE_IDEN = 11;
    private static final int NETWORK_TYPE_EVDO_B = 12;
    private static final int NETWORK_TYPE_LTE = 13;
    private static final int NETWORK_TYPE_EHRPD = 14;
    private static final int NETWORK_TYPE_HSPAP = 15;

	/**
	 * Broadcast action the receiver is registered for. It is the same string as
	 * ConnectivityManager.CONNECTIVITY_ACTION.
	 */
	private String connectivityAction = "android.net.conn.CONNECTIVITY_CHANGE";
	private Context context = null;
	private ConnectivityManager connectivityManager;
	/**
	 * Connection states from the previous check. They are compared with fresh ones to catch the
	 * moment some network becomes usable.
	 */
	private boolean wasMobileConnected;
	private boolean wasWifiConnected;
	private BroadcastReceiver receiver;
	private NetworkListener listener;
	/**
	 * Single shared monitor, created by getInstance and reset to null by destroy.
	 */
	private static NetworkMonitor instance;

	private NetworkMonitor(Context context) {
		this.context = context;
		// Get reference of the connectivity manager
		connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		// Get the initial network status of mobile and wifi. This will be used to detect
		// when network becomes available.
		NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		if (mobileInfo != null) {
			wasMobileConnected = mobileInfo.isConnected();
		} else {
			// No mobile or its not available
			wasMobileConnected = false;
		}
		NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (wifiInfo != null) {
			wasWifiConnected = wifiInfo.isConnected();
		} else {
			// No wifi or its not available
			wasWifiConnected = false;
		}

		// Register the network state change broadcast receiver
		receiver = new BroadcastReceiver() {

            // Runs for every connectivity broadcast. The logging block only runs when network
            // logging is on and is separate from the state tracking below it.
            @Override
            public void onReceive(Context context, Intent intent) {
                if (LogFlags.networkEnabled) {
                    ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo info = cm.getActiveNetworkInfo();
                    if (info == null) {
                        // When there is no active network, this falls back to the NetworkInfo
                        // carried in the broadcast extra. If that is also null, the event is
                        // logged as no coverage.
                        info = (NetworkInfo) intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
                    }
                    if (info == null) {
                        NavLogger.logNetEventPair("StatusChanged", "There is no network coverage.", "AndroidConnectivityManager.java", 55);
                    } else {
                        String type = info.getTypeName();
                        String subtype = info.getSubtypeName();
                        String state = info.getState().name();
                        // Builds a message such as "WIFI, state is CONNECTED." or, when a subtype
                        // is present, "MOBILE, LTE, state is CONNECTED.".
                        StringBuilder eventMsg = new StringBuilder(64);
                        eventMsg.append(type).append(", ");
                        if (subtype != null && subtype.length() != 0) {
                            eventMsg.append(subtype).append(", ");
                        }
                        eventMsg.append("state is ").append(state).append(".");
                        NavLogger.logNetEventPair("StatusChanged", eventMsg.toString(), "AndroidConnectivityManager.java", 70);
                    }
                }

                // Uses the manager obtained in the constructor rather than the one fetched for
                // logging; both are the connectivity service.
                ConnectivityManager manager = connectivityManager;
				boolean mobileConnected = false;
				NetworkInfo mobileInfo =
					manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
				if (mobileInfo != null) {
					// Get the network info
					mobileConnected = mobileInfo.isConnected();
				}

				boolean wifiConnected = false;
				NetworkInfo wifiInfo =
					manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				if (wifiInfo != null) {
					// Get the network info
					wifiConnected = wifiInfo.isConnected();
				}

				// Have we just detected that some network is now usable?
				if((!wasMobileConnected) && (!wasWifiConnected) && (mobileConnected||wifiConnected) &&
						(listener != null)){
					// Example: both networks were disconnected and Wi-Fi is now connected, so this
					// fires once. On the next broadcast wasWifiConnected is true, so it will not
					// fire again until both have dropped. A switch from Wi-Fi straight to mobile
					// never fires it.
					listener.onNetworkAvailable();
				}

				// Store these values for next time
				wasWifiConnected = wifiConnected;
				wasMobileConnected = mobileConnected;
				// onNetworkChanged is sent on every broadcast, after onNetworkAvailable when that
				// one fires.
				notifyListener();
			}
		};
		context.registerReceiver(receiver, new IntentFilter(connectivityAction));
	}

	/**
	 * Does nothing when no listener is set, which includes after destroy.
	 */
	private synchronized void notifyListener() {
		if (listener != null) {
			listener.onNetworkChanged();
		}
	}

	/**
	 * Returns the existing monitor even when a different context is passed. The context only
	 * matters for the first creation, either at start or after destroy.
	 */
	public static NetworkMonitor getInstance(Context context) {
		if (instance == null) {
			instance = new NetworkMonitor(context);
		}
		return instance;
	}

	/**
	 * When Wi-Fi is enabled, returns a level from 0 to 4 computed from the current connection's
	 * RSSI. When Wi-Fi is disabled, returns -1.
	 */
	public int getWifiSignalLevel() {
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		if (wifiManager.isWifiEnabled()) {
			return WifiManager.calculateSignalLevel(wifiManager.getConnectionInfo().getRssi(), 5);
		} else {
			return -1;
		}
	}

	/**
	 * Replaces any earlier listener, so only one listener is ever notified.
	 */
	@Override
    public void setListener(NetworkListener listener) {
		this.listener = listener;
	}

	/**
	 * Clearing instance lets a later getInstance create and register a fresh monitor. This
	 * object's receiver stays unregistered.
	 */
	@Override
    public void destroy() {
		if (listener != null) {
			listener = null;
		}
		if (context != null) {
			try {
				context.unregisterReceiver(receiver);
			} catch (Exception e) { // failures to unregister are ignored
			}
		}
		instance = null;
	}

    /**
     * Maps the active network to a short lowercase label. The results are "wifi", a mobile subtype
     * name such as "lte", "mobile" for an unmatched subtype, or "nonetwork" when nothing is active
     * or the active type is neither Wi-Fi nor mobile.
     */
    @Override
    public String getNetworkType() {
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo == null) {
            return "nonetwork";
        }
        int type = networkInfo.getType();
        if (type == ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        } else if (type ==  ConnectivityManager.TYPE_MOBILE) {
            switch (networkInfo.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                return "unknown";
            case TelephonyManager.NETWORK_TYPE_GPRS:
                return "gprs";
            case TelephonyManager.NETWORK_TYPE_EDGE:
                return "edge";
            case TelephonyManager.NETWORK_TYPE_UMTS:
                return "umts";
            case TelephonyManager.NETWORK_TYPE_CDMA:
                return "cdma";
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                return "evdo-0";
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                return "evdo-a";
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                return "1xrtt";
            case TelephonyManager.NETWORK_TYPE_HSDPA:
                return "hsdpa";
            case TelephonyManager.NETWORK_TYPE_HSPA:
                return "hspa";
            case TelephonyManager.NETWORK_TYPE_HSUPA:
                return "hsupa";
            case NETWORK_TYPE_IDEN:
                return "iden";
            case NETWORK_TYPE_EVDO_B:
                return "evdo-b";
            case NETWORK_TYPE_LTE:
                return "lte";
            case NETWORK_TYPE_EHRPD:
                return "ehrpd";
            case NETWORK_TYPE_HSPAP:
                return "hspap";
            }
            return "mobile";
        } else {
            return "nonetwork";
        }
    }

    /**
     * networkType 0 selects Wi-Fi and 1 selects mobile; any other value returns null. The result
     * combines that type's available, connecting, connected and roaming flags with whether it is
     * the active network. Each of those flags is false when the platform has no info for the type.
     */
    @Override
    public NetworkInfo2 getNetworkInfo(byte networkType) {
        int type;
        switch (networkType) {
        case 0:
            type = ConnectivityManager.TYPE_WIFI;
            break;
        case 1:
            type = ConnectivityManager.TYPE_MOBILE;
            break;
        default:
            return null;
        }
        NetworkInfo info = connectivityManager.getNetworkInfo(type);
        NetworkInfo activeInfo = connectivityManager.getActiveNetworkInfo();
        boolean isActive = false;
        if (activeInfo != null) {
            // Example: while Wi-Fi is active, asking for 1 gives isActive false even if mobile is
            // connected.
            isActive = activeInfo.getType() == type;
        }
        return new NetworkStatus(networkType,
                info == null ? false : info.isAvailable(),
                info != null && info.getState() == NetworkInfo.State.CONNECTING,
                info == null ? false : info.isConnected(),
                isActive, info != null?info.isRoaming():false);
    }

}
