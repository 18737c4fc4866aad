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
     * Returns one recognized text of the N-best list.
     */
    public Item getItem(int index);

    /*
     * Returns the session id.
     */
    public String getText();

    /*
     * Returns the speech type (the screen of the request).
     */
    public String getSpeechType();

    /*
     * Returns the provider's session id.
     */
    public String getNormalizedText();

    /**
     * Returns the completion code: 0 or one of the codes above.
     */
    public int getConfidence();

    /**
     * Returns the number of recognized texts.
     */
    public int getCount();

    /**
     * One recognized text
     */
    public static final class Item {

        /**
         * text is final and set once; it may be null, and then getText and toString return null.
         */
        public final String text;

        public Item(String text) {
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
