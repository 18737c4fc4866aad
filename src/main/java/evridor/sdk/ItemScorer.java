/*
 * Declares one callback that turns a DataItem into an int score.
 */
package evridor.sdk;

import com.jalnetec.nb.data.DataItem;

public abstract interface ItemScorer
{
  public abstract int score(DataItem item);
}
