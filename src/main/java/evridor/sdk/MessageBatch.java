/*
 * Collects PlaceRecord2 entries together with a validity flag and a timestamp. A new batch is
 * valid and empty, with timestamp 0. addEntry and setTimestamp are package-private, so only
 * same-package code fills or stamps it.
 */
package evridor.sdk;

import java.util.Vector;

public class MessageBatch {

  private boolean valid;

  private long timestamp;

  private Vector<PlaceRecord2> entries;

  public MessageBatch() {
    valid = true;
    entries = new Vector<PlaceRecord2>();
  }

  /**
   * Returns list of all <code>PlaceRecord2</code> entries.</br>
   * 
   * @return a <code>Vector</code> of type <code>PlaceRecord2</code>
   */
  public Vector<PlaceRecord2> getEntries() {
    // Returns the internal Vector itself, so changes made by a caller affect this batch.
    return entries;
  }

  void addEntry(PlaceRecord2 entry) {
    entries.addElement(entry);
  }

  public void setValid(boolean valid) {
    this.valid = valid;
  }

  public boolean isValid() {
    return valid;
  }

  public long getTimestamp() {
    return timestamp;
  }

  void setTimestamp(long timestamp) {
    this.timestamp = timestamp;
  }
}
