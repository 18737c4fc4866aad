package evridor.sdk;

/**
 * Two onError overloads exist: one takes only the cause, the other also takes a message type.
 */
public interface StatusListener {

    /**
     * Receives status updates.
     */
    void onStatus(String type);

    
    /**
     * Receives error updates.
     */
    void onError(Throwable error);

    /**
     * Receives error updates.
     * @param type the type of message
     * @param error the cause
     */
    void onError(String type, Throwable error);

    void destroy();

}
