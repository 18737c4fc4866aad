/*
 * Abstract NBRequest whose factory checks its inputs and returns an AsrRequestProcessor wrapping
 * the listener.
 */
package evridor.sdk;

import com.jalnetec.ab.asr.internal.AsrRequestProcessor;
import com.jalnetec.nb.NBContext;
import com.jalnetec.nb.NBRequest;

public abstract class RequestHandler2
  implements NBRequest
{
  protected RequestHandler2()
  {
  }

  public static RequestHandler2 create(RequestHandler listener, NBContext context)
  {
    // Throws IllegalArgumentException if the context is null or not valid, or if the listener is
    // null; the context is only checked, not passed on.
    if ((context == null) || (!context.isValid()) || (listener == null)) {
      throw new IllegalArgumentException("Context or listener either null or invalid ");
    }
    return new AsrRequestProcessor(listener);
  }

  public abstract void setResultListener(RequestTrace resultListener);

  public abstract void setRequestParams(SearchQuery2 query)
    throws IllegalStateException;
}
