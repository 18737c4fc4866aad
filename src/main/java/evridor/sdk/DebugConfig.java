/*
 * Holds process-wide logging switches and a log tag as static fields, filled by loadFlags from a
 * ResourceSource. loadFlags walks a fixed list of keys and passes each one to loadFlag, which
 * reads a boolean for that key (or, for key 16, the tag string) and stores it in the matching
 * field; key 1 also copies its value into DebugLog3.debugEnabled. A read that throws
 * IllegalArgumentException leaves its field unchanged, so DEBUG and timestampEnabled stay true,
 * logTag stays "AB", and the other switches stay false.
 */
package evridor.sdk;

public class DebugConfig {

	public static boolean infoEnabled;

	public static boolean warnEnabled;

	public static boolean traceEnabled;

	public static boolean verboseEnabled;

	public static boolean networkEnabled;

	public static boolean DEBUG = true;

	public static boolean performanceEnabled;

	public static boolean errorEnabled;

	public static boolean timestampEnabled = true;

	public static String logTag = "AB";

	public static void loadFlags(ResourceSource resourceSource) {
		// Every number here has its own case in loadFlag, so each field is read once per call.
		int flags[] = {
		1, 2, 6, 4, 10, 16,
		5, 20, 32, 3
		};
		for (int i = 0; i < flags.length; i++) {
			loadFlag(resourceSource, flags[i]);
		}

	}

	private static void loadFlag(ResourceSource resourceSource, int flag) {
		switch (flag) {
		case 1:
			try {
				DEBUG = resourceSource.isEnabled(1);
				DebugLog3.debugEnabled = DEBUG;
			} catch (IllegalArgumentException ignored) {
			}
			break;
		case 2:
			try {
				infoEnabled = resourceSource.isEnabled(2);
			} catch (IllegalArgumentException ignored) {
			}
			break;
		case 4:
			try {
				networkEnabled = resourceSource.isEnabled(4);
			} catch (IllegalArgumentException ignored) {
			}
			break;
		case 5:
			try {
				errorEnabled = resourceSource.isEnabled(5);
			} catch (IllegalArgumentException ignored) {
			}
			break;
		case 10:
			try {
				warnEnabled = resourceSource.isEnabled(10);
			} catch (IllegalArgumentException ignored) {
			}
			break;
		case 16:
			try {
				String s = resourceSource.getName(16);
				// A null or empty name keeps the current tag instead of blanking it.
				if (s != null && s.length() > 0) logTag = s;
			} catch (IllegalArgumentException ignored) {
			}
			break;
		case 20:
			try {
				timestampEnabled = resourceSource.isEnabled(20);
			} catch (IllegalArgumentException ignored) {
			}
			break;
		case 6:
			try {
				performanceEnabled = resourceSource.isEnabled(6);
			} catch (IllegalArgumentException ignored) {
			}
			break;
		case 32:
			try {
				verboseEnabled = resourceSource.isEnabled(32);
			} catch (IllegalArgumentException ignored) {
			}
			break;
		case 3:
			try {
				traceEnabled = resourceSource.isEnabled(3);
			} catch (IllegalArgumentException ignored) {
			}
			break;
		default:
			break;
		}
	}
}
