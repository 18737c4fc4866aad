/*
 * Holds one RouteSegment reference that callers store with setConnection and read back with
 * getConnection.
 */
package evridor.sdk;

public class ConnectionHolder {
	/**
	 * Stays null until setConnection runs, because the constructor assigns nothing.
	 */
	com.jalnetec.nb.navigation.internal.RouteSegment connection;

	public ConnectionHolder(ServiceRegistry serviceRegistry) {
	}

	public com.jalnetec.nb.navigation.internal.RouteSegment getConnection() {
		return connection;
	}

	public void setConnection(com.jalnetec.nb.navigation.internal.RouteSegment connection) {
		this.connection = connection;
	}
}
