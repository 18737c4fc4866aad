/*
 * Orders CacheEntry items by ascending accessCount and serves as the comparator for
 * HeapSorter.sort2 on each vector passed to onItems.
 */
package evridor.sdk;

import java.util.Vector;

class WeightComparator implements ItemsCallback, StoreListener {
    @Override
    public int compare(Object o1, Object o2) {
        CacheEntry wi1 = (CacheEntry) o1;
        CacheEntry wi2 = (CacheEntry) o2;
        return wi1.accessCount < wi2.accessCount ? -1 : 1;
    }

    /**
     * @see evridor.sdk.ItemsCallback#onItems(java.util.Vector)
     */
    @Override
    public void onItems(Vector items) {
        HeapSorter.sort2(items, this);
    }
}
