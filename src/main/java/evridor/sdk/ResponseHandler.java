/*
 * Callback contract for string batches, which load or fail with a type byte, and for data-item
 * requests, which succeed with a time or fail with an NBException. It also asks whether an item is
 * available and what its text is.
 */
package evridor.sdk;

import com.jalnetec.nb.NBException;

public abstract interface ResponseHandler
{
  public abstract void onStringsLoaded(String[] strings, byte type);

  public abstract void onStringsFailed(String[] strings, byte type);

  public abstract void onError(int requestId, com.jalnetec.nb.data.DataItem item, NBException exception);

  public abstract boolean isAvailable(com.jalnetec.nb.data.DataItem item);

  public abstract String getText(com.jalnetec.nb.data.DataItem item);

  public abstract void onSuccess(int requestId, com.jalnetec.nb.data.DataItem item, long time);
}
