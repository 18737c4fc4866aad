/*
 * Sorts a `Vector` or an `Object` array in place into ascending order with heapsort, reaching both
 * through an `IndexedBuffer` adapter. `sort` builds a max-heap with `heapify`, then repeatedly
 * swaps the root with the last element of the shrinking heap and sifts the new root down. `size`
 * marks the end of the heap, and everything past it is already in final order.
 */
package evridor.sdk;

import java.util.Vector;

public class HeapSorter2 {
    private IndexedBuffer items;
    private ItemComparator comparator;
    private int size;

    private HeapSorter2(IndexedBuffer buffer, ItemComparator comparator) {
        this.items = buffer;
        this.comparator = comparator;
        this.size = buffer.size();
    }

    public static void sortVector(Vector items, ItemComparator comparator) {
        new HeapSorter2(new VectorListAdapter2(items), comparator).sort();
    }

    /**
     * Only the first `size` elements are sorted; the rest of the array is left untouched.
     */
    public static void sortRange(Object[] items, int size, ItemComparator comparator) {
        new HeapSorter2(new ObjectArrayList(items, size), comparator).sort();
    }

    public static void sortArray(Object[] items, ItemComparator comparator) {
        sortRange(items, items.length, comparator);
    }

    private void heapify() {
        // Starts at the last node that has a child. For a size of 10 that is index 4, whose child
        // is index 9.
        for (int i = (this.size / 2) - 1; i >= 0; i--) {
            siftDown(i);
        }
    }

    private void exchange(int index1, int index2) {
        Object tmp = this.items.get(index1);
        this.items.set(this.items.get(index2), index1);
        this.items.set(tmp, index2);
    }

    private void sort() {
        heapify();
        while (this.size > 1) {
            this.size--;
            exchange(0, this.size);
            siftDown(0);
        }
    }

    private void siftDown(int index) {
        int indexTwo = (index * 2) + 1;
        while (indexTwo < this.size) {
            int indexExchanged = indexTwo + 1;
            // Only a result of exactly 1 counts as greater, so comparators must return -1, 0 or 1,
            // not arbitrary signed values.
            if (indexExchanged < this.size && this.comparator.compare(this.items.get(indexExchanged), this.items.get(indexTwo)) == 1) {
                indexTwo = indexExchanged;
            }
            int compareValue = this.comparator.compare(this.items.get(index), this.items.get(indexTwo));
            if (compareValue == 0 || compareValue == 1) {
                return;
            }
            exchange(index, indexTwo);
            index = indexTwo;
            indexTwo = (indexTwo * 2) + 1;
        }
    }

    public interface ItemComparator {
        public static final int LESS = -1;
        public static final int EQUAL = 0;
        public static final int GREATER = 1;

        int compare(Object o1, Object o2);
    }
}
