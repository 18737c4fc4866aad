package evridor.sdk;

import com.jalnetec.nb.NBHandler;

/**
 * Handler that gets one NamedAttribute per result callback.
 */
public abstract interface NamedAttributeListener extends NBHandler
{
  public abstract void onResult(NamedAttribute paramNamedAttribute);
}
