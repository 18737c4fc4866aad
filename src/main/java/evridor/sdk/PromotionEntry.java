package evridor.sdk;

/**
 * Abstract, read-only holder for promotion scheduling data: priority, activation and expiration
 * times, mode, count and rank, reached through getters only.
 */
public abstract class PromotionEntry {
    public static final byte STATUS_ACTIVE = 1;
    public static final byte STATUS_EXPIRED = 2;
    public static final byte STATUS_PENDING = 3;
    public static final int NO_VALUE = -1;
    protected int priority;
    protected long activationTime;
    protected long expirationTime;
    protected byte mode;
    protected int count;
    protected int rank;

    /**
     * The protected constructor leaves every field at its Java default, so only subclasses create
     * entries and fill the protected fields.
     */
    protected PromotionEntry() {
    }

    public long getActivationTime() {
        return this.activationTime;
    }

    public long getExpirationTime() {
        return this.expirationTime;
    }

    public int getPriority() {
        return this.priority;
    }

    public byte getMode() {
        return this.mode;
    }

    public int getCount() {
        return this.count;
    }

    public int getRank() {
        return this.rank;
    }
}
