/*
 * Request listener that also receives a sync result for a described item.
 */
package evridor.sdk;

public abstract interface SyncResultListener extends com.jalnetec.nb.RequestListener
{
  public abstract void onSyncResult(DescribedItem describedItem, SyncResult result);
}
