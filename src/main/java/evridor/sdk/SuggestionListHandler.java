/*
 * Runs suggestion-list searches and reports their lifecycle to a SuggestionListListener.
 * startSearch cancels any running SearchRequest3, creates a new one with this handler as its
 * status listener, notifies the listener and starts it. Results arrive in onRequestCompleted,
 * which parses the TpsNode into a SuggestListResult. Only the request held in activeRequest may
 * deliver results, so a replaced or cancelled request is ignored there.
 */
package evridor.sdk;

import com.jalnetec.nb.NBException;
import com.jalnetec.nb.LogBase;
import com.jalnetec.nb.internal.data.SuggestParser;
import com.jalnetec.nb.search.singlesearch.SingleSearch;
import com.jalnetec.nb.search.singlesearch.SuggestListResult;
import com.jalnetec.nb.search.singlesearch.SuggestionListListener;
import com.jalnetec.nb.search.singlesearch.SingleSearchParameters;
import com.jalnetec.tps.TpsNode;

public class SuggestionListHandler extends SingleSearch implements
        RequestStatusListener {
    private SuggestionListListener listener;
    private SearchRequest3 activeRequest;

    public SuggestionListHandler(SuggestionListListener listener,
            LogBase context) {
        this.listener = listener;
    }

    @Override
    public void startSearch(SingleSearchParameters params) {
        // Reads the field into a local so the null check and cancel act on the same reference.
        SearchRequest3 activeRequest = this.activeRequest;
        if (activeRequest != null) {
            activeRequest.cancel();
        }
        this.activeRequest = new SearchRequest3(params, this, 4);
        // onRequestStart runs before start, so the listener hears of the request before any
        // callback from it.
        listener.onRequestStart(this);
        this.activeRequest.start();
    }

    @Override
    public void onRequestCancelled(LocationRequestCallback locationRequestCallback2) {
        // Unlike onRequestCompleted, this and the other forwarding callbacks do not check
        // activeRequest, so they also reach the listener for replaced requests.
        listener.onRequestCancelled(this);
    }

    @Override
    public void onRequestProgress(LocationRequestCallback locationRequestCallback2,
            int progress) {
        listener.onRequestProgress(progress, this);
    }

    @Override
    public void onRequestError(LocationRequestCallback locationRequestCallback2,
            NBException e) {
        listener.onRequestError(e, this);
    }

    @Override
    public void onRequestCompleted(LocationRequestCallback locationRequestCallback2,
            TpsNode node) {

        // The cast holds because startSearch only ever creates SearchRequest3 instances with this
        // handler as the listener.
        SearchRequest3 request = (SearchRequest3) locationRequestCallback2;

        // Don't call the listener if the request has been cancelled
        if (request != this.activeRequest)
            return;
        try {
            SuggestListResult gpPlaces = SuggestParser
                    .parseSuggestLists(node, request);
            DebugLog2.logMessageCategory(
                    "requestComplete : SuggestionListHandlerImpl",
                    2199023255552L);
            listener.onSuggestionList(gpPlaces, this);
            listener.onRequestComplete(this);
        } catch (Exception e) {
            // Any parse or listener failure is logged and reported as NBException code 66, and
            // onRequestComplete is then not called.
            DebugLog2.logMessage(
                    "Internal Exception on Suggestion List Handling",
                    2199023255552L, (byte) 2);
            DebugLog2.logExceptionLevel(e, 2199023255552L,
                    (byte) 2);
            listener.onRequestError(new NBException(66, e), this);
        }
    }

    @Override
    public void onRequestTimedOut(LocationRequestCallback locationRequestCallback2) {
        listener.onRequestTimedOut(this);
    }

    @Override
    public void cancelRequest() {
        // Clearing activeRequest makes a late completion from the cancelled request fail the
        // identity check in onRequestCompleted.
        SearchRequest3 activeRequest = this.activeRequest;
        if (activeRequest != null) {
            activeRequest.cancel();
            this.activeRequest = null;
        }
    }
}
