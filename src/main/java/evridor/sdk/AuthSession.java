/*
 * Holds the settings given to configure and a table of client ids, and exposes them through the
 * ServerPlacesSource overrides. hasResults returns refreshable, isReady reports whether configure
 * has run, getResultCode returns expiresIn, isComplete returns secure, and getParameters returns
 * the client id table. lookupPlaceName returns the client id registered under a key.
 */
package evridor.sdk;

import java.util.Hashtable;

public class AuthSession extends ServerPlacesSource {
    private boolean refreshable;

    private boolean initialized;

    private boolean secure;

    private int expiresIn;

    private Hashtable clientIds = new Hashtable();

    AuthSession(String url, long connectTimeout, long readTimeout, int retries) {
        super(url, connectTimeout, readTimeout, retries);
    }

    /**
     * Until this runs, isReady is false, the two flags are false and expiresIn is 0.
     */
    void configure(boolean refreshable, boolean secure, int expiresIn) {
        initialized = true;
        this.refreshable = refreshable;
        this.secure = secure;
        this.expiresIn = expiresIn;
    }

    @Override
    public String lookupPlaceName(String placeId) throws IllegalArgumentException {
        String placeName = (String) clientIds.get(placeId);
        // An unregistered key throws rather than returning null; registering the same key again
        // replaces the earlier id.
        if (placeName == null) {
            throw new IllegalArgumentException("No matching client id found");
        }
        return placeName;
    }

    /**
     * Register a client id in the session, keyed as placeId
     * 
     * @param placeId
     *            the key for the client id
     * @param clientId
     *            the client id
     */
    void registerClientId(String placeId, String clientId) {
        // Hashtable rejects null keys and values with a NullPointerException.
        clientIds.put(placeId, clientId);
    }

    @Override
    public boolean hasResults() {
        return refreshable;
    }

    @Override
    public boolean isReady() {
        return initialized;
    }

    @Override
    public int getResultCode() {
        return expiresIn;
    }

    @Override
    public boolean isComplete() {
        return secure;
    }

    @Override
    public Hashtable getParameters() {
        // Returns the live table, so a caller's changes also change what lookupPlaceName finds.
        return clientIds;
    }
}
