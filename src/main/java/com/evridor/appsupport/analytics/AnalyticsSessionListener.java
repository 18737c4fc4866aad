package com.evridor.appsupport.analytics;

import evridor.sdk.SessionListener2;

/**
 * This class provides the notification that collector session
 * has been changed.
 */
public class AnalyticsSessionListener implements
		SessionListener2
{
	/**
	 * Session event with current session id and pre-session id.
	 * @param sessionId
	 *          Current session id
	 * @param preSessionId
	 *          Pre-session id
	 */
  @Override
  public void onSessionCreated(byte[] sessionId, byte[] preSessionId) {}  
}
