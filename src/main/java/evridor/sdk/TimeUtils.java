package evridor.sdk;

/**
 * Time conversions.
 */
public class TimeUtils {
    /** Milliseconds since 1970 (UTC) to whole seconds since 1970. */
    public static long toUtcSeconds(long millis) {
        return millis / 1000L;
    }
}
