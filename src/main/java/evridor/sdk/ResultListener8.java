/*
 * Callback receiving DataItem arrays and readiness changes with a status text.
 */
package evridor.sdk;

public abstract interface ResultListener8
{
  public abstract void onDataReceived(com.jalnetec.nb.data.DataItem[] items);

  public abstract void onStatusChanged(boolean ready, String text);
}
