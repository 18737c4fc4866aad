/*
 * Runs one suggestion search at a time and relays its progress and outcome to a
 * SuggestionSearchListener. execute replaces the active SearchRequest3, which calls back into this
 * object. execute, completion and cancelRequest synchronize on this handler, so each completion is
 * checked against the current request under the same lock that replaces or clears it. Errors and
 * timeouts also report the failing query when the request is known.
 */
package evridor.sdk;

import com.jalnetec.nb.LogBase;
import com.jalnetec.nb.NBException;
import com.jalnetec.nb.internal.data.SuggestParser;
import com.jalnetec.nb.search.singlesearch.SuggestionSearchHandler;
import com.jalnetec.nb.search.singlesearch.SuggestionSearchListener;
import com.jalnetec.nb.search.singlesearch.SingleSearchParameters;
import com.jalnetec.nb.search.singlesearch.SuggestResult;
import com.jalnetec.tps.TpsNode;

public class SuggestionSearchHandler2
  extends SuggestionSearchHandler
  implements RequestStatusListener
{
  private SuggestionSearchListener listener;
  private SearchRequest3 activeRequest;

  public SuggestionSearchHandler2(SuggestionSearchListener listener, LogBase context)
  {
    if (listener == null) {
      throw new IllegalArgumentException("suggestion search listener parameter is null");
    }
    this.listener = listener;
  }

  public synchronized void execute(SingleSearchParameters parameters)
  {
    if (this.activeRequest != null) {
      this.activeRequest.cancel();
    }
    // Any earlier request has just been cancelled, so only the latest search can deliver results;
    // the listener hears onRequestStart before start is called.
    this.activeRequest = new SearchRequest3(parameters, this, 2);
    this.listener.onRequestStart(this);
    DebugLog2.logMessageCategory("startRequest : SuggestionSearchHandlerImpl", 2199023255552L);
    this.activeRequest.start();
  }

  public void onRequestCancelled(LocationRequestCallback request)
  {
    this.listener.onRequestCancelled(this);
  }

  public void onRequestProgress(LocationRequestCallback request, int progress)
  {
    this.listener.onRequestProgress(progress, this);
  }

  public void onRequestError(LocationRequestCallback request, NBException exception)
  {
    if (request != null) {
      this.listener.onSearchError(exception, this, ((SearchRequest3)request).getQuery());
    }
    this.listener.onRequestError(exception, this);
  }

  public synchronized void onRequestCompleted(LocationRequestCallback request, TpsNode reply)
  {
    SearchRequest3 searchRequest = (SearchRequest3)request;
    // A completion from a cancelled or replaced request fails this identity check and is dropped.
    if (searchRequest != this.activeRequest) {
      return;
    }
    try
    {
      SuggestResult result = SuggestParser.parseSuggestResult(reply, searchRequest);
      DebugLog2.logMessageCategory("requestComplete : SuggestionSearchHandlerImpl", 2199023255552L);
      this.listener.onSuggestionSearch(result, this);
      this.listener.onRequestComplete(this);
    }
    catch (Exception exception)
    {
      DebugLog2.logMessage("Internal Exception on Suggestion Search Handling", 2199023255552L, (byte) 2);
      DebugLog2.logExceptionLevel(exception, 2199023255552L, (byte) 2);
      // A parse or listener failure is logged and sent down the normal error path as an
      // NBException with code 66, so the listener gets onSearchError and onRequestError instead of
      // completion.
      onRequestError(searchRequest, new NBException(66, exception));
    }
  }

  public void onRequestTimedOut(LocationRequestCallback request)
  {
    if (request != null) {
      this.listener.onSearchTimedOut(this, ((SearchRequest3)request).getQuery());
    }
    this.listener.onRequestTimedOut(this);
  }

  public synchronized void cancelRequest()
  {
    if (this.activeRequest != null)
    {
      this.activeRequest.cancel();
      this.activeRequest = null;
    }
  }
}
