/*
 * Orders CacheEntry objects by lastAccessedAt, oldest first. Any Vector of records handed to
 * onItems is sorted with HeapSorter using this ordering.
 */
package evridor.sdk;

import java.util.Vector;

public class RecordComparator implements ItemsCallback, StoreListener {

    @Override
    public int compare(Object o1, Object o2) {
        CacheEntry es1 = (CacheEntry) o1;
        CacheEntry es2 = (CacheEntry) o2;
        // Never returns 0: equal timestamps give 1, so ties are not reported as equal.
        return (es1.lastAccessedAt < es2.lastAccessedAt) ? -1 : 1;
    }

    @Override
    public void onItems(Vector records) {
        HeapSorter.sort2(records, this);
    }

}
