package evridor.sdk;

/**
 * This interface defines the abstract behavior of a ErrorReporter
 * 
 */
public interface ErrorReporter {

    /**
     * 0 means no error. The other codes are plain numbers, and this interface gives them no
     * meaning.
     */
    final static public int 
        ERROR_CODE_NONE = 0, // default error code
        ERROR_CODE_11001 = 11001,
        ERROR_CODE_11002 = 11002,
        ERROR_CODE_11003 = 11003,
        ERROR_CODE_11004 = 11004,
        ERROR_CODE_11005 = 11005,
        ERROR_CODE_11006 = 11006,
        ERROR_CODE_11007 = 11007;

    /**
     * Maps one of the codes above to its message.
     */
    public ErrorMessage getMessageFor(int errorCode);

    /*
     * Returns the endpoint.
     */
    public String getEndpoint();

    /*
     * Returns the application name.
     */
    public String getAppName();

    /*
     * Returns the user agent.
     */
    public String getUserAgent();

    /**
     * Returns the maximum retries.
     */
    public int getMaxRetries();

    /**
     * Returns the error code.
     */
    public int getErrorCode();

    /**
     * Error Reporter Message
     */
    public static final class ErrorMessage {

        /**
         * text is final and set once; it may be null, and then getText and toString return null.
         */
        public final String text;

        public ErrorMessage(String text) {
            this.text = text;
        }

        /**
         * @return text
         */
        public String getText() {
            return text;
        }

        /**
         * @see java.lang.Object#toString()
         */
        @Override
        public String toString() {
            // Returns the same text as getText, so string concatenation shows only the message.
            return text;
        }
    }
}
