/*
 * Connects suggestion search callbacks to the dispatching base listener. Results are queued on the
 * shared NBDispatcher, while errors and timeouts go to the inherited onRequestError and
 * onRequestTimedOut, and the detail string is dropped.
 */
package evridor.sdk;

import com.evridor.connector.dispatch.IAppRequestListener;
import com.evridor.connector.dispatch.NBDispatcher;
import com.jalnetec.nb.NBException;
import com.jalnetec.nb.NBRequest;

/**
 * Forwards suggestion search results, errors and timeouts to the application listener.
 */
public class SearchRequestListener extends DispatchingRequestListener
        implements com.jalnetec.nb.search.singlesearch.SuggestionSearchListener {

    /**
     * @param appListener
     */
    public SearchRequestListener(IAppRequestListener appListener) {
        super(appListener);
    }

    @Override
    public void onSuggestionSearch(com.jalnetec.nb.search.singlesearch.SuggestResult e, NBRequest req) {
        // The result is queued as an event with code 100 and is not handed to the application
        // listener directly.
        NBDispatcher.getDispatcher().putNBRequestEvent(req, this, 100, e);
    }

    @Override
    public void onSearchError(NBException nbe, NBRequest req, String detail) {
        this.onRequestError(nbe, req);
    }

    @Override
    public void onSearchTimedOut(NBRequest req, String detail) {
        this.onRequestTimedOut(req);
    }
}
