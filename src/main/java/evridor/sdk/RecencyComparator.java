package evridor.sdk;

import java.util.Vector;

/**
 * Sorts cache entries by recency of use.
 */
class RecencyComparator implements StoreListener, ItemsCallback
{
    private static final long TEN_MINUTES_MS = 10 * 60 * 1000;
    private long currentTime;

    public int compare(Object o, Object o1)
    {
        CacheEntry i0 = (CacheEntry) o;
        CacheEntry i1 = (CacheEntry) o1;
        // Ages fall into ten-minute buckets: 25 minutes since last access gives bucket 2.
        long t0 = (currentTime - i0.lastAccessedAt) / TEN_MINUTES_MS;
        long t1 = (currentTime - i1.lastAccessedAt) / TEN_MINUTES_MS;

        // Never returns 0; a tie in both count and time compares as +1.
        if (t0 == t1) {
            // within the same ten-minute bucket, order by access count, then by access time
            return (i0.accessCount >= i1.accessCount) &&
                (i0.accessCount > i1.accessCount ||
                 i0.lastAccessedAt >= i1.lastAccessedAt) ? +1 : -1;
        }
        else {
            return i0.lastAccessedAt >= i1.lastAccessedAt ? +1 : -1;
        }
    }

    public void onItems(Vector v)
    {
        // Taken once per sort so every comparison uses the same reference time.
        currentTime = System.currentTimeMillis();
        HeapSorter.sort2(v, this);
    }
}
