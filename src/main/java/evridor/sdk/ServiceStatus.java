/*
 * Reports whether a service is connected, enabled and available.
 */
package evridor.sdk;

public interface ServiceStatus {
    boolean isConnected();

    boolean isEnabled();

    boolean isServiceAvailable();
}
