package evridor.sdk;

import com.jalnetec.nb.NBContext;
import com.jalnetec.nb.NBRequest;

public abstract class SyncRequest
  implements NBRequest
{
  protected SyncRequest()
  {
  }

  /**
   * Throws IllegalArgumentException for a null listener, a null context or a context whose
   * isValid() is false. The context is only checked, not passed on.
   */
  public static SyncRequest create(SyncListener2 paramSyncListener2, NBContext paramNBContext)
  {
    if ((paramSyncListener2 == null) || (paramNBContext == null) || (!paramNBContext.isValid()))
      throw new IllegalArgumentException("Invalid input parameter");
    return new SyncRequest2(paramSyncListener2);
  }

  public abstract void execute(ItemArray paramItemArray)
    throws IllegalStateException;
}
