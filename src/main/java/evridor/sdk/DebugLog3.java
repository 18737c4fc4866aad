package evridor.sdk;

/**
 * Logger2's bit-level methods plus plain ones in the default category (Long.MIN_VALUE), all gated by
 * debugEnabled. Levels as in DebugLog2: 8 info, 4 debug, 2 error, 1 warning.
 */
public class DebugLog3 extends Logger2 {
	private static void write(Object obj, byte level) {
		if (debugEnabled) DebugLog2.logObject(obj, Long.MIN_VALUE, level);
	}
	public static void debug(Object obj) { write(obj, (byte) 4); }
	public static void logDebug(Object obj) { write(obj, (byte) 4); }
	public static void log(Object obj) { write(obj, (byte) 4); }
	public static void logMessage(Object obj) { write(obj, (byte) 4); }
	public static void info(Object obj) { write(obj, (byte) 8); }
	public static void logInfo(Object obj) { write(obj, (byte) 8); }
	public static void warn(Object obj) { write(obj, (byte) 1); }
	public static void logWarning(Object obj) { write(obj, (byte) 1); }
	public static void error(Object obj) { write(obj, (byte) 2); }
	public static void logError(Object obj) { write(obj, (byte) 2); }
	public static void exception(Throwable e) { logException(e); }
	public static void logException(Throwable e) {
		if (debugEnabled && e != null) DebugLog2.logExceptionLevel(e, Long.MIN_VALUE, (byte) 2);
	}
}
