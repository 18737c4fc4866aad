package evridor.sdk;

import com.jalnetec.nb.NBException;
import com.jalnetec.nb.NBRequest;
import com.jalnetec.nb.RequestListener;
import com.jalnetec.nb.search.singlesearch.SuggestResult;
import com.jalnetec.nb.search.singlesearch.SuggestionSearchHandlerListener;

/**
 * Processes suggestion search requests.
 */
public class SuggestionSearchHandler extends AppRequestAdapter
{
    public SuggestionSearchHandler(final RequestListener pdr)

    {
        super(pdr);
    }

    /**
     * @see evridor.sdk.AppRequestAdapter#onRequestStatusUpdate(NBRequest, int, NBException, int, Object)
     */
    @Override
    public void onRequestStatusUpdate(
        final NBRequest rs,
        final int status,
        final NBException ex,
        final int count,
        final Object response)
    {
        // Only status 100 is handled here, and it assumes the response is a SuggestResult;
        // any other type with this status throw
        // ClassCastException. Every other status goes to the base adapter.
        if (status == 100)
        {
            handleSuggestionResults((SuggestResult) response, rs);
        }
        else
        {
            super.onRequestStatusUpdate(rs, status, ex, count, response);
        }
    }

    /**
     * Handles the results of a suggestion search.
     * 
     * @param results
     *            - Results from a Suggestion Query
     * @param request
     *            The request the results belong to
     */
    protected void handleSuggestionResults(final SuggestResult results,
        final NBRequest request)
    {

        logMessage("onSuggestionSearch: got " + results.getResultCount()
                   + " results.");

        // No listener means the results are only logged. A listener that is set must be a
        // SuggestionSearchHandlerListener, or the cast throws.
        if (listener != null)
        {
            ((SuggestionSearchHandlerListener) listener).onSuggestionSearch(results,
                                                               request);
        }
    }

}
