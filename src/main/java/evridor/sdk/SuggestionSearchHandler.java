package evridor.sdk;

import com.jalnetec.nb.NBException;
import com.jalnetec.nb.NBRequest;
import com.jalnetec.nb.RequestListener;
import com.jalnetec.nb.search.singlesearch.SingleSearchListener;
import com.jalnetec.nb.search.singlesearch.SingleSearchRequest;
import com.jalnetec.nb.search.singlesearch.SingleSearchResults;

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
        // Only status 100 is handled here, and it assumes the response is a SingleSearchResults
        // and the request a SingleSearchRequest; any other types with this status throw
        // ClassCastException. Every other status goes to the base adapter.
        if (status == 100)
        {
            handleSuggestionResults((SingleSearchResults) response,
                                    (SingleSearchRequest) rs);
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
    protected void handleSuggestionResults(final SingleSearchResults results,
        final SingleSearchRequest request)
    {

        logMessage("onSuggestionSearch: got " + results.getResultCount()
                   + " results.");

        // No listener means the results are only logged. A listener that is set must be a
        // SingleSearchListener, or the cast throws.
        if (listener != null)
        {
            ((SingleSearchListener) listener).onSuggestionSearch(results,
                                                               request);
        }
    }

}
