package com.evridor.common.internal;

import evridor.sdk.ConfigLog;

/**
 * Writes an NBI API call record to the binary log (ConfigLog).
 */
public class NbiEventLogger {
    public static void logApiCall(byte call, String method, String args) {
        ConfigLog.logTrace(call, method, args);
    }
}
