/*
 * Base request that tracks one CouponCommand at a time and relays its status callbacks to a
 * RequestListener, passing itself as the source. startRequest sets the in-progress flag and calls
 * onRequestStart before it starts the command. The cancelled, error and timed-out callbacks clear
 * the flag before they notify. Subclasses deliver completion or an error through reportResult.
 */
package evridor.sdk;

import com.jalnetec.nb.NBException;

public abstract class BaseRequest3 implements com.jalnetec.nb.ResultsBase, RequestStatusListener
{
  com.jalnetec.nb.NBContext session;

  CouponCommand currentRequest;

  com.jalnetec.nb.RequestListener listener;

  protected boolean requestInProgress;

  public BaseRequest3(com.jalnetec.nb.RequestListener listener, com.jalnetec.nb.NBContext session)
  {
    this.listener = listener;
    this.session = session;
  }

  @Override
  public void onRequestCancelled(LocationRequestCallback aCallback)
  {
    requestInProgress = false;
    listener.onRequestCancelled(this);
  }

  @Override
  public void onRequestProgress(LocationRequestCallback aCallback, int completedUnits)
  {
    listener.onRequestProgress(completedUnits, this);
  }

  @Override
  public void onRequestError(LocationRequestCallback aCallback, NBException err)
  {
    requestInProgress = false;
    listener.onRequestError(err, this);
  }

  /**
   * Throws while a request is running, so only one command is active at a time. The flag is set
   * before the command starts.
   */
  public void startRequest(CouponCommand aCommand)
  {
    if (requestInProgress) {
      throw new IllegalStateException("Another request is in progress.");
    }
    requestInProgress = true;
    currentRequest = aCommand;
    listener.onRequestStart(this);
    if (currentRequest != null) {
      currentRequest.start();
    }
  }

  @Override
  public void onRequestTimedOut(LocationRequestCallback aCallback)
  {
    requestInProgress = false;
    listener.onRequestTimedOut(this);
  }

  /**
   * Cancels the command and clears the state, but sends nothing to the listener.
   */
  @Override
  public void cancelRequest()
  {
    if (requestInProgress) {
      if (currentRequest != null) {
        currentRequest.cancel();
        currentRequest = null;
      }
    }
    requestInProgress = false;
  }

  public void reportResult(NBException err)
  {
    if (err != null)
      listener.onRequestError(err, this);
    else
      listener.onRequestComplete(this);
  }

  @Override
  public boolean isRequestInProgress()
  {
    return requestInProgress;
  }

  /**
   * Reads the paging state from the iter-result child of the reply node.
   */
  public PagingState parseResult(com.jalnetec.tps.TpsNode resultNode)
  {
    com.jalnetec.tps.TpsNode iterResultNode = com.jalnetec.tps.attrio.AttrChild.getChild(resultNode, "iter-result");
    return PagingState.parse(iterResultNode);
  }

  public void resetState()
  {
    requestInProgress = false;
  }
}
