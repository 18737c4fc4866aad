/*
 * Callback given a session id and a second byte array when a session is created.
 */
package evridor.sdk;

public interface SessionListener2 {
    void onSessionCreated(final byte[] sessionId, final byte[] listener2);
}
