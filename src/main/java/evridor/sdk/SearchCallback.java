package evridor.sdk;

import com.jalnetec.nb.NBListener;

/**
 * Adds a single result callback to the NBListener contract.
 */
public abstract interface SearchCallback
  extends NBListener
{
  public abstract void onResult(Descriptor descriptor, ResponseListener6 responseListener);
}
