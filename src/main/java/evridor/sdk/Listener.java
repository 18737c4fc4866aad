package evridor.sdk;

/**
 * Listener for log messages and cache statistics.
 * 
 */
public interface Listener {
    
    /**
     * Handles a log message.
     * 
     * @param message
     *            the log message object
     * @return whether the listener handled the message
     */
    public boolean onMessage(LogEvent message);
    
    /**
     * Receives a result.
     * 
     * @param stats the result object
     */
    public void onResult(CacheStats stats);
    
}
