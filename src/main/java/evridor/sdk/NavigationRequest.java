package evridor.sdk;

/**
 * NavigationRequest processes user profiles.
 * 
 */
public abstract class NavigationRequest implements com.jalnetec.nb.NBRequest
{

    /**
     * NavigationRequest constructor
     */
    protected NavigationRequest()
    {

    }

    /**
     * Creates an instance of NavigationRequest which is used to process the user profiles.
     *
     * @param listener
     *            the listener for the request
     * @param log
     *            the log object
     * @return NavigationRequest object for processing profiles.
     */
    public static NavigationRequest create(ProfileListener2 listener,
            com.jalnetec.nb.LogBase log)
    {
        // Always returns a ProfileRequest3; the listener and log are passed through unchanged.
        return new ProfileRequest3(listener, log);
    }

    /**
     * Process a user profile request.
     * @param profiles list of user profiles
     */
    public abstract void process(UserSettings profiles);
}
