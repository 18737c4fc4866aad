/*
 * Request type that also receives a single NamedAttribute as its result.
 */
package evridor.sdk;

import com.jalnetec.nb.NBRequest;

public abstract interface NamedAttributeListener extends NBRequest
{
  public abstract void onResult(NamedAttribute attribute);
}
