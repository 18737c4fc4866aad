/*
 * Declares a location fix request that is started with a listener, cancelled, and queried for its
 * fix.
 */
package evridor.sdk;

public interface FixRequest {
    void cancel();

    long getElapsedTime();

    PositionFix getFix();

    boolean isInProgress();

    void onLocationError(int errorType);

    boolean requestLocationFix();

    void start(LocationListener3 listener, String headers);
}
