package evridor.sdk;

/**
 * The error bean
 * 
 */
class ServiceError implements ErrorDetails
{
    protected boolean codeMissing;

    protected MessageBase origin;

    protected String message = null;

    protected String details;

    protected String errorCode;

    /**
     * Flag indicates the error is fatal.
     */
    protected boolean fatal;

    /**
     * The flag that indicates the error is informational.
     */
    protected boolean informational;

    protected SocialRecipient source;

    ServiceError(String message, SocialRecipient source,
            MessageBase origin,
            String errorCode, String details)
    {
        this.message = message;
        this.source = source;
        this.origin = origin;
        this.errorCode = errorCode;
        this.details = details;
        // A missing code makes the error retryable and leaves fatal and informational false.
        codeMissing = errorCode == null;
        if (!codeMissing) {
            // Case is ignored, so "f" counts as fatal. Any other code leaves both flags false.
            fatal = errorCode.equalsIgnoreCase("F");
            informational = errorCode.equalsIgnoreCase("I");
        }
    }

    /**
     * Gets the error code of the error.
     * @return          error code of the error.
     */
    @Override
    public String getErrorCode()
    {
        return errorCode;
    }

    /**
     * Gets human readable description of the error.
     * @return          description of the error.
     */
    @Override
    public String getDescription()
    {
        return message;
    }

    /**
     * Gets the source of the error.
     * @return          the source of the error.
     */
    @Override
    public SocialRecipient getLocation()
    {
        // Returns the source field; origin is returned by getSource.
        return source;
    }

    /**
     * Gets the message type that triggered
     * the error.
     * @return          the message type.
     */
    @Override
    public MessageBase getSource()
    {
        return origin;
    }

    /**
     * Returns whether the error came without an error code.
     * @return          true if no error code was given.
     */
    @Override
    public boolean isRetryable()
    {
        // True only when the code was null. Any given code, including "F" or "I", is not
        // retryable.
        return codeMissing;
    }

    /**
     * Gets detail information for the error.
     * @return          detail information for the error.
     */
    @Override
    public String getDetail()
    {
        return details;
    }

    /**
     * The flag returns whether the error is fatal or not.
     * 
     * @return True if the error code is "F". 
     */
    public boolean isFatal() {
        return fatal;
    }

    /**
     * Checks to see if the error is informational.
     * 
     * @return True if the error code is "I", false otherwise.
     */
    public boolean isInformational() {
        return informational;
    }

}
