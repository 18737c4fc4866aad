/*
 * Callback that receives a Vector of items in one onItems call.
 */
package evridor.sdk;

import java.util.Vector;

public interface ItemsCallback
{
  public abstract void onItems(Vector list);
}
