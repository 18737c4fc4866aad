/*
 * Runs one metadata query at a time: start or startWithOptions checks that no request is running,
 * marks it in progress, tells the listener, and hands the query to a new MetadataSourceRequest
 * worker. cancelRequest cancels that worker, and clear resets the state without cancelling it,
 * after which a new start is accepted. The context is checked in the constructor and not kept.
 */
package evridor.sdk;

import com.jalnetec.nb.NBContext;

public class MetadataRequest extends ResultStatus {
  private ResultCallback2 listener;
  private boolean inProgress;
  private MetadataSourceRequest worker;

  public MetadataRequest(ResultCallback2 listener, NBContext ctxt) {
    if (listener == null)
      throw new IllegalArgumentException("MetadataSource listener cannot be null");
    if ((ctxt == null) || (!ctxt.isValid())) {
      throw new IllegalArgumentException("Invalid Context");
    }
    this.listener = listener;
  }

  public void onRequestFinished()
  {
  }

  @Override
  public void start(MetadataSourceQuery query) throws IllegalStateException {
    // A second start while one is running throws, and it does so before the query is checked, so
    // nothing from the running request is touched.
    if (this.inProgress) {
      throw new IllegalStateException("Another request is in progress");
    }

    if (query == null) {
    	throw new IllegalArgumentException("Invalid input parameter");
    }

    // The flag is set before the listener and the worker run, so a start call made from
    // onRequestStart is refused.
    this.inProgress = true;
    this.listener.onRequestStart(this);
    this.worker = new MetadataSourceRequest(listener, this, query);
    this.worker.start();
  }

  @Override
  public void startWithOptions(MetadataSourceQuery query, InvocationContext2 options)
    throws IllegalStateException
  {
    if (this.inProgress) {
      throw new IllegalStateException("Another request is in progress");
    }

    if (query == null) {
    	throw new IllegalArgumentException("Invalid input parameter");
    }

    this.inProgress = true;
    this.listener.onRequestStart(this);
    this.worker = new MetadataSourceRequest(listener, this, query);
    // The only difference from start: the invocation options go to the worker before it begins.
    this.worker.setRequestInfo(options);
    this.worker.start();
  }

  @Override
  public void cancelRequest()
  {
    if (this.inProgress) {
      if (this.worker != null)
      {
          this.worker.cancel();
        this.worker = null;
      }
    }
    // Cleared even when nothing was running, so calling cancel twice is harmless.
    this.inProgress = false;
  }

  void clear() {
    this.inProgress = false;
    this.worker = null;
  }

  @Override
  public boolean isRequestInProgress() {
    return this.inProgress;
  }
}
