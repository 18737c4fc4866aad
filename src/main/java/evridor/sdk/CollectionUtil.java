/*
 * Small helpers over Vector and Enumeration; sortWith and sort hand the Vector to ShellSorter
 * through a VectorList view.
 */
package evridor.sdk;

import java.util.Enumeration;
import java.util.Vector;

public class CollectionUtil {
  /**
   * Drains the enumeration into a new Vector, keeping its order.
   */
  public static Vector toVector(Enumeration en) {
    Vector v = new Vector();
    while (en.hasMoreElements()) {
      v.addElement(en.nextElement());
    }
    return v;
  }

  /**
   * Sorts the given items in place through a list view; the comparator alone decides the order.
   */
  public static void sortWith(Vector items, StoreListener comparator) {
    ShellSorter.sort(new VectorList(items), comparator);
  }

  public static void sort(Vector items) {
    sortWith(items, new DefaultComparator());
  }

  /**
   * A null Vector counts as empty, so callers need no separate null check.
   */
  public static boolean isEmpty(Vector v) {
    if (v == null || v.isEmpty()) {
      return true;
    } else
      return false;
  }


  /**
   * Counts by draining the enumeration, so the caller cannot walk it again.
   */
  public static int count(Enumeration en) {
    int cnt = 0;
    while (en.hasMoreElements()) {
      en.nextElement();
      cnt++;
    }
    return cnt;
  }

}
