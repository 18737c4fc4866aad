package evridor.sdk;

/**
 * GlobalCache provides access for storing cached data for all subsystems.
 * Like all maps, GlobalCache stores values using a key.
 */
public final class GlobalCache
{
    /**
     * Created lazily by ensureCache. reset and clear drop it, so the next access builds a fresh
     * TwoLevelCache.
     */
    private static TwoLevelCache cache;

    /**
     * Get an object from the cache
     * 
     * @param key
     * @return the object with the specific key, if it has been cached before,
     *         otherwise null.
     */
    public static final Object get(final String key)
    {
        return ensureCache().get(key);
    }

    /**
     * Get the raw Object from in-memory cache
     * 
     * @param key
     * @return The cached object, if it has been cached before, otherwise null
     * @hide
     */
    public static final Object getRaw(final String key)
    {
        return ensureCache().getFromMemCache(key);
    }

    /**
     * Put an object into the cache.
     * 
     * @param key
     * @param value
     */
    public static final void put(String key, Object value)
    {
        // Same as putWithExpiry with expiry 0, stored as not recoverable.
        ensureCache().put(key, value, 0, false);
    }

    /**
     * Put an object into the cache, with an expiry time.
     * 
     * @param key
     * @param value
     * @param expiry
     */
    public static final void putWithExpiry(String key, Object value,
        final long expiry)
    {
        ensureCache().put(key, value, expiry, false);
    }

    /**
     * @hide
     */
    public static final void putWithFlag(final String key, final Object item,
        final boolean recoverable)
    {
        ensureCache().put(key, item, 0, recoverable);
    }

    /**
     * Clear the in-memory cache and all persistent cache items.
     */
    public static final void clear()
    {
        clear(true);
    }

    /**
     * Only creating and fetching the instance is synchronized; get and put run outside this lock.
     */
    private static synchronized TwoLevelCache ensureCache()
    {
        if (cache == null)
        {
            cache = new TwoLevelCache();
        }
        return cache;
    }

    /**
     * Resets the cache data.
     */
    public static synchronized void reset()
    {
        cache = null;
    }

    /**
     * After clearing, the instance is discarded, so the next call starts with a new cache.
     */
    public static final synchronized void clear(boolean terminating)
    {
        ensureCache().clear(terminating);
        reset();
    }

    /**
     * @hide
     */
    public static void close()
    {
        // Flushes before closing. The closed instance stays referenced until reset or clear.
        // With no cache built there is nothing to close: building one would open its store.
        if (cache == null)
            return;
        ensureCache().flush();
        ensureCache().close();
    }

    /**
     * Same as {@link #clear()}.
     */
    public static final void clearAll()
    {
        clear();
    }
}
