package evridor.sdk;

import java.util.Vector;

/**
 * This class is implementing the merge sorting algorithm
 * The objects are compared using StoreListener
 */
public class MergeSorter {
    private ResultList2 sdata;
    private StoreListener comparator;
    /**
     *
     * @param sour List to sort
     * @param compare Object to use for comparison
     * the objects in the list are to be compared using compare.compare method
     */
    private MergeSorter(ResultList2 sour, StoreListener compare) {
        sdata = sour;
        comparator = compare;
    }

    /**
     * Sorts the range by splitting it in 2 and merging the sorted halves
     * @param low first index of the range
     * @param high last index of the range
     */
    private void sortRange(int low, int high) {
        // Ranges of zero or one element are already sorted. An empty list calls with high -1 and
        // returns at once.
        if (low >= high)
            return;
        // Splits inclusive bounds, e.g. 0..4 gives mid 2 and halves 0..2 and 3..4.
        int mid = (low+high)/2;
        sortRange(low, mid);
        sortRange(mid+1,high);
        merge(low, mid, high);
    }

    /**
     * Sorts a Vector list with list items using compare method to compare
     * between list items
     * @param list Vector List to sort
     * @param compare StoreListener used to compare list items
     */
    public static void sort(Vector list, StoreListener compare) {
        // Wrapping the Vector lets one sorting routine serve Vectors, ResultList2 and arrays.
        VectorListAdapter vl = new VectorListAdapter(list);
        MergeSorter sorter = new MergeSorter(vl, compare);
        sorter.sortRange(0, list.size()-1);
    }

    /**
     * Sorts a ResultList2 list with list items using compare method to compare
     * between list items
     * @param list ResultList2 List to sort
     * @param compare StoreListener used to compare list items
     */
    public static void sort(ResultList2 list, StoreListener compare) {
        MergeSorter sorter = new MergeSorter(list, compare);
        sorter.sortRange(0, list.size() -1);
    }

    /**
     * Sorts a array of objects
     * @param list object list to sort
     * @param compare StoreListener used to compare list items
     */
    public static void sort(Object[] list, StoreListener compare) {
        ArrayBackedList abl = new ArrayBackedList(list, list.length);
        MergeSorter sorter = new MergeSorter(abl, compare);
        sorter.sortRange(0, list.length -1);
    }

    private void merge(int low, int mid, int high) {
        int i, j, k, h;
        // A fresh buffer the size of the range is used for each merge.
        Object[] tmp = new Object[high-low+1];
        j = mid+1;
        k = 0;
        i = low;

        while(i <= mid && j <= high) {
            // The left item is taken unless compare returns exactly 1, so equal items keep their
            // order. A positive result other than 1 counts as not greater.
            if (comparator.compare(sdata.get(i), sdata.get(j)) != 1) {
                tmp[k] = sdata.get(i);
                k++;
                i++;
            }
            else {
                tmp[k] = sdata.get(j);
                k++;
                j++;
            }
        }

        //remaining items in upper half
        while(j <= high) {
            tmp[k] = sdata.get(j);
            k++;
            j++;
        }

        //remaining items in lower half
        while(i <= mid) {
            tmp[k] = sdata.get(i);
            k++;
            i++;
        }

        //copy from tmp to sdata
        for (h = 0; h<tmp.length; h++) {
            // Writes the merged run back into positions low..high, in order.
            sdata.insertAt(tmp[h],low+h);
        }
    }
}
