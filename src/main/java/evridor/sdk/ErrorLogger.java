/*
 * Writes each LogEvent to the session's location provider, or to standard output and the error
 * stream when no session or provider can be obtained, and counts errors while logging is enabled.
 * The public logging and clear methods are synchronized on the instance.
 */
package evridor.sdk;

public class ErrorLogger {
    private int errorCount = 0;

    private boolean loggingEnabled = false;

    private void flush() {
    }

    public void setLoggingEnabled(boolean enabled) {
        loggingEnabled = enabled;
    }

    synchronized public void logError(LogEvent error) {
        PlatformServices ps = null;
        try {
            // Any exception while getting the session is swallowed and treated like a null
            // session, so logging never fails on a missing context.
            ps = NavContext.getInstance().getSession();
        } catch (Exception ex) {
            // no session available; fall back to console output
        }
        if (ps == null || ps.getLocationProvider() == null) {
            System.out.println(error);
            if (error.getThrowable() != null)
                error.getThrowable().printStackTrace();
        } else {
            ps.getLocationProvider().onStatus(error.toString());
            if (error.getThrowable() != null)
                ps.getLocationProvider().onError(error.getThrowable());
        }

        // Only counted while enabled; flush runs on every 50th counted error, for example at
        // counts 50 and 100.
        if (loggingEnabled) {
            errorCount++;
            if (errorCount % 50 == 0) {
                flush();
            }
        }
    }

    synchronized public void clear() {
    }
}
