package evridor.sdk;

import com.jalnetec.nb.NBRequestListener;

/**
 * Adds a single result callback to the NBRequestListener contract.
 */
public abstract interface SearchCallback
  extends NBRequestListener
{
  public abstract void onResult(Descriptor descriptor, ResponseListener6 responseListener);
}
