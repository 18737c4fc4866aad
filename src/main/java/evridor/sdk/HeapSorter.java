package evridor.sdk;

import java.util.Vector;

/**
 * Sorts vectors and arrays with a heap sort.
 */
public class HeapSorter {
    /**
     * The list of elements to be sorted.
     * 
     * @hide
     */
    private ResultList2 list;

    /**
     * Comparator used for the comparison logic.
     * 
     * @hide
     */
    private StoreListener comparator;

    /**
     * Size of the heap.
     * 
     * @hide
     */
    private int heapSize;

    /**
     * Creates a heap sorter.
     * 
     * @hide
     * @param list The list of elements to be sorted.
     * @param comparator The comparator to use.
     */
    private HeapSorter(ResultList2 list, StoreListener comparator) {
        this.list = list;
        this.comparator = comparator;
        // The heap covers the whole list at first and shrinks by one per extraction. Slots from
        // heapSize onward hold sorted elements.
        heapSize = list.size();
    }

    /**
     * Sorts a vector of objects using a heap sort.
     * 
     * @param elements A vector.
     * @param comparator The comparator to use.
     */
    public static void sort2(Vector elements, StoreListener comparator) {
        HeapSorter sorter = new HeapSorter(new VectorListAdapter(elements), comparator);
        sorter.sort();
    }

    /**
     * Sorts the first elements of an array using a heap sort.
     * 
     * @hide
     * @param elements An array of elements.
     * @param num The number of elements to sort.
     * @param comparator The comparator to use.
     */
    public static void sort(Object[] elements, int num, StoreListener comparator) {
        HeapSorter sorter = new HeapSorter(new ArrayBackedList(elements, num), comparator);
        sorter.sort();
    }

    /**
     * Sorts an array of objects using a heap sort.
     * 
     * @param elements An array of elements.
     * @param comparator The comparator to use.
     */
    public static void sort(Object[] elements, StoreListener comparator) {
        // Sorts the whole array. A null array throws NullPointerException on length.
        sort(elements, elements.length, comparator);
    }

    private void buildHeap() {
        // Starts at the last node that has a child; for 10 elements that is index 4. Leaves need
        // no sifting, and for 0 or 1 elements the loop never runs.
        for (int i = heapSize / 2 - 1; i >= 0; i--) {
            siftDown(i);
        }
    }

    private void exchange(int i1, int i2) {
        Object temp = this.list.get(i1);
        this.list.insertAt(this.list.get(i2), i1);
        this.list.insertAt(temp, i2);
    }

    private void sort() {
        buildHeap();
        while (heapSize > 1) {
            // Shrinks first so heapSize points at the last unsorted slot. The root, the largest
            // remaining element, moves there, which gives ascending order by the comparator.
            heapSize--;
            exchange(0, heapSize);
            siftDown(0);
        }
    }

    // compare() returns 1 for greater than and 0 for equal
    private void siftDown(int current) {
        int j = (2 * current) + 1; // left child
        while (j < heapSize) {
            // Picks the larger child; on a tie the left one is kept.
            if ((j + 1 < heapSize) && (comparator.compare(this.list.get(j + 1), this.list.get(j)) == 1)) {
                j++;
            }
            int result = comparator.compare(this.list.get(current), this.list.get(j));
            // The parent stays when it is equal or greater. Any other result, -1 included, moves
            // it down.
            if ((result == 0) || (result == 1)) {
                break;
            }
            exchange(current, j);
            current = j;
            j = (2 * current) + 1;
        }
    }
}
