package com.evridor.common.internal;

import evridor.sdk.NavLogger;

/**
 * Writes an NBI API call record to the binary log (NavLogger).
 */
public class NbiEventLogger {
    public static void logApiCall(byte call, String method, String args) {
        NavLogger.logTrace(call, method, args);
    }
}
