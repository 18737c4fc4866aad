package com.evridor.common.analytics;

import evridor.sdk.SessionListener2;

/**
 * This class needs to be overrided by application developer to get the session created event.
 */
public class AnalyticsSessionListener implements SessionListener2 {
    /**
     * This method will be called when the new session has been created.
     * 
     * @param sessionID
     *            This is new session ID.
     * @param sessionKey
     *            This is new session Key.
     */
    @Override
    public void onSessionCreated(byte[] sessionID, byte[] sessionKey) {
    };
}
