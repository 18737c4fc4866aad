package evridor.sdk;

import com.evridor.connector.dispatch.IAppRequestListener;
import com.evridor.connector.dispatch.NBDispatcher;
import com.jalnetec.nb.NBRequest;
import com.jalnetec.nb.search.singlesearch.SuggestListResult;
import com.jalnetec.nb.search.singlesearch.SuggestionListListener;

/**
 * Dispatches suggestion lists to the application request listener.
 */
public class SingleSearchRequestImpl extends DispatchingRequestListener implements
        SuggestionListListener
{
    /**
     * The application listener is handed to the base class, which receives the dispatched events.
     */
    public SingleSearchRequestImpl(IAppRequestListener appRequestListener)
    {
        super(appRequestListener);
    }

    /**
     * The result is not delivered here. It is queued on the shared dispatcher with this object as
     * receiver, along with the originating request.
     */
    @Override
    public void onSuggestionList(SuggestListResult singleSearchResult, NBRequest spawner)
    {
        // 101 is the status under which suggestion lists are dispatched
        NBDispatcher.getDispatcher().putNBRequestEvent(spawner,
                this, 101, singleSearchResult);
    }
}
