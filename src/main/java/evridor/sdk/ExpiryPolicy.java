package evridor.sdk;

/**
 * ExpiryPolicy defines how a cached item expires.
 */
public class ExpiryPolicy extends NoticeAction
{
    /**
     * Sets the expiry unit for the cache. Other values are ignored.
     * 
     * @param unit
     *            The unit used for the expiry policy. Expected values
     *            are "uses", "days" or "seconds".
     */
    public void setExpiryUnit(String unit)
    {
        // A null unit throws NullPointerException, and an unknown unit leaves mode as it was. The
        // codes are uses 1, seconds 2 and days 3, so the order of the checks differs from the
        // order of the codes.
        if (unit.equalsIgnoreCase("uses"))
            mode = 1;
        else if (unit.equalsIgnoreCase("days"))
            mode = 3;
        else if (unit.equalsIgnoreCase("seconds"))
            mode = 2;
    }

    /**
     * Sets the secondary expiry unit for the cache. Other values are ignored.
     * 
     * @param unit
     *            The secondary unit used for the expiry policy.
     *            Expected values are "uses" or "seconds".
     */
    public void setSecondaryUnit(String unit)
    {
        // Same rules as setExpiryUnit: null throws and an unknown unit keeps rank. "seconds" maps
        // to 2 here as well.
        if (unit.equalsIgnoreCase("uses"))
            rank = 1;
        else if (unit.equalsIgnoreCase("seconds"))
            rank = 2;
    }

    /**
     * Sets the maximum uses that a cached item is valid for.
     * 
     * @param uses
     *            The number of uses.
     */
    public void setUseLimit(int uses)
    {
        // The use limit is stored in the inherited priority field.
        priority = uses;
    }

    /**
     * Sets the time limit for this cache entry.
     * 
     * @param seconds
     *            The time limit.
     */
    public void setTimeLimit(int seconds)
    {
        count = seconds;
    }

    /**
     * Sets the time when the item should expire.
     * 
     * @param time
     *            The expiry time.
     */
    public void setExpiryTime(long time)
    {
        activationTime = time;
    }

    /**
     * Sets the expiry window of the item.
     * 
     * @param time
     *            The expiry window.
     */
    public void setExpiryWindow(long time)
    {
        expirationTime = time;
    }
}
