/*
 * Sorts an IndexedCollection in place with Shell sort: gaps come from a FibonacciIterator built
 * from the list size, and each gap runs a gapped insertion sort ordered by the StoreListener's
 * compare.
 */
package evridor.sdk;

public class ShellSorter
{
  private IndexedCollection list;
  private StoreListener comparator;
  private Cursor2 gaps;

  private ShellSorter(IndexedCollection list, StoreListener comparator, Cursor2 gaps)
  {
    this.list = list;
    this.comparator = comparator;
    this.gaps = gaps;
  }

  public static void sort(IndexedCollection list, StoreListener comparator) {
    FibonacciIterator iter = new FibonacciIterator(list.size());
    ShellSorter sorter = new ShellSorter(list, comparator, iter);
    sorter.start();
  }

  private void insertionSortWithGap(int gap)
  {
    for (int i = 0; i < this.list.size(); i++) {
      Object item = this.list.get(i);
      int j = i;
      while (j >= gap) {
        Object priorItem = this.list.get(j - gap);
        // Because equal items also shift, an item comparing equal to one gap places earlier ends
        // up ahead of it, so equal items may change order.
        if (this.comparator.compare(item, priorItem) <= 0)
          this.list.set(j, priorItem);
        else
          break;
        j -= gap;
      }
      // Writes item into the slot freed by the last shift, or back at i if nothing moved.
      this.list.set(j, item);
    }
  }

  private void start() {
    while (this.gaps.hasNext()) {
      int gap = this.gaps.next();
      insertionSortWithGap(gap);
    }
  }
}
