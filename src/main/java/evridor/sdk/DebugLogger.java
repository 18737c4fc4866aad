/*
 * Logging sink contract: string messages for debug, trace, info and severe; throwables for error,
 * warning and fatal.
 */
package evridor.sdk;

public interface DebugLogger {
	void logDebug(String s);
	void logTrace(String s);
	void logError(Throwable t);
	void logWarning(Throwable t);
	void logFatal(Throwable t);
	void info(String s);
	void severe(String s);
}
