/*
 * Passes the analytics session-created callback on to an optional SessionListener2.
 * OnSessionCreated forwards the app and session keys only after setListener has supplied a
 * listener; until then it drops them.
 */
package evridor.sdk;

import com.jalnetec.nb.analytics.internal.jni.AnalyticsListener;

/**
 * A listener for getting notified when a new session is created
 */
public class AnalyticsSessionListener extends AnalyticsListener {
    private SessionListener2 listener;

    public AnalyticsSessionListener() {
        listener = null;
    }

    @Override
    public void OnSessionCreated(byte[] appKey, byte[] sessionKey) {
        SessionListener2 listener = this.listener;
        if (listener != null) {
            listener.onSessionCreated(appKey, sessionKey);
        }
    }

    public void setListener(SessionListener2 listener) {
        this.listener = listener;
    }
}
