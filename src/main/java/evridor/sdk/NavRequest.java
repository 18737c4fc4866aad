/*
 * Factory base for navigation requests: create checks the context and listener and returns a
 * RequestSession built from the listener alone.
 */
package evridor.sdk;

import com.jalnetec.nb.NBContext;
import com.jalnetec.nb.NBRequest;

public abstract class NavRequest implements NBRequest {
  protected NavRequest() { }

  public static NavRequest create(MessageListener mListener, NBContext ctx) {
    // Runs before the argument checks, so even a call that throws leaves the event reporter
    // initialized.
    EventReporter.initialize();
    validateArgs(mListener, ctx);
    return new RequestSession(mListener);
  }

  private static void validateArgs(MessageListener mListener, NBContext ctx) throws IllegalArgumentException {
    if ((ctx == null) || (!ctx.isValid())) {
      throw new IllegalArgumentException("Context either null or invalid");
    }

    if (mListener == null) {
      throw new IllegalArgumentException("listener cannot be null");
    }
  }

  public abstract void start(LocationRequestParams params);
}
