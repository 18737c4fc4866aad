// Stand-in for the native analytics library's Java wrapper (not served): the callback the engine calls when it opens
// a new analytics session (evridor.sdk.AnalyticsSessionListener subclasses it).
package com.jalnetec.nb.analytics.internal.jni;

public class AnalyticsListener {
  public void OnSessionCreated(byte[] appKey, byte[] sessionKey) {}
}
