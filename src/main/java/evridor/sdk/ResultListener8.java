package evridor.sdk;

/**
 * Receives result item arrays and status changes, each with flag and text.
 */
public abstract interface ResultListener8
{
  public abstract void onDataReceived(com.jalnetec.nb.data.DataItem[] paramArrayOfResultItem);

  public abstract void onStatusChanged(boolean paramBoolean, String paramString);
}
