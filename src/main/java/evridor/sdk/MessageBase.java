package evridor.sdk;

/**
 * Abstract baseclass of Messages.
 *
 */
public abstract class MessageBase {

    /**
     * Human-readable text of this message.
     */
    protected String message;

    /**
     * The text is stored as given, and null is kept.
     */
    public MessageBase(String messageText) {
        message = messageText;
    }

    
    
    public String getMessage() {
            return message;
    }
}
