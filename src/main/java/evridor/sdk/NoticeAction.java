package evridor.sdk;

/**
 * When and how often a server notice is shown again (its nag settings): units, limits and the
 * active and expiry times.
 */
public class NoticeAction {
    protected int mode;
    protected int rank;
    protected int priority;
    protected int count;
    protected long activationTime;
    protected long expirationTime;

    public long getActivationTime() {
        return activationTime;
    }

    public long getExpirationTime() {
        return expirationTime;
    }
}
