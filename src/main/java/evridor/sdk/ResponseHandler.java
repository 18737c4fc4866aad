package evridor.sdk;

import com.jalnetec.nb.NBException;

/**
 * Callbacks for string loads and for per-item outcomes, keyed by request id.
 */
public abstract interface ResponseHandler
{
  public abstract void onStringsLoaded(String[] strings, byte type);

  public abstract void onStringsFailed(String[] strings, byte type);

  public abstract void onError(int requestId, ResponseItem item, NBException exception);

  public abstract boolean isAvailable(ResponseItem item);

  public abstract String getText(ResponseItem item);

  public abstract void onSuccess(int requestId, ResponseItem item, long time);
}
