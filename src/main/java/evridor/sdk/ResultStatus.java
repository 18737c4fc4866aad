/*
 * Abstract request started from a metadata query, optionally with an invocation context; the
 * factory always returns a MetadataRequest bound to the given callback and log.
 */
package evridor.sdk;

public abstract class ResultStatus implements com.jalnetec.nb.NBRequest {

  protected ResultStatus() {
  }

  public abstract void startWithOptions(MetadataSourceQuery query,
    InvocationContext2 invocationContext)
    throws IllegalStateException;

  public abstract void start(MetadataSourceQuery query)
    throws IllegalStateException;

  public static ResultStatus createNavigationHandler(ResultCallback2 callback,
    com.jalnetec.nb.LogBase logBase) {
    return new MetadataRequest(callback, logBase);
  }

}
