package evridor.sdk;

import com.jalnetec.nb.NBException;

import java.util.Enumeration;

/**
 * Base logging facility; the logging methods here do nothing. The plain and bit-level loggers come
 * from DebugLog3.
 */
public class LogBase extends DebugLog3 {

    /**
     * Every logging method here does nothing, so logTagged builds its "key: value" string but
     * nothing is written.
     */
    public static void print(String s) {
    }

    public static void logLong(String key, long value) {
    }

    public static void logException(String key, NBException ex) {
    }

    public static void logList(String key, Enumeration<String> list) {
    }

    public static void logBoolean(String key, boolean value) {
    }

    public static void logTagged(String key, String value) {
        print(key + ": " + value);
    }

}
