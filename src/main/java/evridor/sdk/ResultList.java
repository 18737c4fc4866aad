/*
 * Holds result items in insertion order; the live vector is returned rather than a copy.
 */
package evridor.sdk;

import com.jalnetec.nb.data.ResultItem;

import java.util.Vector;

public class ResultList {
  private Vector items = new Vector();

  public Vector getItems() {
    return items;
  }

  public void addItem(ResultItem item) {
    items.addElement(item);
  }
}
