/*
 * Holds a connection's type, connected flag and roaming flag, all set once by the constructor and
 * exposed only through getters.
 */
package evridor.sdk;

/**
 * Internal access connection status 
 */
public class ConnectionStatus {
	public static final int NETWORK_TYPE_MOBILE = 0x00;
	public static final int NETWORK_TYPE_WIFI = 0x01;
	private int connectionType;
    private boolean connected;
    private boolean roaming;
	
	/**
	 * The type is stored unchecked, so values other than NETWORK_TYPE_MOBILE or NETWORK_TYPE_WIFI
	 * pass through.
	 */
	public ConnectionStatus(int connnectionType, boolean connected, boolean roaming) {
		this.connectionType = connnectionType;
		this.connected = connected;
		this.roaming = roaming;
	}
	
	public int getConnectionType() {
		return this.connectionType;
	}
	public boolean isConnected() {
		return this.connected;
	}
	public boolean isRoaming() {
		return this.roaming;
	}
}
