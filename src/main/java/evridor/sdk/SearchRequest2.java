/*
 * Runs one message status request at a time: execute marks the request in progress, tells the
 * listener it started and starts a MessageStatusRequest worker built from the UrlListRequest;
 * finish then clears the flag and reports the statuses and completion to the listener.
 */
package evridor.sdk;

public class SearchRequest2 extends AsyncRequest5
{
  private MessageRequest worker;
  private boolean inProgress = false;
  private MessageListener listener;

  public SearchRequest2(MessageListener listener)
  {
    this.listener = listener;
  }

  private void startRequest(UrlListRequest request)
  {
    // While busy, a second execute throws IllegalStateException even for a null request, because
    // this check comes before the null check.
    if (inProgress)
      throw new IllegalStateException("Another request is in progress");
    if (request == null)
      throw new IllegalArgumentException("Invalid input parameter");

    inProgress = true;
    listener.onRequestStart(this);
    worker = new MessageStatusRequest(request.getLastTimeStamp(), request.getLanguage(),
                                 request.getUrls(), listener, this);
    worker.start();
  }

  public void execute(UrlListRequest request)
  {
    startRequest(request);
  }

  void finish(boolean isComplete, String[] statuses)
  {
    inProgress = false;
    listener.onStatusUpdate(new PendingMessageResult(isComplete, statuses), this);
    listener.onRequestComplete(this);
  }

  public void cancelRequest()
  {
    if (inProgress && worker != null)
    {
      worker.cancel();
      // The listener gets no completion call from this path.
      inProgress = false;
    }
  }

  public boolean isRequestInProgress()
  {
    return inProgress;
  }

  public void onCancelled()
  {
  }

  void clearInProgress()
  {
    inProgress = false;
  }
}
