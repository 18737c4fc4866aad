package evridor.sdk;

/**
 * Search request, created through createSearchHandler and run through execute.
 */
public abstract class SearchRequest7 extends com.jalnetec.nb.search.BaseSearchRequest {

  protected SearchRequest7() {
  }

  /**
   * Creates a SearchRequest instance.
   * @param listener Listener used to receive incoming results.
   * @param logBase The LogBase object; must be valid.
   * @throws IllegalArgumentException if the log base is null or invalid, or the listener is null.
   */
  public static SearchRequest7 create(
    ResultListener listener, com.jalnetec.nb.LogBase logBase
  ) throws IllegalArgumentException {
    // The log base is checked before the listener, so a call where both are bad reports "Invalid
    // Context".
    if (logBase == null || !logBase.isValid()) {
      throw new IllegalArgumentException("Invalid Context");
    }
    if (listener == null) {
      throw new IllegalArgumentException(
        "listener cannot be null");
    }

    // The factory only ever returns an EventSearchRequest, built from the checked listener and log
    // base.
    return
      new com.jalnetec.nb.search.event.internal.EventSearchRequest(
        listener, logBase);
  }

  public abstract void start(com.jalnetec.nb.search.SearchRequest2 request)
    throws IllegalStateException;
}
