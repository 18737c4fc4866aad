/*
 * Abstract sync request whose static create checks its inputs and returns a SyncRequest2 bound to
 * the listener, which is then run with execute.
 */
package evridor.sdk;

import com.jalnetec.nb.NBContext;
import com.jalnetec.nb.NBRequest;

public abstract class SyncRequest
  implements NBRequest
{
  protected SyncRequest()
  {
  }

  public static SyncRequest create(SyncListener2 listener, NBContext context)
  {
    if ((listener == null) || (context == null) || (!context.isValid()))
      throw new IllegalArgumentException("Invalid input parameter");
    return new SyncRequest2(listener);
  }

  public abstract void execute(ItemArray itemArray)
    throws IllegalStateException;
}
